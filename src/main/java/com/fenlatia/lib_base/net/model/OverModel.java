/*
 * Plain holder with public fields and no accessors: a total and a list of DataBean rows.
 */
package com.fenlatia.lib_base.net.model;

import java.util.List;

public class OverModel {
    public int total;
    public List<DataBean> data;

    public static class DataBean {
        public String price;
        public String imgurl;
        public String title;
        public int click;
    }
}
