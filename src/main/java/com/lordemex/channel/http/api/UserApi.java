/*
 * Wraps the user-related HTTP endpoints as static methods that each build a string parameter map,
 * pass it with the endpoint path to the inherited request helper along with an anonymous
 * AsyncCallback, and relay the outcome to the caller's callback. On success each method either
 * hands the raw response object back or parses it as a JSON string into an entity (Account, Auth,
 * QrCode, or a list of WheelItem or Areas). Failures forward the server code and message
 * unchanged. The constant groups fix the codes for captcha type, login method, user relationship
 * and auth status.
 */
package com.lordemex.channel.http.api;

import com.google.gson.reflect.TypeToken;
import com.green.dao.Areas;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.bean.entity.Auth;
import com.lordemex.channel.bean.entity.BaseInfo;
import com.lordemex.channel.bean.entity.QrCode;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.view.citywheel.WheelViewBuilder;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户相关的接口
 */
public class UserApi extends BaseApi {
    /**
     * Values for the type argument of reqCode, which sends them unchanged as the type parameter.
     */
    public static final String CAPTCHA_TYPE_FIND_PWD = "resetpwd";
    public static final String CAPTCHA_TYPE_PAY_PWD = "resetpaypwd";
    public static final String CAPTCHA_TYPE_LOGIN = "login";

    /**
     * Login method codes held as bytes and numbered 1 to 3.
     */
    public static final byte LOGIN_TYPE_PWD = 1;
    public static final byte LOGIN_TYPE_CODE = 2;
    public static final byte LOGIN_TYPE_WX = 3;

    /**
     * 0 is the default relationship value; 1 to 3 are described beside each constant.
     */
    public static final int USER_RELATIONSHIP_DEF = 0;
    public static final int USER_RELATIONSHIP_ONE = 1;//对方为我的一级好友
    public static final int USER_RELATIONSHIP_FRIEND = 2;//对方为我的好友
    public static final int USER_RELATIONSHIP_SELF = 3;//对方为我自己

    /**
     * Real-name auth status codes in the order of the process: 0 not applied, 1 pending, 2
     * approved, 3 rejected.
     */
    public static final int AUTH_TYPE_NOT_APPLY = 0;
    public static final int AUTH_TYPE_APPLYING = 1;
    public static final int AUTH_TYPE_SUCCESS = 2;
    public static final int AUTH_TYPE_REJECT = 3;
    
