/*
 * Shows a fixed sequence of seven guide images, one per tap on the image, and closes after the
 * last. The first-read preference is set to false as soon as the screen opens, before any image is
 * tapped.
 */
package com.lordemex.channel.activity.login;

import android.view.View;
import android.widget.ImageView;

import com.lordemex.channel.R;
import com.lordemex.channel.activity.base.BaseActivity;
import com.lordemex.channel.utils.PreferencesUtil;

// 新手引导
public class NoviceGuideAct extends BaseActivity {

    private ImageView helpIv;
    /**
     * Shown in array order; the array length is the number of pages.
     */
    private int[] helpImg = {R.mipmap.ic_android_user_01, R.mipmap.ic_android_user_02,
            R.mipmap.ic_android_user_03, R.mipmap.ic_android_user_04,
            R.mipmap.ic_android_user_05, R.mipmap.ic_android_user_06,
            R.mipmap.ic_android_user_07};
    private int currIndex;
    public static final String IS_FIRST_READ = "IS_FIRST_READ_V2";

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.act_novice_guide);
        helpIv = (ImageView) findViewById(R.id.act_novice_guide_iv);
        helpIv.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
    }

    @Override
    protected void initData() {
        super.initData();
        showHelp(currIndex);
        PreferencesUtil.putBoolean(IS_FIRST_READ, false);
    }

    private void showHelp(int currIndex) {
        // Example: on the seventh image currIndex is 6; the next tap makes it 7, which equals the
        // length, so the activity finishes instead of indexing past the end.
        if (currIndex < helpImg.length) {
            helpIv.setImageResource(helpImg[currIndex]);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == helpIv) {
            currIndex++;
            showHelp(currIndex);
        }
    }
}
