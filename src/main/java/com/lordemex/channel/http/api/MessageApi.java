/*
 * Wraps the message endpoints, covering message lists, detail, the unread dot, mark-read and
 * cancelling reminders, as static asynchronous calls through BaseApi.request. Each method builds a
 * String map and appends a path to HOME_PATH or BASE_PATH. On success it parses the String reply
 * with BaseInfo.fromJson into a Msg, a list of Msg or a BaseMsg, or forwards it raw. On failure it
 * runs AsyncCallback's own onFail and then forwards the code and message. No callback is checked
 * for null.
 */
package com.lordemex.channel.http.api;

import com.google.gson.reflect.TypeToken;
import com.lordemex.channel.bean.entity.BaseInfo;
import com.lordemex.channel.bean.entity.BaseMsg;
import com.lordemex.channel.bean.entity.Msg;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageApi extends BaseApi {

    // 消息列表
    public static void msgList(int page, int msgType, final AsyncCallback callback) {
        String url = HOME_PATH + "v4/msg/list";
        Map<String, String> params = new HashMap<>();

        params.put("page", String.valueOf(page));
        // msgType is sent under the key type, and the reply is parsed as one Msg object, not as a
        // list as in collectMsgList and commentMsgList.
        params.put("type", String.valueOf(msgType));

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Msg ins = BaseInfo.fromJson((String) obj, Msg.class);
                callback.onSuccess(ins);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    // 取消提醒
    public static void cancelNotice(long msg_id, final AsyncCallback callback) {
        String url = HOME_PATH + "v4/my/cancel-notice";
        Map<String, String> params = new HashMap<>();

        // The long id is sent as a decimal string, so 1024 goes out as "1024".
        params.put("msg_id", String.valueOf(msg_id));

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }


    // 收藏列表
    public static void collectMsgList(int page, final AsyncCallback callback) {
        // This and commentMsgList use BASE_PATH paths, while the other calls here use HOME_PATH v4
        // paths; both parse the reply into a list of Msg.
        String url = BASE_PATH + "/msg/collect-list";
        Map<String, String> params = new HashMap<>();

        params.put("page", String.valueOf(page));

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Msg> ins = BaseInfo.fromJson((String) obj, new TypeToken<List<Msg>>() {});
                callback.onSuccess(ins);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    // 评论提醒列表
    public static void commentMsgList(int page, final AsyncCallback callback) {
        String url = BASE_PATH + "/msg/msg-list";
        Map<String, String> params = new HashMap<>();

        params.put("page", String.valueOf(page));

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Msg> ins = BaseInfo.fromJson((String) obj, new TypeToken<List<Msg>>() {});
                callback.onSuccess(ins);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    // 消息详情
    public static void systemMsgDetail(long msg_id, final AsyncCallback callback) {
        String url = HOME_PATH + "v4/msg/detail";
        Map<String, String> params = new HashMap<>();

        params.put("msg_id", String.valueOf(msg_id));

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Here msg is the parsed Msg; inside onFail below, the parameter msg is the error
                // text instead.
                Msg msg = BaseInfo.fromJson((String) obj, Msg.class);
                callback.onSuccess(msg);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    // 消息红点
    public static void msg(final AsyncCallback callback) {
        String url = HOME_PATH + "v4/msg/star";
        // An empty map is sent here, not the null that parameterless calls in the other API
        // classes pass, and the reply is parsed as a BaseMsg.
        Map<String, String> params = new HashMap<>();

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                BaseMsg msg = BaseInfo.fromJson((String) obj, BaseMsg.class);
                callback.onSuccess(msg);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    // 标记已读
    public static void read(long msgId, int type, final AsyncCallback callback) {
        String url = HOME_PATH + "v4/msg/read";
        Map<String, String> params = new HashMap<>();

        // Both msgId and type are sent as decimal strings, and the raw reply is forwarded.
        params.put("msg_id", String.valueOf(msgId));
        params.put("type", String.valueOf(type));

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }
}
