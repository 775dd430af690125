package com.fenlatia.qipin_app_android;

import static org.junit.Assert.assertEquals;

import com.fenlatia.qipin_app_android.ui.activity.order.model.CashierInfoBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CashierInfoTest {
    @Test
    public void cashierReadsTheNewOrderJsonAsText() {
        CashierInfoBean bean = new Gson().fromJson("{\"totalEuroPrice\":12.5,\"oneStoreOrderSn\":\"A1\",\"autoCloseTime\":\"2026-12-16 10:00:00\"}", CashierInfoBean.class);
        assertEquals("12.5", bean.getTotalEuroPrice());
        assertEquals("A1", bean.getOneStoreOrderSn());
    }
}
