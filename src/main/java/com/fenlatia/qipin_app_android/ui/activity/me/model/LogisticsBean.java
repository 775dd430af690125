/*
 * Holds four strings (a message, a date text, an express name and an express ticket number), each
 * with a plain getter and setter that store and return the value unchanged; nothing is checked, so
 * an unset field reads as null.
 */
package com.fenlatia.qipin_app_android.ui.activity.me.model;

public class LogisticsBean {
    private String msg;
    private String dateTxt;
    private String expressName;
    private String expressTicketNo;
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDateTxt() {
        return dateTxt;
    }

    public void setDateTxt(String dateTxt) {
        this.dateTxt = dateTxt;
    }

    public String getExpressName() {
        return expressName;
    }

    public void setExpressName(String expressName) {
        this.expressName = expressName;
    }

    public String getExpressTicketNo() {
        return expressTicketNo;
    }

    public void setExpressTicketNo(String expressTicketNo) {
        this.expressTicketNo = expressTicketNo;
    }
}
