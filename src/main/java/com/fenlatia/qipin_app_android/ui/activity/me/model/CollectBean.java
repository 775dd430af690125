/*
 * One page of the collection list as it is deserialized. The classes have no setters, so fields
 * are filled only through deserialization, except click, which is public so edit mode can change
 * it directly.
 */
package com.fenlatia.qipin_app_android.ui.activity.me.model;

import java.util.List;

/**
 * One page of the collection list (GET_MY_COLLECT_LIST).
 */
public class CollectBean {
    /**
     * total is kept apart from data, and data stays null when the response has no list.
     */
    private int total;
    private List<DataBean> data;

    public int getTotal() {
        return total;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One collected goods entry. getClick returns the same click value that code sets directly.
     */
    public static class DataBean {
        private int goodsId;
        private String goodsName;
        private String euroPriceTxt;
        private String goodsUnit;
        private String mainImage;
        private String goodsVideo;
        private String goodsLabel;
        // 2 = on sale
        private int goodsStatus;
        // 1 = ticked in edit mode (client side only)
        public int click;

        public int getGoodsId() {
            return goodsId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getEuroPriceTxt() {
            return euroPriceTxt;
        }

        public String getGoodsUnit() {
            return goodsUnit;
        }

        public String getMainImage() {
            return mainImage;
        }

        public String getGoodsVideo() {
            return goodsVideo;
        }

        public String getGoodsLabel() {
            return goodsLabel;
        }

        public int getGoodsStatus() {
            return goodsStatus;
        }

        public int getClick() {
            return click;
        }
    }
}
