/*
 * Lists country and area calling codes loaded from the server and returns the one the user taps to
 * the caller. initView builds the adapter over mList before initData fills it, so the network
 * callback only has to refill mList and notify the adapter. Both the row label and the returned
 * extra go through code(), so what the row shows (with "+") and what is returned (without it)
 * always agree. A non-zero response code shows the server's message and leaves the list as it was.
 */
package com.fenlatia.qipin_app_android.ui.activity.area;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

/**
 * Country/area code picker (GET_COUNTRY_AREA: [{countryCode:"0039", name}]). A tap returns
 * RESULT_OK with extra "area_code", the code without "+".
 */
public class CountryAndAreaActivity extends BaseUIActivity {

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private final List<JSONObject> mList = new ArrayList<>();
    private BaseQuickAdapter<JSONObject, BaseViewHolder> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_country_area;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarView(R.id.view).statusBarDarkFont(true, 0.2f).init();
        mTvTitle.setText(R.string.country_area_title);
        // The adapter holds mList by reference, so mList must be changed in place with clear and
        // addAll, never reassigned.
        mAdapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_country_area, mList) {
            @Override
            protected void convert(BaseViewHolder holder, JSONObject item) {
                holder.setText(R.id.tv_name, item.getString("name"));
                holder.setText(R.id.tv_code, "+" + code(item));
            }
        };
        // position indexes mList directly, which holds because the adapter shows mList unfiltered
        // and without header rows.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            setResult(RESULT_OK, new Intent().putExtra("area_code", code(mList.get(position))));
            finish();
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        setOnClickListener(R.id.iv_back);
    }

    @Override
    protected void initData() {
        showDialog();
        // tag(this) links the request to this screen so it can be cancelled by that tag.
        OkGo.<String>get(Constants.GET_COUNTRY_AREA).tag(this)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        hideDialog();
                        JSONObject object = JSON.parseObject(response.body());
                        // getIntValue yields 0 for a missing "code" field, so a body without one
                        // is treated as a success.
                        if (object.getIntValue("code") == 0) {
                            JSONArray data = object.getJSONArray("data");
                            mList.clear();
                            // A missing data array leaves the list empty instead of failing.
                            if (data != null) {
                                mList.addAll(data.toJavaList(JSONObject.class));
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            toast(object.getString("message"));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The base callback's error handling runs before the dialog closes and the
                        // toast appears.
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

    /** The code without a leading "+". */
    private static String code(JSONObject item) {
        // replace removes every "+", not only a leading one: "+39" gives "39" and shows as "+39",
        // and "0039" stays "0039". A missing countryCode gives "" and a bare "+" label.
        String code = item.getString("countryCode");
        return code == null ? "" : code.replace("+", "");
    }
}
