/*
 * Creates the WeChat API in onCreate and passes it every intent that arrives through onCreate or
 * onNewIntent; the SDK then calls onReq or onResp. Both callbacks end with finish, as does any
 * intent the SDK rejects or throws on. Only a SendAuth response with ERR_OK writes its code to the
 * app profile.
 */
package com.fenlatia.qipin_app_android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlatia.lib_base.util.sp.SpUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's responses. A successful auth stores its code under "weixin_code", which
 * LoginActivity.onResume exchanges for a login.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when this instance is reused for a new intent.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        try {
            if (!mApi.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types, and auths that failed or were cancelled, store nothing.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SpUtils.addCustomAppProfile("weixin_code", ((SendAuth.Resp) resp).code);
        }
        finish();
    }
}
