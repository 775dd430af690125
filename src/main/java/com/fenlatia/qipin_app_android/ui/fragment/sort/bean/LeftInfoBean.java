/*
 * A node of the category tree: a name plus a list of Data children, each holding a name and a
 * numeric id. Only category has a setter; secondList and the Data fields keep null or 0 unless
 * they are filled reflectively.
 */
package com.fenlatia.qipin_app_android.ui.fragment.sort.bean;

import java.util.List;

/**
 * A level-1 category with its level-2 children (GET_CATEGORY_LEFT_LIST); Data is also a level-3 tab.
 */
public class LeftInfoBean {
    private String category;
    private List<Data> secondList;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<Data> getSecondList() {
        return secondList;
    }

    public static class Data {
        private String category;
        private int categoryId;

        public String getCategory() {
            return category;
        }

        public int getCategoryId() {
            return categoryId;
        }
    }
}
