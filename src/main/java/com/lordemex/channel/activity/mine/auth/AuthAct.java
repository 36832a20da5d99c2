/*
 * Shows the user's real-name verification state and lets the user submit a name and ID number.
 * requestAuthInfo loads an Auth, then showView chooses between the editable fields and the
 * read-only result layout, and initAuthData fills the texts for that status. Submitting calls
 * UserApi.auth and then reloads the status. The ID-image row starts AuthImgAct for a result and
 * reloads when it returns RESULT_OK. The re-submit link switches back to the entry layout locally,
 * without a request.
 */
package com.lordemex.channel.activity.mine.auth;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.bean.entity.Auth;
import com.lordemex.channel.http.api.UserApi;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.util.AsyncCallback;

public class AuthAct extends BaseActivity {

    private TextView authTopTextTv;
    private EditText trueNameEt;
    private TextView trueNameTv;
    private EditText idCardEt;
    private TextView idCardTv;
    private RelativeLayout cardImgItem;
    private TextView cardImgStatueTv;
    private TextView reSubmit;
    private Button submitBtn;
    private LinearLayout btnLayout;


    /**
     * Last verification record loaded; null until the first authInfo call succeeds, and read again
     * by the image-row click.
     */
    private Auth auth;
   @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_auth);
        authTopTextTv = (TextView)findViewById(R.id.act_auth_text_tv);
        trueNameEt = (EditText)findViewById(R.id.act_auth_account_true_name_et);
        trueNameTv = (TextView)findViewById(R.id.act_auth_item_true_name);
        idCardEt = (EditText)findViewById(R.id.act_auth_account_id_card_et);
        idCardTv = (TextView)findViewById(R.id.act_auth_item_id_card);
        cardImgItem = (RelativeLayout)findViewById(R.id.act_auth_item_layout_03);
        cardImgStatueTv = (TextView)findViewById(R.id.act_auth_account_card_info_tv);
        cardImgItem.setOnClickListener(this);
        btnLayout = (LinearLayout)findViewById(R.id.act_auth_btn_layout);
        submitBtn = (Button)findViewById(R.id.act_auth_submit_btn);
        reSubmit = (TextView)findViewById(R.id.act_auth_account_re);
        submitBtn.setOnClickListener(this);
        reSubmit.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        registerTitleBack();
        setTitleContent("实名验证");
    }

    @Override
    protected void initData() {
        super.initData();
        requestAuthInfo();
    }

    private void requestAuthInfo(){
        UserApi.authInfo(new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                auth = (Auth)obj;
                // Visibility is set before the texts are filled, and both use the same status
                // value.
                showView(auth.status);
                initAuthData(auth.status);
            }
        });

    }

    /**
     *
     * @param type 0:未认证   1、2:通过认证   3：认证失败
     */
    private void initAuthData(int type){
        switch (type) {
            case 0:
                authTopTextTv.setText("请输入您的姓名和身份证号码");
                break;
            // Status 1 falls through to case 2, so both show the verified layout with the stored
            // name and ID number.
            case 1:

            case 2:
                authTopTextTv.setText("您已通过实名认证");
                trueNameTv.setText(auth.realname);
                idCardTv.setText(auth.idcard);
                // A pic of 0 makes the row a blue upload prompt; any other value shows a green
                // under-review text.
                if (auth.pic == 0) {
                    cardImgStatueTv.setTextColor(getResources().getColor(R.color.text_color_blue));
                    cardImgStatueTv.setText("点击上传");
                } else {
                    cardImgStatueTv.setTextColor(getResources().getColor(R.color.text_color_green));
                    cardImgStatueTv.setText("证件审核中");
                }
                break;
            // Only the heading changes; the name and ID text views keep whatever they already
            // held.
            case 3:
                authTopTextTv.setText("您实名认证失败");
                break;
            // Any unlisted status leaves every text unchanged.
            default:
                break;
        }
    }

    private void showView(int type){
        switch (type) {
            case 0:
                // Status 0 shows the input fields and the submit button area and hides the result
                // texts, the image row and the re-submit link.
                trueNameTv.setVisibility(View.GONE);
                idCardTv.setVisibility(View.GONE);
                trueNameEt.setVisibility(View.VISIBLE);
                idCardEt.setVisibility(View.VISIBLE);
                cardImgItem.setVisibility(View.GONE);
                reSubmit.setVisibility(View.GONE);
                btnLayout.setVisibility(View.VISIBLE);

                break;
            case 1:
            case 2:
            case 3:
                // The keyboard is hidden first because the input fields it may be attached to are
                // about to disappear.
                UIUtils.hideKeypad(this, trueNameEt);
                trueNameEt.setVisibility(View.GONE);
                idCardEt.setVisibility(View.GONE);
                trueNameTv.setVisibility(View.VISIBLE);
                idCardTv.setVisibility(View.VISIBLE);
                cardImgItem.setVisibility(View.VISIBLE);
                reSubmit.setVisibility(View.VISIBLE);
                btnLayout.setVisibility(View.GONE);
                reSubmit.setText("重新实名认证");
                break;

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.act_auth_item_layout_03:
                // The image screen opens only while pic is 0; request code 1 is not checked when
                // the result comes back.
                if (auth.pic == 0) {
                    startActivityForResult(new Intent(this, AuthImgAct.class), 1);
                }

                break;
            case R.id.act_auth_submit_btn:
                requestAuth();
                break;
            case R.id.act_auth_account_re:
                // Rebuilds the entry form from local state alone; nothing is sent until submit is
                // pressed.
                showView(0);
                initAuthData(0);
        }
    }

    private void requestAuth(){
        String  trueNameStr =trueNameEt.getText().toString().trim();
        String  idCardStr = idCardEt.getText().toString().trim();
        // Both fields, after trimming, must pass isNotNull; each failure shows its own toast and
        // sends nothing.
        if (!isNotNull(trueNameStr)){
            UIUtils.toastShort("请输入真实姓名");
            return;
        }
        if (!isNotNull(idCardStr)){
            UIUtils.toastShort("请输入证件号码");
            return;
        }
        UIUtils.showLoadingDialog(this);
        UserApi.auth(trueNameStr, idCardStr, new AsyncCallback() {
            @Override
            public void onSuccess(Object obj) {
                UIUtils.dismissLoadingDialog();
              // Reloading the status moves the screen to the result layout once the server reports
              // the new state; the inputs are cleared so a later re-submit starts blank.
              requestAuthInfo();
                trueNameEt.setText("");
                idCardEt.setText("");
                // Tells a caller that started this screen for a result that verification was
                // submitted.
                setResult(RESULT_OK);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, such as AuthImgAct's after its submit, reloads the status; the request
        // code is not examined.
        if (resultCode == RESULT_OK) {
            requestAuthInfo();
        }
    }
}
