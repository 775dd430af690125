/*
 * Holds one page of goods: total is the full count, and data holds only this page's items, each a
 * GoodsDetailModel.SimilarListBean.
 */
package com.fenlatia.lib_base.net.model;

import java.util.List;

/**
 * 分页商品列表 {total, data}
 */
public class HomeGoodsModel {
    private int total;
    private List<GoodsDetailModel.SimilarListBean> data;

    public int getTotal() { return total; }
    public List<GoodsDetailModel.SimilarListBean> getData() { return data; }
}
