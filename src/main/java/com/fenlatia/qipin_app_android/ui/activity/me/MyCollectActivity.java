/*
 * Shows the user's saved goods as a paged, pull-to-refresh list with an edit mode for deleting
 * several at once. Pages of ten are fetched with the stored token into mOverList, which the
 * adapter displays. Each row's click value (0 or 1) records whether it is selected. page is shared
 * by refresh, load-more, the request callbacks and the no-more-data check, so each path adjusts it
 * before or after its request. An expired login either hooks this screen's next resume to reload,
 * or sends the user to log in and retries the delete.
 */
package com.fenlatia.qipin_app_android.ui.activity.me;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenlatia.lib_base.base.BaseActivity;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.net.model.BaseResponse;
import com.fenlatia.lib_base.util.recycler.GridSpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.MainActivity;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.other.exception.TokenException;
import com.fenlatia.qipin_app_android.ui.activity.detail.GoodsDetailActivity;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.activity.me.adapter.RvMyCollectAdapter;
import com.fenlatia.qipin_app_android.ui.activity.me.model.CollectBean;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseUIActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_goto)
    TextView tvGoto;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.sw_layout)
    SmartRefreshLayout swLayout;

    /**
     * The 1-based page number sent as pageNo. It is raised before a load-more request and lowered
     * again if that request fails, so after a failure it names the last page that loaded.
     */
    private int page = 1;
    /**
     * Holds every loaded row across pages. It is cleared when page 1 arrives and appended to for
     * later pages.
     */
    private List<CollectBean.DataBean> mOverList = new ArrayList<>();
    private RvMyCollectAdapter collectAdapter;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.ll_all)
    LinearLayout llAll;

    /**
     * Toggled by the edit button and by a delete, and passed to the adapter through setmIsVis.
     */
    private boolean mIsAllVis = false;  //全选框是否能够显示
    /**
     * Tracks the select-all button. It is reset on load-more so the button does not claim rows it
     * has not marked.
     */
    private boolean mIsAllSelect = false;//是否全选

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_collect;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarView(R.id.view).statusBarDarkFont(true, 0.2f).init();
        // The edit button stays hidden until a page with rows arrives.
        tvRight.setVisibility(View.GONE);
        tvRight.setText(getResources().getString(R.string.edit));
        tvTitle.setText(getResources().getString(R.string.collect_title));
        int px = PixUtils.dp2px(10);
        // A one-column grid acts as a vertical list, and the decoration adds 10 dp of spacing.
        rvList.addItemDecoration(new GridSpaceItemDecoration(1, 0, px, 0, 0));
        rvList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        collectAdapter = new RvMyCollectAdapter(mOverList);
        // Registering iv_gou sends taps on the check mark to the child listener instead of the row
        // listener.
        collectAdapter.addChildClickViewIds(R.id.iv_gou);
        rvList.setAdapter(collectAdapter);

        collectAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Only status 2 goes on to a server check, and the server must also answer code 0
                // before the detail page opens.
                if (mOverList.get(position).getGoodsStatus() != 2) {
                    toast("该商品已下架");
                } else {
                    //查询这个商品是不是还有
                    OkGo.<BaseResponse>get(Constants.GET_CHECK_GOODS_STATUS).tag(this)
                            .params("token", SpUtils.getCustomAppProfile("token"))
                            .params("id", mOverList.get(position).getGoodsId())
                            .execute(new JsonCallback<BaseResponse>() {
                                @Override
                                public void onSuccess(Response<BaseResponse> response) {
                                    if (response.body().code == 0) {
                                        GoodsDetailActivity.start(getActivity(), mOverList.get(position).getGoodsId());
                                    } else {
                                        toast("该商品已下架");
                                    }
                                }
                            });
                }
            }
        });

        collectAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.iv_gou) {
                    //勾勾点击
                    collectAdapter.setUpGou(position);
                    // The row's click value is read after setUpGou. When it is 1, delete is
                    // selected only if another row also has 1, and select-all is cleared.
                    // Otherwise delete is selected, and select-all turns on only if no other row
                    // has 0. For example, with rows 0 and 2 at 1 and row 1 tapped and reading 0,
                    // no other row has 0, so select-all is set.
                    if (mOverList.get(position).getClick() == 1) {
                        //是否还有其他选中的商品
                        boolean mSelect = false;
                        for (int i = 0; i < mOverList.size(); i++) {
                            if (mOverList.get(i).getClick() == 1 && i != position) {
                                mSelect = true;
                            }
                        }

                        if (mSelect) {
                            tvDelete.setSelected(true);
                        } else {
                            tvDelete.setSelected(false);
                        }

                        mIsAllSelect = false;
                        tvAll.setSelected(false);
                    } else {
                        tvDelete.setSelected(true);
                        for (int i = 0; i < mOverList.size(); i++) {
                            if (mOverList.get(i).getClick() == 0 && i != position) {
                                //判断全选框
                                tvAll.setSelected(false);
                                // Returning here leaves mIsAllSelect unchanged.
                                return;
                            }
                        }
                        mIsAllSelect = true;
                        tvAll.setSelected(true);
                    }
                }
            }
        });

        swLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The reload is posted on the layout 100 ms later. page is reset inside the
                // runnable, so it changes only just before the request goes out.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        getDataList();
                    }
                }, 100);
            }
        });
        swLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Select-all is cleared because the next page adds rows that the earlier
                        // select-all did not mark.
                        page++;
                        tvAll.setSelected(false);
                        mIsAllSelect = false;
                        getDataList();
                    }
                }, 100);
            }
        });
    }

    @Override
    protected void initData() {
        // The loading dialog is shown only for this first load; refresh and load-more use the
        // layout's own indicators. Every callback still hides the dialog.
        showDialog();
        getDataList();
    }

    private void getDataList() {
        // Each request sends pageNo, a fixed pageSize of 10 that upDateUi also assumes, and the
        // stored token.
        OkGo.<BaseResponse<CollectBean>>get(Constants.GET_MY_COLLECT_LIST).tag(this)
                .params("pageNo", page)
                .params("pageSize", 10)
                .params("token", SpUtils.getCustomAppProfile("token"))
                .execute(new JsonCallback<BaseResponse<CollectBean>>() {
                    @Override
                    public void onSuccess(Response<BaseResponse<CollectBean>> response) {
                        // Both finish calls run on every response, so whichever gesture started
                        // the request stops its indicator.
                        hideDialog();
                        swLayout.finishRefresh();
                        swLayout.finishLoadMore();
                        if (response.body().code == 0) {
                            // On page 1 the list is cleared before the data check, so an empty
                            // first page leaves no old rows behind the empty view.
                            if (page == 1) {
                                mOverList.clear();
                            }
                            // Null data and a page with zero rows are both treated as empty.
                            if (response.body().data != null && response.body().data.getData().size() > 0) {
                                upDateUi(response.body().data);
                                llEmpty.setVisibility(View.GONE);
                                rvList.setVisibility(View.VISIBLE);
                                tvRight.setVisibility(View.VISIBLE);
                            } else {
                                llEmpty.setVisibility(View.VISIBLE);
                                rvList.setVisibility(View.GONE);
                                tvRight.setVisibility(View.GONE);
                            }

                        } else {
                            // A failed later page is asked for again on the next load-more.
                            if (page > 1) {
                                page--;
                            }
                            toast(response.body().message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResponse<CollectBean>> response) {
                        super.onError(response);
                        hideDialog();
                        swLayout.finishRefresh();
                        swLayout.finishLoadMore();
                        // A failed later page is asked for again on the next load-more. After a
                        // TokenException the retry asks for the same page itself.
                        if (page > 1 && !(response.getException() instanceof TokenException)) {
                            page--;
                        }
                        // This is called for every error but acts only when the exception is a
                        // TokenException.
                        registerLifecycle(response);
                    }
                });
    }

    /**
     * Arms a one-shot reload after a TokenException; nothing happens right away.
     * Activity.registerActivityLifecycleCallbacks reports only this activity's own lifecycle, so
     * the hook fires on this screen's next resume.
     */
    private void registerLifecycle(Response<BaseResponse<CollectBean>> response){
        if(response.getException() instanceof TokenException){
            MyCollectActivity.this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // On the next resume the callback removes itself, then the list is reloaded
                    // if a user is logged in. Otherwise this screen closes.
                    MyCollectActivity.this.unregisterActivityLifecycleCallbacks(this);
                    if(UserManager.getInstance().isLogin()){
                         MyCollectActivity.this.initData();
                    }else{
                         MyCollectActivity.this.finish();
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }


    /**
     * Decides from total and the page size of 10 whether load-more can continue, then adds the
     * rows. The number of pages is total / 10, plus one if there is a remainder. Total 25 gives 2
     * + 1 = 3 pages, so page 3 ends paging; total 20 gives 2 pages, so page 2 ends it. Any total
     * of 10 or less, including 0, means a single page and ends paging at once.
     */
    private void upDateUi(CollectBean bean) {
        //判断是否显示刷新
        int total = bean.getTotal();
        int moreNum = 0;
        if (total != 0 && total > 10) {
            moreNum = total / 10;
            int remainder = total % 10;
            if (remainder == 0) {
                if (moreNum > page) {
                    swLayout.setNoMoreData(false);
                } else {
                    // finishLoadMoreWithNoMoreData stops the footer and marks the end of the list.
                    // setNoMoreData(false) in the other branches reopens load-more after an
                    // earlier response had closed it.
                    swLayout.finishLoadMoreWithNoMoreData();
                    swLayout.setNoMoreData(true);
                }
            } else {
                if (moreNum + 1 > page) {
                    swLayout.setNoMoreData(false);
                } else {
                    swLayout.finishLoadMoreWithNoMoreData();
                    swLayout.setNoMoreData(true);
                }
            }
        } else {
            swLayout.finishLoadMoreWithNoMoreData();
            swLayout.setNoMoreData(true);
        }

        setAdapter(bean.getData());
    }

    /**
     * Page 1 is cleared here as well as in the callback, so this method alone still replaces the
     * list for a first page; later pages are appended.
     */
    private void setAdapter(List<CollectBean.DataBean> list) {
        if (page == 1) {
            mOverList.clear();
        }
        mOverList.addAll(list);
        collectAdapter.notifyDataSetChanged();
    }

    @Override
    @OnClick({R.id.iv_back, R.id.tv_goto, R.id.tv_right, R.id.tv_all, R.id.tv_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_goto:
                //去首页
                MainActivity.start(this, 0);
                finish();
                break;
            case R.id.tv_right:
                // Leaving edit mode clears every row's click value, so the next edit session
                // starts with nothing selected. Entering edit mode keeps the existing values.
                if (mIsAllVis) {
                    //隐藏多选框以及操作按钮
                    mIsAllVis = false;
                    tvRight.setText(getResources().getString(R.string.edit));
                    collectAdapter.setmIsVis(mIsAllVis);
                    llAll.setVisibility(View.GONE);
                    tvAll.setSelected(false);
                    tvDelete.setSelected(false);
                    for (int i = 0; i < mOverList.size(); i++) {
                        mOverList.get(i).click = 0;
                    }
                    collectAdapter.notifyDataSetChanged();
                } else {
                    //显示多选框以及操作按钮
                    mIsAllVis = true;
                    tvRight.setText(getResources().getString(R.string.complete));
                    collectAdapter.setmIsVis(mIsAllVis);
                    llAll.setVisibility(View.VISIBLE);
                    tvAll.setSelected(false);
                }
                break;
            case R.id.tv_all:
                // Select-all sets or clears click on every loaded row and shows the same state on
                // both buttons. Delete is selected only when something is marked.
                if (mIsAllSelect) {
                    //取消全选
                    mIsAllSelect = false;
                    for (int i = 0; i < mOverList.size(); i++) {
                        mOverList.get(i).click = 0;
                    }
                    tvAll.setSelected(false);
                    tvDelete.setSelected(false);
                } else {
                    mIsAllSelect = true;
                    for (int i = 0; i < mOverList.size(); i++) {
                        mOverList.get(i).click = 1;
                    }
                    tvAll.setSelected(true);
                    tvDelete.setSelected(true);
                }
                collectAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_delete:
                // tvDelete's selected state works as its enabled flag, so a tap with nothing
                // marked does nothing. Edit mode closes before the request finishes, but click
                // values stay set, which lets the login retry in toDelete find the same rows.
                if (tvDelete.isSelected()) {
                    toDelete();
                    llAll.setVisibility(View.GONE);
                    mIsAllVis = false;
                    collectAdapter.setmIsVis(mIsAllVis);
                    tvRight.setText(getResources().getString(R.string.edit));
                }
                break;
        }
    }

    /**
     * Sends the goods ids of every marked row in one request. On code 0 a refresh reloads page 1,
     * which replaces mOverList. On code 111 the stored token and user are cleared and the login
     * screen opens; the delete is retried only if the user is logged in when it returns.
     */
    private void toDelete() {
        JSONArray list = new JSONArray();
        for (int i = 0; i < mOverList.size(); i++) {
            // Any non-zero click value counts as marked.
            if (mOverList.get(i).getClick() != 0) {
                list.add(Integer.valueOf(mOverList.get(i).getGoodsId()));
            }
        }

        // With no marked rows, nothing is sent and no dialog is shown.
        if (list.size() <= 0) {
            toast("请选择要删除的商品");
            return;
        }
        showDialog();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", SpUtils.getCustomAppProfile("token"));
        jsonObject.put("idList", list);
        OkGo.<String>post(Constants.TO_DELETE_COLLECT).tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        hideDialog();
                        JSONObject object = JSON.parseObject(response.body());
                        if (object.getIntValue("code") == 0) {
                            //删除成功
                            toast("删除成功！");
                            tvAll.setSelected(false);
                            // autoRefresh runs the refresh listener, which resets page to 1 and
                            // reloads after its 100 ms delay.
                            swLayout.autoRefresh();
                        } else if (111 == object.getIntValue("code")) {
                            //  token过期
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();
                            toast(getResources().getString(R.string.please_login));
                            startActivityForResult(LoginActivity.class, new BaseActivity.OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, Intent data) {
                                    if (UserManager.getInstance().isLogin()) {
                                        toDelete();
                                    }
                                }
                            });
                        } else {
                            toast(object.getString("message"));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A network failure is not retried. The rows stay marked, but edit mode
                        // has already closed.
                        hideDialog();
                        toast("网络异常，请稍后再试试.");
                    }
                });
    }
}
