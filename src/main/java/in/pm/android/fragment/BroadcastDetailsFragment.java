/*
 * Shows the details of one property listing, a Broadcast, and offers chat, profile and call
 * actions for the person who posted it. newInstance stores the Broadcast in the arguments bundle
 * under "data", and onCreate reads it back. onCreateView inflates the layout, binds every view,
 * routes the three action buttons to this fragment's onClick, and then calls initViews. initViews
 * writes each listing field into its row and hides rows whose value is missing, so it must run
 * after all views and the broadcast are set. onClick picks the action by view id.
 */
package in.pm.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import in.pm.android.R;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.chat.ui.StartConversationActivity;
import in.pm.android.customviews.FontTextView;
import in.pm.android.model.Broadcast;

import java.text.DecimalFormat;

public class BroadcastDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Set to the host activity in onCreateView and used by initViews and onClick, so both depend
     * on onCreateView having run first.
     */
    private Context mContext;
    /**
     * This empty default is kept only when the fragment has no arguments at all; otherwise
     * onCreate replaces it with whatever is stored under "data".
     */
    private Broadcast broadcast = new Broadcast();
    /**
     * DecimalFormat applies only the last grouping interval, so digits are grouped in threes:
     * 1200000 gives "1,200,000". With no fraction digits in the pattern, 1500.75 rounds half-even
     * to "1,501".
     */
    private DecimalFormat formatter = new DecimalFormat("##,##,##,##,##,##,##0");

    private TextView nameTv, areaTv, priceTv, ratePerSqftTv, bhkTv, floorsizeTv, facingTv, floorsTv, vaastuTv, ammenitiesTv, isBuiltUpTv, furnishingTv, powerBackupTv, rentDepositTv, plotSizeTv ;
    private TextView businessTypeTv,
                        buildingTypeTv,
                        descriptionTv;

    private TextView callBtn;

    private LinearLayout priceLayout,
                         bhkLayout,
                         floorsizeLayout,
                         facingLayout,
                         floorsLayout,
                         vaastuLayout,
                         ammenitiesLayout,
                         isBuiltUpLayout,
                         furnishingLayout,
                         powerBackupLayout,
                         rentDeposiLayout,
                         plotSizeLayout,
                         ratePerLayout,
                         chatLayout;

    private FontTextView chatBtn, connectBtn;

    private ImageView agentPicIv;
    private View mView;

    /**
     * Comma-stripped copies of the money strings, used only as parse input inside initViews.
     */
    private String priceTrimmed, rentTrimmed, depositTrimmed, ratePerSqftTrimmed;

    /**
     * Putting the Broadcast in the arguments bundle, rather than a field, lets the framework
     * restore it when it recreates the fragment. Broadcast must be Serializable for
     * putSerializable to accept it.
     */
    public static Fragment newInstance(Broadcast broadcast){
        BroadcastDetailsFragment fragmentBroadcastDetails = new BroadcastDetailsFragment();
        Bundle broadcastBundle = new Bundle();
        broadcastBundle.putSerializable("data", broadcast);
        fragmentBroadcastDetails.setArguments(broadcastBundle);
        return fragmentBroadcastDetails;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null){
            broadcast = (Broadcast) getArguments().getSerializable("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getActivity();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_broadcast_details, container, false);

        agentPicIv = (ImageView) mView.findViewById(R.id.agentPic);

        nameTv = (TextView) mView.findViewById(R.id.nameTv);
        areaTv = (TextView) mView.findViewById(R.id.areaTv);
        chatBtn = (FontTextView) mView.findViewById(R.id.agentChatBtn);
        connectBtn = (FontTextView) mView.findViewById(R.id.agentConnectBtn);
        callBtn = (TextView) mView.findViewById(R.id.agentCalltBtn);
        businessTypeTv = (TextView) mView.findViewById(R.id.businessTypeTv);
        buildingTypeTv = (TextView) mView.findViewById(R.id.propertyTypeTv);
        priceTv = (TextView) mView.findViewById(R.id.priceTv);
        ratePerSqftTv = (TextView) mView.findViewById(R.id.ratePerSqftTv);
        bhkTv = (TextView) mView.findViewById(R.id.bhkTv);
        floorsizeTv = (TextView) mView.findViewById(R.id.floorSizeTv);
        facingTv = (TextView) mView.findViewById(R.id.facingTv);
        floorsTv = (TextView) mView.findViewById(R.id.floorTv);
        vaastuTv = (TextView) mView.findViewById(R.id.vaastuTv);
        ammenitiesTv = (TextView) mView.findViewById(R.id.ammenitiesTv);
        isBuiltUpTv = (TextView) mView.findViewById(R.id.isBuiltUpTv);
        furnishingTv = (TextView) mView.findViewById(R.id.furnishingTv);
        powerBackupTv = (TextView) mView.findViewById(R.id.powerBackupTv);
        rentDepositTv = (TextView) mView.findViewById(R.id.rentDepositTv);
        plotSizeTv = (TextView) mView.findViewById(R.id.plotSizeTv);

        descriptionTv = (TextView) mView.findViewById(R.id.descriptionTv);

        priceLayout = (LinearLayout) mView.findViewById(R.id.priceLayout);
        bhkLayout = (LinearLayout) mView.findViewById(R.id.bhkLayout);
        floorsizeLayout = (LinearLayout) mView.findViewById(R.id.floorsizeLayout);
        facingLayout = (LinearLayout) mView.findViewById(R.id.facingLayout);
        floorsLayout = (LinearLayout) mView.findViewById(R.id.floorsLayout);
        vaastuLayout = (LinearLayout) mView.findViewById(R.id.vaastuLayout);
        ammenitiesLayout = (LinearLayout) mView.findViewById(R.id.ammenitiesLayout);
        isBuiltUpLayout = (LinearLayout) mView.findViewById(R.id.isBuiltUpLayout);
        furnishingLayout = (LinearLayout) mView.findViewById(R.id.furnishingLayout);
        powerBackupLayout = (LinearLayout) mView.findViewById(R.id.powerBackupLayout);
        rentDeposiLayout = (LinearLayout) mView.findViewById(R.id.rentDepositLayout);
        plotSizeLayout = (LinearLayout) mView.findViewById(R.id.plotSizeLayout);
        ratePerLayout = (LinearLayout) mView.findViewById(R.id.ratePerSqftLayout);

        chatLayout = (LinearLayout) mView.findViewById(R.id.chatLayout);

        // All three buttons share this fragment as listener, and onClick tells them apart by view
        // id.
        chatBtn.setOnClickListener(this);
        connectBtn.setOnClickListener(this);
        callBtn.setOnClickListener(this);

        // Called after every findViewById above, since initViews writes to all of these fields.
        initViews();

        return mView;
    }

    private void initViews() {

        // A missing stored id gives the empty string, so the comparison below never throws. It can
        // then match only an empty username, and a null username never matches, so chat stays
        // visible.
        String uname = mContext.getSharedPreferences("broker_preference", Context.MODE_PRIVATE).getString("user_id","");

        // Hide chat actions on the user's own broadcast
        if (uname.equals(broadcast.getUsername())){
            chatLayout.setVisibility(View.GONE);
        } else {
            chatLayout.setVisibility(View.VISIBLE);
        }

        if (broadcast.getName() != null && !broadcast.getName().isEmpty()){
            nameTv.setText("Name : " + broadcast.getName());
        }else{
            nameTv.setText("Name not available");
        }

        if (broadcast.getArea() != null&& !broadcast.getArea().isEmpty()){
            areaTv.setText("Location : " + broadcast.getArea());
        }else{
            areaTv.setText("Location not available");
        }

        // Without a URL no load is made and the image view keeps what the layout gives it. With
        // one, the profile drawable shows while loading and again if the load fails, and fit plus
        // centerCrop scale the image to the view's size.
        if (broadcast.getPpic() != null && !broadcast.getPpic().isEmpty()){
            Picasso.with(mContext)
                    .load(broadcast.getPpic())
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .fit()
                    .centerCrop()
                    .into(agentPicIv);
        }

        if (broadcast.getBusinessType() != null && !broadcast.getBusinessType().isEmpty()){
            // Only Sale, Lease or Rent, in any letter case, read as "Available for ..." with the
            // stored spelling. Any other non-empty value reads "Required to buy". When the value
            // is null or empty, the text is left as the layout sets it.
            if (broadcast.getBusinessType().equalsIgnoreCase("Sale") || broadcast.getBusinessType().equalsIgnoreCase("Lease") || broadcast.getBusinessType().equalsIgnoreCase("Rent")){
                businessTypeTv.setText("Available for " + broadcast.getBusinessType());
            } else {
                businessTypeTv.setText("Required to buy");
            }
        }

        // The BHK row is shown or hidden here first, and the BHK block further down can only hide
        // it again. A Commercial listing with a BHK value therefore gets its text set but stays
        // hidden.
        if (broadcast.getAccomodationType() != null && !broadcast.getAccomodationType().isEmpty()){
            if (broadcast.getAccomodationType().equalsIgnoreCase("Commercial")){
                bhkLayout.setVisibility(View.GONE);
            }else{
                bhkLayout.setVisibility(View.VISIBLE);
            }
            buildingTypeTv.setText(broadcast.getAccomodationType());

            // With a property type the label combines both, for example "Residential" and
            // "Apartment" give "Residential-Apartment"; otherwise only the accommodation type is
            // shown.
            if (broadcast.getPropertyType() != null && !broadcast.getPropertyType().isEmpty()){
                buildingTypeTv.setText(broadcast.getAccomodationType() + "-" + broadcast.getPropertyType());
            }
        }

        if (broadcast.getPrice() != null && !broadcast.getPrice().isEmpty()){
            // Commas are stripped so that "12,00,000" parses to 1200000 and is shown as
            // "1,200,000". Any other non-numeric text is shown as it came.
            priceTrimmed = broadcast.getPrice().replaceAll(",", "");
            try {
                double price = Double.parseDouble(priceTrimmed);
                // The rupee_symbol resource is passed through Html.fromHtml, so any HTML markup or
                // entities in it are rendered before the formatted amount.
                priceTv.setText(Html.fromHtml(getResources().getString(R.string.rupee_symbol)+formatter.format(price)));
            } catch (NumberFormatException e) {
                // The fallback shows the original string, commas included and without the rupee
                // sign.
                priceTv.setText(broadcast.getPrice());
            }
        }else {
            priceLayout.setVisibility(View.GONE);
        }

        // Same strip, parse and format steps as the price, falling back to the raw text; the row
        // is hidden when the rate is missing.
        if (broadcast.getRatePerSqft() != null && !broadcast.getRatePerSqft().isEmpty()){
            ratePerSqftTrimmed = broadcast.getRatePerSqft().replaceAll(",","");
            try {
                double amount = Double.parseDouble(ratePerSqftTrimmed);
                ratePerSqftTv.setText(Html.fromHtml(mContext.getResources().getString(R.string.rupee_symbol)+formatter.format(amount)));
            } catch (NumberFormatException e) {
                ratePerSqftTv.setText(broadcast.getRatePerSqft());
            }
        } else {
            ratePerLayout.setVisibility(View.GONE);
        }

        // Only the exact string "0" becomes "1 RK"; "2" gives "2 BHK", and "00" would give "00
        // BHK".
        if (broadcast.getBhk() != null && !broadcast.getBhk().isEmpty()){
            if (broadcast.getBhk().equals("0")){
                bhkTv.setText("1 RK");
            }else {
                bhkTv.setText(broadcast.getBhk()+ " BHK");
            }
        } else {
            bhkLayout.setVisibility(View.GONE);
        }

        if (broadcast.getFloor() != null && !broadcast.getFloor().isEmpty()){
            floorsTv.setText(broadcast.getFloor());
        } else {
            floorsLayout.setVisibility(View.GONE);
        }

        if (broadcast.getFacing() != null && !broadcast.getFacing().isEmpty()){
            facingTv.setText(broadcast.getFacing());
        } else {
            facingLayout.setVisibility(View.GONE);
        }

        if (broadcast.getFloorSize() != null && !broadcast.getFloorSize().isEmpty()){
            floorsizeTv.setText(broadcast.getFloorSize()+ " sqft");
        } else {
            floorsizeLayout.setVisibility(View.GONE);
        }

        if (broadcast.getFurnishing() != null && !broadcast.getFurnishing().isEmpty()){
            furnishingTv.setText(broadcast.getFurnishing());
        } else {
            furnishingLayout.setVisibility(View.GONE);
        }

        if (broadcast.getVaastu() != null && !broadcast.getVaastu().isEmpty()){
            vaastuTv.setText(broadcast.getVaastu());
        } else {
            vaastuLayout.setVisibility(View.GONE);
        }

        if (broadcast.getPowerBackup() != null && !broadcast.getPowerBackup().isEmpty()){
            powerBackupTv.setText(broadcast.getPowerBackup());
        } else {
            powerBackupLayout.setVisibility(View.GONE);
        }

        // The deposit is shown only inside this block, so a deposit without a rent never appears
        // and the whole row is hidden. The rent alone is written first and is overwritten below
        // when a deposit exists.
        if (broadcast.getRent() != null && !broadcast.getRent().isEmpty()){

            rentTrimmed = broadcast.getRent().replaceAll(",", "");

            try {
                double rent = Double.parseDouble(rentTrimmed);

                rentDepositTv.setText(Html.fromHtml(mContext.getResources().getString(R.string.rupee_symbol)+formatter.format(rent)));
            } catch (NumberFormatException e) {
                rentDepositTv.setText(broadcast.getRent());
            }

            if (broadcast.getDeposit() != null && !broadcast.getDeposit().isEmpty()){
                rentTrimmed = broadcast.getRent().replaceAll(",", "");
                depositTrimmed = broadcast.getDeposit().replaceAll(",", "");

                try {
                    double rent_final = Double.parseDouble(rentTrimmed);

                    double deposit_final = Double.parseDouble(depositTrimmed);

                    // Rent 15,000 and deposit 1,00,000 give "₹15,000 , ₹100,000". Concatenating
                    // the Spanned results with a String turns them into plain text, so only the
                    // characters of any markup survive.
                    rentDepositTv.setText(Html.fromHtml(mContext.getResources().getString(R.string.rupee_symbol)+formatter.format(rent_final))
                            +" , "
                            + Html.fromHtml(mContext.getResources().getString(R.string.rupee_symbol) +formatter.format(deposit_final)));
                } catch (NumberFormatException e) {
                    // If either value fails to parse, both are shown raw, for example "15,000 ,
                    // 1,00,000".
                    rentDepositTv.setText(broadcast.getRent() + " , " + broadcast.getDeposit());
                }
            }
        } else {
            rentDeposiLayout.setVisibility(View.GONE);
        }

        // Each selected amenity is appended with a trailing comma, and the text view is reset
        // after every append so it ends with the full list. Car parking and Lift give "Car
        // parking,Lift,". With none selected the text view is not touched and its row stays as the
        // layout defines it.
        StringBuilder ammenitiesBuilder = new StringBuilder();

        if (broadcast.isCarParking()){
            ammenitiesBuilder.append("Car parking");
            ammenitiesBuilder.append(",");
            ammenitiesTv.setText(ammenitiesBuilder);
        }
        if (broadcast.isTwoWheelerParking()){
            ammenitiesBuilder.append("Two wheeler parking");
            ammenitiesBuilder.append(",");
            ammenitiesTv.setText(ammenitiesBuilder);
        }
        if (broadcast.isLift()){
            ammenitiesBuilder.append("Lift");
            ammenitiesBuilder.append(",");
            ammenitiesTv.setText(ammenitiesBuilder);
        }
        if (broadcast.isSecurity()){
            ammenitiesBuilder.append("Security");
            ammenitiesBuilder.append(",");
            ammenitiesTv.setText(ammenitiesBuilder);
        }
        if (broadcast.isServantRoom()){
            ammenitiesBuilder.append("Servant Room");
            ammenitiesBuilder.append(",");
            ammenitiesTv.setText(ammenitiesBuilder);
        }

        if (broadcast.getPlotSize() != null && !broadcast.getPlotSize().isEmpty()){
            plotSizeTv.setText(broadcast.getPlotSize()+ " Sqft");
        } else {
            plotSizeLayout.setVisibility(View.GONE);
        }

        // Only a true flag is shown, as "Yes"; false hides the row instead of showing "No".
        if (broadcast.isBuiltUp()){
            isBuiltUpTv.setText("Yes");
        } else {
            isBuiltUpLayout.setVisibility(View.GONE);
        }

        // Always set, and a null description is concatenated as the text "null".
        descriptionTv.setText("Description : "+broadcast.getDescription());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.agentChatBtn:
                Intent intentStartConversation = new Intent(mContext, StartConversationActivity.class);

                // The friendId extra is added only for a non-null username, but the conversation
                // screen starts in either case.
                if (broadcast.getUsername() != null){
                    intentStartConversation.putExtra("friendId", broadcast.getUsername());
                }

                startActivity(intentStartConversation);
                break;
            case R.id.agentConnectBtn:
                Intent intentMain = new Intent(mContext, MainHolderActivity.class);
                // The intent carries only the page selector. The profile id is passed through the
                // static otherProfileId field, which replaces any earlier value and so must be set
                // before the activity starts.
                PropertyManagerApp.otherProfileId = broadcast.getUsername();
                Log.d("BroadcastDetails", "otherProfileId : "+PropertyManagerApp.otherProfileId);
                intentMain.putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.PROFILE_FRAGMENT);
                mContext.startActivity(intentMain);
                break;
            case R.id.agentCalltBtn:
                // Only null is checked; an empty number still starts the call intent with a bare
                // "tel:".
                if (broadcast.getPhone() != null){
                    // ACTION_CALL dials directly rather than opening the dialer, so it needs the
                    // CALL_PHONE permission granted, or startActivity throws a SecurityException.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:"+broadcast.getPhone()));
                    startActivity(intent);
                }else {
                    Toast.makeText(mContext,"Phone number not available", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

}
