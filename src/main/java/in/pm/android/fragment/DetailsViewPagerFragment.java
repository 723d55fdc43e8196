package in.pm.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import in.pm.android.R;

public class DetailsViewPagerFragment extends Fragment {

    private static final String PICTURE = "picture";
    private String picUrl;
    public ImageView propertyImage;
    private View mRootView;

    public static DetailsViewPagerFragment newInstance(String picUrl) {
        DetailsViewPagerFragment fragment = new DetailsViewPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PICTURE, picUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            picUrl = getArguments().getString(PICTURE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.details_viewpager_item, container, false);
        propertyImage = (ImageView) mRootView.findViewById(R.id.property_image);
        // picUrl must be non-null here because startsWith is called on it, so the fragment has to
        // be built through newInstance with a non-null string.
        Log.i("details picurl", picUrl);
        if (picUrl.startsWith("http") || picUrl.startsWith("file://")) {
            Picasso.with(getActivity()).load(picUrl).centerCrop().resize(300, 300).into(propertyImage);
        } else {
            Picasso.with(getActivity()).load("file://" + picUrl).centerCrop().resize(300, 300).into(propertyImage);
        }
        return mRootView;
    }
}
