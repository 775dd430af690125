/*
 * Declares an empty class with no fields or methods.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.holder;

public class MsgViewHolderGoods {
}
