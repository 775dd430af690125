/*
 * Has no fields, so an instance carries no data beyond its type.
 */
package com.fenlatia.qipin_app_android.ui.activity.salesman.event;

public class ReadEvent {

    public ReadEvent() {

    }

}
