/*
 * Wraps the server's shipping-address endpoints. Each method builds a URL under BASE_PATH and a
 * form map, then passes both to the inherited request along with the caller's callback. Only list
 * adds a step of its own: it turns the success payload from JSON text into a typed list before
 * passing it on. The other methods forward the callback unchanged, so their callers get whatever
 * request delivers.
 */
package com.lordemex.channel.http.api;

import com.google.gson.reflect.TypeToken;
import com.lordemex.channel.bean.entity.Address;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收货地址Api
 */
public class AddressApi extends BaseApi {

    /**
     * 地址列表: List<Address>
     */
    public static void list(final AsyncCallback callback) {
        String url = BASE_PATH + "/address/list";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The success object is cast to String, so this relies on request delivering the
                // body as JSON text; any other object type throws ClassCastException here.
                List<Address> list = gson.fromJson((String) obj, new TypeToken<List<Address>>() {
                }.getType());
                callback.onSuccess(list);
            }

            @Override
            public void onFail(int ret, String msg) {
                callback.onFail(ret, msg);
            }
        });
    }

    /**
     * 添加地址, or 修改 when address.id is set
     */
    public static void save(Address address, final AsyncCallback callback) {
        String url = BASE_PATH + "/address/save";
        Map<String, String> params = new HashMap<>();
        // Without an id key the map carries only the seven address fields.
        if (address.id != null)
            params.put("id", address.id);
        // HashMap accepts null values, so an unset field is put as null and left to request to
        // handle.
        params.put("name", address.name);
        params.put("phone", address.phone);
        params.put("address", address.address);
        params.put("countryid", address.countryid);
        params.put("provinceid", address.provinceid);
        params.put("cityid", address.cityid);
        params.put("areaid", address.areaid);
        request(url, params, callback);
    }

    /**
     * 删除地址
     */
    public static void delete(String id, AsyncCallback callback) {
        String url = BASE_PATH + "/address/delete";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        request(url, params, callback);
    }

    /**
     * 设为默认地址
     */
    public static void setDefault(String id, AsyncCallback callback) {
        String url = BASE_PATH + "/address/set-default";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        request(url, params, callback);
    }
}
