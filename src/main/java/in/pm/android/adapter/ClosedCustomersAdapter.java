package in.pm.android.adapter;

import android.content.Context;

import in.pm.android.model.ClosedCustomer;

import java.util.List;

/**
 * Rows of closed customers, as the closure history shows them. A tap is handled by the list's
 * owner.
 */
public class ClosedCustomersAdapter extends ClosureAdapter {

    public ClosedCustomersAdapter(Context context, List<ClosedCustomer> list) {
        super(context, list);
    }
}
