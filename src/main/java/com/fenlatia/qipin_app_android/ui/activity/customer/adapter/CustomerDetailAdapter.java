/*
 * Renders a list of orders as RecyclerView rows and reports taps on a row or on its two buttons to
 * one listener. onBindViewHolder takes the status text, colours and button labels from the order's
 * app status. It then fills either a single-goods block or a horizontal strip of up to three
 * images. For statuses 100 and 150 it also starts a per-row CountDownTimer toward the order's
 * auto-close time. Each running timer is kept on its holder and in countDownMap, so
 * cancelAllTimers can stop them together. addFooterList appends rows and updateList replaces the
 * backing list, and both redraw every row.
 */
package com.fenlatia.qipin_app_android.ui.activity.customer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.fenlatia.lib_base.net.model.OrderListModel;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;
import com.fenlatia.qipin_app_android.ui.activity.me.adapter.RvImageAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomerDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The constructor stores the caller's list itself, so addFooterList grows that same list.
     */
    private List<OrderListModel.DataBean> mList;
    /**
     * Must be set through setOnItemClickListener before any row is tapped, because the click
     * handlers call it directly.
     */
    private RvOnItemClickListener onItemClickListener;

    // 使用 SparseArray 来存储 CountDownTimer
    private SparseArray<CountDownTimer> countDownMap;

    public CustomerDetailAdapter(Context context, List<OrderListModel.DataBean> list) {
        this.mContext = context;
        this.mList = list;
        countDownMap = new SparseArray<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder mHolder = (MyViewHolder) holder;
        OrderListModel.DataBean bean = mList.get(position);
        mHolder.tv_ordercode.setText("订单号：" + bean.getOrderSn());
        // The bottom bar is hidden, both buttons are made visible and the date view is hidden
        // before the status branch, so a recycled holder starts from the same visibility whatever
        // its previous order was.
        mHolder.ll_bottom.setVisibility(View.GONE);

        TextView btOne = mHolder.bt_one;
        TextView btTwo = mHolder.bt_two;
        TextView state = mHolder.tv_state;
        btOne.setVisibility(View.VISIBLE);
        btTwo.setVisibility(View.VISIBLE);
        mHolder.tv_date.setVisibility(View.GONE);

        // Statuses 100 and 150 share the cancel/pay layout with a countdown, and 200, 300 and 400
        // have their own layouts. Any other status leaves the state text and button styling as the
        // holder's earlier bind set them.
        if (bean.getAppStatus() == 100 || bean.getAppStatus() == 150) {
            mHolder.tv_date.setVisibility(View.VISIBLE);
            setBtColor(btOne, R.drawable.bg_line_round_yellow_13r, "#FE8900", mContext.getResources().getString(R.string.order_bt_cancel));
            setBtColor(btTwo, R.drawable.bg_line_round_red_13r, "#FC0000", mContext.getResources().getString(R.string.order_bt_pay));
            state.setTextColor(Color.parseColor("#3F9BF1"));
            state.setText(mContext.getResources().getString(R.string.order_state_0));

            // 如果有激活的 CountDownTimer，取消它
            if (mHolder.countDownTimer != null) {
                // Cancelling first stops a timer from an earlier bind of this recycled holder from
                // writing into the date view.
                mHolder.countDownTimer.cancel();
            }

            // 如果 AutoCloseTime 有效，开启倒计时
            if (!TextUtils.isEmpty(bean.getAutoCloseTime())) {
                // AutoCloseTime is read as epoch milliseconds, and countDown is the time left from
                // now. For example, a close time 90,000 ms ahead gives a 90-second timer that
                // ticks every second. A non-numeric value makes Long.parseLong throw
                // NumberFormatException.
                long countDown = Long.parseLong(bean.getAutoCloseTime()) - System.currentTimeMillis();
                if (countDown > 0) {
                    mHolder.countDownTimer = new CountDownTimer(countDown, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Splits the remaining time into days, hours, minutes and seconds by
                            // subtracting each larger unit in turn. For example, 90,061,000 ms
                            // gives 1 day, 1 hour, 1 minute and 1 second.
                            long day = millisUntilFinished / (1000 * 60 * 60 * 24);
                            long hour = (millisUntilFinished - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                            long min = (millisUntilFinished - day * (1000 * 60 * 60 * 24) - (1000 * 60 * 60) * hour) / (1000 * 60);
                            long second = (millisUntilFinished - day * (1000 * 60 * 60 * 24) - (1000 * 60 * 60) * hour - (1000 * 60) * min) / 1000;

                            // Hours get a leading zero only from 1 to 9, so zero hours stays "0",
                            // while minutes always have two digits. For example, 3,723,000 ms
                            // shows 0天01小时02分 and 60,000 ms shows 0天0小时01分.
                            String strHour = hour < 10 && hour > 0 ? "0" + hour : "" + hour;
                            String strMin = min < 10 ? "0" + min : "" + min;

                            mHolder.tv_date.setText("倒计时：" + day + "天" + strHour + "小时" + strMin + "分");

                        }

                        @Override
                        public void onFinish() {
                            // When the time runs out the date view is cleared, so it doesn't keep
                            // showing the last tick's value.
                            mHolder.tv_date.setText("");
                        }
                    };
                    // The timer is started and then registered under the date view's identity hash
                    // code. A rebind of the same holder therefore overwrites its own entry, so the
                    // map keeps one timer per holder view.
                    mHolder.countDownTimer.start();

                    // 将新的 countDownTimer 存储到 Map 中
                    countDownMap.put(mHolder.tv_date.hashCode(), mHolder.countDownTimer);
                } else {
                    // An auto-close time that has already passed shows an empty countdown.
                    mHolder.tv_date.setText("");
                }
            }
        } else if (bean.getAppStatus() == 200) {
            setBtColor(btOne, R.drawable.bg_line_round_yellow_13r_dim, "#D1B05B", mContext.getResources().getString(R.string.order_bt_see));
            setBtColor(btTwo, R.drawable.bg_line_round_red_13r, "#FC0000", mContext.getResources().getString(R.string.order_bt_sure));
            state.setTextColor(Color.parseColor("#3F9BF1"));
            state.setText(mContext.getResources().getString(R.string.order_state_1));
            mHolder.tv_date.setVisibility(View.GONE);
        } else if (bean.getAppStatus() == 300) {
            // Status 300 hides the first button and turns the second into the view button.
            setBtColor(btTwo, R.drawable.bg_line_round_yellow_13r_dim, "#D1B05B", mContext.getResources().getString(R.string.order_bt_see));
            btOne.setVisibility(View.GONE);
            state.setTextColor(Color.parseColor("#A79E94"));
            state.setText(mContext.getResources().getString(R.string.order_state_2));
            mHolder.tv_date.setVisibility(View.GONE);
        } else if (bean.getAppStatus() == 400) {
            state.setTextColor(Color.parseColor("#A79E94"));
            state.setText(mContext.getResources().getString(R.string.order_state_3_dim));
            mHolder.tv_date.setVisibility(View.GONE);
        }

        // An isMultiple of 0 shows one goods line with name, spec, quantity and image; any other
        // value switches to the image strip.
        if (bean.getIsMultiple() == 0) {
            // An empty field clears its view, so a recycled holder shows no text of its last order.
            if (!TextUtils.isEmpty(bean.getGoodsName())) {
                mHolder.tv_title.setText(bean.getGoodsName());
            } else {
                mHolder.tv_title.setText("");
            }
            if (!TextUtils.isEmpty(bean.getGoodsSpecValue())) {
                mHolder.tv_des.setText(bean.getGoodsSpecValue());
            } else {
                mHolder.tv_des.setText("");
            }
            if (!TextUtils.isEmpty(bean.getGoodsAmount())) {
                mHolder.tv_count.setText("x" + bean.getGoodsAmount());
            } else {
                mHolder.tv_count.setText("");
            }
            mHolder.ll_one.setVisibility(View.VISIBLE);
            mHolder.ll_two.setVisibility(View.GONE);
            // Glide centre-crops the image and rounds its corners by 5 dp, converted to pixels for
            // the current screen density.
            GlideApp.with(mContext)
                    .load(bean.getOrderSpecUrl())
                    .transform(new MultiTransformation(new CenterCrop(),
                            new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics()))))
                    .into(mHolder.iv_bg);
        } else {
            mHolder.ll_one.setVisibility(View.GONE);
            mHolder.ll_two.setVisibility(View.VISIBLE);

            RecyclerView rv_list = mHolder.rv_list;

            List<String> list = new ArrayList<>();
            if (!TextUtils.isEmpty(bean.getOrderSpecUrls())) {
                // OrderSpecUrls is a semicolon-separated list, and only the first three URLs are
                // kept: "a;b;c;d" shows a, b and c. A new horizontal adapter and layout manager
                // are attached on every bind.
                list = Arrays.asList(bean.getOrderSpecUrls().split(";"));

                if (list.size() > 3) {
                    list = list.subList(0, 3);
                }

                RvImageAdapter adapter = new RvImageAdapter(list);
                LinearLayoutManager manager = new LinearLayoutManager(mContext);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rv_list.setLayoutManager(manager);
                rv_list.setAdapter(adapter);
            }
        }

        if (!TextUtils.isEmpty(bean.getStoreName())) {
            mHolder.tv_store.setText("【" + bean.getStoreName() + "】");
        } else {
            mHolder.tv_store.setText("");
        }
        // Total and freight prices are joined as text after a euro sign, with freight in
        // parentheses.
        mHolder.tv_price.setText("总计:€" + bean.getTotalEuroPrice() + "(含运费€" + bean.getFreightEuroPrice() + ")");

        // 设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position and bean are captured when the row is bound, so the listener receives
                // the values from this holder's latest bind.
                CustomerDetailAdapter.this.onItemClickListener.onCilck(position, bean, 0);
            }
        });
        mHolder.bt_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomerDetailAdapter.this.onItemClickListener.onCilck(position, bean, 1);
            }
        });
        mHolder.bt_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomerDetailAdapter.this.onItemClickListener.onCilck(position, bean, 2);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the row's views once per inflated item and carries the row's current countdown
     * timer, so that the next bind can cancel it.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_price;
        public TextView tv_title;
        TextView tv_des;
        TextView tv_count;
        TextView tv_store;

        ImageView iv_bg;
        TextView tv_ordercode;
        TextView tv_state;
        TextView tv_date;
        LinearLayout ll_bottom;
        TextView bt_one;
        TextView bt_two;

        LinearLayout ll_one;
        RecyclerView rv_list;
        LinearLayout ll_two;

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

    // 添加数据到底部
    public void addFooterList(List<OrderListModel.DataBean> list) {
        // Appends to the list held by the adapter and redraws every row rather than only the new
        // ones.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    // 更新数据
    public void updateList(List<OrderListModel.DataBean> list) {
        // Swaps in the given list by reference; later calls to addFooterList append to this new
        // list.
        mList = list;
        notifyDataSetChanged();
    }

    // 设置点击事件
    public void setOnItemClickListener(RvOnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * index tells which part was tapped: 0 for the row, 1 for the first button and 2 for the
     * second.
     */
    public interface RvOnItemClickListener {
        void onCilck(int position, OrderListModel.DataBean item, int index);
    }

    /**
     * Applies a hex text colour, a background drawable and a label in one call. Color.parseColor
     * throws IllegalArgumentException for a malformed colour string.
     */
    private void setBtColor(TextView button, int drawable_id, String textcolor, String text) {
        button.setTextColor(Color.parseColor(textcolor));
        button.setBackgroundResource(drawable_id);
        button.setText(text);
    }

    // 取消所有计时器
    public void cancelAllTimers() {
        // Cancels every timer registered during binding. The entries stay in the map, and
        // cancelling a timer that has already finished or been cancelled has no effect.
        if (countDownMap == null) return;
        Log.e("TAG", "size :  " + countDownMap.size());
        for (int i = 0; i < countDownMap.size(); i++) {
            CountDownTimer timer = countDownMap.get(countDownMap.keyAt(i));
            if (timer != null) {
                timer.cancel();
            }
        }
    }
}
