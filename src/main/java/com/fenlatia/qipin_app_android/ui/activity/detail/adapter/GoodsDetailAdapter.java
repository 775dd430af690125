/*
 * Builds a goods detail page from four row types, each drawn by its own item provider: goods,
 * warehouse, detail and FAQ. The row type depends only on position, not on the entity, so the data
 * list must be in the order goods, warehouse, detail, FAQ. A login request raised by the warehouse
 * provider is passed on to the listener set with setListener.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.adapter;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.fenlatia.qipin_app_android.ui.activity.detail.entity.DetailProvider;
import com.fenlatia.qipin_app_android.ui.activity.detail.entity.FaqProvider;
import com.fenlatia.qipin_app_android.ui.activity.detail.entity.GoodsDetailEntity;
import com.fenlatia.qipin_app_android.ui.activity.detail.entity.GoodsProvider;
import com.fenlatia.qipin_app_android.ui.activity.detail.entity.WarehouseProvider;

import java.util.List;

public class GoodsDetailAdapter extends BaseProviderMultiAdapter<GoodsDetailEntity> {

    private onListener mListener;

    public void setListener(onListener listener) {
        mListener = listener;
    }

    public GoodsDetailAdapter(List<GoodsDetailEntity> data) {
        super(data);

        WarehouseProvider provider = new WarehouseProvider();
        // The callback reads mListener only when it fires, so setListener may be called after
        // construction. If no listener is set, the request is dropped.
        provider.setListener(new WarehouseProvider.onListener() {
            @Override
            public void onLogin() {
                if (mListener != null)
                    mListener.onLogin();
            }
        });

        addItemProvider(new GoodsProvider());
        addItemProvider(new DetailProvider());
        addItemProvider(new FaqProvider());
        addItemProvider(provider);
    }

    @Override
    protected int getItemType(List<? extends GoodsDetailEntity> data, int position) {
        // Positions 0 to 3 map to goods, warehouse, detail and FAQ; any later position returns -1.
        if (position == 0) {
            return GoodsDetailEntity.GOODS;
        } else if (1 == position) {
            return GoodsDetailEntity.WAREHOUSE;
        } else if (2 == position) {
            return GoodsDetailEntity.DETAIL;
        } else if (3 == position) {
            return GoodsDetailEntity.FAQ;
        }
        return -1;
    }

    public interface onListener {

        public void onLogin();
    }
}
