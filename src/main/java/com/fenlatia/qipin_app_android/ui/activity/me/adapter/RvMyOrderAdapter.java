/*
 * Binds a list of orders to row views. Each order's app status decides the state text, the two
 * action buttons and an optional date line, and each row shows either one goods row or a strip of
 * up to three thumbnails. Orders in status 100 or 150 with a future auto-close time run a
 * CountDownTimer per holder that rewrites the date line every second. Each such timer is also kept
 * in countDownMap, so cancelAllTimers can stop them all. Clicks on the row, the first button and
 * the second button reach the RvOnItemClickListener with type 0, 1 and 2; the handlers call it
 * without a null check, so setOnItemClickListener must run before any click.
 */
package com.fenlatia.qipin_app_android.ui.activity.me.adapter;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RvMyOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate rows, read string resources and start Glide loads.
     */
    private Context context;
    /**
     * The list the adapter reads. addFooterList appends to it in place, so the list passed in must
     * be modifiable, and updateList replaces the reference.
     */
    private List<OrderListModel.DataBean> list;
    /**
     * Timers keyed by the hash code of the holder's tv_date view, so rebinding the same holder
     * overwrites its earlier entry.
     */
    private SparseArray<CountDownTimer> countDownMap;
    public RvMyOrderAdapter(Context context , List<OrderListModel.DataBean> list) {
        this.context=context;
        this.list=list;

        countDownMap = new SparseArray<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_order_list,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The cast holds because onCreateViewHolder creates only MyViewHolder instances.
        MyViewHolder baseViewHolder= (MyViewHolder) holder;
        OrderListModel.DataBean data = list.get(position);

        baseViewHolder.tv_ordercode.setText("订单号："+data.getOrderSn());
        // The bottom bar, both buttons and tv_date are reset first, because the status branches
        // below only hide what they need and a recycled holder may carry the visibility of an
        // earlier order.
        baseViewHolder.ll_bottom.setVisibility(View.VISIBLE);

        TextView bt_one = baseViewHolder.bt_one;
        TextView bt_two = baseViewHolder.bt_two;
        TextView tv_state = baseViewHolder.tv_state;
        bt_one.setVisibility(View.VISIBLE);
        bt_two.setVisibility(View.VISIBLE);
        baseViewHolder.tv_date.setVisibility(View.GONE);

        // a recycled holder may still run the countdown of its previous order
        if (baseViewHolder.countDownTimer != null) {
            baseViewHolder.countDownTimer.cancel();
        }

        // Statuses 100 and 150 show the order_bt_cancel and order_bt_pay buttons; 200 shows an
        // arrival estimate with see and sure; 300 keeps only the second button as see; 400 hides
        // the whole bottom bar.
        if(data.getAppStatus()==100||data.getAppStatus()==150){
            baseViewHolder.tv_date.setVisibility(View.VISIBLE);
            setBtColor(bt_one,R.drawable.bg_line_round_yellow_13r,"#FE8900", context.getResources().getString(R.string.order_bt_cancel));
            setBtColor(bt_two,R.drawable.bg_line_round_red_13r,"#FC0000",context.getResources().getString(R.string.order_bt_pay));
            tv_state.setTextColor(Color.parseColor("#3F9BF1"));
            tv_state.setText(context.getResources().getString(R.string.order_state_0));

            if (!TextUtils.isEmpty(data.getAutoCloseTime()))
            {
                // autoCloseTime is parsed as epoch milliseconds and compared with the current
                // clock; a non-numeric value throws NumberFormatException here.
                long time = Long.parseLong(data.getAutoCloseTime()) - System.currentTimeMillis();
                // A deadline already passed clears the date line instead of starting a timer.
                if (time > 0)
                {
                    // The timer ticks once a second and is stored on this holder, so the cancel
                    // above stops it when the holder is bound to another order.
                    baseViewHolder.countDownTimer = new CountDownTimer(time, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            long l = millisUntilFinished;
                            // Example: 90,061,000 ms left gives 1 day, then the remaining
                            // 3,661,000 gives 1 hour, then 61,000 gives 1 minute, and the line
                            // reads 1天01小时01分.
                            long day = l / (1000 * 60 * 60 * 24);
                            l = l - day * (1000 * 60 * 60 * 24);
                            long hour = (l / (1000 * 60 * 60));
                            // Hours from 1 to 9 get a leading zero but 0 stays "0", while minutes
                            // below 10, zero included, are padded; so 2 hours 5 minutes reads
                            // 02小时05分 and 0 hours reads 0小时.
                            String str_hour = (hour < 10L && hour > 0L ? "0" + hour : hour + "");
                            l = l - hour * (1000 * 60 * 60);
                            long minute = (l / (1000 * 60));
                            String str_minute = (minute < 10L ? "0" + minute : minute + "");
                            l = l - minute * (1000 * 60);
                            long s = (l / (1000));
                            baseViewHolder.tv_date.setText("倒计时："+day+"天"+str_hour + "小时"+str_minute + "分");
                        }

                        @Override
                        public void onFinish() {
                            // At zero only the date line is blanked; the state text and buttons
                            // stay as bound.
                            baseViewHolder.tv_date.setText("");
                        }
                    }.start();

                    // Stored here so cancelAllTimers can reach timers of holders that are no
                    // longer on screen.
                    countDownMap.put(baseViewHolder.tv_date.hashCode(), baseViewHolder.countDownTimer);
                }else {
                    baseViewHolder.tv_date.setText("");
                }
            }
        }else if (data.getAppStatus()==200){
            baseViewHolder.tv_date.setVisibility(View.VISIBLE);
            baseViewHolder.tv_date.setText("预计到货:"+data.getArrivalTime()+"左右");
            setBtColor(bt_one,R.drawable.bg_line_round_yellow_13r_dim,"#D1B05B", context.getResources().getString(R.string.order_bt_see));
            setBtColor(bt_two,R.drawable.bg_line_round_red_13r,"#FC0000",context.getResources().getString(R.string.order_bt_sure));
            tv_state.setTextColor(Color.parseColor("#3F9BF1"));
            tv_state.setText(context.getResources().getString(R.string.order_state_1));
        }else if (data.getAppStatus()==300) {
            // Status 300 reuses bt_two for the see action and removes bt_one with GONE.
            setBtColor(bt_two,R.drawable.bg_line_round_yellow_13r_dim,"#D1B05B",context.getResources().getString(R.string.order_bt_see));
            bt_one.setVisibility(View.GONE);
            tv_state.setTextColor(Color.parseColor("#A79E94"));
            tv_state.setText(context.getResources().getString(R.string.order_state_2));
            baseViewHolder.tv_date.setVisibility(View.GONE);
        }else if (data.getAppStatus()==400) {
            tv_state.setTextColor(Color.parseColor("#A79E94"));
            tv_state.setText(context.getResources().getString(R.string.order_state_3_dim));
            // Status 400 shows no buttons, so the button listeners attached below sit on hidden
            // views.
            baseViewHolder.ll_bottom.setVisibility(View.GONE);
            baseViewHolder.tv_date.setVisibility(View.GONE);
        }

        // IsMultiple 0 shows a single goods row with its image. Any other value shows a horizontal
        // strip of thumbnails.
        // An empty field clears its view, so a recycled holder shows no text of its last order.
        if(data.getIsMultiple()==0){
            if(!TextUtils.isEmpty(data.getGoodsName())){
                baseViewHolder.tv_title.setText(data.getGoodsName());
            }else {
                baseViewHolder.tv_title.setText("");
            }

            if(!TextUtils.isEmpty(data.getGoodsSpecValue())){
                baseViewHolder.tv_des.setText(data.getGoodsSpecValue());
            }else {
                baseViewHolder.tv_des.setText("");
            }
            if(!TextUtils.isEmpty(data.getGoodsAmount())){
                baseViewHolder.tv_count.setText("x"+data.getGoodsAmount());
            }else {
                baseViewHolder.tv_count.setText("");
            }
            baseViewHolder.ll_one.setVisibility(View.VISIBLE);
            baseViewHolder.ll_two.setVisibility(View.GONE);
            // Uses the same 5 dp rounded center crop as RvImageAdapter.
            GlideApp.with(context).load(data.getOrderSpecUrl())
                    .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners((int)TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()))))
                    .into(baseViewHolder.iv_bg);

        }else {
            baseViewHolder.ll_one.setVisibility(View.GONE);
            baseViewHolder.ll_two.setVisibility(View.VISIBLE);
            RecyclerView rv_list = baseViewHolder.rv_list;
            RvImageAdapter mIAdapter;
            List<String> mList=new ArrayList<>();
            if(!TextUtils.isEmpty(data.getOrderSpecUrls())){
                // URLs are separated by semicolons and only the first three are shown, so
                // "a;b;c;d" gives a, b and c; subList returns a view of the Arrays.asList list,
                // and RvImageAdapter holds that view.
                List<String> list_temp = Arrays.asList(data.getOrderSpecUrls().split(";"));
                if(list_temp.size()>3){
                    list_temp = list_temp.subList(0, 3);
                }
                // A new image adapter and a new horizontal layout manager are created on every
                // bind of a multi-goods row.
                mIAdapter=new RvImageAdapter(list_temp);
                LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rv_list.setLayoutManager(linearLayoutManager);
                rv_list.setAdapter(mIAdapter);
            }



        }
        if(!TextUtils.isEmpty(data.getStoreName())){
            baseViewHolder.tv_store.setText("【"+data.getStoreName()+"】");
        }else {
            baseViewHolder.tv_store.setText("");
        }
        // The total and freight values are joined unformatted into one line after euro signs.
        baseViewHolder.tv_price.setText("总计:€"+data.getTotalEuroPrice()+"(含运费€"+data.getFreightEuroPrice()+")");

        /**
         * 列表点击事件
         */
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onCilck(position,data,0);
            }
        });
        baseViewHolder.bt_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onCilck(position,data,1);
            }
        });
        baseViewHolder.bt_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onCilck(position,data,2);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the current list reference, so after updateList the count follows the new list.
        return list.size();
    }

    /**
     * Holds the looked-up views of one row plus the timer bound to it; countDownTimer stays null
     * until a status 100 or 150 order with a future deadline is bound.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_price,tv_store,bt_one,bt_two,tv_ordercode,tv_state,tv_title,tv_des,tv_count,tv_date;
        ImageView iv_bg;
        RecyclerView rv_list;
        LinearLayout ll_one,ll_two,ll_bottom;
        CountDownTimer countDownTimer;
        public MyViewHolder(View view) {
            super(view);
             tv_price  = (TextView)  view.findViewById(R.id.tv_price);
             tv_store  = (TextView)  view.findViewById(R.id.tv_store);
             iv_bg     = (ImageView) view.findViewById(R.id.iv_bg);
             rv_list   = (RecyclerView)  view.findViewById(R.id.rv_list);
             ll_one    = (LinearLayout)  view.findViewById(R.id.ll_one);
             ll_two    = (LinearLayout)  view.findViewById(R.id.ll_two);
             tv_ordercode    = (TextView)  view.findViewById(R.id.tv_ordercode);
             tv_state    = (TextView)  view.findViewById(R.id.tv_state);
             tv_date    = (TextView)  view.findViewById(R.id.tv_date);
             ll_bottom    = (LinearLayout)  view.findViewById(R.id.ll_bottom);
             bt_one    = (TextView)  view.findViewById(R.id.bt_one);
            bt_two    = (TextView)  view.findViewById(R.id.bt_two);
            tv_title    = (TextView)  view.findViewById(R.id.tv_title);
            tv_des    = (TextView)  view.findViewById(R.id.tv_des);
            tv_count    = (TextView)  view.findViewById(R.id.tv_count);

        }
    }

    /**
     * Appends to the current list and rebinds every row, so the list object must support addAll.
     */
    public void addFooterList(List<OrderListModel.DataBean> mlist){
        list.addAll(mlist);
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself, not a copy, so later changes by the caller show after the next
     * notify.
     */
    public void updateList(List<OrderListModel.DataBean> mlist){
        list = mlist;
        notifyDataSetChanged();
    }
    /**
     * Null until setOnItemClickListener is called.
     */
    private RvOnItemClickListener onItemClickListener;
    public interface RvOnItemClickListener{
        void onCilck(int position, OrderListModel.DataBean data, int type);
    }

    public void setOnItemClickListener(RvOnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * type is a drawable resource id used as the button background, and color is a hex string
     * passed to Color.parseColor.
     */
    private void setBtColor(TextView textView,int type,String color,String title){
        textView.setTextColor(Color.parseColor(color));
        textView.setBackgroundResource(type);
        textView.setText(title);
    }

    /**
     * Cancels every stored timer but leaves the entries in the map, so a second call only cancels
     * them again, and rows bound later start new timers as usual.
     */
    public void cancelAllTimers() {
        if (countDownMap == null) {
            return;
        }
        Log.e("TAG", "size :  " + countDownMap.size());
        int size = countDownMap.size();
        for (int i = 0; i < size; i++) {
            // keyAt walks the map by index, so each stored timer is reached whatever its hash key.
            CountDownTimer cdt = countDownMap.get(countDownMap.keyAt(i));
            if (cdt != null) {
                cdt.cancel();
            }
        }
    }
}
