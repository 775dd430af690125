/*
 * Shows interest categories from the server in a three-column grid, with each item's selected
 * state taken from the response, and lets the user toggle single items or all of them before
 * submitting the chosen ids. mList holds the models and their isSelected flags, count tracks how
 * many are selected, and isAllSelect mirrors the all-select icon. The initial load, item clicks
 * and the all-select toggle each update these together and enable the confirm button only while
 * count is above zero. Confirm refreshes the stored user and posts the selection, while skip
 * either finishes or opens MainActivity. A token failure on load retries after the next resume,
 * and an expired-login code on submit sends the user to login and then resubmits.
 */
package com.fenlatia.qipin_app_android.ui.activity.interest;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenlatia.lib_base.base.BaseActivity;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.net.model.InterestTypeModel;
import com.fenlatia.lib_base.net.model.UserModel;
import com.fenlatia.lib_base.util.click.XClickUtil;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.MainActivity;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.other.exception.TokenException;
import com.fenlatia.qipin_app_android.ui.activity.interest.adapter.InterestSelectAdapter;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class InterestSelectActivity extends BaseUIActivity {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.iv_all_select)
    AppCompatImageView mIvAllSelect;

    @BindView(R.id.tv_sure)
    AppCompatTextView mTvSure;

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    private List<InterestTypeModel> mList = new ArrayList<>();
    private InterestSelectAdapter mAdapter;

    boolean isAllSelect = false;
    private int count = 0;
    private String mUrl;

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarView(R.id.view).statusBarDarkFont(true, 0.2f).init();
        // Whether this extra is non-empty decides, on skip and after a successful submit, whether
        // the screen just finishes or opens MainActivity.
        mUrl = getIntent().getStringExtra("url");

        mTvTitle.setVisibility(View.GONE);

        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, PixUtils.dp2px(10), PixUtils.dp2px(12)));
        mAdapter = new InterestSelectAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);

        // These ids are routed to onClick below.
        setOnClickListener(R.id.iv_back, R.id.tv_skip, R.id.tv_sure, R.id.ll_all_select);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Toggles one model and moves count by one. With 5 items and 4 selected, tapping
                // the fifth makes count 5, so isAllSelect becomes true and the icon switches to
                // selected.
                if (1 == mList.get(position).getIsSelected()) {
                    mList.get(position).setIsSelected(0);
                    count--;
                } else {
                    mList.get(position).setIsSelected(1);
                    count++;
                }
                mAdapter.notifyDataSetChanged();

                //判断当前列表是否都已经选中
                isAllSelect = count == mList.size();
                mIvAllSelect.setImageResource(isAllSelect ? R.drawable.icon_selected_type : R.drawable.icon_unselected_type);

                // The loop stops at the first selected model with confirm enabled. Each unselected
                // model seen before it disables confirm, so when nothing is selected, confirm ends
                // disabled.
                for (InterestTypeModel interestTypeModel : mList) {
                    if (1 == interestTypeModel.getIsSelected()) {
                        mTvSure.setEnabled(true);
                        mTvSure.setClickable(true);
                        break;
                    } else {
                        mTvSure.setEnabled(false);
                        mTvSure.setClickable(false);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The stored token is sent as a query parameter, and the items' selected states come from
        // the server.
        OkGo.<BaseResponse<List<InterestTypeModel>>>get(Constants.GET_CATEGORY_LIST)
                .tag(this)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<List<InterestTypeModel>>>() {

                    @Override
                    public void onSuccess(Response<BaseResponse<List<InterestTypeModel>>> response) {
                        List<InterestTypeModel> list = response.body().data;

                        // A null or empty data list leaves mList unchanged. Each model is appended
                        // to the list the adapter already holds, and preselected ones are counted,
                        // so count starts equal to the number of preselected items.
                        if (list != null && list.size() > 0) {
                            for (InterestTypeModel model : list) {
                                mList.add(model);

                                if (1 == model.getIsSelected()) {
                                    count++;
                                }
                            }
                        }

                        mAdapter.notifyDataSetChanged();

                        // The button starts enabled only when the server marked at least one item
                        // as selected.
                        if (count > 0) {
                            mTvSure.setEnabled(true);
                            mTvSure.setClickable(true);
                        } else {
                            mTvSure.setEnabled(false);
                            mTvSure.setClickable(false);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<List<InterestTypeModel>>> response) {
                        super.onError(response);
                        // Errors other than TokenException end here after the base handling, with
                        // no retry.
                        registerLifecycle(response);
                    }
                });
    }

    private void registerLifecycle(Response<BaseResponse<List<InterestTypeModel>>> response) {

        if (response.getException() instanceof TokenException) {

            // The callback unregisters itself at the first resume, so the list reloads once.
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    unregisterActivityLifecycleCallbacks(this);

                    // On that resume, a logged-in user gets the category request sent again, and
                    // otherwise this screen closes.
                    if (UserManager.getInstance().isLogin()) {
                        initData();
                    } else {
                        finish();
                    }
                }

                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {

                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {

                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.ll_all_select:
                // Flips the all-select state and applies it to every item, regardless of which
                // items were selected before.
                isAllSelect = !isAllSelect;
                mIvAllSelect.setImageResource(isAllSelect ? R.drawable.icon_selected_type : R.drawable.icon_unselected_type);
                notifyAdapter();
                break;

            case R.id.tv_sure:

                // XClickUtil.isFastDoubleClick, keyed by view id with a 1000 ms window, gates the
                // action, so a quick repeat tap does nothing.
                if (!XClickUtil.isFastDoubleClick(R.id.tv_sure, 1000)) {
                    // The user-info refresh and the submit are separate asynchronous requests
                    // started back to back, and nothing orders their responses.
                    getUserInfo(SpUtils.getCustomAppProfile("token"));

                    commitInterestSelect();
                }
                break;

            case R.id.tv_skip:

                if (!XClickUtil.isFastDoubleClick(R.id.tv_skip, 1000)) {

                    // When a url extra was given, skip just closes this screen. Otherwise it
                    // refreshes the user and opens MainActivity without finishing this one.
                    if (!TextUtils.isEmpty(mUrl)) {
                        finish();
                    } else {
                        getUserInfo(SpUtils.getCustomAppProfile("token"));
                        startActivity(MainActivity.class);
                    }
                }
                break;

            default:
                break;
        }
    }

    private void getUserInfo(String token) {

        OkGo.<BaseResponse<UserModel>>get(Constants.GET_USER_INFO).tag(this)
                .params("token", token)
                .execute(new JsonCallback<BaseResponse<UserModel>>() {

                    @Override
                    public void onSuccess(Response<BaseResponse<UserModel>> response) {
                        UserModel user = response.body().data;

                        // A null data field is ignored, leaving the stored user unchanged.
                        if (user != null) {
                            //每次网络请求需要的token参数使用
                            user.setToken(token);

                            try {
                                //保存用户信息
                                UserManager.getInstance().saveUser(user);
                            } catch (Exception e) {
                                // A failure to save is only printed. The request still counts as
                                // handled, and nothing is shown to the user.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void commitInterestSelect() {

        // Selected ids are joined with a trailing separator that is cut off afterward. Ids 3 and 7
        // build "3;7;", which is sent as "3;7".
        StringBuilder stringBuilder = new StringBuilder();

        for (InterestTypeModel typeModel : mList) {

            if (1 == typeModel.getIsSelected()) {
                stringBuilder.append(typeModel.getId());
                stringBuilder.append(";");
            }
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", SpUtils.getCustomAppProfile("token"));
        jsonObject.put("ids", stringBuilder.toString().substring(0, stringBuilder.length() - 1));

        OkGo.<String>post(Constants.POST_ADD_SELECT_CATEGORY)
                .tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        // The body is read as a raw string and parsed here. Code 0 means success,
                        // 111 clears the login and asks for it again, and any other code shows the
                        // server's message.
                        JSONObject resObject = JSON.parseObject(response.body());

                        if (resObject.getIntValue("code") == 0) {
                            toast(getResources().getString(R.string.set_success));

                            if (!TextUtils.isEmpty(mUrl)) {
                                finish();
                            } else {
                                startActivity(MainActivity.class);
                                finish();
                            }
                        } else if (111 == resObject.getIntValue("code")) {
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();
                            toast(getResources().getString(R.string.please_login));

                            // After returning from login, a logged-in user gets the current
                            // selections submitted again, and that call reads the newly saved
                            // token.
                            startActivityForResult(LoginActivity.class, new BaseActivity.OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, @Nullable Intent data) {

                                    if (UserManager.getInstance().isLogin()) {
                                        commitInterestSelect();
                                    }
                                }
                            });
                        } else {
                            toast(resObject.getString("message"));
                        }

                        // Every code branch hides the dialog before returning.
                        hideDialog();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        toast(getResources().getString(R.string.net_error_please_reload));
                        hideDialog();
                    }
                });
    }


    private void notifyAdapter() {

        for (InterestTypeModel interestTypeModel : mList) {
            // Flags and count are set together so they stay in step. Confirm is enabled only when
            // all-select has selected at least one item (not on an empty list), and deselecting all
            // leaves count at 0, matching onItemClick.
            interestTypeModel.setIsSelected(isAllSelect ? 1 : 0);
        }

        if (isAllSelect) {
            // count is set directly instead of being incremented, so it matches the flags just
            // written even if it had drifted.
            count = mList.size();
        } else {
            count = 0;
        }

        mTvSure.setEnabled(count > 0);
        mTvSure.setClickable(count > 0);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every view id bound or clicked above, including iv_back, tv_skip
        // and ll_all_select.
        return R.layout.activity_interest_select_layout;
    }
}
