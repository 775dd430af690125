// Stands in for the Tencent IM SDK's V2TIMManager (com.tencent.imsdk.v2): an in-memory IM in one
// process. It keeps the login state and, per logged-in user id, the one-to-one conversations and
// messages with their unread counts. Nothing goes over the network. The remote side (a service
// account answering, the cloud pushing a message) enters through deliverC2CTextMessage.
// Every callback and listener call is posted to the main thread.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * There is no initSDK step, so calls work at once, where the SDK needs initSDK before login.
 */
public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NOT_LOGGED_IN = 6014;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();

    /** One user's data: conversations and messages keyed by the other party's user id. */
    private static class UserData {
        final Map<String, V2TIMConversation> conversations = new HashMap<>();
        final Map<String, List<V2TIMMessage>> messages = new HashMap<>();
        V2TIMUserFullInfo selfInfo;
    }

    final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, UserData> users = new HashMap<>();
    private int status = V2TIM_STATUS_LOGOUT;
    private String loginUser;
    private long seq;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public synchronized int getLoginStatus() {
        return status;
    }

    /** The logged-in user id, or null when logged out. */
    public synchronized String getLoginUser() {
        return loginUser;
    }

    /** Any non-empty user id logs in (the signature is not checked); the status is LOGINING until the callback. */
    public void login(final String userID, String userSig, final V2TIMCallback callback) {
        if (TextUtils.isEmpty(userID)) {
            post(() -> error(callback, ERR_INVALID_PARAMETERS, "userID is empty"));
            return;
        }
        synchronized (this) {
            status = V2TIM_STATUS_LOGINING;
        }
        post(() -> {
            synchronized (this) {
                loginUser = userID;
                status = V2TIM_STATUS_LOGINED;
                data(userID);
            }
            notifyChanged();
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    /** The user's conversations and messages are kept for the next login. */
    public void logout(final V2TIMCallback callback) {
        synchronized (this) {
            loginUser = null;
            status = V2TIM_STATUS_LOGOUT;
        }
        notifyChanged();
        post(() -> {
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    public void setSelfInfo(V2TIMUserFullInfo info, final V2TIMCallback callback) {
        final boolean ok;
        synchronized (this) {
            ok = loginUser != null;
            if (ok) {
                data(loginUser).selfInfo = info;
            }
        }
        post(() -> {
            if (!ok) {
                error(callback, ERR_NOT_LOGGED_IN, "not logged in");
            } else if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    /**
     * Returns nothing, where the SDK's sendC2CTextMessage returns the new message's ID; the
     * message is only stored locally.
     */
    public void sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        send(text, null, userID, callback);
    }

    public void sendC2CCustomMessage(byte[] customData, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        send(null, customData == null ? new byte[0] : customData, userID, callback);
    }

    /**
     * The entry point of the remote side: fromUserID sends text to the logged-in user. The message
     * is stored unread and its conversation is created or moved to the top. Returns the message,
     * or null (and stores nothing) when nobody is logged in.
     */
    public V2TIMMessage deliverC2CTextMessage(String fromUserID, String text) {
        V2TIMMessage message;
        synchronized (this) {
            if (loginUser == null || TextUtils.isEmpty(fromUserID)) {
                return null;
            }
            message = new V2TIMMessage(++seq, fromUserID, false, text == null ? "" : text, null);
            add(message).unreadCount++;
        }
        notifyChanged();
        return message;
    }

    private void send(String text, byte[] data, String userID, final V2TIMValueCallback<V2TIMMessage> callback) {
        final V2TIMMessage message;
        synchronized (this) {
            if (loginUser == null || TextUtils.isEmpty(userID)) {
                final int code = loginUser == null ? ERR_NOT_LOGGED_IN : ERR_INVALID_PARAMETERS;
                post(() -> valueError(callback, code, code == ERR_NOT_LOGGED_IN ? "not logged in" : "userID is empty"));
                return;
            }
            message = new V2TIMMessage(++seq, userID, true, text, data);
            add(message);
        }
        notifyChanged();
        post(() -> {
            if (callback != null) {
                callback.onSuccess(message);
            }
        });
    }

    /** Stores a message of the logged-in user and makes it its conversation's last message. */
    private V2TIMConversation add(V2TIMMessage message) {
        UserData d = data(loginUser);
        List<V2TIMMessage> list = d.messages.get(message.getUserID());
        if (list == null) {
            list = new ArrayList<>();
            d.messages.put(message.getUserID(), list);
        }
        list.add(message);
        V2TIMConversation c = d.conversations.get(message.getUserID());
        if (c == null) {
            c = new V2TIMConversation(message.getUserID());
            d.conversations.put(message.getUserID(), c);
        }
        c.lastMessage = message;
        return c;
    }

    void totalUnread(final V2TIMValueCallback<Long> callback) {
        final List<V2TIMConversation> list = snapshot();
        post(() -> {
            if (list == null) {
                valueError(callback, ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            long total = 0;
            for (V2TIMConversation c : list) {
                total += c.unreadCount;
            }
            if (callback != null) {
                callback.onSuccess(total);
            }
        });
    }

    void conversations(final V2TIMValueCallback<List<V2TIMConversation>> callback) {
        final List<V2TIMConversation> list = snapshot();
        post(() -> {
            if (list == null) {
                valueError(callback, ERR_NOT_LOGGED_IN, "not logged in");
            } else if (callback != null) {
                callback.onSuccess(list);
            }
        });
    }

    void history(String userID, int count, V2TIMMessage lastMsg, final V2TIMValueCallback<List<V2TIMMessage>> callback) {
        final List<V2TIMMessage> result;
        synchronized (this) {
            List<V2TIMMessage> all = loginUser == null ? null : data(loginUser).messages.get(userID);
            if (loginUser == null) {
                result = null;
            } else if (all == null) {
                result = new ArrayList<>();
            } else {
                int end = all.size();
                while (lastMsg != null && end > 0 && all.get(end - 1).seq >= lastMsg.seq) {
                    end--;
                }
                result = new ArrayList<>(all.subList(Math.max(0, end - Math.max(0, count)), end));
            }
        }
        post(() -> {
            if (result == null) {
                valueError(callback, ERR_NOT_LOGGED_IN, "not logged in");
            } else if (callback != null) {
                callback.onSuccess(result);
            }
        });
    }

    void markRead(String userID, final V2TIMCallback callback) {
        final boolean ok;
        synchronized (this) {
            ok = loginUser != null;
            V2TIMConversation c = ok ? data(loginUser).conversations.get(userID) : null;
            if (c != null) {
                c.unreadCount = 0;
            }
        }
        notifyChanged();
        post(() -> {
            if (!ok) {
                error(callback, ERR_NOT_LOGGED_IN, "not logged in");
            } else if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    private UserData data(String userID) {
        UserData d = users.get(userID);
        if (d == null) {
            d = new UserData();
            users.put(userID, d);
        }
        return d;
    }

    /** Copies of the logged-in user's conversations, newest first; null when logged out. */
    private synchronized List<V2TIMConversation> snapshot() {
        if (loginUser == null) {
            return null;
        }
        List<V2TIMConversation> list = new ArrayList<>();
        for (V2TIMConversation c : data(loginUser).conversations.values()) {
            list.add(c.copy());
        }
        Collections.sort(list, (a, b) -> Long.compare(b.lastMessage.seq, a.lastMessage.seq));
        return list;
    }

    private void notifyChanged() {
        final List<V2TIMConversation> list = snapshot();
        post(() -> {
            for (V2TIMConversationListener l : listeners) {
                l.onConversationChanged(list == null ? new ArrayList<V2TIMConversation>() : list);
            }
        });
    }

    private static void error(V2TIMCallback callback, int code, String desc) {
        if (callback != null) {
            callback.onError(code, desc);
        }
    }

    private static <T> void valueError(V2TIMValueCallback<T> callback, int code, String desc) {
        if (callback != null) {
            callback.onError(code, desc);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
