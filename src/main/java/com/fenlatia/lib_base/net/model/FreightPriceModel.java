/*
 * Read-only holder of a freight option's id, name and two prices, all kept as strings; getters
 * only.
 */
package com.fenlatia.lib_base.net.model;

/**
 * 运费：freightEuroPrice 国内仓运费，twoFarePrice Prato仓运费（无商品时为空）
 */
public class FreightPriceModel {
    private String fareId;
    private String fareName;
    private String freightEuroPrice;
    /**
     * Check for null or empty before parsing this as a number.
     */
    private String twoFarePrice;

    public String getFareId() { return fareId; }
    public String getFareName() { return fareName; }
    public String getFreightEuroPrice() { return freightEuroPrice; }
    public String getTwoFarePrice() { return twoFarePrice; }
}
