/*
 * A single screen that edits one customer field, chosen by the int EDIT_TYPE extra, and hands the
 * value back through setResult. initData reads the type and any EDIT_CONTENT text and sets the
 * title. Free-text fields then get the text box and a 完成 title button; sex, card type and group
 * get a list of fixed choices through ItemAdapter. The text path returns the trimmed string under
 * EDIT_BACK_STRING. The list path returns, under the same key, the chosen string for sex but the
 * int position for card type and group, so callers must read the extra with the matching getter.
 */
package com.lordemex.channel.activity.customer;

import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.view.ClearEditText;

/**
 * 该页面集合了     姓名、性别、证件类型、证件号码 联系电话 等
 */
public class EditAct extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Values for the EDIT_TYPE extra; each selects the title and whether the text box or the
     * choice list is shown.
     */
    public static final int EDIT_TYPE_NAME = 1;
    public static final int EDIT_TYPE_SEX = 2;
    public static final int EDIT_TYPE_MOBILE = 3;
    public static final int EDIT_TYPE_CARD_TYPE = 4;
    public static final int EDIT_TYPE_CARD_ID = 5;
    public static final int EDIT_TYPE_E_MAILL = 6;
    public static final int EDIT_TYPE_CITY = 7;
    public static final int EDIT_TYPE_ADDRESS = 8;
    public static final int EDIT_TYPE_DESC = 9;
    public static final int EDIT_TYPE_MY_SIGN = 10;
    public static final int EDIT_TYPE_GROUP = 11;

    /**
     * Intent extra keys: EDIT_TYPE and EDIT_CONTENT come in, and EDIT_BACK_STRING carries the
     * result back.
     */
    public static final String EDIT_TYPE = "EDIT_TYPE";
    public static final String EDIT_CONTENT = "EDIT_CONTENT";
    public static final String EDIT_BACK_STRING = "EDIT_BACK_STRING";

    /**
     * Set once in initData and read again by showListView and onItemClick to choose the array and
     * the result format; it is 0 when the extra holds no int.
     */
    private int currEditType;

    private ClearEditText editText;
    private ListView listView;

    private ItemAdapter itemAdapter;

    private String[] sex = {"男", "女"};
    /**
     * Public, so the int position returned for EDIT_TYPE_CARD_TYPE can be turned back into a
     * label, for example position 1 is 护照.
     */
    public final static String[] cardType =
            {"身份证", "护照", "军官证", "驾驶证", "港澳通行证", "台胞证", "出生证明"};
    /**
     * Same index scheme as cardType for EDIT_TYPE_GROUP results: position 2 is 保单客户.
     */
    public static final String[] group = {"等待跟进", "意向客户", "保单客户"};

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_edit);
        editText = (ClearEditText) findViewById(R.id.act_edit_et);
        listView = (ListView) findViewById(R.id.act_edit_list);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
    }

    @Override
    protected void initData() {
        super.initData();
        if (getIntent().hasExtra(EDIT_TYPE)) {
            currEditType = getIntent().getIntExtra(EDIT_TYPE, 0);
            // EDIT_CONTENT fills the text box even for list types, where the box is not made
            // visible.
            if (getIntent().hasExtra(EDIT_CONTENT)) {
                editText.setText(getIntent().getStringExtra(EDIT_CONTENT));
            }
            switch (currEditType) {
                case EDIT_TYPE_NAME:
                    setTitleContent("姓名");
                    editText.setHint("请输入姓名");
                    showEditText();
                    break;
                case EDIT_TYPE_SEX:
                    setTitleContent("性别");
                    showListView();
                    break;
                case EDIT_TYPE_MOBILE:
                    setTitleContent("联系电话");
                    showEditText();
                    editText.setHint("请输入联系电话");
                    // Number-only keyboard for the phone field; the email case below combines the
                    // text class with the email-address variation.
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case EDIT_TYPE_CARD_TYPE:
                    setTitleContent("证件类型");
                    showListView();
                    break;
                case EDIT_TYPE_CARD_ID:
                    setTitleContent("证件号码");
                    editText.setHint("请输入证件号码");
                    showEditText();
                    break;
                case EDIT_TYPE_E_MAILL:
                    setTitleContent("电子邮件");
                    editText.setHint("请输入电子邮件");
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    showEditText();
                    break;
                case EDIT_TYPE_ADDRESS:
                    setTitleContent("详细地址");
                    editText.setHint("请输入详细地址");
                    showEditText();
                    break;
                case EDIT_TYPE_DESC:
                    setTitleContent("备注");
                    editText.setHint("请输入备注信息");
                    showEditText();
                    break;
                case EDIT_TYPE_MY_SIGN:
                    setTitleContent("个人简介");
                    editText.setHint("请输入个人简介");
                    showEditText();
                    break;
                case EDIT_TYPE_GROUP:
                    setTitleContent("分组");
                    showListView();
                    break;
                // Types without a case, such as EDIT_TYPE_CITY or a missing type read as 0, change
                // no view visibility and register no done button.
                default:
                    break;
            }
        }
    }

    /**
     * 显示输入框
     */
    private void showEditText() {
        editText.setVisibility(View.VISIBLE);
        // The done button is registered only on the text path. The trimmed text goes to isNotNull;
        // if that accepts it, the same trimmed text is returned and the screen closes, otherwise a
        // toast is shown and the screen stays open.
        registerTitleRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNotNull(editText.getText().toString().trim())) {
                    setResult(RESULT_OK, new Intent().putExtra(EDIT_BACK_STRING, editText.getText().toString().trim()));
                    finish();
                } else {
                    UIUtils.toastShort("未输入");
                }
            }
        });
    }

    /**
     * 显示备选列表
     */
    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(this);
        // A new adapter is built on each call; showListView is reached only from the three list
        // cases, so itemStr is always set before setAdapter asks for getCount.
        itemAdapter = new ItemAdapter();
        switch (currEditType) {
            case EDIT_TYPE_SEX:
                itemAdapter.setItemStr(sex);
                break;
            case EDIT_TYPE_CARD_TYPE:
                itemAdapter.setItemStr(cardType);
                break;
            case EDIT_TYPE_GROUP:
                itemAdapter.setItemStr(group);
                break;
            default:
                break;
        }
        listView.setAdapter(itemAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same array that ItemAdapter was given, so it maps one to one onto
        // sex, cardType or group.
        switch (currEditType) {
            case EDIT_TYPE_SEX:
                // Sex returns the label itself, while the two cases below return the position as
                // an int extra under the same key.
                setResult(RESULT_OK, new Intent().putExtra(EDIT_BACK_STRING, sex[position]));
                finish();
                break;
            case EDIT_TYPE_CARD_TYPE:
                setResult(RESULT_OK, new Intent().putExtra(EDIT_BACK_STRING, position));
                finish();

                break;
            case EDIT_TYPE_GROUP:
                setResult(RESULT_OK, new Intent().putExtra(EDIT_BACK_STRING, position));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Adapter over a String array that draws each choice with a checkbox image, ticked only at
     * defIndex.
     */
    class ItemAdapter extends BaseAdapter {

        private String[] itemStr;
        /**
         * Stays 0 unless setDefIndex is called, and nothing in this class calls it, so the first
         * row is drawn ticked.
         */
        private int defIndex;

        public void setDefIndex(int defIndex) {
            this.defIndex = defIndex;
        }

        public void setItemStr(String[] itemStr) {
            this.itemStr = itemStr;
        }

        @Override
        public int getCount() {
            return itemStr.length;
        }

        @Override
        public String getItem(int position) {
            return itemStr[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is offered; recycled rows reuse the
            // ViewHolder kept in the tag, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = LayoutInflater.from(EditAct.this).inflate(R.layout.item_edit_view, null);
                viewHolder = new ViewHolder();
                viewHolder.textTv = (TextView) convertView.findViewById(R.id.item_edit_view_tv);
                viewHolder.imgTv = (ImageView) convertView.findViewById(R.id.item_edit_view_cb);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.textTv.setText(getItem(position));
            // Both branches set an image because a recycled row keeps whatever image it showed
            // before.
            if (defIndex == position) {
                viewHolder.imgTv.setImageResource(R.mipmap.ic_checkbox_s);
            } else {
                viewHolder.imgTv.setImageResource(R.mipmap.ic_checkbox_n);
            }
            return convertView;
        }

        class ViewHolder {
            TextView textTv;
            ImageView imgTv;
        }
    }
}
