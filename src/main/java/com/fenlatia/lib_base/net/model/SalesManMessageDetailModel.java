/*
 * Holds one page of promoter messages: total counts all of them, while data holds only this page.
 * Each DataBean summarises one customer order by number, buyer, price text, goods count and time.
 * isRead is its only setter, so a message can be marked read in place.
 */
package com.fenlatia.lib_base.net.model;

import java.util.List;

/**
 * 推广员消息列表 {total, data}，每条对应客户的一个订单
 */
public class SalesManMessageDetailModel {
    private int total;
    private List<DataBean> data;

    public int getTotal() { return total; }
    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String orderSn;
        private String customName;
        private String totalEuroPrice;
        private int goodAmount;
        private String createTime;
        private int isRead;

        public String getOrderSn() { return orderSn; }
        public String getCustomName() { return customName; }
        public String getTotalEuroPrice() { return totalEuroPrice; }
        public int getGoodAmount() { return goodAmount; }
        public String getCreateTime() { return createTime; }
        public int getIsRead() { return isRead; }
        public void setIsRead(int isRead) { this.isRead = isRead; }
    }
}
