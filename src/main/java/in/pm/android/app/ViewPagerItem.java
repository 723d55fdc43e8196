/*
 * Shows one picture as a page of a view pager. newInstance packs the picture path or URL, its
 * server ID, local ID and position into the fragment arguments, and onCreate unpacks them.
 * onCreateView gives all four to the DownloaderImagerView and then has Picasso load the picture
 * into that view as a Target, centre-cropped to 300 by 300.
 */
package in.pm.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import in.pm.android.R;

public class ViewPagerItem extends Fragment {
    /**
     * Argument keys, written in newInstance and read back in onCreate.
     */
    private static final String PIC_ID = "pic_id";
    private static final String PIC_POSITION = "pic_position";
    private static final String PICTURE = "picture";
    private static final String PICTURE_SERVER_ID = "picture_server_id";

    private View mRootView;
    public DownloaderImagerView propertyImage;
    private String picUrl;
    private String image_serverId;
    private Long imageId;
    private int imagePos;

    public static ViewPagerItem newInstance(String pic,String server_id,Long pic_id,int pic_position) {
        ViewPagerItem fragment = new ViewPagerItem();
        Bundle args = new Bundle();
        args.putString(PICTURE, pic);
        args.putString(PICTURE_SERVER_ID,server_id);
        // putLong unboxes pic_id, so a null Long throws here.
        args.putLong(PIC_ID, pic_id);
        args.putInt(PIC_POSITION, pic_position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            picUrl = getArguments().getString(PICTURE);
            image_serverId = getArguments().getString(PICTURE_SERVER_ID);
            // getLong yields 0 if the key is absent.
            imageId = getArguments().getLong(PIC_ID);
            imagePos = getArguments().getInt(PIC_POSITION);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.view_pager_item, container, false);
        // The view is later cast to Picasso's Target, so the layout view must be a
        // DownloaderImagerView that implements Target, or the cast throws.
        propertyImage = (DownloaderImagerView) mRootView.findViewById(R.id.property_image);
        // The view gets its identifiers before the load starts.
        propertyImage.setImagename(image_serverId, imagePos, imageId, picUrl);
        Log.i("details picurl",picUrl);
        // Plain local paths need the file scheme before Picasso can load them
        if (picUrl.startsWith("http") || picUrl.startsWith("file://"))
            Picasso.with(getActivity()).load(picUrl).centerCrop()
                    .resize(300, 300)
                    .into((Target) propertyImage);
        else
            Picasso.with(getActivity()).load("file://" + picUrl).centerCrop()
                    .resize(300, 300)
                    .into((Target) propertyImage);

        return mRootView;
    }
}
