/*
 * An immutable name and value pair fixed in the constructor; neither argument is checked, so
 * either may be null.
 */
package com.fenlatia.qipin_app_android.ui.activity.web.bean;

/**
 * One name=value cookie written for the H5 pages.
 */
public class Cookie {
    private final String name;
    private final String value;

    public Cookie(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
