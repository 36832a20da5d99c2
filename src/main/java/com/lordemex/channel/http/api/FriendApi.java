/*
 * Wraps social and team endpoints. Instance methods cover following, friend lists, search and
 * chat, and are reached through the shared instance that getInstance creates on first use. Static
 * methods cover team summaries, contributions and members. Every method builds a parameter map and
 * passes it with a URL to the inherited request method. It then parses the JSON string result into
 * Account, Team, TeamSum, TeamIns, TeamInsItem or TeamProfit objects, or forwards it as is.
 * Failures go straight to the caller's onFail, without first calling AsyncCallback's own onFail.
 */
package com.lordemex.channel.http.api;

import com.google.gson.reflect.TypeToken;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.bean.entity.Team;
import com.lordemex.channel.bean.entity.TeamIns;
import com.lordemex.channel.bean.entity.TeamInsItem;
import com.lordemex.channel.bean.entity.TeamProfit;
import com.lordemex.channel.bean.entity.TeamSum;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendApi extends BaseApi {

    /**
     * Holds the single instance once getInstance has run; it is null until the first call.
     */
    private static FriendApi instance;

    /**
     * followFriend, unfollowFriend and commonFriend each check for a null callback and then do
     * nothing. The other methods in this class call the callback without that check.
     */
    public void followFriend(String uid, final AsyncCallback callback) {
        String url = BASE_PATH + "/sns/follow";

        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                if (callback != null) {
                    // Parsed as a single Account; the parse is skipped entirely when there is no
                    // callback.
                    Account item = Account.fromJson((String) baseInfo, Account.class);
                    callback.onSuccess(item);
                }
            }

            @Override
            public void onFail(int error_code, String msg) {
                if (callback != null) {
                    callback.onFail(error_code, msg);
                }
            }
        });
    }

    public void unfollowFriend(String uid, final AsyncCallback callback) {
        String url = BASE_PATH + "/sns/unfollow";

        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                if (callback != null) callback.onSuccess(baseInfo);
            }

            @Override
            public void onFail(int error_code, String msg) {
                if (callback != null) callback.onFail(error_code, msg);
            }
        });
    }

    /**
     * mid is sent, and the reply is parsed as a list of Account.
     */
    public void commonFriend(String mid, final AsyncCallback callback) {
        String url = BASE_PATH + "/sns/intersect";

        Map<String, String> params = new HashMap<>();
        params.put("mid", mid);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                if (callback != null) {
                    List<Account> items = Account.fromJson((String) baseInfo,
                            new TypeToken<List<Account>>() {
                            });
                    callback.onSuccess(items);
                }
            }

            @Override
            public void onFail(int error_code, String msg) {
                if (callback != null) callback.onFail(error_code, msg);
            }
        });
    }

    /**
     * friendList, recommendFriend and newFriend send an empty map and differ only in path; each
     * parses the reply as a list of Account.
     */
    public void friendList(final AsyncCallback callback) {
        String url = BASE_PATH + "/sns/friends";

        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                List<Account> items = Account.fromJson((String) baseInfo,
                        new TypeToken<List<Account>>() {
                        });
                callback.onSuccess(items);
            }

            @Override
            public void onFail(int error_code, String msg) {
                callback.onFail(error_code, msg);
            }
        });
    }

    public void recommendFriend(final AsyncCallback callback) {
        String url = BASE_PATH + "/sns/recommends";

        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                List<Account> items = Account.fromJson((String) baseInfo,
                        new TypeToken<List<Account>>() {
                        });
                callback.onSuccess(items);
            }

            @Override
            public void onFail(int error_code, String msg) {
                callback.onFail(error_code, msg);
            }
        });
    }

    public void newFriend(final AsyncCallback callback) {
        String url = BASE_PATH + "/sns/fans";

        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                List<Account> items = Account.fromJson((String) baseInfo,
                        new TypeToken<List<Account>>() {
                        });
                callback.onSuccess(items);
            }

            @Override
            public void onFail(int error_code, String msg) {
                callback.onFail(error_code, msg);
            }
        });
    }

    /**
     * mobiles is sent as one string in whatever form the caller joined it, and the reply is parsed
     * as a list of Account.
     */
    public void uploadContacts(String mobiles, final AsyncCallback callback) {
        String url = BASE_PATH + "/sns/up-contact";

        Map<String, String> params = new HashMap<>();
        params.put("mobiles", mobiles);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                List<Account> items = Account.fromJson((String) baseInfo,
                        new TypeToken<List<Account>>() {
                        });
                callback.onSuccess(items);
            }

            @Override
            public void onFail(int error_code, String msg) {
                callback.onFail(error_code, msg);
            }
        });
    }

    public void teamGroup(final AsyncCallback callback) {

        String url = BASE_PATH + "/sns/team";

        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                // Parsed as one Team object.
                Team item = Team.fromJson((String) baseInfo, Team.class);
                callback.onSuccess(item);
            }

            @Override
            public void onFail(int error_code, String msg) {
                callback.onFail(error_code, msg);
            }
        });
    }

    public void searchUser(String keyword, final AsyncCallback callback) {
        String url = BASE_PATH + "/sns/search";

        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                List<Account> items = Account.fromJson((String) baseInfo,
                        new TypeToken<List<Account>>() {
                        });
                callback.onSuccess(items);
            }

            @Override
            public void onFail(int error_code, String msg) {
                callback.onFail(error_code, msg);
            }
        });
    }

    /**
     * toID goes out under the key to, and msg under the key message.
     */
    public void chat(String toID, String msg, final AsyncCallback callback) {
        String url = BASE_PATH + "/sns/chat";

        Map<String, String> params = new HashMap<>();
        params.put("to", toID);
        params.put("message", msg);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                callback.onSuccess(baseInfo);
            }

            @Override
            public void onFail(int error_code, String msg) {
                // Here msg is the failure note from the inner parameter, which shadows the chat
                // text argument of the same name.
                callback.onFail(error_code, msg);
            }
        });
    }

    /**团队汇总*/
    public static void teamSum(AsyncCallback callback) {

        // This method and the static ones below need no instance; this one sends no parameters and
        // parses the reply as one TeamSum.
        String url = BASE_PATH + "/team/mem-sumary";

        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                TeamSum item = TeamSum.fromJson((String) baseInfo, TeamSum.class);
                callback.onSuccess(item);
            }

            @Override
            public void onFail(int error_code, String msg) {
                callback.onFail(error_code, msg);
            }
        });
    }

    /**团队贡献*/
    public static void teamSumContribute(String time, String mid, int page, AsyncCallback callback) {

        String url = BASE_PATH + "/team/gain-member";

        Map<String, String> params = new HashMap<>();
        // mid goes out as current_mid and time as given; page size is fixed at 20 under the key
        // page_size.
        params.put("current_mid", mid);
        params.put("time", time);
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                // The class argument makes TeamIns the target type, even though the call goes
                // through TeamSum.fromJson.
                TeamIns item = TeamSum.fromJson((String) baseInfo, TeamIns.class);
                callback.onSuccess(item);
            }

            @Override
            public void onFail(int error_code, String msg) {
                callback.onFail(error_code, msg);
            }
        });
    }

    /**  团队汇总  ---->团队贡献_详情页 */
    public static void teamOrderDetail(String orderId, String mid, AsyncCallback callback) {

        String url = BASE_PATH + "/team/gain-detail";

        Map<String, String> params = new HashMap<>();
        // orderId and mid are both sent, and the reply becomes one TeamInsItem.
        params.put("current_mid", mid);
        params.put("order_id", orderId);

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                TeamInsItem item = TeamSum.fromJson((String) baseInfo, TeamInsItem.class);
                callback.onSuccess(item);
            }

            @Override
            public void onFail(int error_code, String msg) {
                callback.onFail(error_code, msg);
            }
        });
    }

    /** 团队成员 */
    public static void teamList(String keyWords, String orderby, boolean isNew, int page, AsyncCallback callback) {

        String url = BASE_PATH + "/team/members";

        Map<String, String> params = new HashMap<>();
        params.put("keyWords", keyWords);
        params.put("page", String.valueOf(page));
        // This path takes pageSize, while teamSumContribute uses page_size.
        params.put("pageSize", "20");

        // isNew is sent as "true" only when set; false leaves the key out rather than sending
        // "false".
        if (isNew)
        params.put("isNew", String.valueOf(isNew));

        params.put("orderby", orderby);


        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                // Parsed as a list of the nested TeamSum.TeamUser type.
                List<TeamSum.TeamUser> items = TeamSum.fromJson((String) baseInfo,
                        new TypeToken<List<TeamSum.TeamUser>>() {
                        });
                callback.onSuccess(items);
            }

            @Override
            public void onFail(int error_code, String msg) {
                callback.onFail(error_code, msg);
            }
        });
    }

    /** 团队汇总  ---->直营成员收益列表 */
    public static void teamProfitList(AsyncCallback callback) {

        String url = BASE_PATH + "/team/gain-item";

        Map<String, String> params = new HashMap<>();

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                // The empty map sends nothing, and the reply is parsed as one TeamProfit.
                TeamProfit item = TeamSum.fromJson((String) baseInfo, TeamProfit.class);
                callback.onSuccess(item);
            }

            @Override
            public void onFail(int error_code, String msg) {
                callback.onFail(error_code, msg);
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances; every later call
     * returns the object stored in instance.
     */
    public static synchronized FriendApi getInstance() {
        if (instance == null) {
            instance = new FriendApi();
        }
        return instance;
    }

}
