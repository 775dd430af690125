/*
 * Holds the confirm-order data in two parallel halves, one and two, plus one overall total. Each
 * half has a goods list, a goods total, a spec count, and a freight name and price. The lists nest
 * as goods, then each goods' specs. Only the one-side list, the totals, the counts, the freight
 * fields and storeType have setters, so only these can be rewritten after parsing.
 */
package com.fenlatia.lib_base.net.model;

import java.util.List;

/**
 * 确认订单（showPurchaseOrderDetail）；storeType 与运费字段由客户端按仓库拆分时写入
 */
public class ConfirmOrderModel {
    /**
     * Int flags as sent, not booleans; both read 0 when absent.
     */
    private int isOneStore;
    private int isTwoStore;
    private List<StoreGoodsListBean> oneStoreGoodsList;
    private List<StoreGoodsListBean> twoStoreGoodsList;
    /**
     * Prices are strings as received; callers must parse them before any arithmetic.
     */
    private String oneTotalGoodsPrice;
    private String twoTotalGoodsPrice;
    /**
     * Counts are ints and read 0 when absent.
     */
    private int oneTotalSpecAmount;
    private int twoTotalSpecAmount;
    private String goodsTotalPrice;
    private int storeType;
    /**
     * Freight name and price come in pairs, one pair per half.
     */
    private String oneFreightName;
    private String oneFreightPrice;
    private String twoFreightName;
    private String twoFreightPrice;

    public int getIsOneStore() { return isOneStore; }
    public int getIsTwoStore() { return isTwoStore; }
    public List<StoreGoodsListBean> getOneStoreGoodsList() { return oneStoreGoodsList; }
    /**
     * Replaces the list reference; the list passed in is stored, not copied.
     */
    public void setOneStoreGoodsList(List<StoreGoodsListBean> oneStoreGoodsList) { this.oneStoreGoodsList = oneStoreGoodsList; }
    public List<StoreGoodsListBean> getTwoStoreGoodsList() { return twoStoreGoodsList; }
    public String getOneTotalGoodsPrice() { return oneTotalGoodsPrice; }
    public void setOneTotalGoodsPrice(String oneTotalGoodsPrice) { this.oneTotalGoodsPrice = oneTotalGoodsPrice; }
    public String getTwoTotalGoodsPrice() { return twoTotalGoodsPrice; }
    public void setTwoTotalGoodsPrice(String twoTotalGoodsPrice) { this.twoTotalGoodsPrice = twoTotalGoodsPrice; }
    public int getOneTotalSpecAmount() { return oneTotalSpecAmount; }
    public void setOneTotalSpecAmount(int oneTotalSpecAmount) { this.oneTotalSpecAmount = oneTotalSpecAmount; }
    public int getTwoTotalSpecAmount() { return twoTotalSpecAmount; }
    public void setTwoTotalSpecAmount(int twoTotalSpecAmount) { this.twoTotalSpecAmount = twoTotalSpecAmount; }
    public String getGoodsTotalPrice() { return goodsTotalPrice; }
    public void setGoodsTotalPrice(String goodsTotalPrice) { this.goodsTotalPrice = goodsTotalPrice; }
    /** 0 国内仓，1 Prato仓 */
    public int getStoreType() { return storeType; }
    public void setStoreType(int storeType) { this.storeType = storeType; }
    public String getOneFreightName() { return oneFreightName; }
    public void setOneFreightName(String oneFreightName) { this.oneFreightName = oneFreightName; }
    public String getOneFreightPrice() { return oneFreightPrice; }
    public void setOneFreightPrice(String oneFreightPrice) { this.oneFreightPrice = oneFreightPrice; }
    public String getTwoFreightName() { return twoFreightName; }
    public void setTwoFreightName(String twoFreightName) { this.twoFreightName = twoFreightName; }
    public String getTwoFreightPrice() { return twoFreightPrice; }
    public void setTwoFreightPrice(String twoFreightPrice) { this.twoFreightPrice = twoFreightPrice; }

    /**
     * One goods in a half's list, identified by goodsSn, with its spec lines.
     */
    public static class StoreGoodsListBean {
        private String goodsSn;
        private String goodsName;
        private List<StoreSpecListBean> storeSpecList;

        public String getGoodsSn() { return goodsSn; }
        public String getGoodsName() { return goodsName; }
        public List<StoreSpecListBean> getStoreSpecList() { return storeSpecList; }

        /**
         * One spec line of a goods; the amounts are ints and the price is a string as received.
         */
        public static class StoreSpecListBean {
            private String cartId;
            private String goodsSpecId;
            private String goodsSpecValue;
            private int boxAmount;
            private String goodsUnit;
            private String specPrice;
            private int goodsAmount;
            private String fileUrl;

            public String getCartId() { return cartId; }
            public String getGoodsSpecId() { return goodsSpecId; }
            public String getGoodsSpecValue() { return goodsSpecValue; }
            public int getBoxAmount() { return boxAmount; }
            public String getGoodsUnit() { return goodsUnit; }
            public String getSpecPrice() { return specPrice; }
            public int getGoodsAmount() { return goodsAmount; }
            public String getFileUrl() { return fileUrl; }
        }
    }
}
