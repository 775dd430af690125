/*
 * Holds a start and end index pair with a float value in propertion.
 */
package com.fenlatia.qipin_app_android.ui.activity.salesman.adapter;

public class RLSpan {
    public int start;
    public int end;
    public float propertion;
}
