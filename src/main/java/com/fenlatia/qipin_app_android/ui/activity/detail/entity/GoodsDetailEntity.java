/*
 * Wraps one goods detail model for a multi-type list; the constants below are the item view types
 * that the four providers return from getItemViewType.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.entity;

import com.fenlatia.lib_base.net.model.GoodsDetailModel;

/**
 * 产品详情实体类
 */
public class GoodsDetailEntity {

    public final static int GOODS = 1;
    public final static int DETAIL = 2;
    public final static int FAQ = 3;
    public final static int WAREHOUSE = 4;


    private GoodsDetailModel model;


    public GoodsDetailEntity(GoodsDetailModel model) {
        this.model = model;
    }


    public GoodsDetailModel getModel() {
        return model;
    }

    public void setModel(GoodsDetailModel model) {
        this.model = model;
    }
}
