/*
 * Backs a list view of shared customers. It holds a list supplied by the caller, reports its size
 * and items by position, and builds each row from a recycled or newly inflated layout whose four
 * text views are cached in a Holder stored as the view tag. swapItems replaces the list and tells
 * attached views to redraw.
 */
package in.pm.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.pm.android.R;
import in.pm.android.model.SharedCustomer;

import java.util.List;

public class SharedCustomerAdapter extends BaseAdapter {
    private static final String TAG = SharedCustomerAdapter.class.getSimpleName();
    private Context context;
    /**
     * The list is held by reference, not copied, and is read on every getCount and getView call.
     * It must not be null, because getCount calls size() on it.
     */
    private List<SharedCustomer> sharedCustomerList;

    public SharedCustomerAdapter(Context context, List<SharedCustomer> sharedCustomerList) {
        this.context = context;
        this.sharedCustomerList = sharedCustomerList;
    }

    @Override
    public int getCount() {
        Log.d(TAG, "size is " + sharedCustomerList.size());
        return sharedCustomerList.size();
    }

    @Override
    public Object getItem(int position) {
        return sharedCustomerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it is not stable: after swapItems or a reorder, the
        // same customer can get a different id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder h;
        // A recycled row already carries its Holder tag, so the findViewById lookups happen once
        // per inflated row rather than on every bind.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_shared_customers, null);
            h = new Holder();
            h.customerNameTv = (TextView)convertView.findViewById(R.id.customerNameTv);
            h.customerPhoneTv = (TextView)convertView.findViewById(R.id.customerPhoneTv);
            h.customerRentTv = (TextView)convertView.findViewById(R.id.customerRentTv);
            h.customerBhkTv = (TextView)convertView.findViewById(R.id.customerBhkTv);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        SharedCustomer sharedCustomer = sharedCustomerList.get(position);
        // Every field is written on both branches because a reused row still shows the previous
        // customer's text. A null value clears the field to an empty string.
        if (sharedCustomer.getCustomer_name() != null) {
            h.customerNameTv.setText(sharedCustomer.getCustomer_name());
        } else {
            h.customerNameTv.setText("");
        }
        if (sharedCustomer.getContact() != null) {
            h.customerPhoneTv.setText(sharedCustomer.getContact());
        } else {
            h.customerPhoneTv.setText("");
        }
        if (sharedCustomer.getRent() != null) {
            h.customerRentTv.setText("Rent : " + sharedCustomer.getRent());
        } else {
            h.customerRentTv.setText("");
        }
        if (sharedCustomer.getBHK() != null) {
            h.customerBhkTv.setText("BHK : " + sharedCustomer.getBHK());
        } else {
            h.customerBhkTv.setText("");
        }
        return convertView;
    }

    /**
     * Swaps the list reference rather than its contents, then notifies, so the next getView reads
     * the new list. A null argument makes the next getCount throw.
     */
    public void swapItems(List<SharedCustomer> sharedCustomers) {
        this.sharedCustomerList = sharedCustomers;
        notifyDataSetChanged();
    }

    private class Holder {
        TextView customerNameTv, customerPhoneTv, customerRentTv, customerBhkTv;
    }
}
