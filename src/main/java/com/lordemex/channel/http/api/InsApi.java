/*
 * Wraps the server's insurance, sales statistics, like, reminder and collection endpoints as
 * static asynchronous calls. Most methods build a String-to-String parameter map, append a fixed
 * path to HOME_PATH and hand both to request with an anonymous AsyncCallback. Methods without
 * parameters pass null instead of a map. On success that wrapper casts the reply to String and
 * parses it with BaseInfo.fromJson into a typed list or a single Item, or forwards it raw. On
 * failure it runs AsyncCallback's own onFail and then forwards the code and message. The caller's
 * callback must not be null, because no method here checks it.
 */
package com.lordemex.channel.http.api;

import com.google.gson.reflect.TypeToken;
import com.lordemex.channel.bean.entity.BaseInfo;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.entity.InsOrder;
import com.lordemex.channel.bean.entity.Item;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends BaseApi for HOME_PATH and request, and every method here is static, so callers never
 * need an instance.
 */
public class InsApi extends BaseApi {

    // 保险产品列表
    public static void list(String cate_id, String company_id, int page, final AsyncCallback callback) {

        // Paths in this class are appended to HOME_PATH with no leading slash, while MarketApi
        // joins its BASE_PATH paths with one, so keep that form when adding endpoints.
        String url = HOME_PATH + "v4/insurance/list";
        Map<String, String> params = new HashMap<>();

        params.put("cate_id", cate_id);
        params.put("company_id", company_id);
        // page is sent as a decimal string, so page 3 becomes "3"; page_size is fixed at 20 rather
        // than taken from the caller.
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The reply must be a String or the cast throws ClassCastException; neither that
                // nor a parse failure is caught here, so it propagates out of this callback and
                // never reaches callback.onFail.
                List<Goods> ins = BaseInfo.fromJson((String) obj, new TypeToken<List<Goods>>() {});
                callback.onSuccess(ins);
            }

            @Override
            public void onFail(int ret, String msg) {
                // The base AsyncCallback failure handling runs first, and only then is the caller
                // told the code and message.
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    // 获取保险业务员列表
    public static void memberList(String org_id, String sort, String search, String entry_year, String entry_mounth, int page, final AsyncCallback callback) {

        // The String filters go into the map exactly as given, null included, since HashMap
        // accepts null values; there is no page_size key here, and the reply is parsed as a list
        // of Goods, the same as list.
        String url = HOME_PATH + "v4/my/statistics";
        Map<String, String> params = new HashMap<>();

        params.put("org_id", org_id);
        params.put("sort", sort);
        params.put("search", search);
        params.put("entry_year", entry_year);
        // The key entry_mounth is sent exactly as spelled, and renaming it changes the parameter
        // the server receives.
        params.put("entry_mounth", entry_mounth);
        params.put("page", String.valueOf(page));

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Goods> ins = BaseInfo.fromJson((String) obj, new TypeToken<List<Goods>>() {});
                callback.onSuccess(ins);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    //获取排行榜
    public static void rankList(String org_id, int sale_type, int page, final AsyncCallback callback) {

        String url = HOME_PATH + "v4/my/rank-list";
        Map<String, String> params = new HashMap<>();

        params.put("org_id", org_id);
        // sale_type is converted with String.valueOf, so 2 is sent as "2", together with a fixed
        // page_size of 20.
        params.put("sale_type", String.valueOf(sale_type));
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Goods> ins = BaseInfo.fromJson((String) obj, new TypeToken<List<Goods>>() {});
                callback.onSuccess(ins);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    //点赞
    public static void support(String to_mid, final AsyncCallback callback) {

        String url = HOME_PATH + "v4/my/likes";
        Map<String, String> params = new HashMap<>();

        // Only the target id is sent, and the reply is forwarded unparsed, so the caller decides
        // how to read it.
        params.put("to_mid", to_mid);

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

    //立即提醒
    public static void notice(String msg, final AsyncCallback callback) {
        String url = HOME_PATH + "v4/my/notice";
        Map<String, String> params = new HashMap<>();

        // The reminder text goes in under msg; inside onFail below, the parameter of the same name
        // shadows it and holds the server's error message instead.
        params.put("msg", msg);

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

    // 保险分类知识点列表
    public static void sorkList(final AsyncCallback callback) {

        String url = HOME_PATH + "v4/my/sort-msg";
        // No parameters are sent: null is passed as the map, and the reply is parsed as one Item,
        // not a list.
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                Item item = BaseInfo.fromJson((String) obj, Item.class);
                callback.onSuccess(item);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    // 商品收藏列表
    public static void collect(int page, final AsyncCallback callback) {

        // This uses a v3 path while the other calls here use v4, and only page is sent, with no
        // page size.
        String url = HOME_PATH + "v3/collect/products";
        Map<String, String> params = new HashMap<>();

        params.put("page", String.valueOf(page));

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Goods> ins = BaseInfo.fromJson((String) obj, new TypeToken<List<Goods>>() {});
                callback.onSuccess(ins);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * Fetches orders filtered by status; status and page are sent as decimal strings, and the
     * reply is parsed into a list of InsOrder.
     */
    public static void orderList(int status, int page, final AsyncCallback callback) {
        String url = HOME_PATH + "v4/order/ins-list";
        Map<String, String> params = new HashMap<>();

        params.put("status", String.valueOf(status));
        params.put("page", String.valueOf(page));
        //渠道号
        params.put("channel_id", "23");
        // The page-size key here is the camel-case pageSize rather than page_size, and channel_id
        // is a fixed value; the server reads whichever keys are sent.
        params.put("pageSize", "20");

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<InsOrder> insOrders = BaseInfo.fromJson((String) obj, new TypeToken<List<InsOrder>>() {});
                callback.onSuccess(insOrders);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    //点赞列表
    public static void supportList(int type, int page, final AsyncCallback callback) {
        String url = HOME_PATH + "v4/msg/zan-list";
        Map<String, String> params = new HashMap<>();

        // type is sent as a decimal string together with page and a fixed page_size of 20, and the
        // results are parsed as Item entries, not Goods.
        params.put("type", String.valueOf(type));
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Item> insOrders = BaseInfo.fromJson((String) obj, new TypeToken<List<Item>>() {});
                callback.onSuccess(insOrders);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    // 提醒左侧公司
    public static void company(final AsyncCallback callback) {

        String url = HOME_PATH + "v4/insurance/company";
        // No parameters and a null map, and the reply becomes a list of Item; cate has the same
        // shape with a different path.
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Item> items = BaseInfo.fromJson((String) obj, new TypeToken<List<Item>>() {});
                callback.onSuccess(items);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    // 提醒右侧险种
    public static void cate(final AsyncCallback callback) {

        String url = HOME_PATH + "v4/insurance/cate";
        // Mirrors company except for the path, so both return Item lists that the caller can treat
        // alike.
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Item> items = BaseInfo.fromJson((String) obj, new TypeToken<List<Item>>() {});
                callback.onSuccess(items);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    // 选择保险产品列表
    public static void selectInslist(String id, String keywrd, int page, final AsyncCallback callback) {

        String url = HOME_PATH + "v4/article/pro-list";
        Map<String, String> params = new HashMap<>();

        // This uses the article path rather than an insurance one, and the keyword goes in under
        // the key search; a null keyword is put into the map as null.
        params.put("id", id);
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");
        params.put("search", keywrd);

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<Goods> inss = BaseInfo.fromJson((String) obj, new TypeToken<List<Goods>>() {});
                callback.onSuccess(inss);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }
}
