/*
 * Read-only detail of one order as the server sends it: status, store, prices and times already
 * formatted as text, the delivery address, the invoice and the ordered goods. Goods are nested two
 * levels deep. Each GoodsListBean is one product, and each of its SpecListBean entries is one spec
 * of that product, with its own price, quantities and image. Nothing here computes a total; totals
 * arrive as text in totalEuroPrice and freightEuroPrice.
 */
package com.fenlatia.lib_base.net.model;

import java.util.List;

/**
 * 订单详情；appStatus 100/150 待付款，200 待收货，300 已完成，400 已取消
 */
public class OrderDetailModel {
    private String orderSn;
    private int appStatus;
    private String storeName;
    /**
     * Prices are kept as the server's text, so they display unchanged; they must be parsed before
     * any arithmetic.
     */
    private String totalEuroPrice;
    private String freightEuroPrice;
    private String sendType;
    /**
     * The three *Txt times are display text, not timestamps, so they can be shown as they are.
     */
    private String createTimeTxt;
    private String paymentTimeTxt;
    private String receiveTimeTxt;
    private int invoiceNum;
    private AddressModel addressInfo;
    private InvoiceModel invoiceInfo;
    private List<GoodsListBean> goodsList;

    public String getOrderSn() { return orderSn; }
    public int getAppStatus() { return appStatus; }
    public String getStoreName() { return storeName; }
    public String getTotalEuroPrice() { return totalEuroPrice; }
    public String getFreightEuroPrice() { return freightEuroPrice; }
    public String getSendType() { return sendType; }
    public String getCreateTimeTxt() { return createTimeTxt; }
    public String getPaymentTimeTxt() { return paymentTimeTxt; }
    public String getReceiveTimeTxt() { return receiveTimeTxt; }
    /** 1 = 已开票 */
    public int getInvoiceNum() { return invoiceNum; }
    public AddressModel getAddressInfo() { return addressInfo; }
    public InvoiceModel getInvoiceInfo() { return invoiceInfo; }
    public List<GoodsListBean> getGoodsList() { return goodsList; }

    /**
     * One ordered product; the price and quantities live on its specs, not on the product itself.
     */
    public static class GoodsListBean {
        private int goodsId;
        private String goodsName;
        private List<SpecListBean> specList;

        public int getGoodsId() { return goodsId; }
        public String getGoodsName() { return goodsName; }
        public List<SpecListBean> getSpecList() { return specList; }

        /**
         * One bought spec: boxAmount and goodsAmount are separate integer counts, and specPrice is
         * text like the order totals.
         */
        public static class SpecListBean {
            private String goodsSpecValue;
            private int boxAmount;
            private String goodsUnit;
            private String specPrice;
            private int goodsAmount;
            private String fileUrl;

            public String getGoodsSpecValue() { return goodsSpecValue; }
            public int getBoxAmount() { return boxAmount; }
            public String getGoodsUnit() { return goodsUnit; }
            public String getSpecPrice() { return specPrice; }
            public int getGoodsAmount() { return goodsAmount; }
            public String getFileUrl() { return fileUrl; }
        }
    }
}
