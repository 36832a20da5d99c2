package com.lordemex.channel.http.api;

import com.google.gson.reflect.TypeToken;
import com.green.dao.Customer;
import com.lordemex.channel.bean.entity.BaseInfo;
import com.lordemex.channel.bean.entity.CustomerFollow;
import com.lordemex.channel.bean.entity.InsOrder;
import com.lordemex.channel.bean.entity.TodoList;
import com.lordemex.channel.utils.pinying.AssortPinyinList;
import com.lordemex.util.AsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class holds no fields, so its methods share no state and can be called in any order. URL
 * prefixes come from the inherited BASE_PATH or HOME_PATH; paths added to HOME_PATH are written
 * without a leading slash, while those added to BASE_PATH start with one.
 */
public class CustomerApi extends BaseApi {

    /**
     * 添加客户
     */
    public static void add(Customer item, AsyncCallback callback) {

        // Only fields that are non-null on the Customer are sent, so a field left null is absent
        // from the request rather than sent empty. An empty string is not null and is still sent.
        String url = BASE_PATH + "/customer/handdle-add";

        Map<String, String> params = new HashMap<>();

        if (item.getName() != null)
            params.put("name", item.getName());

        // Any non-null sex is sent here, 0 included, whereas update drops a sex of 0.
        if (item.getSex() != null)
            params.put("sex", String.valueOf(item.getSex()));

        if (item.getMobile() != null)
            params.put("mobile", item.getMobile());

        if (item.getBirthday() != null)
            params.put("birthday", item.getBirthday());

        if (item.getCard_type() != null)
            params.put("card_type", item.getCard_type());

        if (item.getId_card() != null)
            params.put("id_card", item.getId_card());

        if (item.getProvince() != null)
            params.put("province", item.getProvince());

        if (item.getAddress() != null)
            params.put("address", item.getAddress());

        if (item.getEmail() != null)
            params.put("email", item.getEmail());

        if (item.getImg() != null)
            params.put("img", item.getImg());

        if (item.getRemarks() != null)
            params.put("remarks", item.getRemarks());

        // group has no null or zero check and is always sent, including 0.
        params.put("group", String.valueOf(item.group));
        // On success the raw result is forwarded unparsed.
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                callback.onSuccess(baseInfo);
            }

