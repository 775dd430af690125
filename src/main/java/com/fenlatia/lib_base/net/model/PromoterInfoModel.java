/*
 * Read-only profile of the user's own promoter, holding the member number, name and avatar as
 * text.
 */
package com.fenlatia.lib_base.net.model;

/**
 * 我的推广员；memberNo 为其电话
 */
public class PromoterInfoModel {
    private String memberNo;
    private String memberName;
    private String avatar;

    public String getMemberNo() { return memberNo; }
    public String getMemberName() { return memberName; }
    public String getAvatar() { return avatar; }
}
