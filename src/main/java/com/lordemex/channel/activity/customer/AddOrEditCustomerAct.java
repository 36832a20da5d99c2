/*
 * Form for creating a customer or editing one passed in, chosen by EXTRA_IS_TYPE. Each row opens
 * EditAct, the contacts picker, the city wheel or the avatar dialog. Results come back through
 * onActivityResult or a listener and are written both to the row's TextView and to customerNew.
 * customerNew holds only values changed on this screen, and in edit mode the original customer
 * supplies the displayed values and its id. Save sends customerNew to CustomerApi.add or update.
 * The avatar is previewed locally, uploaded with a fetched token, and its returned key stored on
 * customerNew.
 */
package com.lordemex.channel.activity.customer;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.dao.Contacts;
import com.green.dao.Customer;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.friend.newfriend.PhoneContactsAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.db.DBManager;
import com.lordemex.channel.http.api.CustomerApi;
import com.lordemex.channel.http.api.FileApi;
import com.lordemex.channel.utils.CImageManager;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.view.DialogBuilder;
import com.lordemex.channel.view.citywheel.WheelViewBuilder;
import com.lordemex.util.AsyncCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class AddOrEditCustomerAct extends BaseActivity implements DialogBuilder.OnItemOptionListener, CImageManager.OnImageBackListener {
    /**
     * Intent extra carrying CUSTOMER_ADD or CUSTOMER_EDIT; any other value, including the default
     * 0, makes Save take the update path.
     */
    public static final String EXTRA_IS_TYPE = "EXTRA_IS_TYPE";
    public static final String EXTRA_CUSTOMER = "EXTRA_CUSTOMER";
    public static final int CUSTOMER_ADD = 1;
    public static final int CUSTOMER_EDIT = 2;
    private String TAG = "[AddOrEditCustomerAct]";
    /**
     * The object actually sent on save in both modes; fields the user never touched stay unset.
     */
    private Customer customerNew = new Customer();
    private int currCustomerType;
    private DialogBuilder dialogBuilder;
    /**
     * Option group id handed to dialogBuilder and matched again in itemOption to recognise the
     * avatar choice.
     */
    private final int OPTION_UPDATE_AVATAR = 1;
    /**
     * Index 0 leads to cImageManager.start(16) and index 1 to start(18) in itemOption.
     */
    private final String[] photoStr = new String[]{"拍照", "从手机相册选择"};
    /**
     * Created anew on each avatar tap and null before the first one, so onActivityResult forwards
     * to it only after that tap.
     */
    private CImageManager cImageManager;
    /**
     * Record received in edit mode; used to fill the rows, prefill remarks and supply the id for
     * update.
     */
    private Customer customer;
    private ImageView iconIv;
    private TextView nameTv;
    private TextView mobileTv;
    private TextView emailTv;
    private TextView cardIdTv;
    private TextView sexTv;
    private TextView groupTv;
    private TextView cityTv;
    private TextView addressTv;
    private TextView descTv;
    private TextView cardTypeTv;
    private WheelViewBuilder wheelViewBuilder;

    @Override
    protected void initView() {
        super.initView();
        // Must run before the findViewById calls below; every row registers this activity, and
        // onClick dispatches on the view id.
        setContentView(R.layout.act_customer_add_and_edit);
        findViewById(R.id.act_customer_item_icon_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_name_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_sex_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_tel_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_card_class_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_card_num_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_mall_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_city_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_address_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_desc_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_item_group_layout).setOnClickListener(this);
        findViewById(R.id.act_customer_btn).setOnClickListener(this);
        findViewById(R.id.act_customer_btn_02).setOnClickListener(this);
        iconIv = (ImageView) findViewById(R.id.act_customer_item_icon_iv);
        nameTv = (TextView) findViewById(R.id.act_customer_item_name_tv);
        sexTv = (TextView) findViewById(R.id.act_customer_item_sex_tv);
        mobileTv = (TextView) findViewById(R.id.act_customer_item_tel_tv);
        cardTypeTv = (TextView) findViewById(R.id.act_customer_item_card_class_tv);
        cardIdTv = (TextView) findViewById(R.id.act_customer_item_card_num_tv);
        emailTv = (TextView) findViewById(R.id.act_customer_item_mall_tx);
        cityTv = (TextView) findViewById(R.id.act_customer_item_city_tv);
        addressTv = (TextView) findViewById(R.id.act_customer_item_address_tv);
        descTv = (TextView) findViewById(R.id.act_customer_item_desc_tv);
        groupTv = (TextView) findViewById(R.id.act_customer_item_group_tv);
        // Both builders are created once here and reused on every tap of the city and avatar rows.
        wheelViewBuilder = WheelViewBuilder.start(this);
        wheelViewBuilder.setOnItemOptionListener(onItemOptionListener);
        dialogBuilder = DialogBuilder.start(this, DialogBuilder.TYPE_SINGLE_SELECT);
        dialogBuilder.setListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        registerTitleRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add requires name and mobile to have been set on this screen, either through
                // EditAct or the contacts picker; only null is rejected. Edit mode skips this
                // check.
                if (currCustomerType == CUSTOMER_ADD) {
                    if (customerNew.getName() != null && customerNew.getMobile() != null) {
                        requestAddCustomer();
                    } else {
                        UIUtils.toastShort("请输入客户基本信息");
                    }
                } else {//update
                    requestUpdateCustomer();
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Without the extra, currCustomerType stays 0 and no title is set.
        if (getIntent().hasExtra(EXTRA_IS_TYPE)) {
            currCustomerType = getIntent().getIntExtra(EXTRA_IS_TYPE, 0);
            switch (currCustomerType) {
                case CUSTOMER_ADD://add
                    setTitleContent("添加客户");
                    // 0 means unknown, the same code initCustomerData shows as "未知".
                    customerNew.setSex(0);
                    break;
                case CUSTOMER_EDIT://edit
                    setTitleContent("编辑客户");
                    // Without EXTRA_CUSTOMER, customer stays null and the rows keep their layout
                    // defaults.
                    if (getIntent().hasExtra(EXTRA_CUSTOMER)) {
                        customer = (Customer) getIntent().getExtras().get(EXTRA_CUSTOMER);
                        initCustomerData();
                    }
                    break;
            }
        }
    }

    private void initCustomerData() {
        // The whole fill is wrapped so that, for example, a non-numeric card_type making
        // Integer.valueOf throw stops the remaining rows from filling instead of crashing the
        // screen. Filled rows switch to text_color_9.
        try {
            if (customer != null) {
                if (customer.getImg() != null) {
                    x.image().bind(iconIv,
                            customer.getImg(), ImageUtils.getImageOptions(3));
                }
                if (isNotNull(customer.getName())) {
                    nameTv.setText(customer.getName());
                    nameTv.setTextColor(getResources().getColor(R.color.text_color_9));
                }
                // Sex coding: 1 shows male, any other nonzero value female, null or 0 unknown.
                if (customer.getSex() != null && customer.getSex() != 0) {
                    if (customer.getSex() == 1) {
                        sexTv.setText("男");
                    } else {
                        sexTv.setText("女");
                    }
                    sexTv.setTextColor(getResources().getColor(R.color.text_color_9));
                } else {
                    sexTv.setText("未知");
                }
                if (isNotNull(customer.getMobile())) {
                    mobileTv.setText(customer.getMobile());
                    mobileTv.setTextColor(getResources().getColor(R.color.text_color_9));
                }
                // card_type is stored as text such as "03"; Integer.valueOf("03") is 3, which
                // selects EditAct.cardType[2]. This is the reverse of the encoding in
                // onActivityResult case 4.
                if (isNotNull(customer.getCard_type())) {
                    if (Integer.valueOf(customer.getCard_type()) > 0) {
                        cardTypeTv.setText(EditAct.cardType[Integer.valueOf(customer.getCard_type()) - 1]);
                        cardTypeTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    }
                }
                if (isNotNull(customer.getId_card())) {
                    cardIdTv.setText(customer.getId_card());
                    cardIdTv.setTextColor(getResources().getColor(R.color.text_color_9));
                }
                if (isNotNull(customer.getEmail())) {
                    emailTv.setText(customer.getEmail());
                    emailTv.setTextColor(getResources().getColor(R.color.text_color_9));
                }
                if (isNotNull(customer.getProvince())) {
                    cityTv.setText(customer.getProvince());
                    cityTv.setTextColor(getResources().getColor(R.color.text_color_9));
                }
                if (isNotNull(customer.getAddress())) {
                    addressTv.setText(customer.getAddress());
                    addressTv.setTextColor(getResources().getColor(R.color.text_color_9));
                }
                if (isNotNull(customer.getRemarks())) {
                    descTv.setText(customer.getRemarks());
                    descTv.setTextColor(getResources().getColor(R.color.text_color_9));
                }
                // Group codes 1, 3 and 4 match what onActivityResult case 11 writes for choices 0,
                // 1 and 2. Any other nonzero code keeps the layout text but still takes the filled
                // colour.
                if (customer.group != 0) {
                    XLog.d(TAG, "group " + customer.group);
                    switch (customer.group) {
                        case 1:
                            groupTv.setText("等待跟进");
                            break;
                        case 3:
                            groupTv.setText("意向客户");
                            break;
                        case 4:
                            groupTv.setText("保单客户");
                            break;
                    }
                    groupTv.setTextColor(getResources().getColor(R.color.text_color_9));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_customer_item_icon_layout:
                // Built per tap with a 1:1, 200x200 output, and its listener is set before the
                // dialog opens so the picked file reaches backFile.
                cImageManager = new CImageManager.Builder().setAspectX(1).setAspectY(1).setOutputX(200).setOutputY(200).build(this);
                cImageManager.setOnImageBackListener(this);
                dialogBuilder.addOptionArray(OPTION_UPDATE_AVATAR, photoStr).done().show();
                break;
            case R.id.act_customer_item_name_layout:
                Intent intent = new Intent(this, EditAct.class);
                // Request code equals EDIT_TYPE so onActivityResult can switch on it; the current
                // text is passed as EDIT_CONTENT only when isNotNull accepts it.
                intent.putExtra("EDIT_TYPE", 1);
                if (isNotNull(nameTv.getText().toString())) {
                    intent.putExtra("EDIT_CONTENT", nameTv.getText().toString());
                }
                startActivityForResult(intent, 1);
                break;
            case R.id.act_customer_btn:
            case R.id.act_customer_btn_02:
                // Both import buttons open the contacts picker in choosing mode; the picked
                // contact returns under request 20.
                startActivityForResult(new Intent(this, PhoneContactsAct.class).putExtra("is_chose_type", true), 20);
                break;
            case R.id.act_customer_item_tel_layout:
                Intent intentEdit = new Intent(this, EditAct.class);
                intentEdit.putExtra("EDIT_TYPE", 3);
                if (isNotNull(mobileTv.getText().toString())) {
                    intentEdit.putExtra("EDIT_CONTENT", mobileTv.getText().toString());
                }
                startActivityForResult(intentEdit, 3);
                break;
            case R.id.act_customer_item_sex_layout:
                // Sex, group and card type open EditAct without current content; their results
                // come back as choices, not free text.
                startActivityForResult(new Intent(this, EditAct.class).putExtra("EDIT_TYPE", 2), 2);
                break;
            case R.id.act_customer_item_group_layout:
                startActivityForResult(new Intent(this, EditAct.class).putExtra("EDIT_TYPE", 11), 11);
                break;
            case R.id.act_customer_item_card_class_layout:
                startActivityForResult(new Intent(this, EditAct.class).putExtra("EDIT_TYPE", 4), 4);
                break;
            case R.id.act_customer_item_card_num_layout:
                Intent intentEdit2 = new Intent(this, EditAct.class);
                intentEdit2.putExtra("EDIT_TYPE", 5);
                if (isNotNull(cardIdTv.getText().toString())) {
                    intentEdit2.putExtra("EDIT_CONTENT", cardIdTv.getText().toString());
                }
                startActivityForResult(intentEdit2, 5);
                break;
            case R.id.act_customer_item_mall_layout:
                Intent intentEdit3 = new Intent(this, EditAct.class);
                intentEdit3.putExtra("EDIT_TYPE", 6);
                if (isNotNull(emailTv.getText().toString())) {
                    intentEdit3.putExtra("EDIT_CONTENT", emailTv.getText().toString());
                }
                startActivityForResult(intentEdit3, 6);
                break;
            case R.id.act_customer_item_city_layout:
                // The city wheel opens only once DBManager.cacheList is loaded; otherwise the tap
                // does nothing. The selection returns through onItemOptionListener as group 2.
                if (DBManager.cacheList != null&&wheelViewBuilder!=null) {
                    wheelViewBuilder.addCacheList(DBManager.cacheList).show(2, 3, AddOrEditCustomerAct.this);
                }
                break;
            case R.id.act_customer_item_address_layout:
                Intent intentEdit8 = new Intent(this, EditAct.class);
                intentEdit8.putExtra("EDIT_TYPE", 8);
                if (isNotNull(addressTv.getText().toString())) {
                    intentEdit8.putExtra("EDIT_CONTENT", addressTv.getText().toString());
                }
                startActivityForResult(intentEdit8, 8);
                break;
            case R.id.act_customer_item_desc_layout:
                Intent intentEdit9 = new Intent(this, EditAct.class);
                intentEdit9.putExtra("EDIT_TYPE", 9);
                // Remarks are prefilled from the original record, not from descTv, so add mode
                // prefills nothing and a remark changed on this screen is not offered again.
                if (customer != null) {
                    if (isNotNull(customer.getRemarks()))
                        intentEdit9.putExtra("EDIT_CONTENT", customer.getRemarks());
                }
                startActivityForResult(intentEdit9, 9);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the switch so the image manager sees its own results; the request codes
        // below are checked regardless.
        if (cImageManager != null) {
            cImageManager.onActivityResult(requestCode, resultCode, data);
        }
        XLog.d(TAG, "requestCode ：" + requestCode);
        switch (requestCode) {
            case 1:// 客户姓名
                // Each case acts only on RESULT_OK, so a cancelled edit leaves both the row and
                // customerNew unchanged.
                if (resultCode == RESULT_OK) {
                    nameTv.setText(data.getStringExtra("EDIT_BACK_STRING"));
                    nameTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    customerNew.setName(data.getStringExtra("EDIT_BACK_STRING"));
                }
                break;
            case 2:// 性别
                if (resultCode == RESULT_OK) {
                    String sexStr = data.getStringExtra("EDIT_BACK_STRING");
                    sexTv.setText(sexStr);
                    sexTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    // Any text other than "男" is stored as 2.
                    if (sexStr.equals("男")) {
                        customerNew.setSex(1);
                    } else {
                        customerNew.setSex(2);
                    }
                }
                break;
            case 3:// 手机号码
                if (resultCode == RESULT_OK) {
                    mobileTv.setText(data.getStringExtra("EDIT_BACK_STRING"));
                    mobileTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    customerNew.setMobile(data.getStringExtra("EDIT_BACK_STRING"));
                }
                break;
            case 4:// 证件类型
                if (resultCode == RESULT_OK) {
                    // For card type and group, EditAct returns an int index under the same
                    // "EDIT_BACK_STRING" key used for text.
                    String text = EditAct.cardType[data.getIntExtra("EDIT_BACK_STRING", 0)];
                    cardTypeTv.setText(text);
                    cardTypeTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    // Stores index+1 with a leading "0"; index 0 becomes "01", which
                    // initCustomerData reads back as cardType[0].
                    customerNew.setCard_type("0" + String.valueOf(data.getIntExtra("EDIT_BACK_STRING", 0) + 1));
                }
                break;
            case 11:// 客户分类
                if (resultCode == RESULT_OK) {
                    int groupIndex = data.getIntExtra("EDIT_BACK_STRING", 0);
                    XLog.d(TAG, "group num" + groupIndex);
                    String text = EditAct.group[groupIndex];
                    groupTv.setText(text);
                    groupTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    // Maps the list index to the stored group code: 0→1, 1→3, 2→4.
                    switch (groupIndex) {
                        case 0:
                            customerNew.group = 1;
                            break;
                        case 1:
                            customerNew.group = 3;
                            break;
                        case 2:
                            customerNew.group = 4;
                            break;
                    }
                }
                break;
            case 5:// 证件号码
                if (resultCode == RESULT_OK) {
                    String text = data.getStringExtra("EDIT_BACK_STRING");
                    cardIdTv.setText(text);
                    cardIdTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    customerNew.setId_card(data.getStringExtra("EDIT_BACK_STRING"));
                }
                break;
            case 6:// 电子邮箱
                if (resultCode == RESULT_OK) {
                    String text = data.getStringExtra("EDIT_BACK_STRING");
                    emailTv.setText(text);
                    emailTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    customerNew.setEmail(data.getStringExtra("EDIT_BACK_STRING"));
                }
                break;
            case 8:// 联系地址
                if (resultCode == RESULT_OK) {
                    String text = data.getStringExtra("EDIT_BACK_STRING");
                    addressTv.setText(text);
                    addressTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    customerNew.setAddress(data.getStringExtra("EDIT_BACK_STRING"));
                }
                break;
            case 9:// 备注信息
                if (resultCode == RESULT_OK) {
                    String text = data.getStringExtra("EDIT_BACK_STRING");
                    descTv.setText(text);
                    descTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    customerNew.setRemarks(data.getStringExtra("EDIT_BACK_STRING"));
                }
                break;
            case 20:
                if (resultCode == RESULT_OK) {
                    // Sets name and mobile together, which alone satisfies the add check in
                    // initTitle.
                    Contacts contacts = (Contacts) data.getExtras().get("contacts");
                    assert contacts != null;
                    nameTv.setText(contacts.getUserName());
                    nameTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    mobileTv.setText(contacts.getUserMobile());
                    mobileTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    customerNew.setName(contacts.getUserName());
                    customerNew.setMobile(contacts.getUserMobile());
                }
                break;
        }
    }

    private void requestAddCustomer() {
        CustomerApi.add(customerNew, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.toastShort("添加成功");
                // Only the add path raises CustomerAllAct.isRef; update reports back through
                // RESULT_OK alone.
                AddOrEditCustomerAct.this.setResult(RESULT_OK);
                CustomerAllAct.isRef = true;
                AddOrEditCustomerAct.this.finish();
            }
        });
    }

    private void requestUpdateCustomer() {
        // Only the id is copied from the original record; every other field sent is one changed on
        // this screen, and the rest stay unset on customerNew.
        customerNew.setId(customer.getId());
        CustomerApi.update(customerNew, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.toastShort("修改成功");
                AddOrEditCustomerAct.this.setResult(RESULT_OK);
                AddOrEditCustomerAct.this.finish();
            }
        });
    }

    private WheelViewBuilder.OnItemOptionListener onItemOptionListener = new WheelViewBuilder.OnItemOptionListener() {
        @Override
        public void itemOption(int optionGroup, String[] title, String[] position) {
            switch (optionGroup) {
                case 2:
                    // Joins the non-empty levels, each followed by a space. For example
                    // {"A","B",""} gives "A B ", and that string, trailing space included, becomes
                    // the province.
                    StringBuffer titleStr = new StringBuffer();
                    for (int i = 0; i < title.length; i++) {
                        if (title[i] != null && title[i].length() > 0) {
                            titleStr.append(title[i]).append(" ");
                        }
                    }
                    cityTv.setText(titleStr.toString());
                    cityTv.setTextColor(getResources().getColor(R.color.text_color_9));
                    customerNew.setProvince(titleStr.toString());
                    break;
            }
        }
    };

    @Override
    public void itemOption(int optionGroup, String title, int position) {
        switch (optionGroup) {
            case OPTION_UPDATE_AVATAR:
                // Position follows photoStr order.
                if (position == 0) {
                    cImageManager.start(16);
                } else if (position == 1) {
                    cImageManager.start(18);
                }
                break;
        }
    }

    @Override
    public void backFile(CImageManager.LocalFile file) {
        final File imageFile = new File(file.path);
        if (imageFile.exists()) {
            x.image().bind(iconIv,
                    "file://" + file.path, ImageUtils.getImageOptions(3));
            FileApi.getUploadToken("image", new AsyncCallback() {
                @Override
                public void onSuccess(Object obj) {
                    // No key is passed; the key is read from the upload response. Save sends
                    // whatever img is set at that moment, so the new avatar is included only if
                    // this upload finished first.
                    App.getsInstance().uploadManager.put(imageFile, null, (String) obj,
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    if (info.isOK()) {
                                        try {
                                            // On a failed upload, customerNew's img stays as it
                                            // was.
                                            customerNew.setImg(response.getString("key"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        XLog.e("upload err :" + info.error);
                                    }
                                }
                            }, null);
                }
            });
        }
    }

    @Override
    public void getFileErr(String errMsg) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets a permission prompt raised by cImageManager continue its flow; cImageManager is set
        // only after the avatar row has been tapped.
        cImageManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
