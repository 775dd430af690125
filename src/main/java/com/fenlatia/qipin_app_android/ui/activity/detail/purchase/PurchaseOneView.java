/*
 * A custom ConstraintLayout that lists one warehouse's spec rows, each row stepping its
 * goodsAmount up or down by one boxAmount through minus, plus and add buttons. Each tap changes
 * the shown count first, then sends the signed step to the server through updateStock, which takes
 * the step back on a nonzero code or an error. On code 0 it posts AddToCartEvent and
 * GetStockNumEvent on EventBus, and on code 111 it clears the login and calls OnListener.onLogin.
 * Call setBoxName and setGoodsSn before any tap, since every request reads storeType and goodsSn.
 * setData fills the list the adapter shares, and the ll_open toggle switches between four rows and
 * all rows.
 */
package com.fenlatia.qipin_app_android.ui.activity.detail.purchase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.fenlatia.lib_base.net.model.GoodsSpecListModel;
import com.fenlatia.lib_base.util.recycler.SpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.detail.adapter.NewGoodsItemAdapter;
import com.fenlatia.qipin_app_android.ui.activity.detail.event.AddToCartEvent;
import com.fenlatia.qipin_app_android.ui.activity.detail.event.GetStockNumEvent;
import com.fenlatia.qipin_app_android.ui.activity.detail.event.ScrollEvent;
import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.zhk.shadowcardview.ShadowCardView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * As a click listener it reacts only to ll_open, which is the only view registered in init.
 */
