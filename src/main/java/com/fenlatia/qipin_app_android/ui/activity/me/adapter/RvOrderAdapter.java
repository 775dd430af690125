/*
 * Builds each row of an order list from an order record: the order number, a status label and up
 * to two action buttons chosen by appStatus, then the goods area, the store name and the price
 * line. convert reaches every view through the BaseViewHolder by id. It first resets the
 * visibility of the bottom bar, both buttons and the date, then lets the status branch hide what
 * it doesn't need. An order with isMultiple 0 shows one goods block with a single rounded image.
 * Any other value shows a horizontal strip of at most three images built from a ';'-separated URL
 * string.
 */
package com.fenlatia.qipin_app_android.ui.activity.me.adapter;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.OrderListModel;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Deprecated
public class RvOrderAdapter extends BaseQuickAdapter<OrderListModel.DataBean, BaseViewHolder> {

    /**
     * Keeps direct references to the row's views, each looked up by id once in the constructor, so
     * code holding this holder needs no further lookups.
     */
    class MyViewHolder extends BaseViewHolder {

        TextView tv_price;
        TextView tv_store;
        ImageView iv_bg;
        RecyclerView rv_list;
        LinearLayout ll_one;
        LinearLayout ll_two;
        TextView tv_ordercode;
        TextView tv_state;
        TextView tv_date;
        LinearLayout ll_bottom;
        TextView bt_one;
        TextView bt_two;
        TextView tv_title;
        TextView tv_des;
        TextView tv_count;

