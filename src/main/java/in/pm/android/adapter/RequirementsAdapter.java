/*
 * Lists ClosedCustomer records as rows of list_item_requirements, showing name, phone, rent,
 * deposit, BHK, area, house type and purpose. Each field is set on every bind, with an empty
 * string or a "Not available" text when a value is missing, so recycled rows carry nothing over. A
 * Holder stored in the view tag caches the row's views. swapItems swaps in a new list and
 * refreshes.
 */
package in.pm.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.pm.android.R;
import in.pm.android.model.ClosedCustomer;

import java.util.ArrayList;
import java.util.List;

public class RequirementsAdapter extends BaseAdapter {

    Context mContext;

    List<ClosedCustomer> list = new ArrayList<>();

    public RequirementsAdapter(Context mContext, List<ClosedCustomer> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it is not tied to a customer.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.list_item_requirements, null);
            holder.customerNameTv = (TextView) convertView.findViewById(R.id.customerNameTv);
            holder.customerPhoneTv = (TextView) convertView.findViewById(R.id.customerNumberTv);
            holder.rentTv = (TextView) convertView.findViewById(R.id.rentTv);
            holder.depositTv = (TextView) convertView.findViewById(R.id.depositTv);
            holder.bhkTv = (TextView) convertView.findViewById(R.id.bhkTv);
            holder.areaTv = (TextView) convertView.findViewById(R.id.areaTv);
            holder.propertyForTv = (TextView) convertView.findViewById(R.id.propertyForTv);
            holder.houseTypeTv = (TextView) convertView.findViewById(R.id.houseTypeTv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The position must be below getCount(), which reads this same list.
        final ClosedCustomer closedCustomer = list.get(position);

        if (closedCustomer.getCustomerName() != null)
            holder.customerNameTv.setText(closedCustomer.getCustomerName());
        else
            holder.customerNameTv.setText("");
        if (closedCustomer.getCustomerPhone() != null)
            holder.customerPhoneTv.setText(closedCustomer.getCustomerPhone());
        else
            holder.customerPhoneTv.setText("");
        // The null check is on getRent(), but the text shows getActualRent(). The same pattern
        // applies to deposit below.
        if (closedCustomer.getRent() != null)
            holder.rentTv.setText("Rent : " + closedCustomer.getActualRent());
        else
            holder.rentTv.setText("");
        if (closedCustomer.getDeposit() != null)
            holder.depositTv.setText("Deposit : " + closedCustomer.getActualDeposit());
        else
            holder.depositTv.setText("");
        // Null and empty addresses both show "Not available".
        if (closedCustomer.getAddress() != null) {
            if(closedCustomer.getAddress().isEmpty()){
                holder.areaTv.setText("Not available");
            } else {
                holder.areaTv.setText(closedCustomer.getAddress());
            }
        } else {
            holder.areaTv.setText("Not available");
        }
        // A BHK of "0" displays as "0 BHK". There is no "1 RK" mapping here, unlike the broadcast
        // feed.
        if (closedCustomer.getBhk() != null)
            holder.bhkTv.setText(closedCustomer.getBhk() + " BHK");
        else
            holder.bhkTv.setText("");
        // Null and empty house types both show "Type : Not available".
        if (closedCustomer.getHouseType() != null){
            if(closedCustomer.getHouseType().isEmpty()){
                holder.houseTypeTv.setText("Type : Not available");
            } else {
                holder.houseTypeTv.setText("Type : " + closedCustomer.getHouseType());
            }
        }

        else
            holder.houseTypeTv.setText("Type : Not available");
        if (closedCustomer.getPropertyFor() != null)
            holder.propertyForTv.setText("For : " + closedCustomer.getPropertyFor());
        else
            holder.propertyForTv.setText("");

        return convertView;
    }

    public void swapItems(List<ClosedCustomer> closedCustomers) {
        // Uses the passed list directly and redraws the rows.
        this.list = closedCustomers;
        notifyDataSetChanged();
    }

    private class Holder {

        TextView customerNameTv;
        TextView customerPhoneTv;
        TextView rentTv;
        TextView depositTv;
        TextView bhkTv;
        TextView areaTv;
        TextView propertyForTv;
        TextView houseTypeTv;
    }
}
