/*
 * Shows a list of area names, each with a remove control, in rows of list_item_selected_areas.
 * Tapping remove deletes that entry from the list the caller passed in and then redraws. Because
 * every bind sets the listener again, each row's remove button always points at its current
 * position.
 */
package in.pm.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.pm.android.R;

import java.util.ArrayList;
import java.util.List;

public class SelectedAreasAdapter extends BaseAdapter {

    /**
     * Shared with the caller, so a removal made here also changes the caller's list.
     */
    private List<String> selectedAreas = new ArrayList<>();

    private Context context;

    public SelectedAreasAdapter(Context context, List<String> selectedAreas) {
        this.context = context;
        this.selectedAreas = selectedAreas;
    }

    @Override
    public int getCount() {
        return selectedAreas.size();
    }

    @Override
    public Object getItem(int position) {
        return selectedAreas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.list_item_selected_areas, null);
            holder.areaTv = (TextView) convertView.findViewById(R.id.areaTv);
            holder.removeTv = (TextView) convertView.findViewById(R.id.removeAreaTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry leaves the recycled row's previous text in place.
        if (selectedAreas.get(position) != null)
            holder.areaTv.setText(selectedAreas.get(position));

        holder.removeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by index, shifting later entries down by one. notifyDataSetChanged then
                // rebinds the rows, so their listeners capture the shifted positions.
                selectedAreas.remove(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView areaTv;
        TextView removeTv;
    }
}
