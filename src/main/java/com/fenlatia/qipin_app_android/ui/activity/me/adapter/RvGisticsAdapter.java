/*
 * Binds each LogisticsBean to one row of a tracking timeline. The message and date are always
 * shown, while the company name and tracking number appear only when present, each after a fixed
 * Chinese label. The row at adapter position 0 gets the icon_dot_yellow image, #2C2319 text and no
 * connector line above it. Later rows get the gray dot and #A79E94 text, and the last row also
 * hides its connector below.
 */
package com.fenlatia.qipin_app_android.ui.activity.me.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.ui.activity.me.model.LogisticsBean;

import java.util.List;

public class RvGisticsAdapter extends BaseQuickAdapter<LogisticsBean, BaseViewHolder> {

    public RvGisticsAdapter(@Nullable List<LogisticsBean> data) {
        super(R.layout.item_wuliu_list,data);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void convert(BaseViewHolder holder, LogisticsBean data) {
        TextView tv_msg = holder.getView(R.id.tv_msg);
        TextView tv_gs  = holder.getView(R.id.tv_gs);
        TextView tv_order  = holder.getView(R.id.tv_order);
        TextView tv_date  = holder.getView(R.id.tv_date);
        ImageView iv_dot  = holder.getView(R.id.iv_dot);
        tv_msg.setText(data.getMsg());
        tv_date.setText(data.getDateTxt());
        // An empty or null company name hides the view with GONE, so a recycled row never keeps
        // the company of an earlier entry.
        if(!TextUtils.isEmpty(data.getExpressName())){
            tv_gs.setText("物流公司："+data.getExpressName());
            tv_gs.setVisibility(View.VISIBLE);
        }else{
            tv_gs.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(data.getExpressTicketNo())){
            tv_order.setText("物流单号："+data.getExpressTicketNo());
            tv_order.setVisibility(View.VISIBLE);
        }else{
            tv_order.setVisibility(View.GONE);
        }
        // Both branches set the dot, every text color and the top line, because holders are
        // recycled and a row once bound at position 0 would otherwise keep that styling.
        if(holder.getAdapterPosition()==0){
            iv_dot.setImageResource(R.mipmap.icon_dot_yellow);
            tv_msg.setTextColor(Color.parseColor("#2C2319"));
            tv_date.setTextColor(Color.parseColor("#2C2319"));
            tv_gs.setTextColor(Color.parseColor("#2C2319"));
            tv_order.setTextColor(Color.parseColor("#2C2319"));
            holder.getView(R.id.tv_line_top).setVisibility(View.INVISIBLE);
        }else{
            iv_dot.setImageResource(R.mipmap.icon_dot_gray);
            tv_msg.setTextColor(Color.parseColor("#A79E94"));
            tv_date.setTextColor(Color.parseColor("#A79E94"));
            tv_gs.setTextColor(Color.parseColor("#A79E94"));
            tv_order.setTextColor(Color.parseColor("#A79E94"));
            holder.setVisible(R.id.tv_line_top,true);
        }
        // getDefItemCount counts the data items, so with three entries the row at position 2 hides
        // tv_line and rows 0 and 1 show it.
        holder.setVisible(R.id.tv_line,holder.getAdapterPosition()==getDefItemCount()-1?false:true);
    }

}
