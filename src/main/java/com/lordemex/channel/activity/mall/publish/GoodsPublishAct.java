/*
 * Builds a goods listing from a form, picker dialogs and a picture strip, filling one Goods object
 * as the user makes each choice. Pictures picked through CImageManager show as thumbnails at once
 * and are then uploaded with a fetched token. Each finished upload adds a Media to goods.medias
 * and tags its thumbnail with it. The uploading counter holds publish back until every upload has
 * ended. Publish checks the typed fields, copies them into goods and sends it; on success it opens
 * SuccessAct with the returned goods and finishes.
 */
package com.lordemex.channel.activity.mall.publish;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.mall.pay.SuccessAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.bean.entity.Media;
import com.lordemex.channel.db.DBManager;
import com.lordemex.channel.http.api.FileApi;
import com.lordemex.channel.http.api.MarketApi;
import com.lordemex.channel.utils.CImageManager;
import com.lordemex.channel.utils.InputUtil;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.view.DialogBuilder;
import com.lordemex.channel.view.citywheel.WheelViewBuilder;
import com.lordemex.util.AsyncCallback;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;
import org.xutils.x;

import java.io.File;

/**
 * 发布商品: publishes goods of extra "goods_type" (1 出售, 2 求购) through market/add, with up to
 * nine pictures uploaded to Qiniu first, then shows SuccessAct and returns RESULT_OK.
 */
