/*
 * Goods detail as parsed, with nested FAQ entries and similar-goods cards. Only isCollect, type
 * and list have setters; every other field is fixed once parsed.
 */
package com.fenlatia.lib_base.net.model;

import java.util.List;

/**
 * 商品详情；type 与 list 由客户端在取得规格后写入
 */
public class GoodsDetailModel {
    private int goodsId;
    private String goodsSn;
    private String goodsName;
    /**
     * One string holding several image addresses, which callers split.
     */
    private String goodsImgs;
    private String goodsVideo;
    private String euroPriceTxt;
    private String goodsUnit;
    /**
     * Int flags as sent; both read 0 when absent.
     */
    private int isCustomize;
    private int isCollect;
    private int purchaseOrderGoodsSum;
    private List<FaqParamListBean> faqParamList;
    private List<SimilarListBean> similarList;
    private int type;
    /**
     * Both stay at their defaults, 0 and null, until set, unless the parsed JSON carries them.
     */
    private List<GoodsSpecListModel> list;

    public int getGoodsId() { return goodsId; }
    public String getGoodsSn() { return goodsSn; }
    public String getGoodsName() { return goodsName; }
    /** 以 ";" 分隔的图片地址 */
    public String getGoodsImgs() { return goodsImgs; }
    public String getGoodsVideo() { return goodsVideo; }
    public String getEuroPriceTxt() { return euroPriceTxt; }
    public String getGoodsUnit() { return goodsUnit; }
    public int getIsCustomize() { return isCustomize; }
    public int getIsCollect() { return isCollect; }
    /**
     * Overwrites the stored flag, so it can change without a new parse.
     */
    public void setIsCollect(int isCollect) { this.isCollect = isCollect; }
    public int getPurchaseOrderGoodsSum() { return purchaseOrderGoodsSum; }
    public List<FaqParamListBean> getFaqParamList() { return faqParamList; }
    public List<SimilarListBean> getSimilarList() { return similarList; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public List<GoodsSpecListModel> getList() { return list; }
    public void setList(List<GoodsSpecListModel> list) { this.list = list; }

    /**
     * One question with its reply.
     */
    public static class FaqParamListBean {
        private String issue;
        private String reply;

        public String getIssue() { return issue; }
        public String getReply() { return reply; }
    }

    /**
     * 商品卡片，各商品列表共用
     */
    public static class SimilarListBean {
        private int goodsId;
        private String goodsName;
        /**
         * The price is a string as received, not a number.
         */
        private String euroPriceTxt;
        private String goodsUnit;
        private String mainImage;
        private String goodsVideo;
        private String goodsLabel;
        /**
         * An int flag that reads 0 when absent.
         */
        private int isFavor;

        public int getGoodsId() { return goodsId; }
        public String getGoodsName() { return goodsName; }
        public String getEuroPriceTxt() { return euroPriceTxt; }
        public String getGoodsUnit() { return goodsUnit; }
        public String getMainImage() { return mainImage; }
        public String getGoodsVideo() { return goodsVideo; }
        public String getGoodsLabel() { return goodsLabel; }
        public int getIsFavor() { return isFavor; }
    }
}
