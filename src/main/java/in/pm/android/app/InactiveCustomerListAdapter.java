/*
 * Binds a list of Customer records to customer_list_row rows and opens MainHolderActivity when a
 * row or its edit label is tapped. A tap on the row container opens the customer detail page, and
 * a tap on the edit label opens the add-customer page; both pass the customer as the "data" extra.
 * The constructor keeps the list it is given (an empty list when given null) and opens a Customer
 * DAO. getView writes the row position into the tags of both clickable views, and onClick reads it
 * back to find the customer. Rows are recycled through a ViewHolder kept in each row's tag.
 */
package in.pm.android.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import in.pm.android.R;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.model.Customer;

import java.util.ArrayList;
import java.util.List;

public class InactiveCustomerListAdapter extends BaseAdapter implements View.OnClickListener{


    private Context mContext;
    OnListingsCountChanged mListener;
    private ViewHolder holder;
    private List<Customer> customerList = new ArrayList<>();
    private boolean showConfirmationDialog = true;
    private boolean mActiveListingsShown=true;
    private RoomysDatabaseHelper dbhelper;
    private Dao<Customer, Long> customerDao;
    private FragmentManager fragmentManager;
    private int checkedBtnId;

    /**
     * Stores a reference to the caller's list, not a copy, so changes the caller makes show after
     * notifyDataSetChanged. A null source becomes an empty list, so getCount returns 0 instead of
     * throwing.
     */
    public InactiveCustomerListAdapter(Context cont,List<Customer> source,FragmentManager fragmentManager,OnListingsCountChanged listener){

        mContext=cont;
        customerList=source;
        if(source==null){
            customerList = new ArrayList<>();
        }
        dbhelper= new RoomysDatabaseHelper(mContext);
        customerDao= dbhelper.getCustomerDao();
        this.fragmentManager=fragmentManager;
        mListener=listener;
    }


    @Override
    public int getCount() {
        return customerList.size();
    }

    @Override
    public Object getItem(int i) {
        return customerList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the slot, not the customer, when the
        // list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View rowView = view;
        // Views are inflated and looked up only for a fresh row; a recycled row brings its
        // ViewHolder back from its tag. The shared holder field is overwritten on every call, so
        // it only ever points at the row being bound.
        if (view == null) {
            rowView = View.inflate(mContext, R.layout.customer_list_row, null);
            holder = new ViewHolder();
            holder.parentContainer=(LinearLayout)rowView.findViewById(R.id.listings_container);

            holder.property_for=(TextView)rowView.findViewById(R.id.property_for);
            holder.name=(TextView)rowView.findViewById(R.id.customer_name);
            holder.contact=(TextView)rowView.findViewById(R.id.customer_number);
            holder.bhk = (TextView)rowView.findViewById(R.id.bhk);

            holder.rent=(TextView)rowView.findViewById(R.id.rent);
            holder.deposit=(TextView)rowView.findViewById(R.id.deposit);

            holder.editCustomer=(TextView)rowView.findViewById(R.id.edit_listing);
            holder.shareCustomerButton = (TextView)rowView.findViewById(R.id.customerShareBtn);
            holder.scheduleAppointmentBtn =(TextView)rowView.findViewById(R.id.scheduleAppointmentBtn);
            holder.closeCustomerBtn =(TextView)rowView.findViewById(R.id.closeCustomerBtn);

            holder.shareByTv=(TextView)rowView.findViewById(R.id.sharedByTv);
            holder.aptmntStatusTv=(TextView)rowView.findViewById(R.id.aptmentStatusTv);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // The position is written on every bind because a recycled row still carries the tag of
        // the position it showed before. onClick casts this tag back to Integer to index
        // customerList.
        holder.parentContainer.setTag(i);
        holder.editCustomer.setTag(i);
        holder.parentContainer.setOnClickListener(this);
        // Each label gets a fixed prefix, so a house size of 2 shows as " BHK : 2".
        holder.bhk.setText(" BHK : "+customerList.get(i).getHouseSize());
        holder.rent.setText(" Rent : "+customerList.get(i).getRent());
        holder.deposit.setText(" Deposit : "+customerList.get(i).getDeposit());
        holder.name.setText(customerList.get(i).getName());
        holder.contact.setText(customerList.get(i).getContactNo());
        holder.property_for.setText(customerList.get(i).getProperty_for());

        holder.editCustomer.setOnClickListener(this);

        return rowView;
    }

    @Override
    public void onClick(View v) {


        // Dispatches on the id of the tapped view, and only the container and edit label are given
        // this listener. Any other id falls through to default and does nothing.
        switch (v.getId()){
            case R.id.listings_container:
                Customer prop = customerList.get((Integer)v.getTag());
                Intent intent = new Intent(mContext,MainHolderActivity.class);
                intent.putExtra(MainHolderActivity.DISPLAY_PAGE,MainHolderActivity.CUSTOMER_DETAIL_FRAGMENT);
                intent.putExtra("data",prop);
                mContext.startActivity(intent);
                break;

            case R.id.edit_listing:
                Customer customer = customerList.get((Integer)v.getTag());
                Intent i=new Intent(mContext,MainHolderActivity.class);
                i.putExtra(MainHolderActivity.DISPLAY_PAGE,MainHolderActivity.ADD_CUSTOMER_FRAGMENT);
                i.putExtra("data",customer);
                mContext.startActivity(i);

                break;
            default:break;
        }
    }


    static class ViewHolder{
        LinearLayout parentContainer;
        TextView property_for,name,contact,shareCustomerButton,scheduleAppointmentBtn,closeCustomerBtn,bhk,rent,deposit,
                editCustomer,shareByTv, aptmntStatusTv;
    }

    public interface OnListingsCountChanged{

        void countChanged(int count);
    }
}
