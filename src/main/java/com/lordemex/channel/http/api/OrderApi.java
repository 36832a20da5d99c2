/*
 * Wraps the order endpoints under BASE_PATH: placing, paying, querying, listing, shipping,
 * confirming, cancelling, repricing and refunding orders, plus order statistics. Each method
 * builds a string parameter map and calls the inherited request with its URL. An anonymous
 * AsyncCallback then relays the outcome: on success it either parses the payload into an Order, a
 * List of Order or an OrderStat, or passes the raw object through; on failure it forwards the code
 * and message as given. Every wrapper checks the caller's callback for null, so with a null
 * callback the request is still sent but nothing is delivered.
 */
package com.lordemex.channel.http.api;

import com.google.gson.reflect.TypeToken;
import com.lordemex.channel.bean.entity.Order;
import com.lordemex.channel.bean.entity.OrderStat;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单相关Api
 */
public class OrderApi extends BaseApi {

    /**
     * Order lifecycle codes; none of them is 0, the value orderList treats as "no status filter".
     */
    public static final int ORDER_STATUS_CANCEL = -1;         //已取消
    public static final int ORDER_STATUS_PAY = 1;            //待付款
    public static final int ORDER_STATUS_SEND = 2;           //待发货
    public static final int ORDER_STATUS_INPUT = 3;          //待收货
    public static final int ORDER_STATUS_END = 4;            //已完成


    /**
     * Payment-state codes, a scale separate from the lifecycle codes above; the numbering skips 3.
     */
    public static final int ORDER_PAY_STATUS_ING = 1;           //待付款
    public static final int ORDER_PAY_STATUS_END = 2;           //已付款
    public static final int ORDER_PAY_STATUS_REFUND_LOAD = 4;   //未退款
    public static final int ORDER_PAY_STATUS_REFUND_ING = 5;    //申请退款中
    public static final int ORDER_PAY_STATUS_REFUND_REFUSE = 6; //退款被拒绝
    public static final int ORDER_PAY_STATUS_REFUND_SUCCESS = 7;//退款已成功
    public static final int ORDER_PAY_STATUS_REFUND_FAIL = 8;   //退款失败

    /**
     * Ints of the kind passed as payType or paytype, which go out as decimal strings; for example
     * PAY_TYPE_WX is sent as paytype="2".
     */
    public static final int PAY_TYPE_WX = 2;                  //微信支付
    public static final int PAY_TYPE_ZFB = 3;                 //支付宝支付

    public static final String ORDER_TYPE = "order_type";

