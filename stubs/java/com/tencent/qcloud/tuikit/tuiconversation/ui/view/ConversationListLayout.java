// Stands in for TUIConversation's ConversationListLayout
// (com.tencent.qcloud.tuikit.tuiconversation.ui.view): a RecyclerView of conversation rows
// (title, last message, unread badge) built in code, with an item click listener.
package com.tencent.qcloud.tuikit.tuiconversation.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.component.UnreadCountTextView;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListLayout extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo messageInfo);
    }

    private final List<ConversationInfo> mData = new ArrayList<>();
    private OnItemClickListener mItemClickListener;

    public ConversationListLayout(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new RowAdapter());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    void setData(List<ConversationInfo> data) {
        mData.clear();
        mData.addAll(data);
        getAdapter().notifyDataSetChanged();
    }

    private static String preview(V2TIMMessage message) {
        if (message == null) {
            return "";
        }
        return message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT ? message.getTextElem().getText() : "[自定义消息]";
    }

    private static class Row extends ViewHolder {
        final TextView title, message;
        final UnreadCountTextView unread;

        Row(LinearLayout row, TextView title, TextView message, UnreadCountTextView unread) {
            super(row);
            this.title = title;
            this.message = message;
            this.unread = unread;
        }
    }

    private class RowAdapter extends Adapter<Row> {
        @NonNull
        @Override
        public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(Color.parseColor("#2C2319"));
            TextView message = new TextView(context);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            message.setTextColor(Color.parseColor("#999999"));
            message.setSingleLine(true);
            message.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(title);
            texts.addView(message);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            UnreadCountTextView unread = new UnreadCountTextView(context);
            unread.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            row.addView(unread);
            Row holder = new Row(row, title, message, unread);
            row.setOnClickListener(v -> {
                int position = holder.getBindingAdapterPosition();
                if (mItemClickListener != null && position != NO_POSITION) {
                    mItemClickListener.onItemClick(v, position, mData.get(position));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull Row holder, int position) {
            ConversationInfo info = mData.get(position);
            holder.title.setText(info.getTitle());
            holder.message.setText(preview(info.getLastMessage()));
            holder.unread.setVisibility(info.getUnRead() > 0 ? VISIBLE : GONE);
            // This stub caps the badge text at 99, so 150 unread shows "99"; TUIKit's own
            // conversation list shows "99+" for any count over 99.
            holder.unread.setText(String.valueOf(Math.min(info.getUnRead(), 99)));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }
}
