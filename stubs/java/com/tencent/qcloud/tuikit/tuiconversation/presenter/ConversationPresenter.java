// Stands in for TUIConversation's ConversationPresenter
// (com.tencent.qcloud.tuikit.tuiconversation.presenter): loads the logged-in user's conversations
// from the in-memory IM stand-in into a ConversationLayout and, once setConversationListener has
// been called, reloads it whenever they change.
package com.tencent.qcloud.tuikit.tuiconversation.presenter;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConversationPresenter {
    private WeakReference<ConversationLayout> mLayout = new WeakReference<>(null);

    private final V2TIMConversationListener mListener = new V2TIMConversationListener() {
        @Override
        public void onConversationChanged(List<V2TIMConversation> conversationList) {
            show(conversationList);
        }
    };

    public void setConversationListener() {
        V2TIMManager.getConversationManager().addConversationListener(mListener);
    }

    public void setLayout(ConversationLayout layout) {
        mLayout = new WeakReference<>(layout);
    }

    public void loadConversation() {
        V2TIMManager.getConversationManager().getConversationList(new V2TIMValueCallback<List<V2TIMConversation>>() {
            @Override
            public void onSuccess(List<V2TIMConversation> conversations) {
                show(conversations);
            }

            @Override
            public void onError(int code, String desc) {
                show(new ArrayList<V2TIMConversation>());
            }
        });
    }

    private void show(List<V2TIMConversation> conversations) {
        ConversationLayout layout = mLayout.get();
        if (layout == null) {
            return;
        }
        List<ConversationInfo> infos = new ArrayList<>();
        for (V2TIMConversation c : conversations) {
            infos.add(new ConversationInfo(c));
        }
        layout.setConversations(infos);
    }
}
