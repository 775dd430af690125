// Stands in for TUIConversation's ConversationLayout
// (com.tencent.qcloud.tuikit.tuiconversation.ui.view): the conversation list, or an empty view
// with its own click listener when there are no conversations.
package com.tencent.qcloud.tuikit.tuiconversation.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.presenter.ConversationPresenter;

import java.util.List;

public class ConversationLayout extends FrameLayout {

    public interface onEmptyClickListener {
        void onClick();
    }

    private final ConversationListLayout mList;
    private final TextView mEmpty;
    private ConversationPresenter mPresenter;
    private onEmptyClickListener mEmptyClickListener;

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mList = new ConversationListLayout(context);
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mEmpty = new TextView(context);
        mEmpty.setText("暂无会话");
        mEmpty.setTextColor(Color.parseColor("#999999"));
        mEmpty.setGravity(Gravity.CENTER);
        mEmpty.setOnClickListener(v -> {
            if (mEmptyClickListener != null) {
                mEmptyClickListener.onClick();
            }
        });
        addView(mEmpty, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mList.setVisibility(GONE);
    }

    public void setPresenter(ConversationPresenter presenter) {
        mPresenter = presenter;
        presenter.setLayout(this);
    }

    /** Loads the logged-in user's conversations through the presenter (a new one if none was set). */
    public void initDefault() {
        if (mPresenter == null) {
            setPresenter(new ConversationPresenter());
        }
        mPresenter.loadConversation();
    }

    public ConversationListLayout getConversationList() {
        return mList;
    }

    public void setEmptyClickListener(onEmptyClickListener listener) {
        mEmptyClickListener = listener;
    }

    /** Shows conversations (newest first), or the empty view when there are none. */
    public void setConversations(List<ConversationInfo> conversations) {
        mList.setData(conversations);
        boolean empty = conversations.isEmpty();
        mEmpty.setVisibility(empty ? VISIBLE : GONE);
        mList.setVisibility(empty ? GONE : VISIBLE);
    }
}