            @Override
            public void onFail(int errorCode, String note) {
                // The base onFail runs before the caller is told; every failure path in this class
                // does this except the one in listFrom.
                super.onFail(errorCode, note);
                callback.onFail(errorCode, note);
            }
        });
    }

    /**
     * 客户列表
     */
    public static void list(String search, int page, AsyncCallback callback) {
        String url = HOME_PATH + "v4/customer/list";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // The page size is fixed at 20, and listFrom relies on that same number to spot the last
        // page, so changing one means changing the other.
        params.put("page_size", "20");
        // search is sent as given; listAll reaches here with an empty string.
        params.put("search", search);

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                // The raw result is cast to String and parsed as a JSON array of Customer.
                List<Customer> list = BaseInfo.fromJson((String) baseInfo,
                        new TypeToken<List<Customer>>() {
                        });
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // For each customer with a non-empty name, nameFirst is set to what
                        // AssortPinyinList.getFirstChar returns for that name. Customers with a
                        // null or empty name keep whatever nameFirst they already had.
                        AssortPinyinList mSortList = new AssortPinyinList();
                        Customer customer = list.get(i);
                        if (customer.getName() != null && !customer.getName().isEmpty()) {
                            String nameTemp = customer.getName();
                            customer.nameFirst = mSortList.getFirstChar(nameTemp);
                        }
                    }
                }

                // The caller receives this same list, now with nameFirst filled in.
                callback.onSuccess(list);
            }

            @Override
            public void onFail(int errorCode, String note) {
                super.onFail(errorCode, note);
                callback.onFail(errorCode, note);
            }
        });
    }

    /**
     * 全部客户: every page of list, from page 1 until a page holds fewer than 20.
     */
    public static void listAll(AsyncCallback callback) {
        // A fresh accumulator is made on every call, so separate listAll calls never share
        // results.
        listFrom(1, new java.util.ArrayList<Customer>(), callback);
    }

    /**
     * Fetches one page, appends it to all, then either answers or recurses with the next page
     * number. The same all list is threaded through every step, so customers build up in page
     * order. For example, pages of 20, 20 and 7 customers make three requests and hand 47
     * customers to the caller. If the last full page is followed by an empty one, that empty page
     * costs one more request before the chain stops.
     */
    private static void listFrom(final int page, final List<Customer> all, final AsyncCallback callback) {
        list("", page, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                all.addAll((List<Customer>) obj);
                // A short page, including an empty one, ends the chain; a full page of 20 asks for
                // page + 1.
                if (((List<Customer>) obj).size() < 20) callback.onSuccess(all);
                else listFrom(page + 1, all, callback);
            }

            @Override
            public void onFail(int errorCode, String note) {
                // A failure on any page reports only the error, so customers already gathered in
                // all are never delivered. This wrapper does not call super.onFail, unlike the
                // other wrappers.
                callback.onFail(errorCode, note);
            }
        });
    }

    /**
     * 客户详情
     */
    public static void detail(long id, AsyncCallback callback) {
        String url = HOME_PATH + "v4/customer/detail";

        Map<String, String> params = new HashMap<>();
        // An id of 0 leaves the id parameter out entirely instead of sending 0.
        if (id != 0) params.put("id", String.valueOf(id));

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                // The result is parsed as one Customer object.
                Customer item = BaseInfo.fromJson((String) baseInfo, Customer.class);
                callback.onSuccess(item);
            }

            @Override
            public void onFail(int errorCode, String note) {
                super.onFail(errorCode, note);
                callback.onFail(errorCode, note);
            }
        });
    }

    /**
     * 修改客户信息
     */
    public static void update(Customer customer, AsyncCallback callback) {

        String url = BASE_PATH + "/customer/perfect";

        Map<String, String> params = new HashMap<>();

        // Same rule as add: null fields are left out of the request.
        if (customer.getId() != null)
            params.put("id", String.valueOf(customer.getId()));

        if (customer.getName() != null)
            params.put("name", customer.getName());

        // A sex of 0 is left out as well as null, so update never sends 0 for sex while add does.
        if (customer.getSex() != null && customer.getSex() != 0)
            params.put("sex", String.valueOf(customer.getSex()));

        if (customer.getMobile() != null)
            params.put("mobile", customer.getMobile());

        if (customer.getBirthday() != null)
            params.put("birthday", customer.getBirthday());

        if (customer.getCard_type() != null)
            params.put("card_type", customer.getCard_type());

        if (customer.getId_card() != null)
            params.put("id_card", customer.getId_card());

        if (customer.getProvince() != null)
            params.put("province", customer.getProvince());

        if (customer.getAddress() != null)
            params.put("address", customer.getAddress());

        if (customer.getEmail() != null)
            params.put("email", customer.getEmail());

        if (customer.getImg() != null)
            params.put("img", customer.getImg());

        if (customer.getRemarks() != null)
            params.put("remarks", customer.getRemarks());

        // Unlike add, a group of 0 (untouched) is left out.
        if (customer.group != 0)
            params.put("group", String.valueOf(customer.group));

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                callback.onSuccess(baseInfo);
            }

            @Override
            public void onFail(int errorCode, String note) {
                super.onFail(errorCode, note);
                callback.onFail(errorCode, note);
            }
        });
    }

    /**
     * 客户保单列表
     */
    public static void customerOrder(long id, int page, AsyncCallback callback) {
        String url = HOME_PATH + "v4/customer/policy";
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("page_size", "20");
        // id is always sent, 0 included, unlike detail, which drops 0.
        params.put("id", String.valueOf(id));

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                // Parsed as a list of InsOrder with no per-item work.
                List<InsOrder> list = BaseInfo.fromJson((String) baseInfo,
                        new TypeToken<List<InsOrder>>() {
                        });
                callback.onSuccess(list);
            }

            @Override
            public void onFail(int errorCode, String note) {
                super.onFail(errorCode, note);
                callback.onFail(errorCode, note);
            }
        });
    }


    /**
     * 批量删除客户
     */
    public static void del(String cIds, AsyncCallback callback) {
        String url = BASE_PATH + "/customer/delete";
        Map<String, String> params = new HashMap<>();
        // ids is passed through in whatever form the caller built it; a null string sends no ids
        // key at all.
        if (cIds != null)
            params.put("ids", cIds);

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                callback.onSuccess(baseInfo);
            }

            @Override
            public void onFail(int errorCode, String note) {
                super.onFail(errorCode, note);
                callback.onFail(errorCode, note);
            }
        });
    }

    /**
     * 批量添加客户
     */
    public static void addMore(List<Customer> list, AsyncCallback callback) {
        String url = BASE_PATH + "/customer/import-book";
        Map<String, String> params = new HashMap<>();
        // The whole list is serialized by BaseInfo.gson into one JSON array and sent in the single
        // param field. An empty list becomes [] and a null list sends no param.
        if (list != null)
            params.put("param", BaseInfo.gson.toJson(list));

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                callback.onSuccess(baseInfo);
            }

            @Override
            public void onFail(int errorCode, String note) {
                super.onFail(errorCode, note);
                callback.onFail(errorCode, note);
            }
        });
    }

    /**
     * 客户参与保单
     */
    public static void policies(String customerId, int page, AsyncCallback callback) {
        String url = BASE_PATH + "/customer/policies";
        Map<String, String> params = new HashMap<>();
        // customer_id and page are always sent; no page size is set here, unlike customerOrder.
        params.put("customer_id", customerId);
        params.put("page", String.valueOf(page));

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                List<InsOrder> list = BaseInfo.fromJson((String) baseInfo,
                        new TypeToken<List<InsOrder>>() {
                        });
                callback.onSuccess(list);
            }

            @Override
            public void onFail(int errorCode, String note) {
                super.onFail(errorCode, note);
                callback.onFail(errorCode, note);
            }
        });
    }

    /**
     * 客户参与的保单数量
     */
    public static void policiesCount(String customerId, AsyncCallback callback) {
        String url = BASE_PATH + "/customer/policies-num";
        Map<String, String> params = new HashMap<>();
        params.put("customer_id", customerId);

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                // The count is forwarded exactly as received, without parsing.
                callback.onSuccess(baseInfo);
            }

            @Override
            public void onFail(int errorCode, String note) {
                super.onFail(errorCode, note);
                callback.onFail(errorCode, note);
            }
        });
    }

    /**
     * 提醒客户
     */
    public static void rap(String id, AsyncCallback callback) {
        // rap and rapCount send the same single id parameter to different paths and forward the
        // raw result.
        String url = BASE_PATH + "/index/rap-customer";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                callback.onSuccess(baseInfo);
            }

            @Override
            public void onFail(int errorCode, String note) {
                super.onFail(errorCode, note);
                callback.onFail(errorCode, note);
            }
        });
    }

    /**
     * 提醒客户数量
     */
    public static void rapCount(String id, AsyncCallback callback) {
        String url = BASE_PATH + "/index/rap-count";
        Map<String, String> params = new HashMap<>();
        params.put("id", id);

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                callback.onSuccess(baseInfo);
            }

            @Override
            public void onFail(int errorCode, String note) {
                super.onFail(errorCode, note);
                callback.onFail(errorCode, note);
            }
        });
    }

    /**
     * 跟进数量
     */
    public static void count(AsyncCallback callback) {
        String url = BASE_PATH + "/customer-follow-up/num";

        // No parameters are needed, but an empty map is still passed to request.
        Map<String, String> params = new HashMap<>();
        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                // Parsed as one CustomerFollow object through CustomerFollow.fromJson.
                CustomerFollow list = CustomerFollow.fromJson((String) baseInfo,
                        CustomerFollow.class);
                callback.onSuccess(list);
            }

            @Override
            public void onFail(int errorCode, String note) {
                super.onFail(errorCode, note);
                callback.onFail(errorCode, note);
            }
        });


    }

    /**
     * 客户类型列表
     */
    public static void typeList(int status, int page, String search, AsyncCallback callback) {
        String url = BASE_PATH + "/customer-follow-up/list";

        Map<String, String> params = new HashMap<>();
        params.put("status", String.valueOf(status));
        params.put("page", String.valueOf(page));
        // This path takes the key pageSize, while list and customerOrder use page_size.
        params.put("pageSize", "20");

        // A non-empty search adds type=search with the text in msg. A null or empty search leaves
        // both keys out, so only status and paging are sent.
        if (search != null && search.length() > 0) {
            params.put("type", "search");
            params.put("msg", search);
        }

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                // Parsed into the entity Customer from com.lordemex.channel.bean.entity, not the
                // com.green.dao.Customer that list and detail return.
                List<com.lordemex.channel.bean.entity.Customer> list = BaseInfo.fromJson((String) baseInfo,
                        new TypeToken<List<com.lordemex.channel.bean.entity.Customer>>() {
                        });

                callback.onSuccess(list);
            }

            @Override
            public void onFail(int errorCode, String note) {
                super.onFail(errorCode, note);
                callback.onFail(errorCode, note);
            }
        });
    }

    /**
     * 意向度
     */
    public static void todo(int status, long cus_id, String describe, long next_at, long remind_at,
                            AsyncCallback callback) {

        String url = BASE_PATH + "/customer-follow-up/intention";

        Map<String, String> params = new HashMap<>();

        // status and cus_id are always sent, whatever their value.
        params.put("status", String.valueOf(status));
        params.put("cus_id", String.valueOf(cus_id));

        // describe is sent only when non-empty.
        if (describe != null && describe.length() > 0)
            params.put("describe", describe);

        // next_at and remind_at are sent only when positive, so passing 0 leaves that key out.
        if (next_at > 0)
            params.put("next_at", String.valueOf(next_at));

        if (remind_at > 0)
            params.put("remind_at", String.valueOf(remind_at));

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                callback.onSuccess(baseInfo);
            }

            @Override
            public void onFail(int errorCode, String note) {
                super.onFail(errorCode, note);
                callback.onFail(errorCode, note);
            }
        });
    }

    /**
     * 修改分组
     */
    public static void updateGroup(long cus_id, int status, AsyncCallback callback) {
        String url = BASE_PATH + "/customer-follow-up/group";

        Map<String, String> params = new HashMap<>();
        // Both cus_id and status are always sent.
        params.put("cus_id", String.valueOf(cus_id));
        params.put("status", String.valueOf(status));

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                callback.onSuccess(baseInfo);
            }

            @Override
            public void onFail(int errorCode, String note) {
                super.onFail(errorCode, note);
                callback.onFail(errorCode, note);
            }
        });
    }

    /**
     * 跟进记录
     */
    public static void todoDetialList(long cus_id, int page, AsyncCallback callback) {
        String url = BASE_PATH + "/customer-follow-up/record";

        Map<String, String> params = new HashMap<>();
        params.put("cus_id", String.valueOf(cus_id));
        params.put("page", String.valueOf(page));
        params.put("pageSize", "20");

        request(url, params, new AsyncCallback() {
            @Override
            public void onSuccess(Object baseInfo) {
                TodoList list = BaseInfo.fromJson((String) baseInfo,
                        TodoList.class);
                callback.onSuccess(list);
            }

            @Override
            public void onFail(int errorCode, String note) {
                super.onFail(errorCode, note);
                callback.onFail(errorCode, note);
            }
        });
    }

}
