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

/**
 * Rows of closed customers: name, phone, who closed the deal and when. A tap is handled by the
 * list's owner.
 */
public class ClosedCustomersAdapter extends BaseAdapter {

    List<ClosedCustomer> list = new ArrayList<>();
    Context mContext;

    public ClosedCustomersAdapter(Context context, List<ClosedCustomer> list) {
        mContext = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.list_item_closure, null);
            holder.customerNameTv = (TextView) convertView.findViewById(R.id.customerNameTv);
            holder.customerPhoneTv = (TextView) convertView.findViewById(R.id.customerNumberTv);
            holder.closedByTv = (TextView) convertView.findViewById(R.id.closedByTv);
            holder.closingTimeTv = (TextView) convertView.findViewById(R.id.requirementsTv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ClosedCustomer customer = list.get(position);
        holder.customerNameTv.setText(customer.getCustomerName());
        holder.customerPhoneTv.setText(customer.getCustomerPhone());
        holder.closedByTv.setText(customer.isClosedByBroker() ? "Closed by me" : "Not closed by me");
        holder.closingTimeTv.setText(customer.getTimeOfClosing() != null
                ? "Closed on : " + customer.getTimeOfClosing() : "");
        return convertView;
    }

    private class Holder {
        TextView customerNameTv, customerPhoneTv, closedByTv, closingTimeTv;
    }
}
