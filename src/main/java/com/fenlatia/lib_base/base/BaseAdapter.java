/*
 * Binding is pushed down to the holders: RecyclerView calls onBindViewHolder, which calls the
 * holder's onBindView with the position. Subclasses therefore write their bind code in the holder,
 * not in the adapter.
 */
package com.fenlatia.lib_base.base;

import android.content.Context;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter whose holders bind themselves: onBindViewHolder hands the position to
 * the holder's onBindView.
 */
public abstract class BaseAdapter<VH extends BaseAdapter<?>.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Context mContext;

    public BaseAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.onBindView(position);
    }

    /** Declares no getContext(): inside holders that name resolves to the adapter's. */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holders are inner, non-static classes, so each one is tied to its adapter instance and
         * can reach that adapter's members.
         */
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBindView(int position);

        public View getItemView() {
            return itemView;
        }

        /**
         * Searches only this row's view; the caller's context infers the return type, and the
         * result is null when the id is absent.
         */
        public <V extends View> V findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }
    }
}
