/*
 * One home-page zone tab: id identifies the zone, and name and subtitle are the texts shown for
 * it.
 */
package com.fenlatia.lib_base.net.model;

/**
 * 首页专区标签
 */
public class PrefectureListModel {
    private int id;
    private String name;
    private String subtitle;

    public int getId() { return id; }
    public String getName() { return name; }
    public String getSubtitle() { return subtitle; }
}
