/*
 * Asks the server for an upload token of a given type and hands the caller only the token value
 * taken from the JSON reply.
 */
package com.lordemex.channel.http.api;

import com.lordemex.channel.utils.XLog;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FileApi extends BaseApi {

    /**
     * Type names that callers pass to getUploadToken.
     */
    public static final String FILE_AUDIO = "audio";
    public static final String FILE_IDCARD = "idcard";
    public static final String FILE_VIDEO = "video";
    public static final String FILE_IMAGE = "image";

    //上传
    public static void getUploadToken(String type, final AsyncCallback callback) {
        String url = BASE_PATH + "/user/get-upload-token";

        Map<String, String> params = new HashMap<>();
        params.put("type", type);

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                // A reply that is not JSON, or that lacks a token key, throws here. The raw reply
                // is then logged and the caller gets onFail with code -1. A null callback is
                // allowed on every path; in that case a parse error is neither logged nor
                // reported.
                try {
                    JSONObject json = new JSONObject((String) baseInfo);
                    if (callback != null) callback.onSuccess(json.get("token"));
                } catch (Exception e) {
                    if (callback != null) {
                        XLog.e((String) baseInfo);
                        callback.onFail(-1, "数据解析错误");
                    }
                }
            }

            @Override
            public void onFail(int error_code, String msg) {
                if (callback != null) callback.onFail(error_code, msg);
            }
        });
    }
}
