/*
 * Read-only holder of a customer's name, member number, creation and binding time strings and
 * avatar; the class declares getters but no setters.
 */
package com.fenlatia.lib_base.net.model;

/**
 * 推广员的客户详情
 */
public class CustomerDetailModel {
    private String memberName;
    private String memberNo;
    private String createTime;
    private String bindTime;
    private String avatar;

    public String getMemberName() { return memberName; }
    public String getMemberNo() { return memberNo; }
    public String getCreateTime() { return createTime; }
    public String getBindTime() { return bindTime; }
    public String getAvatar() { return avatar; }
}
