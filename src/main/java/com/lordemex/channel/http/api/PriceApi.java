/*
 * Wraps the balance, income, withdrawal and bank-card endpoints, some under HOME_PATH v4/my and
 * some under BASE_PATH. Each method hands a URL and either a parameter map or null to the
 * inherited request. An anonymous AsyncCallback then parses the string form of the success payload
 * into an entity or an entity list and forwards failures. Every wrapper skips both parsing and
 * forwarding when the caller's callback is null. Paged calls fix the page size at 20: under the
 * key page_size for the v4 endpoints, and under psize for the account endpoints.
 */
package com.lordemex.channel.http.api;

import com.google.gson.reflect.TypeToken;
import com.lordemex.channel.bean.entity.AccountLog;
import com.lordemex.channel.bean.entity.AccountMoney;
import com.lordemex.channel.bean.entity.BankCard;
import com.lordemex.channel.bean.entity.MonthIncome;
import com.lordemex.channel.bean.entity.PieceNumber;
import com.lordemex.channel.bean.entity.Withdraw;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 余额相关Api
 */
public class PriceApi extends BaseApi {

    /**
     * 通用获取明细列表
     */
    public static void moneyDetail(final AsyncCallback callback) {
        // The whole reply is parsed as one AccountMoney object, not a list.
        String url = HOME_PATH + "v4/my/list";
        Map<String, String> params = new HashMap<>();
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    // toString() makes the cast a no-op; a null payload would throw
                    // NullPointerException here.
                    AccountMoney goods = AccountMoney.fromJson((String) obj.toString(),
                            AccountMoney.class);
                    callback.onSuccess(goods);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * 可提现明细
     */
    public static void canWithdraw(int page, final AsyncCallback callback) {
        // Like moneyDetail, sends no parameter map and parses a single AccountMoney, but from the
        // withdrawal endpoint.
        String url = HOME_PATH + "v4/my/withdrawal";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    AccountMoney goods = AccountMoney.fromJson((String) obj.toString(),
                            AccountMoney.class);
                    callback.onSuccess(goods);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * 已结算明细
     */
    public static void settlement(int page, final AsyncCallback callback) {
        String url = HOME_PATH + "v4/my/settlement-list";
        Map<String, String> params = new HashMap<>();
        // For page 3 the request carries page="3" and page_size="20"; the reply is a JSON array
        // parsed into a List of AccountMoney.
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    List<AccountMoney> goods = AccountMoney.fromJson((String) obj.toString(),
                            new TypeToken<List<AccountMoney>>() {
                            });
                    callback.onSuccess(goods);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * 提现明细
     */
    public static void draw(int page, final AsyncCallback callback) {
        // Same paging and parsing as settlement, against the draw-list endpoint.
        String url = HOME_PATH + "v4/my/draw-list";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    List<AccountMoney> goods = AccountMoney.fromJson((String) obj.toString(),
                            new TypeToken<List<AccountMoney>>() {
                            });
                    callback.onSuccess(goods);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * 月奖金列表
     */
    public static void monthIncome(int page, final AsyncCallback callback) {
        String url = HOME_PATH + "v4/my/premium-list";
        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    // The reply is parsed as one MonthIncome object rather than a list.
                    MonthIncome monthIncomes = MonthIncome.fromJson((String) obj.toString(),
                            MonthIncome.class);
                    callback.onSuccess(monthIncomes);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * 收益列表
     */
    public static void incomeList(final AsyncCallback callback) {
        // Unlike the v4 calls above, this BASE_PATH endpoint is parsed as an array into a List of
        // MonthIncome.
        String url = BASE_PATH + "/channel/get-income-list";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    List<MonthIncome> accountMonths = MonthIncome.fromJson((String) obj.toString(),
                            new TypeToken<List<MonthIncome>>() {
                            });
                    callback.onSuccess(accountMonths);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                // The base failure handling runs before the null check, so it happens even when
                // the caller passed no callback.
                super.onFail(ret, msg);
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }


    /**
     * 月推广列表
     */
    public static void populaList(final AsyncCallback callback) {
        // Reuses the MonthIncome entity, parsed as a single object, for the spread list.
        String url = HOME_PATH + "v4/my/spread-list";
        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    MonthIncome accountMonths = MonthIncome.fromJson((String) obj.toString(),
                            MonthIncome.class);
                    callback.onSuccess(accountMonths);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * 件数列表
     */
    public static void pieceList(final AsyncCallback callback) {
        String url = HOME_PATH + "v4/my/number-list";
        Map<String, String> params = new HashMap<>();
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    // The Class argument sets the target type, so the result is a PieceNumber even
                    // though fromJson is reached through MonthIncome.
                    PieceNumber accountMonths = MonthIncome.fromJson((String) obj.toString(),
                            PieceNumber.class);
                    callback.onSuccess(accountMonths);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * 流水
     */
    public static void moneyLog(int page, final AsyncCallback callback) {
        // Uses psize rather than page_size; page 1 sends page="1" and psize="20", and the reply
        // becomes a List of AccountLog.
        String url = BASE_PATH + "/account/log";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("psize", "20");
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    List<AccountLog> accountLogs = AccountLog.fromJson((String) obj.toString(),
                            new TypeToken<List<AccountLog>>() {
                            });
                    callback.onSuccess(accountLogs);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * 提现
     */
    public static void accountCash(String money, int type, String openId, String unionId, String name, String imgUrl,
                                   AsyncCallback callback) {
        // Sends six parameters: money as the caller's string, type as its decimal string, and
        // open_id, union_id, screen_name and profile_image_url as given, with null values put into
        // the map unchanged.
        String url = BASE_PATH + "/account/cash";
        Map<String, String> params = new HashMap<>();
        params.put("money", money);
        params.put("type", String.valueOf(type));
        params.put("open_id", openId);
        params.put("union_id", unionId);
        params.put("screen_name", name);
        params.put("profile_image_url", imgUrl);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    // The raw payload is passed through; no entity is parsed for a cash request.
                    callback.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * 银行卡列表
     */
    public static void bankCard(final AsyncCallback callback) {
        // No parameters are sent; the reply array is parsed into a List of BankCard.
        String url = BASE_PATH + "/user/card-list";
        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    List<BankCard> bankCards = BankCard.fromJson((String) obj.toString(),
                            new TypeToken<List<BankCard>>() {
                            });
                    callback.onSuccess(bankCards);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * 结算列表
     */
    public static void settlementList(final AsyncCallback callback) {
        String url = BASE_PATH + "/account/settlement-list";
        request(url, null, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    // The TypeToken sets the target type, so the result is a List of AccountLog
                    // even though fromJson is reached through BankCard.
                    List<AccountLog> aLog = BankCard.fromJson((String) obj.toString(),
                            new TypeToken<List<AccountLog>>() {
                            });
                    callback.onSuccess(aLog);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }

    /**
     * 提现明细
     */
    public static void withdrawList(int page, final AsyncCallback callback) {
        // Paged like moneyLog with psize="20", but the reply is parsed into Withdraw entries.
        String url = BASE_PATH + "/account/draw-list";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("psize", "20");
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    List<Withdraw> incomes = Withdraw.fromJson((String) obj.toString(),
                            new TypeToken<List<Withdraw>>() {
                            });
                    callback.onSuccess(incomes);
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                // Base failure handling runs first, then the caller is told if one was given.
                super.onFail(ret, msg);
                if (callback != null) {
                    callback.onFail(ret, msg);
                }
            }
        });
    }
}
