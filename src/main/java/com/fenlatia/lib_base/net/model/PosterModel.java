/*
 * Read-only data for a goods share poster: the name, the already formatted price text, the unit
 * and the main image address.
 */
package com.fenlatia.lib_base.net.model;

/**
 * 商品海报内容
 */
public class PosterModel {
    private String goodsName;
    private String euroPriceTxt;
    private String goodsUnit;
    private String mainImage;

    public String getGoodsName() { return goodsName; }
    public String getEuroPriceTxt() { return euroPriceTxt; }
    public String getGoodsUnit() { return goodsUnit; }
    public String getMainImage() { return mainImage; }
}
