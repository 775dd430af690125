/*
 * Read-only cart total: the sum is a double, while the two shortfalls stay strings exactly as
 * received.
 */
package com.fenlatia.lib_base.net.model;

/**
 * 采购单合计；oneNeedPrice / twoNeedPrice 为各仓距起送还差的金额，满足时为空
 */
public class CalcCartGoodsPriceResultModel {
    private double totalEuroPrice;
    private String oneNeedPrice;
    private String twoNeedPrice;

    public double getTotalEuroPrice() { return totalEuroPrice; }
    public String getOneNeedPrice() { return oneNeedPrice; }
    public String getTwoNeedPrice() { return twoNeedPrice; }
}
