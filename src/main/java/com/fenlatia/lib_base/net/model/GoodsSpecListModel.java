/*
 * Holds a goods specification as a two-level tree of plain data. The top record carries a serial
 * number, a unit, a minimum order amount and two int flags. Under it sits a list of
 * KeyResponseListBean entries, and each entry holds its own list of ValueResponseListBean entries.
 * Every member is a field with a getter and setter that store and return values unchanged, so
 * lists are shared by reference with whoever set or reads them. All three classes implement
 * Serializable, so the tree serializes as a whole as long as each list object is itself
 * serializable.
 */
package com.fenlatia.lib_base.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * 子商品规格
 */
public class GoodsSpecListModel implements Serializable {

    /**
     * Fixed stream version for the outer class; changing it makes previously serialized instances
     * fail to read back with InvalidClassException.
     */
    private static final long serialVersionUID = -1673567116015613035L;

    private String goodsSn;
    /**
     * Primitive int, so it reads 0 when never set rather than null, and callers cannot tell an
     * absent value from a real zero.
     */
    private int minOrderAmount;
    private String goodsUnit;
    /**
     * Null until set, since no empty list is created here, so callers must check for null before
     * iterating.
     */
    private List<KeyResponseListBean> keyResponseList;
    /**
     * Independent of the tab field inside KeyResponseListBean; setting one leaves the other
     * unchanged.
     */
    private int tab;
    private int storeType;

    public int getTab() {
        return tab;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public int getStoreType() {
        return storeType;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    public int getMinOrderAmount() {
        return minOrderAmount;
    }

    public void setMinOrderAmount(int minOrderAmount) {
        this.minOrderAmount = minOrderAmount;
    }

    public String getGoodsSn() {
        return goodsSn;
    }

    public void setGoodsSn(String goodsSn) {
        this.goodsSn = goodsSn;
    }

    public String getGoodsUnit() {
        return goodsUnit;
    }

    public void setGoodsUnit(String goodsUnit) {
        this.goodsUnit = goodsUnit;
    }

    public List<KeyResponseListBean> getKeyResponseList() {
        return keyResponseList;
    }

    public void setKeyResponseList(List<KeyResponseListBean> keyResponseList) {
        this.keyResponseList = keyResponseList;
    }

    /**
     * First-level entry: it repeats the value fields of ValueResponseListBean and adds tab and its
     * own nested list. It declares no serialVersionUID, so the JVM derives one from the class
     * shape, and adding, removing or retyping a field changes it.
     */
    public static class KeyResponseListBean implements Serializable {

        private String goodsSpecId;
        private String goodsUnit;
        /**
         * stockAmount is text while stock is an int; the two are stored separately and nothing
         * keeps them in agreement.
         */
        private String stockAmount;
        private int boxAmount;
        /**
         * Price held as a String, so any arithmetic needs parsing first, and its formatting is
         * whatever the setter received.
         */
        private String euroPrice;
        private String specValue;
        private String fileUrl;
        private int tab;
        private int stock;
        private int goodsAmount;
        /**
         * Second level of the tree, null until set.
         */
        private List<ValueResponseListBean> valueResponseList;

        public int getGoodsAmount() {
            return goodsAmount;
        }

        public void setGoodsAmount(int goodsAmount) {
            this.goodsAmount = goodsAmount;
        }

        public int getTab() {
            return tab;
        }

        public void setTab(int tab) {
            this.tab = tab;
        }

        public int getStock() {
            return stock;
        }

        public void setStock(int stock) {
            this.stock = stock;
        }

        public String getSpecValue() {
            return specValue;
        }

        public void setSpecValue(String specValue) {
            this.specValue = specValue;
        }

        public String getGoodsSpecId() {
            return goodsSpecId;
        }

        public void setGoodsSpecId(String goodsSpecId) {
            this.goodsSpecId = goodsSpecId;
        }

        public int getBoxAmount() {
            return boxAmount;
        }

        public void setBoxAmount(int boxAmount) {
            this.boxAmount = boxAmount;
        }

        public String getEuroPrice() {
            return euroPrice;
        }

        public void setEuroPrice(String euroPrice) {
            this.euroPrice = euroPrice;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public void setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
        }

        public String getStockAmount() {
            return stockAmount;
        }

        public void setStockAmount(String stockAmount) {
            this.stockAmount = stockAmount;
        }

        public String getGoodsUnit() {
            return goodsUnit;
        }

        public void setGoodsUnit(String goodsUnit) {
            this.goodsUnit = goodsUnit;
        }

        public List<ValueResponseListBean> getValueResponseList() {
            return valueResponseList;
        }

        public void setValueResponseList(List<ValueResponseListBean> valueResponseList) {
            this.valueResponseList = valueResponseList;
        }

        /**
         * Leaf of the tree, with the same fields as KeyResponseListBean minus tab and the nested
         * list, and likewise without an explicit serialVersionUID.
         */
        public static class ValueResponseListBean implements Serializable {

            private String goodsSpecId;
            private String goodsUnit;
            private String stockAmount;
            private int boxAmount;
            private String euroPrice;
            private String specValue;
            private String fileUrl;
            private int stock;
            private int goodsAmount;

            public int getGoodsAmount() {
                return goodsAmount;
            }

            public void setGoodsAmount(int goodsAmount) {
                this.goodsAmount = goodsAmount;
            }

            public int getStock() {
                return stock;
            }

            public void setStock(int stock) {
                this.stock = stock;
            }

            public String getSpecValue() {
                return specValue;
            }

            public void setSpecValue(String specValue) {
                this.specValue = specValue;
            }

            public String getGoodsSpecId() {
                return goodsSpecId;
            }

            public void setGoodsSpecId(String goodsSpecId) {
                this.goodsSpecId = goodsSpecId;
            }

            public int getBoxAmount() {
                return boxAmount;
            }

            public void setBoxAmount(int boxAmount) {
                this.boxAmount = boxAmount;
            }

            public String getEuroPrice() {
                return euroPrice;
            }

            public void setEuroPrice(String euroPrice) {
                this.euroPrice = euroPrice;
            }

            public String getFileUrl() {
                return fileUrl;
            }

            public void setFileUrl(String fileUrl) {
                this.fileUrl = fileUrl;
            }

            public String getStockAmount() {
                return stockAmount;
            }

            public void setStockAmount(String stockAmount) {
                this.stockAmount = stockAmount;
            }

            public String getGoodsUnit() {
                return goodsUnit;
            }

            public void setGoodsUnit(String goodsUnit) {
                this.goodsUnit = goodsUnit;
            }
        }
    }
}
