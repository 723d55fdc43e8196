/*
 * Reads every image path from the media store into one list, with the highest id first. A grid
 * adapter and two click handlers all work on that same list. A tap flips one item's flag and
 * redraws the grid. Done gathers the flagged paths and passes them to the host activity, which
 * must implement OnImageSelected. The list is reloaded each time the view is created, so earlier
 * checks are dropped.
 */
package in.pm.android.multiGallery;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import in.pm.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the device's images, newest first; each tap checks or unchecks one, and Done hands
 * the checked paths to the host activity.
 */
public class FragmentMultigallery extends Fragment {

    /**
     * The Done handler casts getActivity() to this interface, so a host activity that does not
     * implement it throws ClassCastException on that tap.
     */
    public interface OnImageSelected {
        void OnImageSent(ArrayList<String> picsList);
    }

    /**
     * A grid position is used directly as an index into this list, so the list must not change
     * between binding a cell and handling its click.
     */
    private final List<CustomGallery> images = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multigallery, container, false);
        // The list is filled before the adapter is attached, so the first getCount already sees
        // every image.
        loadImages();
        final GalleryAdapter adapter = new GalleryAdapter(getActivity());
        GridView gridView = (GridView) view.findViewById(R.id.gridGallery);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only the model flag changes here, and notifyDataSetChanged rebinds the visible
                // cells so each checkbox follows its flag.
                images.get(position).isSeleted = !images.get(position).isSeleted;
                adapter.notifyDataSetChanged();
            }
        });
        view.findViewById(R.id.btnGalleryOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paths come out in list order, highest id first, not in the order they were
                // tapped; the list is empty if nothing is checked.
                ArrayList<String> picsList = new ArrayList<>();
                for (CustomGallery image : images) {
                    if (image.isSeleted) picsList.add(image.sdcardPath);
                }
                ((OnImageSelected) getActivity()).OnImageSent(picsList);
            }
        });
        return view;
    }

    private void loadImages() {
        images.clear();
        // Only the file path column is read back; the _ID column is used for the descending sort.
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID},
                null, null, MediaStore.Images.Media._ID + " DESC");
        // A null cursor leaves the list empty, so the grid shows nothing and Done hands over an
        // empty list.
        if (cursor == null) return;
        try {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                CustomGallery item = new CustomGallery();
                item.sdcardPath = cursor.getString(dataColumn);
                images.add(item);
            }
        } finally {
            // Closing in finally releases the cursor even when the column lookup throws.
            cursor.close();
        }
    }

    private class GalleryAdapter extends BaseAdapter {
        private final Context mContext;

        GalleryAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused as they are, so every field of the cell is set again
            // below.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.gallery_item, null);
            }
            CustomGallery item = images.get(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imgQueue);
            // Picasso loads and crops the file to 200 by 200 off the UI thread, so large photos
            // are never decoded at full size into the cell.
            Picasso.with(mContext).load(new File(item.sdcardPath)).resize(200, 200).centerCrop().into(imageView);
            ((CheckBox) convertView.findViewById(R.id.imgQueueMultiSelected)).setChecked(item.isSeleted);
            return convertView;
        }
    }
}
