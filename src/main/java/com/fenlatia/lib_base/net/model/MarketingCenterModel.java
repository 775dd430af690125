/*
 * Read-only result of the promoter centre request: the invite code and the customer count.
 */
package com.fenlatia.lib_base.net.model;

/**
 * 推广中心：我的邀请码和客户数
 */
public class MarketingCenterModel {
    private String code;
    private int customNum;

    public String getCode() { return code; }
    public int getCustomNum() { return customNum; }
}
