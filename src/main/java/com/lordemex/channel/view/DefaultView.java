/*
 * Placeholder panel for empty or failed screens, inflated from view_default with a main text, an
 * image and a sub text, stacked vertically. It starts GONE. showView(int) maps a type code to a
 * preset message and image, and unknown codes get the no-network preset. The string overloads show
 * any text and image. hideView hides the panel again.
 */
package com.lordemex.channel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordemex.channel.R;

public class DefaultView extends LinearLayout {

    private TextView textView,subTextView;
    private ImageView imageView;

    /**
     * Codes accepted by showView(int). Codes 9 and 10 show text with no image.
     */
    public static final int DEFAULT_NO_NETWORK = 1;
    public static final int DEFAULT_NULL_DATA = 2;
    public static final int DEFAULT_URL_ERR = 3;
    public static final int DEFAULT_URL_NOT_CAN_LO = 4;
    public static final int DEFAULT_NULL_COLLECT = 5;
    public static final int DEFAULT_NULL_MSG = 6;
    public static final int DEFAULT_NULL_ORDER = 7;
    public static final int DEFAULT_NULL_CUSTOMER = 8;
    public static final int DEFAULT_NULL_DATA_NULL_IMAGE = 9;
    public static final int DEFAULT_NULL_DATA_NULL_IMAGES = 10;


    public DefaultView(Context context) {
        super(context);
        initView(context);
    }

    public DefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DefaultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's children directly to this panel.
        LayoutInflater.from(context).inflate(R.layout.view_default, this);
        setOrientation(LinearLayout.VERTICAL);

        textView = (TextView) findViewById(R.id.view_default_tv);
        imageView = (ImageView)findViewById(R.id.view_default_iv);
        subTextView = (TextView)findViewById(R.id.view_default_sub_tv);

        setVisibility(GONE);
    }

    /**
     * Resets visibility first: the sub text is hidden and the main text and image are shown, so
     * settings from an earlier call do not carry over. Cases 1 and 8 go through the string
     * overload with a null sub text, which keeps the sub text hidden.
     */
    public void showView(int type){
        setVisibility(VISIBLE);
        subTextView.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
        imageView.setVisibility(VISIBLE);
        switch (type){
            case DEFAULT_NO_NETWORK:
                showView("从前有座山，山上没信号", R.mipmap.bg_default_network);
                break;
            case DEFAULT_NULL_DATA:
                textView.setText("哎呀，暂时没有数据");
                imageView.setImageResource(R.mipmap.bg_no_data);
                break;
            case DEFAULT_URL_ERR:
                textView.setText("哎呀，加载失败，轻点屏幕重新加载");
                imageView.setImageResource(R.mipmap.bg_no_data);
                break;
            case DEFAULT_URL_NOT_CAN_LO:
                textView.setText("无法加载该链接");
                imageView.setImageResource(R.mipmap.bg_no_data);
                break;
            case DEFAULT_NULL_COLLECT:
                textView.setText("列表这么空，把感兴趣的内容都收藏进来吧");
                imageView.setImageResource(R.mipmap.bg_default_collect);
                break;
            case DEFAULT_NULL_MSG:
                textView.setText("暂无消息");
                imageView.setImageResource(R.mipmap.bg_default_order);
                break;
            case DEFAULT_NULL_ORDER:
                textView.setText("您还没有相关订单");
                imageView.setImageResource(R.mipmap.bg_default_order);
                break;
            case DEFAULT_NULL_CUSTOMER:
                showView("暂时没有客户信息",R.mipmap.bg_customer_null_icon);
                break;
            // These two types hide the image. Later showView calls make the image and the main
            // text visible again.
            case DEFAULT_NULL_DATA_NULL_IMAGE:
                textView.setText("哎呀，暂时没有数据");
                imageView.setVisibility(GONE);
                break;
            case DEFAULT_NULL_DATA_NULL_IMAGES:
                textView.setText("没有更多成员了哦");
                imageView.setVisibility(GONE);
                break;
            // Any other code, such as 0, gets the same text and image as DEFAULT_NO_NETWORK.
            default:
                textView.setText("从前有座山，山上没信号");
                imageView.setImageResource(R.mipmap.bg_default_network);
                break;
        }
    }

    public void showView(String text,int imgSrc){
        showView(text, null, imgSrc);
    }

    /**
     * A null text hides the main text, and a null subText hides the sub text. A non-null subText
     * only sets its text and leaves its visibility unchanged, so it stays GONE if an earlier call
     * hid it.
     */
    public void showView(String text,String subText,int imgSrc){
        setVisibility(VISIBLE);
        imageView.setVisibility(VISIBLE);
        if (text != null) {
            textView.setText(text);
            textView.setVisibility(VISIBLE);
        }else {
            textView.setVisibility(GONE);
        }
        if (subText != null) {
            subTextView.setText(subText);
        }else {
            subTextView.setVisibility(GONE);
        }
        imageView.setImageResource(imgSrc);
    }

    /**
     * Hides this view whether or not an ancestor is hidden and whether or not it is attached.
     */
    public void hideView(){
        if(getVisibility() != GONE){
            setVisibility(GONE);
        }
    }
}
