/*
 * Wraps the market endpoints for listing, publishing, detail, collection, comments, up/down,
 * delete and complaints, plus several home and discover page endpoints, as asynchronous calls over
 * BaseApi.request. Most methods fill a String map, append a path to BASE_PATH or HOME_PATH and
 * wrap the caller's AsyncCallback. On success the String reply is parsed with fromJson into Goods,
 * Comment, AutoItem, Filter or WPop values, or passed on raw, and on failure the code and message
 * are forwarded. Most methods are static, but collectionList, upDownGoods and deleteGoods are
 * instance methods reached through the lazily created singleton from getInstance. Only
 * getMarketList through addComment tolerate a null callback.
 */
package com.lordemex.channel.http.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordemex.channel.bean.entity.AutoItem;
import com.lordemex.channel.bean.entity.Comment;
import com.lordemex.channel.bean.entity.Filter;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.entity.WPop;
import com.lordemex.channel.utils.XLog;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketApi extends BaseApi {

    /**
     * These are String tags under the COMPLAIN_ prefix, and complaint forwards any type string
     * unchanged, so changing these values changes what every caller that uses them sends.
     */
    public static final String COMPLAIN_GOODS = "goods";
    public static final String COMPLAIN_USER = "user";
    public static final String COMPLAIN_COMMENT = "comment";
    public static final String COMPLAIN_OTHER = "other";

    /**
     * These are int goods-type codes, and type values are sent as decimal strings, so
     * GOODS_TYPE_BUY passed as a type would go out as "2".
     */
    public static final int GOODS_TYPE_SELL = 1;
    public static final int GOODS_TYPE_BUY  = 2;

    /**
     * Holds the single instance created by getInstance, which is needed only for the non-static
     * methods below.
     */
    private static MarketApi instance;

    public static void getMarketList(String filters, String lastId, final AsyncCallback callback) {
        String url = BASE_PATH + "/market/list";
        Map<String, String> params = new HashMap<>();

        // Paging here works by cursor, so last_id is sent instead of a page number, together with
        // the filters string as given.
        params.put("filters", filters);
        params.put("last_id", lastId);

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Unlike most wrappers, parsing is guarded here: a bad reply is printed, logged
                // raw through XLog.e and turned into onFail with code -1, so the caller gets a
                // failure instead of an exception.
                try {
                    // With a null callback nothing is parsed, because no one would receive the
                    // result.
                    if(callback != null) {
                        List<Goods> goods = Goods.fromJson((String) obj, new TypeToken<List<Goods>>() {});
                        callback.onSuccess(goods);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(callback != null) {
                        XLog.e((String) obj);
                        callback.onFail(-1, "数据解析错误");
                    }
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if(callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * addGoods must not be null, because every field is read from it directly; the non-String
     * fields are turned into text with String.valueOf.
     */
    public static void publishGoods(Goods addGoods, final AsyncCallback callback) {
        final String url = BASE_PATH + "/market/add";

        Map<String, String> params = new HashMap<>();
        params.put("secrecy", addGoods.secrecy);
        params.put("allow_uid", addGoods.allow_uid);
        params.put("type", String.valueOf(addGoods.type));
        params.put("validity", String.valueOf(addGoods.validity));
        params.put("title", addGoods.title);
        params.put("num", String.valueOf(addGoods.num));
        params.put("price", String.valueOf(addGoods.price));
        params.put("discount", String.valueOf(addGoods.discount));
        params.put("content", addGoods.content);
        // A fresh Gson serializes medias into one JSON string, so the whole collection fits into a
        // single form parameter.
        params.put("medias", new Gson().toJson(addGoods.medias));
        params.put("provinceid", addGoods.provinceid);
        params.put("cityid", addGoods.cityid);
        params.put("areaid", addGoods.areaid);

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if(callback != null) {
                    // The reply is turned into text with toString() rather than a cast, and a
                    // parse failure is not caught here, unlike in getMarketList.
                    Goods goods = Goods.fromJson(obj.toString(), Goods.class);
                    callback.onSuccess(goods);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if(callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    public static void goodsDetails(String id, final AsyncCallback callback) {
        String url = BASE_PATH + "/market/detail";
        Map<String, String> params = new HashMap<>();

        // Fetches one item by id and parses the reply as a single Goods.
        params.put("id", id);

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if(callback != null) {
                    Goods goods = Goods.fromJson(obj.toString(), Goods.class);
                    callback.onSuccess(goods);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if(callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    public static void collectionGoods(String id, final AsyncCallback callback) {
        String url = BASE_PATH + "/collect/collection";
        Map<String, String> params = new HashMap<>();

        // The goods id goes in under aid, and channel is a fixed label that clearCollectionGoods
        // and addComment send too; the raw reply is forwarded.
        params.put("aid", id);
        params.put("channel", "标的");

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if(callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if(callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    public static void clearCollectionGoods(String id, final AsyncCallback callback) {
        String url = BASE_PATH + "/collect/cancel";
        Map<String, String> params = new HashMap<>();

        // Sends the same aid and channel keys as collectionGoods; only the path differs.
        params.put("aid", id);
        params.put("channel", "标的");

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if(callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if(callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    public static void commentList(String mid, final AsyncCallback callback) {
        String url = BASE_PATH + "/market/comment-list";
        Map<String, String> params = new HashMap<>();

        // The mid argument is sent under market_id here, but under aid in addComment.
        params.put("market_id", mid);

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if(callback != null) {
                    List<Comment> comments = Comment.fromJson((String) obj, new TypeToken<List<Comment>>() {});
                    callback.onSuccess(comments);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if(callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    public static void addComment(String mid, String content, final AsyncCallback callback) {
        String url = BASE_PATH + "/comment/add";
        Map<String, String> params = new HashMap<>();

        params.put("aid", mid);
        params.put("content", content);
        params.put("channel", "标的");

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if(callback != null) {
                    // The reply is parsed as a single Comment object rather than a list.
                    Comment comment = Comment.fromJson((String) obj, Comment.class);
                    callback.onSuccess(comment);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if(callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * From here on the wrappers call the callback without a null check and run AsyncCallback's own
     * onFail before forwarding, so a null callback would throw NullPointerException when the
     * wrapper runs.
     */
    public static void myGoods(String last_id, int type, final AsyncCallback callback) {
        String url = BASE_PATH + "/market/my";
        Map<String, String> params = new HashMap<>();

        params.put("last_id", last_id);
        params.put("type", String.valueOf(type));

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Goods> goods = Goods.fromJson((String) obj, new TypeToken<List<Goods>>() {});
                callback.onSuccess(goods);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    public static void userMarkets(String uid, final AsyncCallback callback) {
        String url = BASE_PATH + "/market/user-markets";
        Map<String, String> params = new HashMap<>();

        // Lists a given user's goods by uid only, with no paging parameters.
        params.put("uid", uid);

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Goods> goods = Goods.fromJson((String) obj, new TypeToken<List<Goods>>() {});
                callback.onSuccess(goods);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * This is an instance method, so it is called as getInstance().collectionList; it pages by
     * page number, unlike the cursor-based market calls.
     */
    public void collectionList(int page, final AsyncCallback callback) {
        String url = BASE_PATH + "/collect/markets";
        Map<String, String> params = new HashMap<>();

        params.put("page", String.valueOf(page));

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Goods> goods = Goods.fromJson((String) obj, new TypeToken<List<Goods>>() {});
                callback.onSuccess(goods);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    public void upDownGoods(boolean isUp, String id, final AsyncCallback callback) {
        String url = BASE_PATH + "/market/up-down";
        Map<String, String> params = new HashMap<>();

        // String.valueOf on a String returns it unchanged, and a null id becomes the text "null".
        params.put("id", String.valueOf(id));
        // true sends act=up and false sends act=down; no other act value can be produced.
        if(isUp) {
            params.put("act", "up");
        } else {
            params.put("act", "down");
        }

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



    /**
     * An instance method like upDownGoods: only the id is sent, and the raw reply is forwarded.
     */
    public void deleteGoods(String id, final AsyncCallback callback) {
        String url = BASE_PATH + "/market/delete";
        Map<String, String> params = new HashMap<>();

        params.put("id", String.valueOf(id));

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

    // 首页 第一列表
    public static void index(final AsyncCallback callback) {

        // This is the one call here that uses HOME_PATH with a v4 path, while the rest of the
        // class uses BASE_PATH; the reply is a list of AutoItem.
        String url = HOME_PATH + "v4/index/index";
        request(url, null, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                List<AutoItem> autoItems = AutoItem.fromJson((String) obj, new TypeToken<List<AutoItem>>() {});
                callback.onSuccess(autoItems);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    // 首页弹窗
    public static void indexPop(final AsyncCallback callback) {

        // No parameters and a null map, and the reply is a single WPop object rather than a list.
        String url = BASE_PATH + "/index/pop";
        request(url, null, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                WPop pop = WPop.fromJson((String) obj, WPop.class);
                callback.onSuccess(pop);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    // 商品筛选列表
    public static void filters(final AsyncCallback callback) {

        String url = BASE_PATH + "/market/filters";

        request(url, null, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                // No parameters are sent, and the reply is parsed as a list of Filter.
                List<Filter> filters = Filter.fromJson((String) obj, new TypeToken<List<Filter>>() {});
                callback.onSuccess(filters);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    // 发现页自定义入口
    public static void find(final AsyncCallback callback) {

        String url = BASE_PATH + "/market/custom-find";

        request(url, null, new AsyncCallback() {

            @Override
            public void onSuccess(Object obj) {
                // Parsed the same way as in index, as a list of AutoItem, but fetched from a
                // BASE_PATH market path.
                List<AutoItem> autoItems = AutoItem.fromJson((String) obj, new TypeToken<List<AutoItem>>() {});
                callback.onSuccess(autoItems);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    //投诉
    public static void complaint(String type, String id, String content, final AsyncCallback callback) {

        String url = BASE_PATH + "/common/complaint";

        Map<String, String> params = new HashMap<>();
        // type, id and content are sent unchanged, and the raw reply is forwarded.
        params.put("type", type);
        params.put("id", id);
        params.put("content", content);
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

    /**
     * synchronized, so two threads calling at once cannot both see null and create two instances;
     * the instance is made on the first call and reused after that.
     */
    public synchronized static MarketApi getInstance() {
        if(instance == null) {
            instance = new MarketApi();
        }
        return instance;
    }

}