public class GoodsPublishAct extends BaseActivity implements DialogBuilder.OnItemOptionListener,
        CImageManager.OnImageBackListener {

    public static final String EXTRA_GOODS_TYPE = "goods_type";

    /**
     * The cap counts every child of the thumbnail strip, including pictures still uploading.
     */
    private static final int MAX_IMAGES = 9;
    /**
     * Group ids handed to the option dialog and returned in itemOption to tell the three lists
     * apart.
     */
    private static final int OPTION_IMAGE = 1;
    private static final int OPTION_VALID = 2;
    private static final int OPTION_LOOK = 3;
    /**
     * Group id for the region wheel; its listener ignores any other group.
     */
    private static final int WHEEL_CITY = 2;

    private final String[] photoStr = {"拍照", "从手机相册选择"};
    /**
     * Parallel to validDays: the picked index selects both the label and the days, for example
     * index 2 gives "30天" and 30.
     */
    private final String[] validStr = {"7天", "15天", "30天", "90天"};
    private final int[] validDays = {7, 15, 30, 90};
    /**
     * The index picked here is stored as secrecy, "0" or "1".
     */
    private final String[] lookStr = {"所有人可见", "仅好友可见"};

    private EditText titleEt, descEt, priceEt, discountEt, countEt;
    private TextView cityTv, validTv, lookTv;
    private ImageView addFileIv;
    private LinearLayout fileTodoLayout;
    private Button publishBtn;

    /**
     * One instance filled piece by piece by the pickers, the uploads and publish, then sent as is.
     */
    private Goods goods = new Goods();
    private CImageManager cImageManager;
    private WheelViewBuilder wheelViewBuilder;
    /** Pictures still being uploaded; publishing waits for them. */
    private int uploading;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_goods_publish);
        TextView noteTv = (TextView) findViewById(R.id.act_goods_publish_note_tv);
        titleEt = (EditText) findViewById(R.id.act_goods_publish_title);
        descEt = (EditText) findViewById(R.id.act_goods_publish_desc);
        priceEt = (EditText) findViewById(R.id.act_goods_publish_price);
        discountEt = (EditText) findViewById(R.id.act_goods_publish_discount_et);
        countEt = (EditText) findViewById(R.id.act_goods_publish_count);
        cityTv = (TextView) findViewById(R.id.act_goods_publish_city);
        validTv = (TextView) findViewById(R.id.act_goods_publish_valid_time);
        lookTv = (TextView) findViewById(R.id.act_goods_publish_look);
        addFileIv = (ImageView) findViewById(R.id.act_goods_publish_file);
        fileTodoLayout = (LinearLayout) findViewById(R.id.act_goods_publish_file_todo_layout);
        publishBtn = (Button) findViewById(R.id.act_goods_publish_btn);

        findViewById(R.id.act_goods_publish_city_layout).setOnClickListener(this);
        findViewById(R.id.act_goods_publish_valid_layout).setOnClickListener(this);
        findViewById(R.id.act_goods_publish_looks_layout).setOnClickListener(this);
        addFileIv.setOnClickListener(this);
        publishBtn.setOnClickListener(this);

        InputUtil.setPriceEt(priceEt, 100000000, (byte) 2);
        noteTv.setText("请如实填写信息，发布后可在我的货架中管理");
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // goods.type is set here and read again by initData to hide the discount row; with no
        // extra the goods is a sale.
        goods.type = getIntent().getIntExtra(EXTRA_GOODS_TYPE, MarketApi.GOODS_TYPE_SELL);
        setTitleContent(goods.type == MarketApi.GOODS_TYPE_BUY ? "发布求购" : "发布出售");
        registerTitleBack();
    }

    @Override
    protected void initData() {
        super.initData();
        // A buy request has no discount.
        if (goods.type == MarketApi.GOODS_TYPE_BUY) {
            findViewById(R.id.act_goods_publish_discount_layout).setVisibility(View.GONE);
        }
        // These defaults match the labels set just below: secrecy "0" is lookStr[0] and validity
        // 30 is validStr[2].
        goods.secrecy = "0";
        goods.allow_uid = "";
        goods.validity = 30;
        goods.discount = "";
        lookTv.setText(lookStr[0]);
        validTv.setText(validStr[2]);

        // The area defaults to the user's own.
        Account user = App.getsInstance().getUser_2();
        // A missing user or missing region part becomes "", so the length check below never meets
        // null.
        goods.provinceid = user != null && user.province != null ? user.province : "";
        goods.cityid = user != null && user.city != null ? user.city : "";
        goods.areaid = user != null && user.county != null ? user.county : "";
        // The label only says whether a region is preset; the region names are not shown until one
        // is picked.
        cityTv.setText(goods.provinceid.length() > 0 ? "所在地区" : "全国");

        wheelViewBuilder = WheelViewBuilder.start(this);
        wheelViewBuilder.setOnItemOptionListener(new WheelViewBuilder.OnItemOptionListener() {
            @Override
            public void itemOption(int group, String[] title, String[] position) {
                if (group != WHEEL_CITY) {
                    return;
                }
                // Joins the non-empty names with spaces: ["广东", "深圳", ""] gives "广东 深圳".
                StringBuilder text = new StringBuilder();
                for (String t : title) {
                    if (t != null && t.length() > 0) text.append(t).append(' ');
                }
                cityTv.setText(text.toString().trim());
                // Positions not returned fall back to "", so a shallower pick clears the deeper
                // levels.
                goods.provinceid = position.length > 0 && position[0] != null ? position[0] : "";
                goods.cityid = position.length > 1 && position[1] != null ? position[1] : "";
                goods.areaid = position.length > 2 && position[2] != null ? position[2] : "";
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_goods_publish_city_layout:
                // The wheel opens only once the cached region list is loaded; until then the tap
                // does nothing.
                if (DBManager.cacheList != null && DBManager.cacheList.size() > 0) {
                    wheelViewBuilder.addCacheList(DBManager.cacheList).show(WHEEL_CITY, 3, this);
                }
                break;
            case R.id.act_goods_publish_valid_layout:
                showOptions(OPTION_VALID, validStr);
                break;
            case R.id.act_goods_publish_looks_layout:
                showOptions(OPTION_LOOK, lookStr);
                break;
            case R.id.act_goods_publish_file:
                showOptions(OPTION_IMAGE, photoStr);
                break;
            case R.id.act_goods_publish_btn:
                publish();
                break;
        }
    }

    private void showOptions(int group, String[] options) {
        DialogBuilder builder = DialogBuilder.start(this, DialogBuilder.TYPE_SINGLE_SELECT);
        builder.setListener(this);
        builder.addOptionArray(group, options).done().show();
    }

    @Override
    public void itemOption(int group, String itemTitle, int index) {
        switch (group) {
            case OPTION_VALID:
                // The dialog index picks the matching days, as with the labels.
                goods.validity = validDays[index];
                validTv.setText(itemTitle);
                break;
            case OPTION_LOOK:
                goods.secrecy = String.valueOf(index);
                lookTv.setText(itemTitle);
                break;
            case OPTION_IMAGE:
                // A new manager is made for each pick and kept in the field, because
                // onActivityResult and onRequestPermissionsResult pass their results to it.
                cImageManager = new CImageManager.Builder()
                        .setAspectX(1)
                        .setAspectY(1)
                        .setOutputX(600)
                        .setOutputY(600)
                        .setImageType(2)
                        .build(this);
                cImageManager.setOnImageBackListener(this);
                // Index 0 is the camera, any other index the photo album.
                cImageManager.start(index == 0 ? CImageManager.CAMERA_TYPE : CImageManager.PHONE_TYPE);
                break;
        }
    }

    /** Shows the picture at once and uploads it; its key joins medias when the upload is done. */
    @Override
    public void backFile(CImageManager.LocalFile file) {
        final File imageFile = new File(file.path);
        if (!imageFile.exists()) {
            return;
        }
        // The thumbnail is added before the upload, so it already takes a slot toward the cap.
        final ImageView iv = addThumbnail(file.path);
        // Every increment is matched by exactly one decrement, in complete or in onFail.
        uploading++;
        FileApi.getUploadToken(FileApi.FILE_IMAGE, new AsyncCallback() {
            @Override
            public void onSuccess(Object token) {
                App.getsInstance().uploadManager.put(imageFile, null, (String) token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // Counts down whether or not the upload worked.
                        uploading--;
                        Media media = null;
                        if (info.isOK() && response != null) {
                            media = new Media();
                            media.type = "image";
                            // Prefers the key from the server response and falls back to the key
                            // passed to the callback.
                            media.key = response.optString("key", key);
                            goods.medias.add(media);
                        } else {
                            XLog.e("upload err :" + info.error);
                            UIUtils.toastShort("图片上传失败");
                            // A failed upload drops its thumbnail and may bring the add button
                            // back.
                            fileTodoLayout.removeView(iv);
                            showAddButton();
                        }
                        // Tags the thumbnail with its Media, or null on failure, where the
                        // thumbnail has already been removed.
                        iv.setTag(media);
                    }
                }, null);
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                // If the token request fails, the upload never starts, so the count and thumbnail
                // are undone here.
                uploading--;
                fileTodoLayout.removeView(iv);
                showAddButton();
            }
        });
    }

    @Override
    public void getFileErr(String err) {
        XLog.e(err);
    }

    /** A tap on a thumbnail removes that picture. */
    private ImageView addThumbnail(String path) {
        // Thumbnails are 70dp squares with a 5dp gap, cropped to fill.
        int size = SizeUtils.dip2px(70);
        final ImageView iv = new ImageView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = SizeUtils.dip2px(5);
        iv.setLayoutParams(lp);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        x.image().bind(iv, path);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag stays null until the upload succeeds, so such a tap is ignored.
                if (v.getTag() == null) {
                    return; // still uploading
                }
                // Removes the very Media object this upload added, so goods.medias stays in step
                // with the strip.
                goods.medias.remove(v.getTag());
                fileTodoLayout.removeView(v);
                showAddButton();
            }
        });
        fileTodoLayout.addView(iv);
        showAddButton();
        return iv;
    }

    private void showAddButton() {
        // The add button hides once the strip holds nine children; for example, eight shows it and
        // nine hides it.
        addFileIv.setVisibility(fileTodoLayout.getChildCount() < MAX_IMAGES ? View.VISIBLE : View.GONE);
    }

    private void publish() {
        String title = titleEt.getText().toString().trim();
        String content = descEt.getText().toString().trim();
        String price = priceEt.getText().toString().trim();
        String discount = discountEt.getText().toString().trim();
        String count = countEt.getText().toString().trim();
        if (title.length() == 0) {
            UIUtils.toastShort("请输入标题");
            return;
        }
        // The price must be digits with an optional fraction and above zero, so "12." and ".5"
        // fail.
        if (!isNumber(price) || Double.valueOf(price) <= 0) {
            UIUtils.toastShort("请输入正确的价格");
            return;
        }
        // The discount is optional; when given it must lie in (0, 10].
        if (discount.length() > 0 && (!isNumber(discount)
                || Double.valueOf(discount) <= 0 || Double.valueOf(discount) > 10)) {
            UIUtils.toastShort("折扣应在0到10之间");
            return;
        }
        // One to seven digits keep Integer.valueOf within int range, and the positive check
        // rejects all-zero input such as "0".
        if (!count.matches("\\d{1,7}") || Integer.valueOf(count) <= 0) {
            UIUtils.toastShort("请输入数量");
            return;
        }
        // Uploads are checked last, so the user sees field errors first.
        if (uploading > 0) {
            UIUtils.toastShort("图片上传中，请稍候");
            return;
        }
        goods.title = title;
        goods.content = content;
        goods.price = price;
        goods.discount = discount;
        goods.num = Integer.valueOf(count);

        // Disabled to stop a double submit; onFail enables it again, while success finishes the
        // screen.
        publishBtn.setEnabled(false);
        UIUtils.showLoadingDialog(this);
        MarketApi.publishGoods(goods, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
                startActivity(new Intent(GoodsPublishAct.this, SuccessAct.class)
                        .putExtra(SuccessAct.EXTRA_TYPE_PUB_SUCCESS, true)
                        .putExtra(SuccessAct.EXTRA_TYPE_MSG, (Goods) obj));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(int ret, String msg) {
                super.onFail(ret, msg);
                publishBtn.setEnabled(true);
            }
        });
    }

    private static boolean isNumber(String s) {
        // Accepts plain decimal digits only: no sign, no exponent and no bare point.
        return s.matches("\\d+(\\.\\d+)?");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the manager from the latest pick gets results.
        if (cImageManager != null) {
            cImageManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (cImageManager != null) {
            cImageManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