    /**
     * 提交订单
     */
    public static void order(String marketId, int buyNumber, final AsyncCallback callback) {
        // Places an order for buyNumber units of market item marketId; num is the decimal string,
        // so 3 becomes "3".
        String url = BASE_PATH + "/order/market-order";
        Map<String, String> params = new HashMap<>();
        params.put("market_id", marketId);
        params.put("num", String.valueOf(buyNumber));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // Parsing happens only when a callback exists, so a null callback also skips the
                // JSON work.
                if (callback != null) {
                    // obj.toString() already yields a String, so the cast changes nothing; any
                    // payload whose string form is the order JSON is accepted, while a null
                    // payload throws NullPointerException here.
                    Order goods = Order.fromJson((String) obj.toString(),
                            Order.class);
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
     * 余额支付
     */
    public static void banlancePayOrder(String orderId, String payPwd, final AsyncCallback callback) {
        // Pays an order from balance with the payment password; String.valueOf on a null payPwd
        // puts the text "null" into the map rather than a null value.
        String url = BASE_PATH + "/order/balance-pay";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("pay_pwd", String.valueOf(payPwd));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    // The raw payload is passed on unparsed; the caller interprets it.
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
     * 订单详情
     */
    public static void orderDetail(String order_id, final AsyncCallback callback) {
        // Fetches one order by order_id and delivers it parsed as a single Order.
        String url = BASE_PATH + "/order/info";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    Order order = Order.fromJson((String) obj.toString(),
                            Order.class);
                    callback.onSuccess(order);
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
     * 订单列表
     */
    public static void orderList(int status, int page, final AsyncCallback callback) {
        // Lists one page of orders, optionally narrowed to one lifecycle status.
        String url = BASE_PATH + "/order/list";
        Map<String, String> params = new HashMap<>();
        // Status 0 leaves the key out, so the request carries no status; any other value goes as
        // its decimal string, e.g. ORDER_STATUS_SEND becomes status="2".
        if (status != 0) {
            params.put("status", String.valueOf(status));
        }
        params.put("page", String.valueOf(page));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    // The TypeToken keeps the element type Order past erasure, so the callback
                    // receives a List of Order.
                    List<Order> orders = Order.fromJson((String) obj.toString(),
                            new TypeToken<List<Order>>() {
                            });
                    callback.onSuccess(orders);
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
     * 发货
     */
    public static void orderSend(String order_id, final AsyncCallback callback) {
        // Posts only order_id to the send endpoint; success hands back the raw payload.
        String url = BASE_PATH + "/order/send";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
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
     * 确认订单
     */
    public static void orderConfirm(String order_id, final AsyncCallback callback) {
        // Same shape as orderSend, against the confirm endpoint.
        String url = BASE_PATH + "/order/confirm";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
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
     * 订单取消
     */
    public static void orderCancel(String order_id, final AsyncCallback callback) {
        // Same shape as orderSend, against the cancel endpoint.
        String url = BASE_PATH + "/order/cancel";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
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
     * 购买商品支付
     */
    public static void orderPay(String order_id, int payType, final AsyncCallback callback) {
        // Starts payment of an existing order with the chosen paytype; the success payload is
        // parsed as an Order.
        String url = BASE_PATH + "/order/pay";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("paytype", String.valueOf(payType));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    // Unlike orderDetail, this casts obj directly, so the payload must already be
                    // a String or ClassCastException is thrown.
                    Order order = Order.fromJson((String) obj,
                            Order.class);
                    callback.onSuccess(order);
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
     * 主动请求支付请求
     */
    public static void queryPay(String order_id, int payType, final AsyncCallback callback) {
        // Takes the same order_id and paytype pair as orderPay and parses the reply the same way,
        // as an Order cast straight from a String payload.
        String url = BASE_PATH + "/order/querypay";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("paytype", String.valueOf(payType));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    Order order = Order.fromJson((String) obj,
                            Order.class);
                    callback.onSuccess(order);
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
     * 充值
     */
    public static void orderRecharge(String money, int paytype, final AsyncCallback callback) {
        // money is sent exactly as the caller formatted it, and paytype as a decimal string; the
        // reply is parsed as an Order, like a purchase payment.
        String url = BASE_PATH + "/order/charge";
        Map<String, String> params = new HashMap<>();
        params.put("money", money);
        params.put("paytype", String.valueOf(paytype));
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    Order order = Order.fromJson((String) obj,
                            Order.class);
                    callback.onSuccess(order);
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
     * 订单折扣金额提交
     */
    public static void orderDC(String order_id, final AsyncCallback callback) {
        // Only order_id is sent; no amount goes with this request, and the raw reply is passed
        // through.
        String url = BASE_PATH + "/order/dc";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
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
     * 订单改价
     */
    public static void orderChangePrice(String order_id, String price, final AsyncCallback callback) {
        // The new price is forwarded as the caller's string, with no formatting or validation in
        // this method.
        String url = BASE_PATH + "/order/change-price";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        params.put("price", price);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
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
     * 申请退款
     */
    public static void orderRefundApply(String order_id, final AsyncCallback callback) {
        // The three refund calls share one shape: only order_id is posted, and the raw success
        // payload is passed through unparsed.
        String url = BASE_PATH + "/order/refund-apply";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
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
     * 取消申请退款
     */
    public static void orderRefundCancel(String order_id, final AsyncCallback callback) {
        // Posts order_id to the refund-cancel endpoint.
        String url = BASE_PATH + "/order/refund-cancel";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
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
     * 同意退款
     */
    public static void orderRefundAudit(String order_id, final AsyncCallback callback) {
        // Posts order_id to the refund-audit endpoint.
        String url = BASE_PATH + "/order/refund-audit";
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order_id);
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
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
     * 订单统计
     */
    public static void orderStat(final AsyncCallback callback) {
        // No parameters are sent; the reply is parsed into a single OrderStat object rather than a
        // list.
        String url = BASE_PATH + "/order/stat";
        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (callback != null) {
                    OrderStat orderStat = OrderStat.fromJson((String) obj.toString(),
                            OrderStat.class);
                    callback.onSuccess(orderStat);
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

}