    /**
     * 用户登录
     *
     * @param mobile   手机号
     * @param password 密码
     * @param code     验证码
     */
    public static void login(String mobile, String password, String code, final AsyncCallback callback) {
        String path = BASE_PATH + "/user/login";
        Map<String, String> pams = new HashMap<>();
        pams.put("mobile", mobile);
        pams.put("pwd", password);
        pams.put("code", code);
        // The response is parsed as an Account JSON string; any exception from the cast or the
        // parse is caught, the raw body is logged, and the caller sees code -1 with message err
        // instead of a crash.
        request(path, pams, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    Account account = Account.fromJson((String) obj, Account.class);
                    if (callback != null) {
                        callback.onSuccess(account);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        XLog.e((String) obj);
                        callback.onFail(-1, "err");
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // callback may be null here, so both the success and the failure path check it
                // before forwarding.
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param mobile 手机号
     * @param type   验证码类型
     */
    public static void reqCode(String mobile, String type, final AsyncCallback callback) {
        String path = BASE_PATH + "/user/send-code";
        Map<String, String> pars = new HashMap<>();
        pars.put("mobile", mobile);
        pars.put("type", type);
        // Unlike login, callback is used without a null check, so the caller must pass one; the
        // server response is handed back as-is.
        request(path, pars, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 重置密码
     *
     * @param mobile   手机号
     * @param password 密码
     * @param code     验证码
     */
    public static void resetPwd(String mobile, String password, String code, final AsyncCallback callback) {
        // The new password goes out under the key password, while login sends it as pwd.
        String path = BASE_PATH + "/user/reset-password";
        Map<String, String> pars = new HashMap<>();
        pars.put("mobile", mobile);
        pars.put("password", password);
        pars.put("code", code);
        request(path, pars, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 获取用户主页信息
     */
    public static void getUserMessage(String mid, final AsyncCallback callback) {
        // HOME_PATH is joined with a relative v4 path with no leading slash, whereas the BASE_PATH
        // calls add /user/.
        String path = HOME_PATH + "v4/my/homepage";
        Map<String, String> pars = new HashMap<>();
        pars.put("mid", mid);
        request(path, pars, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A null callback skips parsing entirely; the parse is not wrapped in try, so a
                // malformed body throws out of onSuccess rather than turning into onFail.
                if (callback != null) {
                    Account entity = Account.fromJson(obj.toString(), Account.class);
                    callback.onSuccess(entity);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // The base AsyncCallback.onFail runs first, then the failure is forwarded;
                // callback is dereferenced here without a check, so a null callback is only
                // tolerated on success.
                super.onFail(code, msg);
                callback.onFail(code, msg);
            }
        });
    }


    /**
     * 获取用户信息
     * 无缓存
     *
     * @param mid      用户mid
     * @param callback 回调
     */
    public static void getUserInfo(String mid, final AsyncCallback callback) {
        // Same endpoint as userMsg, but this call sends the mid, while userMsg sends no
        // parameters.
        String path = HOME_PATH + "v4/my/personal-msg";
        Map<String, String> pars = new HashMap<>();
        pars.put("mid", mid);
        request(path, pars, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Parse failures are caught and turned into onFail(-1, 数据异常), the same pattern as
                // login but with a readable message.
                try {
                    Account user = Account.fromJson((String) obj, Account.class);

                    if (callback != null) {
                        callback.onSuccess(user);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (callback != null) {
                        callback.onFail(-1, "数据异常");
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 修改userinfo
     */
    public static void updateUserInfo(Account account, final AsyncCallback callback) {
        // Every listed Account field is sent on each call, so the caller should pass a fully
        // populated Account; fields that are null go into the map as null values.
        String path = BASE_PATH + "/user/modify";
        Map<String, String> pars = new HashMap<>();
        pars.put("mid", account.mid);
        pars.put("nick_name", account.nick_name);
        pars.put("self_sign", account.self_sign);
        // sex is not a String field and is turned into text with String.valueOf before it goes in
        // the map.
        pars.put("sex", String.valueOf(account.sex));
        pars.put("avatar", account.avatar);
        pars.put("company", account.company);
        pars.put("member_position", account.member_position);
        pars.put("province", account.province);
        pars.put("city", account.city);
        pars.put("county", account.county);
        pars.put("mail", account.mail);
        // The mien parameter is taken from mienStr, the text form, not from a field named mien.
        pars.put("mien", account.mienStr);
        request(path, pars, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 获取个人信息
     */
    public static void userMsg(final AsyncCallback callback) {
        // Passes a null parameter map, so no mid is sent; the body is parsed through
        // BaseInfo.fromJson with Account.class as the target.
        String path = HOME_PATH + "v4/my/personal-msg";
        request(path, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Unlike getUserInfo, parse errors are not caught here and propagate out of
                // onSuccess.
                Account account = BaseInfo.fromJson((String) obj, Account.class);
                callback.onSuccess(account);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 获取职位列表
     */
    public static void positions(final AsyncCallback callback) {
        String path = BASE_PATH + "/user/positions";
        request(path, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The body is read as a JSON array of WheelItem; the anonymous TypeToken subclass
                // keeps the generic List element type available at runtime for Gson.
                List<WheelViewBuilder.WheelItem> list = WheelViewBuilder.WheelItem.fromJson((String) obj, new TypeToken<List<WheelViewBuilder.WheelItem>>() {
                });
                callback.onSuccess(list);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 获取公司列表
     */
    public static void companies(final AsyncCallback callback) {
        // Same parsing as positions, only the endpoint differs.
        String path = BASE_PATH + "/user/companies";
        request(path, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<WheelViewBuilder.WheelItem> list = WheelViewBuilder.WheelItem.fromJson((String) obj, new TypeToken<List<WheelViewBuilder.WheelItem>>() {
                });
                callback.onSuccess(list);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 获取当前用户的二维码
     */
    public static void qrCode(final AsyncCallback callback) {
        String path = BASE_PATH + "/user/qrcode";
        request(path, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                QrCode qrCode = QrCode.fromJson((String) obj, QrCode.class);
                callback.onSuccess(qrCode);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 获取个人认证状态
     */
    public static void authInfo(final AsyncCallback callback) {
        String path = BASE_PATH + "/user/auth-status";
        request(path, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The parsed Auth is passed on without inspecting its content.
                Auth auth = Auth.fromJson((String) obj, Auth.class);
                callback.onSuccess(auth);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 提交实名认证
     */
    public static void auth(String userName, String idCard, final AsyncCallback callback) {
        // Sends only the real name and ID number; the ID card images go out separately through
        // uploadAuthInfo.
        String path = BASE_PATH + "/user/auth";
        Map<String, String> pars = new HashMap<>();
        pars.put("realname", userName);
        pars.put("idcard", idCard);
        request(path, pars, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 上传个人身份信息
     */
    public static void uploadAuthInfo(Auth auth, final AsyncCallback callback) {
        // Entity field names differ from the request keys: idcard_front_img goes out as
        // card_front_img, idcard_back_img as card_back_img, and zhiye_no as zhiye.
        String path = BASE_PATH + "/user/upload-auth";
        Map<String, String> pars = new HashMap<>();
        pars.put("card_front_img", auth.idcard_front_img);
        pars.put("card_back_img", auth.idcard_back_img);
        pars.put("zhiye", auth.zhiye_no);
        request(path, pars, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 设置密码
     */
    public static void setPwd(String password, final AsyncCallback callback) {
        // Sends only the new password; no captcha or old password is included.
        String path = BASE_PATH + "/user/set-password";
        Map<String, String> pars = new HashMap<>();
        pars.put("password", password);
        request(path, pars, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * 申请团队
     */
    public static void shareTeam(String user_id, final AsyncCallback callback) {
        // Uses the sns path rather than user; the target user's id is sent under the key to.
        String path = BASE_PATH + "/sns/req-team";
        Map<String, String> pars = new HashMap<>();
        pars.put("to", user_id);
        request(path, pars, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                callback.onSuccess(obj);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * Sets the pay password with pay_pwd as the only parameter; both callbacks tolerate a null
     * callback.
     */
    public static void setPayPwd(String password, final AsyncCallback callback) {
        String path = BASE_PATH + "/user/set-pay-pwd";
        Map<String, String> pars = new HashMap<>();
        pars.put("pay_pwd", password);

        request(path, pars, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if(callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if(callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }

    /**
     * Sends the old and new pay passwords plus a captcha in one request; inside the anonymous
     * callback the onFail parameter named code shadows the outer code argument, which is already
     * in the map.
     */
    public static void resetPayPwd(String oldPwd, String newPwd, String code, final AsyncCallback callback) {
        String path = BASE_PATH + "/user/reset-pay-pwd";
        Map<String, String> pars = new HashMap<>();
        pars.put("old_pay_pwd", oldPwd);
        pars.put("new_pay_pwd", newPwd);
        pars.put("code", code);

        request(path, pars, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if(callback != null) {
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if(callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }

    /**
     * Sends an empty map instead of null; the response is a JSON array of Areas, parsed only when
     * a callback is present.
     */
    public static void resetHotCity(final AsyncCallback callback) {
        String path = BASE_PATH + "/index/hot-city";
        Map<String, String> pars = new HashMap<>();

        request(path, pars, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if(callback != null) {
                    List<Areas> areas = Areas.fromJson((String) obj, new TypeToken<List<Areas>>() {
                    });
                    callback.onSuccess(areas);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if(callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }
}
