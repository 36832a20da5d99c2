// Stand-in for the Alibaba mobile IM SDK's core (com.alibaba.mobileim.YWIMCore): one account's login state and
// listeners. Callbacks arrive asynchronously on the main looper.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YWIMCore {
    /** Error codes given to IWxCallback.onError. */
    public static final int ERROR_PARAM = 1, ERROR_CANCELLED = 2;

    private volatile YWLoginState loginState = YWLoginState.idle;
    private volatile String loginUserId;

    private final List<IYWP2PPushListener> pushListeners = new CopyOnWriteArrayList<IYWP2PPushListener>();
    private final List<IYWConversationUnreadChangeListener> unreadListeners = new CopyOnWriteArrayList<IYWConversationUnreadChangeListener>();
    private final List<IYWConversationListener> conversationListeners = new CopyOnWriteArrayList<IYWConversationListener>();
    private final List<IYWConnectionListener> connectionListeners = new CopyOnWriteArrayList<IYWConnectionListener>();

    YWIMCore() {
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }

    public void addConnectionListener(IYWConnectionListener listener) {
        addOnce(connectionListeners, listener);
    }

    public YWLoginState getLoginState() {
        return loginState;
    }

    /** The id given to the last successful login; null when logged out. */
    public String getLoginUserId() {
        return loginUserId;
    }

    boolean isLoggedIn(String userId) {
        return loginState == YWLoginState.success && userId != null && userId.equals(loginUserId);
    }

    final IYWLoginService loginService = new IYWLoginService() {
        @Override
        public void login(YWLoginParam param, final IWxCallback callback) {
            // In this stub, any non-empty user id logs in and the password is never read. The
            // Alibaba SDK instead checks the credentials with its IM server.
            final String userId = param == null ? null : param.getUserId();
            if (userId == null || userId.length() == 0) {
                YWServer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onError(ERROR_PARAM, "empty user id");
                    }
                });
                return;
            }
            loginState = YWLoginState.logining;
            YWServer.post(new Runnable() {
                @Override
                public void run() {
                    if (loginState != YWLoginState.logining && loginState != YWLoginState.success) {
                        // logged out (or cut off) before the login went through
                        if (callback != null) callback.onError(ERROR_CANCELLED, "login cancelled");
                        return;
                    }
                    loginUserId = userId;
                    loginState = YWLoginState.success;
                    YWServer.log("login " + userId);
                    if (callback != null) callback.onSuccess();
                    // messages stored while logged out
                    fireConversationsUpdated();
                    fireUnreadChange();
                }
            });
        }

        @Override
        public void logout(final IWxCallback callback) {
            YWServer.log("logout " + loginUserId);
            loginState = YWLoginState.idle;
            loginUserId = null;
            YWServer.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onSuccess();
                }
            });
        }
    };

    private final IYWConversationService conversationService = new IYWConversationService() {
        @Override
        public void addP2PPushListener(IYWP2PPushListener listener) {
            addOnce(pushListeners, listener);
        }

        @Override
        public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
            addOnce(unreadListeners, listener);
        }

        @Override
        public void addConversationListener(IYWConversationListener listener) {
            addOnce(conversationListeners, listener);
        }

        @Override
        public void removeConversationListener(IYWConversationListener listener) {
            conversationListeners.remove(listener);
        }

        @Override
        public int getAllUnreadCount() {
            String userId = loginUserId;
            return loginState == YWLoginState.success ? YWServer.getAllUnreadCount(userId) : 0;
        }

        @Override
        public List<YWConversation> getConversationList() {
            String userId = loginUserId;
            if (loginState != YWLoginState.success) return Collections.<YWConversation>emptyList();
            return YWServer.getConversationList(userId);
        }
    };

    private static <T> void addOnce(List<T> list, T listener) {
        if (listener != null && !list.contains(listener)) list.add(listener);
    }

    // Called by YWServer; each posts to the main looper.

    void firePush(final IYWContact sender, final YWMessage message) {
        final String userId = loginUserId;
        YWServer.post(new Runnable() {
            @Override
            public void run() {
                if (!isLoggedIn(userId)) return;
                for (IYWP2PPushListener l : pushListeners) l.onPushMessage(sender, message);
            }
        });
    }

    void fireConversationsUpdated() {
        YWServer.post(new Runnable() {
            @Override
            public void run() {
                for (IYWConversationListener l : conversationListeners) l.onItemUpdated();
            }
        });
    }

    void fireUnreadChange() {
        YWServer.post(new Runnable() {
            @Override
            public void run() {
                for (IYWConversationUnreadChangeListener l : unreadListeners) l.onUnreadChange();
            }
        });
    }

    void disconnect(final int code, final String info) {
        loginState = YWLoginState.disconnect;
        YWServer.post(new Runnable() {
            @Override
            public void run() {
                for (IYWConnectionListener l : connectionListeners) l.onDisconnect(code, info);
            }
        });
    }
}
