// Stand-in for Google Play services' AbstractDataBuffer: a released-after-use list of results.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements Iterable<T> {

    private List<T> items;

    protected AbstractDataBuffer(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /** A row that is not there (or read after release) is an IllegalStateException, which callers catch. */
    public T get(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            throw new IllegalStateException("No row " + position + " in data buffer");
        }
        return items.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return new ArrayList<>(items == null ? new ArrayList<T>() : items).iterator();
    }

    public void release() {
        items = null;
    }
}
