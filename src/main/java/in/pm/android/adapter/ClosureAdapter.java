/*
 * Shows closed customers one per row, recycling row views through a cached holder. Each row's
 * details text is HTML built from the customer fields, using one layout for customers the broker
 * closed (rent, deposit, token amount, closing time) and another for the rest (a requirements
 * summary and closing time). swapItems replaces the list and redraws.
 */
package in.pm.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.pm.android.R;
import in.pm.android.model.ClosedCustomer;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to show user close requests and his/her own closed customers
 */
public class ClosureAdapter extends BaseAdapter {

    /**
     * Held by reference; swapItems replaces it wholesale rather than copying.
     */
    List<ClosedCustomer> list = new ArrayList<>();
    Context mContext;

    public ClosureAdapter(Context context, List<ClosedCustomer> list) {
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
        // Rows are inflated only when no recycled view is given; the four text views are then
        // cached in a Holder tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.list_item_closure, null);
            holder.customerNameTv = (TextView) convertView.findViewById(R.id.customerNameTv);
            holder.customerPhoneTv = (TextView) convertView.findViewById(R.id.customerNumberTv);
            holder.closedByTv = (TextView) convertView.findViewById(R.id.closedByTv);
            holder.requirementsTv = (TextView) convertView.findViewById(R.id.requirementsTv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ClosedCustomer customer = list.get(position);
        // A null name or phone empties that text of the recycled row.
        if (customer.getCustomerName() != null) {
            holder.customerNameTv.setText(customer.getCustomerName());
        } else {
            holder.customerNameTv.setText("");
        }
        if (customer.getCustomerPhone() != null) {
            holder.customerPhoneTv.setText(customer.getCustomerPhone());
        } else {
            holder.customerPhoneTv.setText("");
        }
        // Both branches set the closed-by and details text, so nothing from a recycled row remains
        // in them.
        if (customer.isClosedByBroker()) {
            holder.closedByTv.setText(Html.fromHtml("<b>Closed by me</b>"));
            // The red font tag colours only the rent and deposit values, and each br starts a new
            // line, giving four lines of details.
            holder.requirementsTv.setText(Html.fromHtml("Rent : <font color=\"#cc0000\">" + customer.getRent() + "</font>" +
                    "<br>Deposit : <font color=\"#cc0000\">" + customer.getDeposit() + "</font>" +
                    "<br>token amount : " + customer.getTokenAmount() +
                    "<br>Time of closing : " + customer.getTimeOfClosing()));
        } else {
            holder.closedByTv.setText(Html.fromHtml("<b>Not closed by me</b>"));
            // The summary joins BHK, purpose, rent, deposit and address on one line, with the
            // closing time on the next.
            holder.requirementsTv.setText(Html.fromHtml("Requirements : " +
                    "<br>" + customer.getBhk() + " BHK, for " + customer.getPropertyFor() + ", rent : " + customer.getRent() + ", deposit : " + customer.getDeposit() + ", area : " + customer.getAddress() +
                    "<br>Closed time : " + customer.getTimeOfClosing()));
        }
        return convertView;
    }

    /**
     * Replaces the list by reference and redraws every visible row.
     */
    public void swapItems(List<ClosedCustomer> newList) {
        this.list = newList;
        notifyDataSetChanged();
    }

    private class Holder {
        TextView customerPhoneTv, customerNameTv, closedByTv, requirementsTv;
    }
}
