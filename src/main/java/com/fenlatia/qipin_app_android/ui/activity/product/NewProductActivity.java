/*
 * Loads the new goods grouped by category, using the stored token, and shows them through
 * RvNewProductAdapter, with a no-data label when nothing comes back. The adapter is created in
 * initView over mList, and the network callback refills that same list in place, so the list
 * reference must not change. A non-zero response code shows the server's message and keeps what is
 * already on screen. A network error shows a reload hint.
 */
package com.fenlatia.qipin_app_android.ui.activity.product;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.product.adapter.RvNewProductAdapter;
import com.fenlatia.qipin_app_android.ui.activity.product.model.NewProductBean;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

/**
 * 新品专区: the recent goods per category (GET_GOODS_CATEGORY_LIST). A goods tap is handled by
 * RvNewProductAdapter (status check, then the goods page).
 */
public class NewProductActivity extends BaseUIActivity {

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_no_data)
    TextView mTvNoData;

    private final List<NewProductBean> mList = new ArrayList<>();
    private RvNewProductAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_product;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarView(R.id.view).statusBarDarkFont(true, 0.2f).init();
        mTvTitle.setText(R.string.new_product_title);
        mAdapter = new RvNewProductAdapter(mList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        setOnClickListener(R.id.iv_back);
    }

    @Override
    protected void initData() {
        showDialog();
        // The token is read straight from SpUtils, not through UserManager.getToken, so it is not
        // turned into an empty string when missing.
        OkGo.<BaseResponse<List<NewProductBean>>>get(Constants.GET_GOODS_CATEGORY_LIST).tag(this)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<List<NewProductBean>>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<List<NewProductBean>>> response) {
                        hideDialog();
                        // Only code 0 replaces the list. Any other code leaves the earlier rows in
                        // place.
                        if (response.body().code == 0) {
                            mList.clear();
                            if (response.body().data != null) {
                                mList.addAll(response.body().data);
                            }
                            mAdapter.notifyDataSetChanged();
                            // The no-data label follows the list after each successful load,
                            // including when data is null.
                            mTvNoData.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            toast(response.body().message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<List<NewProductBean>>> response) {
                        // The base callback's handling runs first, then the loading dialog is
                        // closed so it does not stay up after the failure.
                        super.onError(response);
                        hideDialog();
                        toast(getString(R.string.net_error_please_reload));
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }
}
