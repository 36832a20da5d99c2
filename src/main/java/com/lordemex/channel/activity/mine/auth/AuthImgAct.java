/*
 * Collects photos of the front and back of an ID card, uploads each through the Qiniu upload
 * manager and submits the resulting keys. Once authInfo loads, initSubmitData previews any images
 * already on record and builds a CImageManager that crops to 243:153 at 486x306, plus a
 * single-select dialog. Tapping a side opens the dialog with that side as its option group; the
 * chosen row starts camera or gallery capture. The returned file is previewed at once, then a
 * token is fetched from FileApi and the file is put to storage. The response's "key" goes into
 * uploadAuth for that side, and submit sends uploadAuth only when both keys are present.
 */
package com.lordemex.channel.activity.mine.auth;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Auth;
import com.lordemex.channel.http.api.FileApi;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.utils.CImageManager;
import com.lordemex.channel.utils.ImageUtils;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;
import com.lordemex.channel.view.DialogBuilder;
import com.lordemex.util.AsyncCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class AuthImgAct extends BaseActivity {

    private final String TAG = "[AuthImgAct]";

    private ImageView frontIv;
    private ImageView backIv;

    private TextView frontText;
    private TextView backText;
    /**
     * These values serve both as the dialog's option group and as the side marker, since
     * itemOption copies the group straight into imageType.
     */
    private final int IMAGE_TYPE_FRONT = 1;
    private final int IMAGE_TYPE_BACK = 2;
    /**
     * Side chosen in the most recent dialog selection; read when the cropped file comes back.
     */
    private int imageType;

    private CImageManager cImageManager;
    private DialogBuilder dialogBuilder;

    private final String[] photoStr = new String[]{
            "拍照", "从手机相册选择"
    };

    /**
     * auth holds what the server already has and is used only to preview existing images;
     * uploadAuth collects the new keys and is what submit sends.
     */
    private Auth auth;
    private Auth uploadAuth;


    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("实名认证");
    }

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_auth_view_add_info);
    }

    @Override
    protected void initData() {
        super.initData();
        // Created before the fetch, so the upload callbacks and submit always have an object to
        // fill and check.
        uploadAuth = new Auth();
        requestAuthInfo();
    }

    private void requestAuthInfo(){
        UserApi.authInfo(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                auth = (Auth)obj;
                initSubmitData();
            }
        });

    }
    private void initSubmitData(){
        // Views are looked up and listeners attached only after the server info arrives, so before
        // then this activity does not handle taps on the images or the submit button.
        frontIv = (ImageView)findViewById(R.id.act_auth_front_iv);
        backIv = (ImageView)findViewById(R.id.act_auth_back_iv);

        frontText = (TextView)findViewById(R.id.act_auth_front_tv);
        backText = (TextView)findViewById(R.id.act_auth_back_tv);

        frontIv.setOnClickListener(this);
        backIv.setOnClickListener(this);

        findViewById(R.id.act_auth_submit_btn).setOnClickListener(this);

        // Existing images are only previewed; their values are not copied into uploadAuth, so both
        // sides must be uploaded in this screen before submit passes.
        if (isNotNull(auth.idcard_back_img)){
            x.image().bind(backIv, auth.idcard_back_img, ImageUtils.getImageOptions(7));
        }
        if (isNotNull(auth.idcard_front_img)){
                x.image().bind(frontIv, auth.idcard_front_img, ImageUtils.getImageOptions(5));
        }

        // Aspect 243:153 and output 486x306 have the same ratio, the output being exactly twice
        // each side.
        cImageManager = new CImageManager.Builder().setAspectX(243).setAspectY(153).setOutputX(486).setOutputY(306) .build(this);
        cImageManager.setOnImageBackListener(new CImageManager.OnImageBackListener() {
            @Override
            public void backFile(CImageManager.LocalFile file) {
                XLog.d(TAG, "file.path:" + file.path);
                final File f = new File(file.path);
                final int uploadType = imageType;
                // If the returned path does not exist, nothing happens and the previous preview
                // stays.
                if (f.exists()) {

                    ImageView showImage = null;
                    if (imageType == IMAGE_TYPE_FRONT) {
                        showImage = frontIv;
                        if (!frontText.isShown()) {
                            frontText.setVisibility(View.VISIBLE);
                        }
                        frontText.setText("上传中");
                    } else if (imageType == IMAGE_TYPE_BACK) {
                        showImage = backIv;
                        if (!backText.isShown()) {
                            backText.setVisibility(View.VISIBLE);
                        }
                        backText.setText("上传中");
                    }
                    // Shows the local file right away; the in-progress text stays visible until
                    // the upload for that side succeeds.
                    x.image().bind(showImage, "file://" + file.path, ImageUtils.getImageOptions(5));
                    // The token from FileApi authorizes the put; the key argument is null, and the
                    // stored key is read back from the response.
                    FileApi.getUploadToken("idcard", new AsyncCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            App.getsInstance().uploadManager.put(f,  null, (String)obj, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // On failure only a log line is written: the in-progress text
                                    // stays and that side's key remains unset, so submit keeps
                                    // rejecting.
                                    if (info.isOK()) {
                                        try {
                                            // uploadType was captured when this image came back,
                                            // so it names the side that started this upload.
                                            if (uploadType == IMAGE_TYPE_FRONT) {
                                                // This key is what submit sends; INVISIBLE hides the
                                                // text while keeping its space in the layout.
                                                uploadAuth.idcard_front_img = response.getString("key");
                                                frontText.setVisibility(View.INVISIBLE);
                                            } else if (uploadType == IMAGE_TYPE_BACK) {
                                                uploadAuth.idcard_back_img = response.getString("key");
                                                backText.setVisibility(View.INVISIBLE);
                                            }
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
        });
        dialogBuilder = DialogBuilder.start(this, DialogBuilder.TYPE_SINGLE_SELECT);
        dialogBuilder.setListener(new DialogBuilder.OnItemOptionListener() {
            @Override
            public void itemOption(int optionGroup, String title, int position) {
                // optionGroup is the side passed to addOptionArray, and position is the row within
                // photoStr.
                imageType = optionGroup;
                // 16: take a photo, 18: pick from the gallery
                if (position == 0) {
                    cImageManager.start(16);
                } else if (position == 1) {
                    cImageManager.start(18);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.act_auth_submit_btn:
                submitAuthInfo();
                break;
            case R.id.act_auth_front_iv:
                // Passes the front side as the option group, so the selection handler knows which
                // image the capture replaces.
                dialogBuilder.addOptionArray(IMAGE_TYPE_FRONT, photoStr).done().show();
                break;
            case R.id.act_auth_back_iv:
                dialogBuilder.addOptionArray(IMAGE_TYPE_BACK, photoStr).done().show();
                break;
        }
    }


    private void submitAuthInfo(){

        // Both keys are required; each missing side gets its own toast and nothing is sent.
        if (!isNotNull(uploadAuth.idcard_front_img)){
            UIUtils.toastShort("请上传身份证正面");
            return;
        }
        if (!isNotNull(uploadAuth.idcard_back_img)){
            UIUtils.toastShort("请上传身份证反面");
            return;
        }
        UserApi.uploadAuthInfo(uploadAuth, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                // RESULT_OK makes AuthAct reload its verification status when this screen closes.
                setResult(RESULT_OK);
                finish();
            }
        });
    }





    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the image manager can carry on with a capture that needed a permission; the
        // manager is still null before info loads.
        if (cImageManager != null) cImageManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (cImageManager != null) {
            // Camera and gallery results arrive here and are passed to the manager, which reports
            // back through backFile or getFileErr.
            cImageManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
