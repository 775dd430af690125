/*
 * Holds a three-level tree: a top record with a store type, a minimum start fee and flags, a list
 * of GoodsListBean items, and under each item a list of GoodsSpecListBean entries. Each level
 * carries its own isEdit and isSelect booleans. Setting a flag on one level leaves the other
 * levels unchanged, so any cascading must be done by the caller. Every member is a plain field
 * with a getter and setter, lists are returned by reference, and each of the three classes
 * declares a fixed serialVersionUID for Java serialization.
 */
package com.fenlatia.lib_base.net.model;

import java.io.Serializable;
import java.util.List;

public class StockListModel implements Serializable {
    /**
     * Changing any of the three serialVersionUID values makes existing serialized instances of
     * that class unreadable.
     */
    private static final long serialVersionUID = 974120582689432343L;


    private int storeType;
    /**
     * Minimum fee kept as a String, so comparing it with a numeric total requires parsing it
     * first.
     */
    private String minStartFee;
    /**
     * The getter isEdit() and setter setEdit() name a bean property called edit while the field is
     * named isEdit. Tools that map by accessor and tools that map by field therefore see different
     * names. The same pattern holds for isSelect here and in both nested classes.
     */
    private boolean isEdit;

    private boolean isSelect;

    /**
     * Another boolean that defaults to false; nothing here links it to isEdit or isSelect.
     */
    private boolean unable;

    public boolean isUnable() {
        return unable;
    }

    public void setUnable(boolean unable) {
        this.unable = unable;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getStoreType() {
        return storeType;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    public String getMinStartFee() {
        return minStartFee;
    }

    public void setMinStartFee(String minStartFee) {
        this.minStartFee = minStartFee;
    }

    /**
     * Declared after the accessors above but still an ordinary instance field, null until set.
     */
    private List<GoodsListBean> goodsList;

    public List<GoodsListBean> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<GoodsListBean> goodsList) {
        this.goodsList = goodsList;
    }

    public static class GoodsListBean implements Serializable {
        private static final long serialVersionUID = 1330714750510580949L;

        private int goodsId;
        private String goodsSn;
        private String goodsName;
        private String mainImage;
        /**
         * Primitive int, so it reads 0 when unset.
         */
        private int minOrderAmount;
        private int status;
        private boolean isEdit;
        private String goodsUnit;

        private boolean isSelect;

        public boolean isEdit() {
            return isEdit;
        }

        public void setEdit(boolean edit) {
            isEdit = edit;
        }

        public String getGoodsUnit() {
            return goodsUnit;
        }

        public void setGoodsUnit(String goodsUnit) {
            this.goodsUnit = goodsUnit;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        /**
         * Per-item spec list, null until set; the getter returns the same list, so edits made
         * through it show in this item.
         */
        private List<GoodsSpecListBean> goodsSpecList;

        public int getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(int goodsId) {
            this.goodsId = goodsId;
        }

        public String getGoodsSn() {
            return goodsSn;
        }

        public void setGoodsSn(String goodsSn) {
            this.goodsSn = goodsSn;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public String getMainImage() {
            return mainImage;
        }

        public void setMainImage(String mainImage) {
            this.mainImage = mainImage;
        }

        public int getMinOrderAmount() {
            return minOrderAmount;
        }

        public void setMinOrderAmount(int minOrderAmount) {
            this.minOrderAmount = minOrderAmount;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public List<GoodsSpecListBean> getGoodsSpecList() {
            return goodsSpecList;
        }

        public void setGoodsSpecList(List<GoodsSpecListBean> goodsSpecList) {
            this.goodsSpecList = goodsSpecList;
        }

        public static class GoodsSpecListBean implements Serializable {
            private static final long serialVersionUID = -1130144410050955398L;

            /**
             * Reads 0 when unset, which is indistinguishable from a real id of 0.
             */
            private int cartId;
            private String goodsSpecId;
            private String goodsSpecValue;
            private int boxAmount;
            /**
             * Held as a double, unlike the String prices elsewhere. Binary floating point cannot
             * store values such as 0.1 exactly, so 0.1 + 0.2 prints as 0.30000000000000004 unless
             * rounded.
             */
            private double goodsEuroPrice;
            /**
             * The accessors are getGoodAmount and setGoodAmount, matching this field's spelling
             * rather than goodsAmount used in the other models.
             */
            private int goodAmount;
            private int specStatus;
            /**
             * An int, not a boolean, so its values carry no built-in true or false meaning here.
             */
            private int isEnough;
            /**
             * Text, so comparing it numerically with goodAmount needs parsing first.
             */
            private String stockAmount;
            private boolean isEdit;
            private String goodsUnit;
            private String fileUrl;
            private boolean isSelect;

            public String getFileUrl() {
                return fileUrl;
            }

            public void setFileUrl(String fileUrl) {
                this.fileUrl = fileUrl;
            }

            public boolean isEdit() {
                return isEdit;
            }

            public void setEdit(boolean edit) {
                isEdit = edit;
            }

            public String getGoodsUnit() {
                return goodsUnit;
            }

            public void setGoodsUnit(String goodsUnit) {
                this.goodsUnit = goodsUnit;
            }

            public boolean isSelect() {
                return isSelect;
            }

            public void setSelect(boolean select) {
                isSelect = select;
            }

            public int getCartId() {
                return cartId;
            }

            public void setCartId(int cartId) {
                this.cartId = cartId;
            }

            public String getGoodsSpecId() {
                return goodsSpecId;
            }

            public void setGoodsSpecId(String goodsSpecId) {
                this.goodsSpecId = goodsSpecId;
            }

            public String getGoodsSpecValue() {
                return goodsSpecValue;
            }

            public void setGoodsSpecValue(String goodsSpecValue) {
                this.goodsSpecValue = goodsSpecValue;
            }

            public int getBoxAmount() {
                return boxAmount;
            }

            public void setBoxAmount(int boxAmount) {
                this.boxAmount = boxAmount;
            }

            public double getGoodsEuroPrice() {
                return goodsEuroPrice;
            }

            public void setGoodsEuroPrice(double goodsEuroPrice) {
                this.goodsEuroPrice = goodsEuroPrice;
            }

            public int getGoodAmount() {
                return goodAmount;
            }

            public void setGoodAmount(int goodAmount) {
                this.goodAmount = goodAmount;
            }

            public int getSpecStatus() {
                return specStatus;
            }

            public void setSpecStatus(int specStatus) {
                this.specStatus = specStatus;
            }

            public int getIsEnough() {
                return isEnough;
            }

            public void setIsEnough(int isEnough) {
                this.isEnough = isEnough;
            }

            public String getStockAmount() {
                return stockAmount;
            }

            public void setStockAmount(String stockAmount) {
                this.stockAmount = stockAmount;
            }
        }
    }
}