public class PurchaseOneView extends ConstraintLayout implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private AppCompatTextView mTvBoxName;// 仓库名称
    private AppCompatTextView mTvOpen;// 收起、展开
    private AppCompatImageView mIvOpen;// 箭头
    private LinearLayoutCompat llOpen;
    ShadowCardView mShadowCardView;

    private LinearLayoutManager mManager;
    private NewGoodsItemAdapter mAdapter;
    /**
     * The adapter is built on this same list object, so setData and the click handlers change it
     * in place, and the adapter sees the change after notifyDataSetChanged.
     */
    private List<GoodsSpecListModel.KeyResponseListBean> mList = new ArrayList<>();

    /**
     * Starts false, which matches the collapsed state; onClick flips it before choosing open or
     * close.
     */
    private boolean isOpen = false;
    /**
     * Only setBoxName sets this field, and every stock request sends it.
     */
    private int storeType;// 0：国内仓，其他：Prato仓
    private String goodsSn;// 商品编号

    /**
     * Stays null until setListener is called; while it is null, the login prompts are skipped.
     */
    private OnListener mListener;

    public PurchaseOneView(Context context) {
        super(context);
        init(context);
    }

    public PurchaseOneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PurchaseOneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this; inflating with this as the root attaches the layout, so the
     * findViewById calls below find its views.
     */
    private void init(Context context) {
        View.inflate(context, R.layout.purchase_one_view, this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mTvBoxName = (AppCompatTextView) findViewById(R.id.tv_box_name);
        mTvOpen = (AppCompatTextView) findViewById(R.id.tv_open);
        mIvOpen = (AppCompatImageView) findViewById(R.id.iv_open);
        llOpen = (LinearLayoutCompat) findViewById(R.id.ll_open);
        mShadowCardView = (ShadowCardView) findViewById(R.id.shadow);

        llOpen.setOnClickListener(this);

        mManager = new LinearLayoutManager(context);

        mRecyclerView.setLayoutManager(mManager);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, PixUtils.dp2px(10)));

        mAdapter = new NewGoodsItemAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);

        // Only taps on these three child ids reach the listener below.
        mAdapter.addChildClickViewIds(R.id.iv_item_minus, R.id.iv_item_plus, R.id.iv_item_add);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // The adapter position indexes mList directly because the adapter holds the same
                // list.
                GoodsSpecListModel.KeyResponseListBean bean = mList.get(position);

                if (view.getId() == R.id.iv_item_minus) {
                    int goodsAmount = bean.getGoodsAmount();// 数量
                    // Only an amount of exactly 0 stops the tap. Otherwise one box comes off: 10
                    // with boxAmount 5 shows 5 and sends -5.
                    if (goodsAmount == 0) {
                        return;
                    }
                    int boxAmount = bean.getBoxAmount();
                    mList.get(position).setGoodsAmount(goodsAmount - boxAmount);
                    PurchaseOneView.this.mAdapter.notifyDataSetChanged();
                    // 发请求
                    JSONObject object = new JSONObject();
                    // The step is sent as a negative number, and updateStock reads it back as step
                    // to undo it.
                    object.put("goodsAmount", -boxAmount);
                    object.put("goodsSn", goodsSn);
                    object.put("goodsSpecId", bean.getGoodsSpecId());
                    object.put("storeType",storeType);
                    object.put("token", SpUtils.getCustomAppProfile("token"));
                    updateStock(object, bean);
                } else if (view.getId() == R.id.iv_item_plus) {
                    int goodsAmount = bean.getGoodsAmount();// 数量
                    int boxAmount = bean.getBoxAmount();
                    int ammount = goodsAmount + boxAmount;
                    // Taps past the cap do nothing and send nothing: 99998 plus a boxAmount of 2
                    // is 100000, so the tap is ignored.
                    if (ammount > 99999) {
                        return;
                    }
                    mList.get(position).setGoodsAmount(ammount);
                    PurchaseOneView.this.mAdapter.notifyDataSetChanged();
                    // 发请求
                    JSONObject object = new JSONObject();
                    object.put("goodsAmount", boxAmount);
                    object.put("goodsSn", goodsSn);
                    object.put("goodsSpecId", bean.getGoodsSpecId());
                    object.put("storeType",storeType);
                    object.put("token", SpUtils.getCustomAppProfile("token"));
                    updateStock(object, bean);
                } else if (view.getId() == R.id.iv_item_add) {
                    // Adding needs a login. If there is no login, the toast and onLogin happen
                    // only when a listener is set; with no listener, the tap returns without any
                    // sign.
                    if (!UserManager.getInstance().isLogin()) {
                        if (mListener != null) {
                            ToastUtils.show(getResources().getString(R.string.please_login));
                            mListener.onLogin();
                        }
                        return;
                    }
                    int goodsAmount = bean.getGoodsAmount();// 数量
                    int boxAmount = bean.getBoxAmount();

                    int ammount = goodsAmount + boxAmount;
                    if (ammount > 99999) {
                        return;
                    }

                    mList.get(position).setGoodsAmount(ammount);
                    PurchaseOneView.this.mAdapter.notifyDataSetChanged();
                    // 发请求
                    JSONObject object = new JSONObject();
                    object.put("goodsAmount", boxAmount);
                    object.put("goodsSn", goodsSn);
                    object.put("goodsSpecId", bean.getGoodsSpecId());
                    object.put("storeType",storeType);
                    object.put("token", SpUtils.getCustomAppProfile("token"));
                    updateStock(object, bean);
                }

            }
        });
    }

    public void setListener(OnListener listener) {
        this.mListener = listener;
    }

    /**
     * 每次改变更新sku数量
     */
    private void updateStock(JSONObject object, GoodsSpecListModel.KeyResponseListBean bean) {
        // This is the signed step sent to the server. To undo it, the code subtracts it: a step of
        // +5 from 10 shows 15 and goes back to 10, and a step of -5 adds the 5 back.
        int step = object.getIntValue("goodsAmount");
        // Tagged with this view so OkGo can cancel it by tag.
        // The shown amount is already changed; any reply but code 0, or a failed request, takes
        // the step back.
        OkGo.<String>post(Constants.POST_UPDATE_PURCHASE_GOODS).tag(this)
                .upJson(object.toString()).execute(new JsonCallback<String>() {

            @Override
            public void onSuccess(Response<String> response) {
                JSONObject object = JSONObject.parseObject(response.body());
                // This reads the shown amount at reply time, so the undo subtracts only this
                // request's step even if other taps came in between.
                if (object.getIntValue("code") != 0) {
                    bean.setGoodsAmount(bean.getGoodsAmount() - step);
                    mAdapter.notifyDataSetChanged();
                }
                // Subscribers elsewhere learn of the change only through these two events.
                if (object.getIntValue("code") == 0) {
                    EventBus.getDefault().post(new AddToCartEvent());

                    EventBus.getDefault().post(new GetStockNumEvent());
                } else if (111 == (object.getIntValue("code"))) {
                    SpUtils.clearCustomAppProfile("token");
                    UserManager.getInstance().clearUser();
                    ToastUtils.show(getResources().getString(R.string.please_login));
                    if (mListener != null) {
                        mListener.onLogin();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Calls the super method first so JsonCallback's own error handling still runs
                // before the step is undone.
                super.onError(response);
                bean.setGoodsAmount(bean.getGoodsAmount() - step);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public void setBoxName(int storeType) {
        this.storeType = storeType;
        // storeType 0 shows 国内仓, and any other value shows Prato仓.
        String name = (storeType == 0) ? "国内仓" : "Prato仓";
        mTvBoxName.setText(name);
    }

    public void setGoodsSn(String goodsSn) {
        this.goodsSn = goodsSn;
    }

    /**
     * 展开
     */
    public void open() {
        mTvOpen.setText("收起规格");
        mIvOpen.setImageResource(R.drawable.icon_purchase_close);
        // When open, the adapter shows every row in mList.
        mAdapter.setItemCount(mList.size());// 设置展示的item条数
        // 规格列表底部间距
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
        // Adds 50dp of bottom margin while open, and close sets it back to 0.
        layoutParams.bottomMargin = PixUtils.dp2px(50);
        mRecyclerView.setLayoutParams(layoutParams);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 收起
     */
    public void close() {
        mTvOpen.setText("展开全部规格");
        mIvOpen.setImageResource(R.drawable.icon_purchase_open);
        // When closed, the adapter shows four rows, matching what setData shows for longer lists.
        mAdapter.setItemCount(4);
        // 规格列表底部间距
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
        layoutParams.bottomMargin = PixUtils.dp2px(0);
        mRecyclerView.setLayoutParams(layoutParams);
        // Posts a ScrollEvent with size 0 to EventBus subscribers after collapsing.
        EventBus.getDefault().post(new ScrollEvent());
        mAdapter.notifyDataSetChanged();
    }

    public void setData(List<GoodsSpecListModel.KeyResponseListBean> lists) {
        // Replaces the list the adapter shares; rows from an earlier call go.
        mList.clear();
        mList.addAll(lists);
        // With more than 3 rows, four are shown and the shadow card appears, so 5 rows show the
        // first 4. With 3 or fewer rows, all are shown and the card is hidden.
        if (lists.size() > 3) {
            mAdapter.setItemCount(4);
            mShadowCardView.setVisibility(VISIBLE);
        } else {
            mAdapter.setItemCount(mList.size());
            mShadowCardView.setVisibility(GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_open) {
            // Each click on ll_open flips the state: the first click opens, the next one closes.
            isOpen = !isOpen;
            if (isOpen) {
                open();
            } else {
                close();
            }
        }
    }

    /**
     * onLogin is called when add is tapped without a login, or when the server replies with code
     * 111.
     */
    public interface OnListener {
        void onLogin();
    }
}
