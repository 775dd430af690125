/*
 * Holds one page of a promoter's customers: total counts all of them, while data holds only this
 * page. Each DataBean is read-only except status, so a row can be marked as viewed in place.
 */
package com.fenlatia.lib_base.net.model;

import java.util.List;

/**
 * 推广员的客户列表 {total, data}
 */
public class MarketingCenterCustomerModel {
    private int total;
    private List<DataBean> data;

    public int getTotal() { return total; }
    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String memberName;
        private String memberNo;
        private String avatar;
        private String bindTime;
        private int status;

        public String getMemberName() { return memberName; }
        public String getMemberNo() { return memberNo; }
        public String getAvatar() { return avatar; }
        public String getBindTime() { return bindTime; }
        /** 1 = 已查看，其他显示新订单红点 */
        public int getStatus() { return status; }
        /**
         * Setting 1 here drops the new-order dot for this row.
         */
        public void setStatus(int status) { this.status = status; }
    }
}
