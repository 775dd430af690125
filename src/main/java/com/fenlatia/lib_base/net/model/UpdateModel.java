/*
 * Carries a single read-only field, versionCode.
 */
package com.fenlatia.lib_base.net.model;

/**
 * 最新版本信息；也用作 EventBus 事件（切换语言后 MainActivity 重建）
 */
public class UpdateModel {
    private int versionCode;

    public int getVersionCode() { return versionCode; }
}
