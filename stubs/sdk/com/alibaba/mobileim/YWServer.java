// Not an SDK class: the in-memory replacement for the Alibaba mobile IM service that the stand-in kits
// (YWAPI, YWIMKit, YWIMCore) talk to. It keeps each user's one-to-one conversations, their messages and unread
// counts, and contact profiles. sendMessage is also the hook for tests and the backend stand-in to deliver
// a message (e.g. a system message as JSON text) to a user: a logged-in recipient's push listeners get it.
package com.alibaba.mobileim;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactInfo;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class YWServer {
    private static final String TAG = "YWServer";
    private static final Object lock = new Object();
    /** owner user id -> peer user id -> the owner's conversation with that peer */
    private static final Map<String, Map<String, YWConversation>> conversations = new HashMap<String, Map<String, YWConversation>>();
    private static final Map<String, YWContactInfo> profiles = new HashMap<String, YWContactInfo>();
    private static final Map<String, YWIMKit> kits = new LinkedHashMap<String, YWIMKit>();
    private static final AtomicLong msgIds = new AtomicLong();
    private static volatile Application application;
    private static volatile String appKey;
    static volatile boolean logOutput;

    private YWServer() {
    }

    public static void setApplication(Application app) {
        if (app != null) application = app;
    }

    static void setAppKey(String key) {
        if (key != null) appKey = key;
    }

    /** The application given to YWAPI.init or SysUtil.setApplication, else the running one. */
    static Context context() {
        if (application == null) {
            try {
                application = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("YWAPI.init was not called", e);
            }
        }
        return application;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void log(String msg) {
        if (logOutput) Log.d(TAG, msg);
    }

    static YWIMKit kit(String userId, String key) {
        setAppKey(key);
        synchronized (lock) {
            String k = userId + "|" + key;
            YWIMKit kit = kits.get(k);
            if (kit == null) {
                kit = new YWIMKit(key);
                kits.put(k, kit);
            }
            return kit;
        }
    }

    private static List<YWIMKit> loggedIn(String userId) {
        List<YWIMKit> list = new ArrayList<YWIMKit>();
        synchronized (lock) {
            for (YWIMKit kit : kits.values()) {
                if (kit.getIMCore().isLoggedIn(userId)) list.add(kit);
            }
        }
        return list;
    }

    /** A kit logged in as userId, or null. */
    public static YWIMKit findKit(String userId) {
        List<YWIMKit> list = loggedIn(userId);
        return list.isEmpty() ? null : list.get(0);
    }

    private static YWConversation conversation(String owner, String peer) {
        Map<String, YWConversation> map = conversations.get(owner);
        if (map == null) {
            map = new LinkedHashMap<String, YWConversation>();
            conversations.put(owner, map);
        }
        YWConversation c = map.get(peer);
        if (c == null) {
            c = new YWConversation(peer, appKey);
            map.put(peer, c);
        }
        return c;
    }

    /** owner's conversation with peer (made empty when new); a detached one when owner is null. */
    public static YWConversation getConversation(String owner, String peer) {
        if (owner == null) return new YWConversation(peer, appKey);
        synchronized (lock) {
            return conversation(owner, peer);
        }
    }

    /** owner's conversations that hold a message, latest first. */
    public static List<YWConversation> getConversationList(String owner) {
        List<YWConversation> list = new ArrayList<YWConversation>();
        synchronized (lock) {
            Map<String, YWConversation> map = conversations.get(owner);
            if (map != null) {
                for (YWConversation c : map.values()) {
                    if (c.getLatestTimeInMillisecond() > 0) list.add(c);
                }
            }
        }
        Collections.sort(list, new Comparator<YWConversation>() {
            @Override
            public int compare(YWConversation a, YWConversation b) {
                long d = b.getLatestTimeInMillisecond() - a.getLatestTimeInMillisecond();
                return d > 0 ? 1 : d < 0 ? -1 : 0;
            }
        });
        return list;
    }

    public static int getAllUnreadCount(String owner) {
        int n = 0;
        synchronized (lock) {
            Map<String, YWConversation> map = conversations.get(owner);
            if (map != null) {
                for (YWConversation c : map.values()) n += c.getUnreadCount();
            }
        }
        return n;
    }

    /**
     * Delivers a message from one user to another: both sides' conversations store it, the recipient's as unread.
     * Logged-in kits hear of it on the main looper: the recipient's push, conversation and unread listeners,
     * the sender's conversation listeners.
     */
    public static YWMessage sendMessage(String fromUserId, String toUserId, String content) {
        boolean self = fromUserId.equals(toUserId);
        YWMessage message = new YWMessage(msgIds.incrementAndGet(), fromUserId, appKey, System.currentTimeMillis(), content);
        synchronized (lock) {
            conversation(fromUserId, toUserId).add(message, false);
            if (!self) conversation(toUserId, fromUserId).add(message, true);
        }
        log(fromUserId + " -> " + toUserId + ": " + content);
        for (YWIMKit kit : loggedIn(fromUserId)) kit.getIMCore().fireConversationsUpdated();
        if (!self) {
            IYWContact sender = getProfile(fromUserId, appKey);
            for (YWIMKit kit : loggedIn(toUserId)) {
                kit.getIMCore().firePush(sender, message);
                kit.getIMCore().fireConversationsUpdated();
                kit.getIMCore().fireUnreadChange();
            }
        }
        return message;
    }

    /** Marks owner's conversation with peer read; listeners hear of it when the count changed. */
    public static void markRead(String owner, String peer) {
        if (owner == null) return;
        boolean changed;
        synchronized (lock) {
            changed = conversation(owner, peer).markRead();
        }
        if (changed) {
            for (YWIMKit kit : loggedIn(owner)) {
                kit.getIMCore().fireConversationsUpdated();
                kit.getIMCore().fireUnreadChange();
            }
        }
    }

    /** Sets a user's name and avatar as contacts show them. */
    public static void setProfile(String userId, String showName, String avatarPath) {
        synchronized (lock) {
            profiles.put(userId, new YWContactInfo(userId, appKey, showName, avatarPath));
        }
    }

    /** A user's profile; a user with none shows its id as name. */
    public static IYWContact getProfile(String userId, String key) {
        synchronized (lock) {
            YWContactInfo p = profiles.get(userId);
            if (p != null) return p;
        }
        return new YWContactInfo(userId, key != null ? key : appKey, userId, null);
    }

    /** Cuts off userId's logged-in kits (state disconnect, connection listeners told). */
    public static void disconnect(String userId, int code, String info) {
        for (YWIMKit kit : loggedIn(userId)) kit.getIMCore().disconnect(code, info);
    }

    /** Forgets all conversations and profiles; kits and their logins stay. */
    public static void reset() {
        synchronized (lock) {
            conversations.clear();
            profiles.clear();
        }
    }
}