        CountDownTimer countDownTimer;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_store = itemView.findViewById(R.id.tv_store);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            rv_list = itemView.findViewById(R.id.rv_list);
            ll_one = itemView.findViewById(R.id.ll_one);
            ll_two = itemView.findViewById(R.id.ll_two);
            tv_ordercode = itemView.findViewById(R.id.tv_ordercode);
            tv_state = itemView.findViewById(R.id.tv_state);
            tv_date = itemView.findViewById(R.id.tv_date);
            ll_bottom = itemView.findViewById(R.id.ll_bottom);
            bt_one = itemView.findViewById(R.id.bt_one);
            bt_two = itemView.findViewById(R.id.bt_two);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_des = itemView.findViewById(R.id.tv_des);
            tv_count = itemView.findViewById(R.id.tv_count);
        }
    }

    private SparseArray<CountDownTimer> countDownMap;

    /**
     * Every row inflates item_order_list, and the timer map starts out empty.
     */
    public RvOrderAdapter(@Nullable List<OrderListModel.DataBean> data) {
        super(R.layout.item_order_list, data);
        countDownMap = new SparseArray<>();
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderListModel.DataBean item) {
        helper.setText(R.id.tv_ordercode, "订单号：" + item.getOrderSn());
        TextView tv_state = helper.getView(R.id.tv_state);
        TextView tv_date = helper.getView(R.id.tv_date);
        // The bottom bar and both buttons are made visible, and the date hidden, before the status
        // branch. A recycled row may still carry GONE states from another order, so each branch
        // then hides only what its status doesn't use.
        helper.getView(R.id.ll_bottom).setVisibility(View.VISIBLE);
        TextView bt_one = helper.getView(R.id.bt_one);
        TextView bt_two = helper.getView(R.id.bt_two);
        bt_one.setVisibility(View.VISIBLE);
        bt_two.setVisibility(View.VISIBLE);
        tv_date.setVisibility(View.GONE);

        int appStatus = item.getAppStatus();

            // Statuses 100 and 150 share one look: the date is shown, with a yellow cancel button
            // and a red pay button. An appStatus matching no branch leaves both buttons visible
            // with the text and colours the view last held.
            if(appStatus==100||appStatus==150){
                tv_date.setVisibility(View.VISIBLE);
                setBtColor(bt_one,R.drawable.bg_line_round_yellow_13r,"#FE8900",getContext().getResources().getString(R.string.order_bt_cancel));
                setBtColor(bt_two,R.drawable.bg_line_round_red_13r,"#FC0000",getContext().getResources().getString(R.string.order_bt_pay));


                tv_state.setTextColor(Color.parseColor("#3F9BF1"));
                tv_state.setText(getContext().getResources().getString(R.string.order_state_0));
            }else if(appStatus==200){
                setBtColor(bt_one,R.drawable.bg_line_round_yellow_13r_dim,"#D1B05B",getContext().getResources().getString(R.string.order_bt_see));
                setBtColor(bt_two,R.drawable.bg_line_round_red_13r,"#FC0000",getContext().getResources().getString(R.string.order_bt_sure));

                tv_state.setTextColor(Color.parseColor("#3F9BF1"));
                tv_state.setText(getContext().getResources().getString(R.string.order_state_1));
            }else if(appStatus==300){
                setBtColor(bt_two,R.drawable.bg_line_round_yellow_13r_dim,"#D1B05B",getContext().getResources().getString(R.string.order_bt_see));
                bt_one.setVisibility(View.GONE);

                tv_state.setTextColor(Color.parseColor("#A79E94"));
                tv_state.setText(getContext().getResources().getString(R.string.order_state_2));
            }else if(appStatus==400){
                tv_state.setTextColor(Color.parseColor("#A79E94"));
                tv_state.setText(getContext().getResources().getString(R.string.order_state_3_dim));
                helper.getView(R.id.ll_bottom).setVisibility(View.GONE);
            }


        // 判断是否是多商品
        if (item.getIsMultiple() == 0) {
            // 单商品
            // An empty field clears its view, so a recycled row shows no text of its last order.
            if (!TextUtils.isEmpty(item.getGoodsName())) {
                helper.setText(R.id.tv_title, item.getGoodsName());
            } else {
                helper.setText(R.id.tv_title, "");
            }
            if (!TextUtils.isEmpty(item.getGoodsSpecValue())) {
                helper.setText(R.id.tv_des, item.getGoodsSpecValue());
            } else {
                helper.setText(R.id.tv_des, "");
            }
            if (!TextUtils.isEmpty(item.getGoodsAmount())) {
                helper.setText(R.id.tv_count, "x" + item.getGoodsAmount());
            } else {
                helper.setText(R.id.tv_count, "");
            }
            helper.getView(R.id.ll_one).setVisibility(View.VISIBLE);
            helper.getView(R.id.ll_two).setVisibility(View.GONE);

            // Center-crops the image first and then rounds its corners by 5dp converted to pixels.
            // At density 3.0 that is 15px, and the int cast drops any fraction.
            GlideApp.with(getContext()).load(item.getOrderSpecUrl()).transform(new MultiTransformation(new CenterCrop(),new RoundedCorners((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 5f, (getContext()).getResources().getDisplayMetrics())))).into((ImageView) helper.getView(R.id.iv_bg));
        } else {
            // Multi-goods orders swap the single-goods block for the image strip.
            helper.getView(R.id.ll_one).setVisibility(View.GONE);
            helper.getView(R.id.ll_two).setVisibility(View.VISIBLE);
            RecyclerView rv_list = helper.getView(R.id.rv_list);
            List<String> list = new ArrayList<>();
            if(!TextUtils.isEmpty(item.getOrderSpecUrls())){
                // Only the first three URLs are shown: "a;b;c;d" gives a, b and c, and "a;b" gives
                // both. If the URL string is empty, no adapter is set, so a recycled row keeps the
                // strip it showed before.
                List<String> imgList =  Arrays.asList(item.getOrderSpecUrls().split(";"));
                if (imgList.size() > 3) {
                    list = imgList.subList(0, 3);
                }else{
                    list = imgList;
                }
                // A new adapter and horizontal layout manager are made on every bind, which
                // replaces whatever the recycled RecyclerView held.
                RvImageAdapter adapter = new RvImageAdapter(list);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rv_list.setLayoutManager(linearLayoutManager);
                rv_list.setAdapter(adapter);
            }
        }

        // The store name is wrapped in 【】 brackets, or cleared when empty so a recycled row drops
        // the previous store.
        if (!TextUtils.isEmpty(item.getStoreName())) {
            helper.setText(R.id.tv_store, "【"+item.getStoreName()+"】");
        } else {
            helper.setText(R.id.tv_store, "");
        }
        // Total and freight are appended exactly as the getters return them, with no formatting. A
        // total of 12.5 and freight of 2 read "总计:€12.5(含运费€2)".
        helper.setText(R.id.tv_price, "总计:€"+item.getTotalEuroPrice()+"(含运费€"+item.getFreightEuroPrice()+")");

    }

    /**
     * Color.parseColor throws IllegalArgumentException if the string is not a valid colour, so
     * callers pass "#RRGGBB" literals.
     */
    private void setBtColor(TextView tv, int bg, String color, String text) {
        tv.setTextColor(Color.parseColor(color));
        tv.setBackgroundResource(bg);
        tv.setText(text);
    }

}
