/*
 * Three strings filled by the parser, with getters only; nothing here checks or parses the remark
 * or colour format.
 */
package com.fenlatia.lib_base.net.model;

/**
 * 首页轮播图；remark 为 "ots://...goodsId=N" 或网页地址，color 为 "#RRGGBB"
 */
public class BannerModel {
    private String fileUrl;
    private String remark;
    private String color;

    public String getFileUrl() { return fileUrl; }
    public String getRemark() { return remark; }
    public String getColor() { return color; }
}
