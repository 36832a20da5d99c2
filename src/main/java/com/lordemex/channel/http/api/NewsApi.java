/*
 * Fetches article data from HOME_PATH endpoints and hands parsed entity lists to the caller's
 * callback. Each method builds a string-to-string parameter map and passes it with its URL to the
 * inherited request method. It wraps the caller's callback in an anonymous AsyncCallback, which
 * parses the success payload as a JSON string and forwards failures with their code and message
 * unchanged. The caller's callback is used without a null check, so it must not be null.
 */
package com.lordemex.channel.http.api;

import com.google.gson.reflect.TypeToken;
import com.lordemex.channel.bean.entity.AutoItem;
import com.lordemex.channel.bean.entity.BaseInfo;
import com.lordemex.channel.bean.entity.News;
import com.lordemex.channel.bean.entity.NewsTab;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsApi extends BaseApi {

    /**
     * Requests one page of articles in category art_catId with the page size fixed at 20; for page
     * 2 the map holds page="2", the given art_catId and pageSize="20".
     */
    public static void list(int page, String art_catId, final AsyncCallback callback) {
        String url = HOME_PATH + "v4/article/list";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("art_catId", art_catId);
        params.put("pageSize", "20");
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The payload is cast to String, so a success value that is not a String throws
                // ClassCastException before the caller is notified.
                List<AutoItem> autoItems = AutoItem.fromJson((String) obj,
                        new TypeToken<List<AutoItem>>() {
                        });
                callback.onSuccess(autoItems);
            }

            @Override
            public void onFail(int ret, String msg) {
                // The base handling runs first, then the caller receives the same code and
                // message.
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * Only the page number is sent; the reply is a JSON array parsed into News entries.
     */
    public static void collect(int page, final AsyncCallback callback) {
        String url = HOME_PATH + "v3/collect/articles";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The TypeToken carries the element type News past erasure, so the list holds News
                // objects.
                List<News> ins = BaseInfo.fromJson((String) obj,
                        new TypeToken<List<News>>() {
                        });
                callback.onSuccess(ins);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }


    public static void newsTab(final AsyncCallback callback) {
        String url = HOME_PATH + "v4/article/channel-list";
        // The channel list takes no parameters, so an empty map goes to request.
        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Parsed the same way as collect, but into NewsTab entries.
                List<NewsTab> ins = BaseInfo.fromJson((String) obj,
                        new TypeToken<List<NewsTab>>() {
                        });
                callback.onSuccess(ins);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }
}
