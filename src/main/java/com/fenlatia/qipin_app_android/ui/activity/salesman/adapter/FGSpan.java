/*
 * Holds a start and end index pair with a foreground colour value.
 */
package com.fenlatia.qipin_app_android.ui.activity.salesman.adapter;

public class FGSpan {

    public int start;
    public int end;
    public int fgColor;

}
