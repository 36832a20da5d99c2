/*
 * Requests sales statistics from two HOME_PATH v4/my endpoints, turning the caller's numeric codes
 * into the string parameters sent with the request. Each method wraps the caller's callback and
 * parses the string form of the success payload into Statistic or StatisticList entities. On
 * failure, each runs the base failure handling before forwarding the code and message. The
 * caller's callback is used without a null check, so it must not be null.
 */
package com.lordemex.channel.http.api;

import com.google.gson.reflect.TypeToken;
import com.lordemex.channel.bean.entity.Statistic;
import com.lordemex.channel.bean.entity.StatisticList;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计相关Api
 */
public class ServiceApi extends BaseApi {

    /**
     * 统计
     */
    public static void statistics(int type, final AsyncCallback callback) {
        String url = HOME_PATH + "v4/my/statistics-card";
        Map<String, String> params = new HashMap<>();
        // Only codes 3 and 4 add a type parameter, sent as the literal strings shown; any other
        // code sends an empty map.
        if (type == 3) {//月
            params.put("type", "mounth");
        }
        if (type == 4) {//年
            params.put("type", "year");
        }
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The reply is a JSON array, parsed with a TypeToken into a List of Statistic.
                List<Statistic> statistics = Statistic.fromJson((String) obj.toString(),
                        new TypeToken<List<Statistic>>() {
                        });
                callback.onSuccess(statistics);
            }


            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }


    /**
     * 销售统计列表
     */
    public static void statisticList(String sta_type, int show_type, final AsyncCallback callback) {
        String url = HOME_PATH + "v4/my/sale-statistics";
        Map<String, String> params = new HashMap<>();
        // show_type 1 becomes "member" and 2 becomes "product"; any other value leaves the key
        // out, while sta_type is always put, even when null.
        if (show_type == 1) {
            params.put("show_type", "member");
        } else if (show_type == 2) {
            params.put("show_type", "product");
        }
        params.put("sta_type", sta_type);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The reply is parsed as one StatisticList object, not as a list of entries.
                StatisticList list = StatisticList.fromJson((String) obj.toString(),
                        StatisticList.class);
                callback.onSuccess(list);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                callback.onFail(ret, msg);
            }
        });
    }
}
