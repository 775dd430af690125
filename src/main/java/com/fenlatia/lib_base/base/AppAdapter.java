/*
 * Adds list storage and an open or closed row count on top of BaseAdapter. setData and setOpen
 * each replace their state and then redraw every row, and getItemCount decides how many positions
 * RecyclerView binds.
 */
package com.fenlatia.lib_base.base;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter over a list of items. While "open" is set the list is collapsed to its first
 * OPEN_COUNT rows; otherwise every row shows.
 */
public abstract class AppAdapter<T> extends BaseAdapter<BaseAdapter<?>.ViewHolder> {

    private static final int OPEN_COUNT = 4;

    private List<T> mData = new ArrayList<>();
    private boolean mOpen;

    public AppAdapter(@NonNull Context context) {
        super(context);
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<T> data) {
        // A null list becomes an empty one, so getItemCount never sees null; a non-null list is
        // stored as given, not copied.
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setOpen(boolean open) {
        mOpen = open;
        notifyDataSetChanged();
    }

    public boolean isOpen() {
        return mOpen;
    }

    @Override
    public int getItemCount() {
        // With 10 items, open gives min(10, 4) = 4 rows and closed gives 10; with 2 items both
        // give 2.
        return mOpen ? Math.min(mData.size(), OPEN_COUNT) : mData.size();
    }
}
