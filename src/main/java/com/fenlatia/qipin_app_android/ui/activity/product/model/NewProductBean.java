/*
 * A read-only pair of a category name and its goods cards; with no setters or constructor, both
 * fields stay null unless something fills them reflectively, such as a JSON parser.
 */
package com.fenlatia.qipin_app_android.ui.activity.product.model;

import com.fenlatia.lib_base.net.model.GoodsDetailModel;

import java.util.List;

/**
 * One category of the new-products page (GET_GOODS_CATEGORY_LIST) with its goods cards.
 */
public class NewProductBean {
    private String category;
    private List<GoodsDetailModel.SimilarListBean> goodsList;

    public String getCategory() {
        return category;
    }

    public List<GoodsDetailModel.SimilarListBean> getGoodsList() {
        return goodsList;
    }
}
