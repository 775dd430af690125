package com.fenlatia.qipin_app_android.ui.activity.detail.event;

/**
 * 添加到购物车成功
 */
public class AddToCartEvent {
}
