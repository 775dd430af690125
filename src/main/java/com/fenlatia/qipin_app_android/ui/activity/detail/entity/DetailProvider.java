/*
 * Binds the goods detail item by embedding one WebView that is held in a static field of
 * BaseApplication and used by every holder of this provider. Each new holder detaches that WebView
 * from its previous parent and inserts it into ll_root. Each bind loads the goods info page for
 * the current goodsId and installs a client that clears the back history once a page has finished.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.entity;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.application.BaseApplication;
import com.fenlatia.qipin_app_android.other.constant.Constants;

public class DetailProvider extends BaseItemProvider<GoodsDetailEntity> {

    @Override
    public void onViewHolderCreated(BaseViewHolder viewHolder, int viewType) {
        super.onViewHolderCreated(viewHolder, viewType);

        LinearLayoutCompat llRoot = viewHolder.getView(R.id.ll_root);

        // A view can have only one parent, and addView throws IllegalStateException for a child
        // that is still attached, so the WebView is detached first.
        ViewParent parent = BaseApplication.sWebView.getParent();
        if (parent != null) {
            ((ViewGroup)parent).removeView(BaseApplication.sWebView);
        }
        // Index 1 places the WebView right after the first child of ll_root.
        llRoot.addView(BaseApplication.sWebView, 1);

    }

    @Override
    public void convert(BaseViewHolder helper, GoodsDetailEntity data) {

        // For goodsId 42 the URL is Constants.h5_url followed by pages/goods/info?goodsId=42.
        BaseApplication.sWebView.loadUrl(Constants.h5_url + "pages/goods/info" + "?goodsId=" + data.getModel().getGoodsId());
        BaseApplication.sWebView.setWebViewClient(new WebViewClient(){
            //加载失败
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

            }

            //跳转页面
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                String url = request.getUrl().toString();

                // Returning the default result lets the WebView load the link itself.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Clearing after every finished page leaves the WebView with no earlier pages to
                // go back to.
                BaseApplication.sWebView.clearHistory();
            }
        });


    }

    @Override
    public int getItemViewType() {
        return GoodsDetailEntity.DETAIL;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_goods_detail_two_layout;
    }
}
