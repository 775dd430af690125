/*
 * Carries one interest category with its id, name and icon; isSelected is the only field with a
 * setter, so a list can toggle the choice in place.
 */
package com.fenlatia.lib_base.net.model;

/**
 * 兴趣分类；isSelected 1 = 已选
 */
public class InterestTypeModel {
    private int id;
    private String category;
    private String icon;
    private int isSelected;

    public int getId() { return id; }
    public String getCategory() { return category; }
    public String getIcon() { return icon; }
    public int getIsSelected() { return isSelected; }
    public void setIsSelected(int isSelected) { this.isSelected = isSelected; }
}
