/*
 * Holds cashier data as ten string fields, each with a plain getter and setter and no validation,
 * parsing or defaults. Every field is null until it is set, and values come back exactly as they
 * were stored.
 */
package com.fenlatia.qipin_app_android.ui.activity.order.model;

public class CashierInfoBean {


    /**
     * Kept as text; nothing here converts it to a time, so any countdown needs its own parsing.
     */
    private String autoCloseTime;
    /**
     * Each URL field is a single string; this class neither splits nor checks it.
     */
    private String invoiceUrls;
    private String oneStoreOrderSn;
    private String paymentUrls;
    /**
     * The total stays a String; arithmetic on it needs parsing first, as the order adapters do
     * with BigDecimal.
     */
    private String totalEuroPrice;
    private String transId;
    private String transName;
    private String transUrl;
    private String twoStoreOrderSn;
    private String voucherUrls;

    public String getTransUrl() {
        return transUrl;
    }

    public void setTransUrl(String transUrl) {
        this.transUrl = transUrl;
    }

    public String getAutoCloseTime() {
        return autoCloseTime;
    }

    public void setAutoCloseTime(String autoCloseTime) {
        this.autoCloseTime = autoCloseTime;
    }

    public String getInvoiceUrls() {
        return invoiceUrls;
    }

    public void setInvoiceUrls(String invoiceUrls) {
        this.invoiceUrls = invoiceUrls;
    }

    public String getOneStoreOrderSn() {
        return oneStoreOrderSn;
    }

    public void setOneStoreOrderSn(String oneStoreOrderSn) {
        this.oneStoreOrderSn = oneStoreOrderSn;
    }

    public String getPaymentUrls() {
        return paymentUrls;
    }

    public void setPaymentUrls(String paymentUrls) {
        this.paymentUrls = paymentUrls;
    }

    public String getTotalEuroPrice() {
        return totalEuroPrice;
    }

    public void setTotalEuroPrice(String totalEuroPrice) {
        this.totalEuroPrice = totalEuroPrice;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getTransName() {
        return transName;
    }

    public void setTransName(String transName) {
        this.transName = transName;
    }

    public String getTwoStoreOrderSn() {
        return twoStoreOrderSn;
    }

    public void setTwoStoreOrderSn(String twoStoreOrderSn) {
        this.twoStoreOrderSn = twoStoreOrderSn;
    }

    public String getVoucherUrls() {
        return voucherUrls;
    }

    public void setVoucherUrls(String voucherUrls) {
        this.voucherUrls = voucherUrls;
    }
}
