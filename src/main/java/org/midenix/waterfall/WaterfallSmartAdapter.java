/*
 * Shows a chosen subset of another adapter's items, in the order IndexItems are added. Each
 * IndexItem supplies the item object and its index in the wrapped adapter. getItem and getItemId
 * come from the IndexItem, while getView delegates to the wrapped adapter through that index.
 * Observer registration and change notifications all go to the wrapped adapter, so listeners see
 * that adapter's events rather than this one's.
 */
package org.midenix.waterfall;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class WaterfallSmartAdapter extends BaseAdapter {

    private BaseAdapter mAdapter;
    private final Object mLock = new Object();
    private List mObjects = new ArrayList();

    public WaterfallSmartAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    public void addIndexItem(IndexItem item) {
        synchronized (mLock) {
            mObjects.add(item);
        }
        // Additions notify observers, but removeIndexItem and clear do not, so callers must notify
        // after using them.
        notifyDataSetChanged();
    }


    public void removeIndexItem(int location) {
        mObjects.remove(location);
    }

    public void clear() {
        mObjects.clear();
    }

    @Override
    public int getCount() {
        return mObjects == null ? 0 : mObjects.size();
    }

    public IndexItem getIndexItem(int location) {
        IndexItem item = (IndexItem) mObjects.get(location);

        return item;
    }

    @Override
    public Object getItem(int position) {
        IndexItem item = (IndexItem) mObjects.get(position);
        return item.object;
    }

    @Override
    public long getItemId(int position) {
        IndexItem item = (IndexItem) mObjects.get(position);
        // The id is the index in the wrapped adapter, not the position in this list.
        return item.index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndexItem indexItem = (IndexItem) mObjects.get(position);
        int index = indexItem.index;
        return mAdapter.getView(index, convertView, parent);
    }

    @Override
    public boolean isEmpty() {
        // Reflects the wrapped adapter, so it can disagree with getCount returning 0.
        return mAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        // The position is passed on as is, without being translated through the IndexItem.
        return mAdapter.isEnabled(position);
    }

    @Override
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        mAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }
}
