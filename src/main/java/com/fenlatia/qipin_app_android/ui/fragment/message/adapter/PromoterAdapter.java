/*
 * Binds each promoter notice to a conversation-style row with a fixed title, the notice time and a
 * sentence naming the customer. The unread badge shows only when the count is above zero and the
 * status is 0, and its text is capped at 99.
 */
package com.fenlatia.qipin_app_android.ui.fragment.message.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.net.model.CustomerMessageModel;
import com.fenlatia.qipin_app_android.R;
import com.tencent.qcloud.tuicore.component.UnreadCountTextView;

import java.util.List;

public class PromoterAdapter extends BaseQuickAdapter<CustomerMessageModel, BaseViewHolder> {



    public PromoterAdapter(@Nullable List<CustomerMessageModel> data) {
        super( R.layout.item_promoter_layout, data );
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CustomerMessageModel item) {
        holder.setText( R.id.conversation_title, "推销员消息" );
        holder.setText( R.id.conversation_time, item.getCreateTime() );
        holder.setText( R.id.conversation_last_msg, "您的客户"+item.getCustomName()+"已下单，点击查看" );

        UnreadCountTextView unreadTv = holder.getView(R.id.conversation_unread);
        // Both conditions must hold: a count of 3 with status 1 hides the badge, as does a count
        // of 0 with status 0.
        unreadTv.setVisibility( ((item.getMessageCount() > 0)&&(item.getStatus() == 0)) ? View.VISIBLE : View.GONE);
        unreadTv.setText( unreadCountShowRule(item.getMessageCount()) );

        ImageView iconView = holder.getView(R.id.iv_icon);
        iconView.setImageResource( R.drawable.icon_promoter );
    }


    /**
     * Caps the text at 99 without a suffix, so 150 shows "99" and 7 shows "7"; counts of zero or
     * below pass through but the badge is then hidden.
     */
    protected String unreadCountShowRule(int unreadCount) {
        int showCount = Math.min(unreadCount, 99);
        return String.valueOf(showCount);
    }
}
