/*
 * Holds a total count alongside a list of DataBean rows. Each row is a set of text and int fields
 * whose getters and setters store values unchanged, with no parsing or checks. Unlike most of the
 * other models here, neither class implements Serializable, so instances cannot go through Java
 * object serialization as they are.
 */
package com.fenlatia.lib_base.net.model;

import java.util.List;

public class OrderListModel {

    /**
     * Kept apart from data, and nothing ties it to data.size(), so the two may differ, for example
     * a total of 40 with 10 rows in the list.
     */
    private int total;
    /**
     * Null until set; the getter hands back the same list object, so changes made through it show
     * in this model.
     */
    private List<DataBean> data;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String orderSn;
        private String goodsName;
        private String goodsSpecValue;
        /**
         * A String here, unlike the int amounts in the sibling models, so numeric use needs
         * parsing.
         */
        private String goodsAmount;

        /**
         * Stored as an int; the code here assigns no meaning to its values.
         */
        private int isMultiple;
        private String storeName;
        /**
         * Both prices are text, so adding total and freight means parsing each string first.
         */
        private String totalEuroPrice;
        private String freightEuroPrice;
        /**
         * Primitive int status that reads 0 when unset.
         */
        private int appStatus;
        /**
         * Kept as an unparsed string, and no format is enforced here.
         */
        private String autoCloseTime;


        private String orderSpecUrl;
        /**
         * Separate from orderSpecUrl; neither field is derived from or updated with the other.
         */
        private String orderSpecUrls;

        private String arrivalTime;

        public String getArrivalTime() {
            return arrivalTime;
        }

        public void setArrivalTime(String arrivalTime) {
            this.arrivalTime = arrivalTime;
        }

        public String getOrderSpecUrl() {
            return orderSpecUrl;
        }

        public void setOrderSpecUrl(String orderSpecUrl) {
            this.orderSpecUrl = orderSpecUrl;
        }

        public String getOrderSpecUrls() {
            return orderSpecUrls;
        }

        public void setOrderSpecUrls(String orderSpecUrls) {
            this.orderSpecUrls = orderSpecUrls;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsSpecValue(String goodsSpecValue) {
            this.goodsSpecValue = goodsSpecValue;
        }

        public String getGoodsSpecValue() {
            return goodsSpecValue;
        }

        public void setGoodsAmount(String goodsAmount) {
            this.goodsAmount = goodsAmount;
        }

        public String getGoodsAmount() {
            return goodsAmount;
        }

        public String getOrderSn() {
            return orderSn;
        }

        public void setOrderSn(String orderSn) {
            this.orderSn = orderSn;
        }


        public int getAppStatus() {
            return appStatus;
        }

        public void setAppStatus(int appStatus) {
            this.appStatus = appStatus;
        }

        public void setAutoCloseTime(String autoCloseTime) {
            this.autoCloseTime = autoCloseTime;
        }

        public String getAutoCloseTime() {
            return autoCloseTime;
        }

        public String getTotalEuroPrice() {
            return totalEuroPrice;
        }

        public void setTotalEuroPrice(String totalEuroPrice) {
            this.totalEuroPrice = totalEuroPrice;
        }

        public String getFreightEuroPrice() {
            return freightEuroPrice;
        }

        public void setFreightEuroPrice(String freightEuroPrice) {
            this.freightEuroPrice = freightEuroPrice;
        }

        public String getStoreName() {
            return storeName;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        public int getIsMultiple() {
            return isMultiple;
        }

        public void setIsMultiple(int isMultiple) {
            this.isMultiple = isMultiple;
        }
    }
}
