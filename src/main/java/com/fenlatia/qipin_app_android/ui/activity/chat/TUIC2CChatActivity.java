/*
 * Runs a single one-to-one conversation through V2TIMManager. initView reads the intent extras and
 * sets up an adapter over mMessages. initData loads up to 100 history messages, marks the
 * conversation read and may send the goods card, and the send button posts the trimmed text. Every
 * send, text or custom, reports through the shared mSendCallback, which appends the confirmed
 * message and scrolls to it. bindMessage draws each row as either a text bubble or a goods card,
 * depending on the element type.
 */
package com.fenlatia.qipin_app_android.ui.activity.chat;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.GlideApp;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;

/**
 * One-to-one chat over the IM: the history with chatId, titled chatName, a text input prefilled
 * with draftText, and send. A goods_data JSON extra is sent once as a goods card.
 */
public class TUIC2CChatActivity extends BaseUIActivity {

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.et_input)
    EditText mEtInput;

    private final List<V2TIMMessage> mMessages = new ArrayList<>();
    private BaseQuickAdapter<V2TIMMessage, BaseViewHolder> mAdapter;
    private String mChatId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarView(R.id.view).statusBarDarkFont(true, 0.2f).init();
        // mChatId is the peer ID passed to every history, read-mark and send call below.
        mChatId = getIntent().getStringExtra("chatId");
        mTvTitle.setText(getIntent().getStringExtra("chatName"));
        String draft = getIntent().getStringExtra("draftText");
        if (!TextUtils.isEmpty(draft)) {
            mEtInput.setText(draft);
            // The cursor goes after the prefilled draft so that typing continues it.
            mEtInput.setSelection(draft.length());
        }
        mAdapter = new BaseQuickAdapter<V2TIMMessage, BaseViewHolder>(R.layout.item_chat_message, mMessages) {
            @Override
            protected void convert(BaseViewHolder holder, V2TIMMessage item) {
                bindMessage(holder, item);
            }
        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        setOnClickListener(R.id.iv_back, R.id.tv_send);
    }

    @Override
    protected void initData() {
        // At most 100 messages are requested, and the null last-message argument asks for the most
        // recent page.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(mChatId, 100, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> list) {
                // Oldest first; anything sent meanwhile stays after the history.
                mMessages.addAll(0, list);
                showLatest();
            }

            @Override
            public void onError(int code, String desc) {
                toast(desc);
            }
        });
        // Marking as read passes a null callback, so a failure here is not reported.
        V2TIMManager.getMessageManager().markC2CMessageAsRead(mChatId, null);
        String goods = getIntent().getStringExtra("goods_data");
        if (!TextUtils.isEmpty(goods)) {
            // Removed so that a recreated screen doesn't send the card again.
            getIntent().removeExtra("goods_data");
            // The card bytes are the goods_data JSON encoded as UTF-8. parse() decodes them the
            // same way when the message is drawn.
            V2TIMManager.getInstance().sendC2CCustomMessage(goods.getBytes(StandardCharsets.UTF_8), mChatId, mSendCallback);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.tv_send) {
            // The text is trimmed, so whitespace-only input sends nothing.
            String text = mEtInput.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // The box is cleared before the send result arrives. On failure only a toast appears
            // and the text is not put back.
            mEtInput.setText("");
            V2TIMManager.getInstance().sendC2CTextMessage(text, mChatId, mSendCallback);
        }
    }

    /**
     * Text and card sends share this callback. A message joins the list only once the IM confirms
     * it, so a failed send never appears.
     */
    private final V2TIMValueCallback<V2TIMMessage> mSendCallback = new V2TIMValueCallback<V2TIMMessage>() {
        @Override
        public void onSuccess(V2TIMMessage message) {
            mMessages.add(message);
            showLatest();
        }

        @Override
        public void onError(int code, String desc) {
            toast(getString(R.string.chat_send_failed));
        }
    };

    /**
     * Does a full refresh, then scrolls to the last index. The empty check avoids scrolling to
     * position -1.
     */
    private void showLatest() {
        mAdapter.notifyDataSetChanged();
        if (!mMessages.isEmpty()) {
            mRecyclerView.scrollToPosition(mMessages.size() - 1);
        }
    }

    /** Own messages on the right, the other party's on the left; custom messages as goods cards. */
    private void bindMessage(BaseViewHolder holder, V2TIMMessage item) {
        ((LinearLayout) holder.itemView).setGravity(item.isSelf() ? Gravity.END : Gravity.START);
        TextView content = holder.getView(R.id.tv_content);
        View goods = holder.getView(R.id.ll_goods);
        // Every custom element is drawn as a goods card. Every other type takes the text path,
        // where a missing text element shows as empty.
        if (item.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            content.setVisibility(View.GONE);
            goods.setVisibility(View.VISIBLE);
            // parse never returns null, so for bad data the getString calls below return null
            // instead of throwing.
            JSONObject card = parse(item.getCustomElem().getData());
            holder.setText(R.id.tv_goods_name, card.getString("goodsName"));
            holder.setText(R.id.tv_goods_price, card.getString("goodsEuroPrice"));
            GlideApp.with(this).load(card.getString("goodsImg")).into((ImageView) holder.getView(R.id.iv_goods));
        } else {
            goods.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            content.setText(item.getTextElem() == null ? "" : item.getTextElem().getText());
            content.setBackgroundColor(item.isSelf() ? Color.parseColor("#FFAA46") : Color.WHITE);
            content.setTextColor(item.isSelf() ? Color.WHITE : Color.parseColor("#2C2319"));
        }
    }

    /**
     * Falls back to an empty JSONObject when the bytes don't parse or hold a JSON null.
     */
    private static JSONObject parse(byte[] data) {
        try {
            JSONObject card = JSON.parseObject(new String(data, StandardCharsets.UTF_8));
            return card == null ? new JSONObject() : card;
        } catch (RuntimeException e) {
            return new JSONObject();
        }
    }
}
