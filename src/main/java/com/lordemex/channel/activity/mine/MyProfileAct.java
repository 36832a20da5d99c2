/*
 * Shows the signed-in user's profile and sends each single edit straight to the server. initData
 * sets up a single-select dialog and a wheel picker, then loads the current account through
 * UserApi.userMsg to fill the header. Taps in onClick open the dialog, the wheel or EditAct, and
 * the choices come back through itemOption, onItemOptionListener or onActivityResult. Each of
 * those writes one field into the shared updateAccount and calls requestUpdateUserInfo. A new
 * avatar goes through CImageManager: the cropped file is previewed, uploaded with a fresh Qiniu
 * token, and the returned key is then saved as the avatar.
 */
package com.lordemex.channel.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.activity.customer.EditAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.db.DBManager;
import com.lordemex.channel.bean.entity.Account;
import com.lordemex.channel.http.api.FileApi;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.utils.CImageManager;
import com.lordemex.channel.utils.SizeUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.view.DialogBuilder;
import com.lordemex.channel.view.citywheel.WheelViewBuilder;
import com.lordemex.util.AsyncCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyProfileAct extends BaseActivity implements View.OnClickListener, CImageManager.OnImageBackListener, DialogBuilder.OnItemOptionListener {
    /** UI Views */
    private ImageView mAvatarImg;
    private TextView mSexTv, dutyNameTv, organizationNameTv;
    private TextView mSelfSignEt, mCompanyTv, mPositionTv, mNickNameEt, mobileTv, mallTv, authTv, saveTv, mDistrictv;
    private LinearLayout fileLayout;
    private Account account;

    /** Vars */
    private final String TAG = "[MyProfileAct]";
    /**
     * Option-group ids passed to dialogBuilder.addOptionArray; itemOption switches on them to tell
     * which list the picked entry came from.
     */
    private final int OPTION_UPDATE_AVATAR = 1, OPTION_FILE_GROUP = 3;
    /**
     * Entry 0 (take photo) and entry 1 (pick from album) map to the two start() calls in
     * itemOption.
     */
    private final String[] photoStr = {"拍照", "从手机相册选择"};
    private final int OPTION_UPDATE_SEX = 2;
    /**
     * The index of the chosen entry plus one is what gets sent as sex, so 男 becomes 1 and 女
     * becomes 2.
     */
    private final String[] sexStr = {"男", "女"};

    private DialogBuilder dialogBuilder;
    private WheelViewBuilder wheelViewBuilder;
    /**
     * Both stay null until showListWheel first fetches them; after that the cached list is reused
     * for the rest of the activity's life.
     */
    private List<WheelViewBuilder.WheelItem> companies, positions;
    private CImageManager cImageManager;
    private List<CImageManager.LocalFile> localFile = new ArrayList<CImageManager.LocalFile>();
    private ImageOptions imageOptions;
    /**
     * Target width of one tile in a row of three, after taking 30dp off the screen width: a 1080px
     * screen with dip2px(30) giving 90 yields (1080 - 90) / 3 = 330. Computed at construction, so
     * App must already hold the screen width.
     */
    private int fileViewW = (App.getsInstance().getScreenWidth() - SizeUtils.dip2px(30)) / 3;
    /**
     * Collects every field changed on this screen and is never reset, so each
     * requestUpdateUserInfo call also carries the edits made earlier.
     */
    private Account updateAccount;
    public static final int UPDATE_PROFILE = 1;

    @Override
    protected void initView() {
        super.initView();
        // The layout must be set before the findViewById calls below, or they would all return
        // null.
        setContentView(R.layout.act_profile);
        mAvatarImg = (ImageView) findViewById(R.id.act_profile_avatar);
        mNickNameEt = (TextView) findViewById(R.id.act_profile_nickname_tv);
        mSelfSignEt = (TextView) findViewById(R.id.act_profile_sign_title_tv);
        mCompanyTv = (TextView) findViewById(R.id.act_profile_company_tv);
        mDistrictv = (TextView) findViewById(R.id.act_profile_district_tv);
        mPositionTv = (TextView) findViewById(R.id.act_profile_position_tv);
        authTv = (TextView) findViewById(R.id.act_profile_acth_tv);
        mSexTv = (TextView) findViewById(R.id.act_profile_sex);
        mobileTv = (TextView) findViewById(R.id.act_profile_mobile);
        mallTv = (TextView) findViewById(R.id.act_profile_mall_tv);
        fileLayout = (LinearLayout) findViewById(R.id.act_profile_img_layout);
        dutyNameTv = (TextView) findViewById(R.id.act_duty_name_tv);
        organizationNameTv = (TextView) findViewById(R.id.act_organization_name_tv);


        // The avatar row and the avatar image itself both lead to the same photo dialog in
        // onClick.
        findViewById(R.id.act_profile_avatar_item).setOnClickListener(this);
        findViewById(R.id.act_profile_img_add_btn).setOnClickListener(this);
        mCompanyTv.setOnClickListener(this);
        mPositionTv.setOnClickListener(this);
        mDistrictv.setOnClickListener(this);
        mSexTv.setOnClickListener(this);
        mAvatarImg.setOnClickListener(this);
        authTv.setOnClickListener(this);
        mallTv.setOnClickListener(this);
        mSelfSignEt.setOnClickListener(this);

    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleContent("个人信息");
        registerTitleBack();
    }

    @Override
    protected void initData() {
        super.initData();
        // One dialog is shared by the avatar and sex choices; the group id given to addOptionArray
        // tells itemOption which one was answered.
        dialogBuilder = DialogBuilder.start(this, DialogBuilder.TYPE_SINGLE_SELECT);
        dialogBuilder.setListener(this);

        wheelViewBuilder = WheelViewBuilder.start(this);
        // The groups passed to show() (0 company, 1 position, 2 district) are the cases this
        // listener handles.
        wheelViewBuilder.setOnItemOptionListener(onItemOptionListener);

        updateAccount = new Account();

        // The server copy fills the name, title and avatar; the editable fields keep their layout
        // text until the user changes them.
        requestUserInfos();
    }

    private void requestUserInfos() {
        UserApi.userMsg(new AsyncCallback() {
            @Override
            public void onSuccess(Object Obj) {
                final Account account = (Account) Obj;
                if (account != null) {
                    mNickNameEt.setText(account.name);
                    dutyNameTv.setText(account.org_name);
                    organizationNameTv.setText(account.title);

                    // Kept in the field so backFile can reuse it for the local preview; until this
                    // callback runs it is null and backFile skips the preview.
                    imageOptions = new ImageOptions.Builder()
                            .setRadius(SizeUtils.dip2px(25))
                            .setCrop(true)
                            .setLoadingDrawableId(R.mipmap.ic_default_avatar)
                            .setFailureDrawableId(R.mipmap.ic_default_avatar)
                            .setImageScaleType(ImageView.ScaleType.FIT_XY)
                            .build();
                    // With no image URL, the avatar from the layout is left as it is.
                    if (account.img.isEmpty() || imageOptions == null) {
                        return;
                    }
                    x.image().bind(mAvatarImg, account.img, imageOptions);
                }
            }
        });

    }

    @Override
    public void backFile(final CImageManager.LocalFile file) {
        // Only type 1 (the avatar crop built in itemOption) is handled; a type 3 result from the
        // file-group crop is dropped here.
        if (cImageManager.imageType==1) {
            final File imageFile = new File(file.path);
            if (imageFile.exists()) {
                if (imageOptions != null) {
                    x.image().bind(mAvatarImg, "file://" + file.path, imageOptions);
                }
                //获取七牛Token
                FileApi.getUploadToken("image", new AsyncCallback() {
                    @Override
                    public void onSuccess(Object Obj) {
                        //上传到七牛
                        App.getsInstance().uploadManager.put(imageFile, null, (String) Obj, new UpCompletionHandler() {
                            @Override
                            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                if (responseInfo.isOK()) {
                                    try {
                                        // The stored value is the upload key from the response
                                        // JSON, not a URL; if it is missing, the update is still
                                        // sent without a new avatar.
                                        updateAccount.avatar = jsonObject.getString("key");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    requestUpdateUserInfo();
                                } else {
                                    // On a failed upload the preview keeps showing the local file
                                    // and no profile update is sent.
                                    XLog.e("upload err :" + responseInfo.error);
                                }
                            }
                        }, null);
                    }
                });
            }
        }


    }

    /**
     * Errors from CImageManager are ignored; the screen stays as it was.
     */
    @Override
    public void getFileErr(String err) {
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_profile_avatar:
            case R.id.act_profile_avatar_item:
                // The same dialog instance is refilled with the photo options each time before it
                // is shown.
                dialogBuilder.addOptionArray(OPTION_UPDATE_AVATAR, photoStr).done().show();
                break;
            case R.id.act_profile_sex:
                dialogBuilder.addOptionArray(OPTION_UPDATE_SEX, sexStr).done().show();
                break;
            case R.id.act_profile_mall_tv:
                // Request code 6 comes back to onActivityResult, which stores the returned text as
                // mail.
                startActivityForResult(new Intent(this, EditAct.class).putExtra(EditAct.EDIT_TYPE, 6)
                        .putExtra(EditAct.EDIT_CONTENT, mallTv.getText().toString()), 6);
                break;
            case R.id.act_profile_sign_title_tv:
                // Request code 10 comes back as self_sign in onActivityResult.
                startActivityForResult(new Intent(this, EditAct.class).putExtra(EditAct.EDIT_TYPE, 10)
                        .putExtra(EditAct.EDIT_CONTENT, mSelfSignEt.getText().toString()), 10);
                break;
            case R.id.act_profile_district_tv:
                // The region wheel opens only once DBManager.cacheList has been loaded; before
                // that the tap does nothing.
                if (DBManager.cacheList != null) {
                    wheelViewBuilder.addCacheList(DBManager.cacheList).show(2, 3, this);
                }
                break;
            case R.id.act_profile_company_tv:
            case R.id.act_profile_position_tv:
                showListWheel(v.getId() == R.id.act_profile_company_tv ? 0 : 1);
                break;
        }

    }

    /** Wheel group 0 (companies) or 1 (positions), each list loaded once from the server. */
    private void showListWheel(final int group) {
        // group 0 reads the companies cache and group 1 the positions cache.
        List<WheelViewBuilder.WheelItem> items = group == 0 ? companies : positions;
        if (items != null) {
            // Wraps the flat list as a single column under key "0" and shows it as a one-column
            // wheel for the given group.
            wheelViewBuilder.addCacheList(Collections.singletonMap("0", items)).show(group, 1, this);
            return;
        }
        // On first use the list is fetched; onSuccess stores it and calls showListWheel again,
        // which then takes the cached branch. No failure handler is set, so a failed fetch shows
        // nothing.
        AsyncCallback back = new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (group == 0) companies = (List<WheelViewBuilder.WheelItem>) obj;
                else positions = (List<WheelViewBuilder.WheelItem>) obj;
                showListWheel(group);
            }
        };
        if (group == 0) UserApi.companies(back);
        else UserApi.positions(back);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // cImageManager is null until a photo option has been picked, so permission results before
        // that are not forwarded.
        if (cImageManager != null) cImageManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void itemOption(int optionGroup, String cTitle, int position) {
        switch (optionGroup) {
            case OPTION_UPDATE_AVATAR:
                // A new manager is built on each pick, with a 1:1 crop at 200×200 and image type
                // 1, which is the type backFile acts on.
                cImageManager = new CImageManager.Builder()
                        .setAspectX(1)
                        .setAspectY(1)
                        .setOutputX(200)
                        .setOutputY(200)
                        .setImageType(1)
                        .build(MyProfileAct.this);
                // Results arrive in backFile or getFileErr.
                cImageManager.setOnImageBackListener(this);

                if (position == 0) {
                    cImageManager.start(16);
                } else if (position == 1) {
                    cImageManager.start(18);
                }
                break;
            case OPTION_UPDATE_SEX:
                mSexTv.setTextColor(getResources().getColor(R.color.text_color_3));
                // Example: picking 女 (position 1) shows 女, tags the view with 2 and sends sex 2.
                mSexTv.setText(sexStr[position]);
                mSexTv.setTag(position + 1);
                updateAccount.sex = position + 1;
                requestUpdateUserInfo();
                break;
            case OPTION_FILE_GROUP:
                // 2:3 crop sized from fileViewW, e.g. 330 wide gives 495 high; backFile ignores
                // type 3 results.
                cImageManager = new CImageManager.Builder()
                        .setAspectX(2)
                        .setAspectY(3)
                        .setOutputX(fileViewW)
                        .setOutputY(fileViewW * 3 / 2)
                        .setImageType(3)
                        .build(MyProfileAct.this);
                cImageManager.setOnImageBackListener(this);

                if (position == 0) {
                    cImageManager.start(16);
                } else if (position == 1) {
                    cImageManager.start(18);
                }
                break;
        }
    }


    private WheelViewBuilder.OnItemOptionListener onItemOptionListener = new WheelViewBuilder.OnItemOptionListener() {
        @Override
        public void itemOption(int optionGroup, String[] title, String[] position) {
            switch (optionGroup) {
                case 0:
                    mCompanyTv.setText(title[0]);
                    // The tag and updateAccount both get the selected item's id from position[0],
                    // while the label shows its title.
                    mCompanyTv.setTag(position[0]);
                    updateAccount.company = position[0];
                    requestUpdateUserInfo();
                    mCompanyTv.setTextColor(getResources().getColor(R.color.text_color_3));
                    break;
                case 1:
                    mPositionTv.setText(title[0]);
                    mPositionTv.setTag(position[0]);
                    updateAccount.member_position = position[0];
                    requestUpdateUserInfo();
                    mPositionTv.setTextColor(getResources().getColor(R.color.text_color_3));
                    break;
                case 2:
                    // Joins the non-empty level names with a trailing space each, e.g. {"A", "B",
                    // ""} becomes "A B ".
                    StringBuffer titleStr = new StringBuffer();
                    for (int i = 0; i < title.length; i++) {
                        if (title[i] == null || title[i].length() <= 0)
                            continue;
                        titleStr.append(title[i]);
                        titleStr.append(" ");
                    }
                    mDistrictv.setText(titleStr);
                    // The ids for province, city and county are taken from wheel columns 0, 1 and
                    // 2.
                    updateAccount.province = position[0];
                    updateAccount.city = position[1];
                    updateAccount.county = position[2];
                    requestUpdateUserInfo();
                    mDistrictv.setTextColor(getResources().getColor(R.color.text_color_3));
                    break;
            }
        }
    };



    /**
     * 回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded first so camera, album and crop results reach the image manager; request codes
        // 6 and 10 are handled below.
        if (cImageManager != null)
            cImageManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 6:
                if (resultCode == RESULT_OK) {
                    // With RESULT_OK, EditAct is expected to return the edited text under
                    // EDIT_BACK_STRING.
                    String editBackStr = data.getStringExtra("EDIT_BACK_STRING");
                    mallTv.setText(editBackStr);
                    mallTv.setTextColor(getResources().getColor(R.color.text_color_3));
                    updateAccount.mail = data.getStringExtra("EDIT_BACK_STRING");
                    requestUpdateUserInfo();
                }
                break;
            case 10:
                if (resultCode == RESULT_OK) {
                    String editBackStr = data.getStringExtra("EDIT_BACK_STRING");
                    mSelfSignEt.setText(editBackStr);
                    mSelfSignEt.setTextColor(getResources().getColor(R.color.text_color_3));
                    updateAccount.self_sign = data.getStringExtra("EDIT_BACK_STRING");
                    requestUpdateUserInfo();
                }
                break;
        }
    }

    /**
     * Sends the whole updateAccount. The views were already updated before this call, and no
     * failure handler is set here.
     */
    private void requestUpdateUserInfo() {
        UserApi.updateUserInfo(updateAccount, new AsyncCallback() {
            @Override
            public void onSuccess(Object Obj) {
                UIUtils.dismissLoadingDialog();
                UIUtils.hideKeypad(MyProfileAct.this, mAvatarImg);
                UIUtils.toastShort("上传成功");
                // RESULT_OK tells the launching screen that the profile changed.
                setResult(RESULT_OK);
            }
        });
    }


}
