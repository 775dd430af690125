/*
 * Read-only record of one spec that failed the stock check; storeType and specStatus are ints, so
 * they read 0 when absent.
 */
package com.fenlatia.lib_base.net.model;

/**
 * 库存校验中不能购买的规格；specStatus 0 = 库存不足，其他 = 已下架
 */
public class CheckGoodsStockModel {
    private String goodsSpecId;
    private int storeType;
    private String stockAmount;
    private int specStatus;

    public String getGoodsSpecId() { return goodsSpecId; }
    public int getStoreType() { return storeType; }
    public String getStockAmount() { return stockAmount; }
    public int getSpecStatus() { return specStatus; }
}
