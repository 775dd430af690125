/*
 * Holds the signed-in member's profile: id, name, avatar, level, promoter flag and contact
 * details. Only token, memberName and avatar have setters, so the client can add the token and
 * update name and avatar without touching the rest.
 */
package com.fenlatia.lib_base.net.model;

/**
 * 用户信息（queryMemberShortInfo / queryMemberContact），token 由客户端写入后整体保存
 */
public class UserModel {
    private String token;
    private int mid;
    private String memberName;
    private String avatar;
    private String memberLevel;
    private int isPromoter;
    private String mobile;
    private String mail;
    private String countryCode;

    /**
     * There is no getter for token here, so it can be written but not read through this class.
     */
    public void setToken(String token) { this.token = token; }
    public int getMid() { return mid; }
    public String getMemberName() { return memberName; }
    public void setMemberName(String memberName) { this.memberName = memberName; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getMemberLevel() { return memberLevel; }
    /** 1 = 推广员 */
    public int getIsPromoter() { return isPromoter; }
    public String getMobile() { return mobile; }
    public String getMail() { return mail; }
    public String getCountryCode() { return countryCode; }
}
