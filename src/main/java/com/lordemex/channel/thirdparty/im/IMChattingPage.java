/*
 * Handles link taps in the IM chat page. It compares the part of the URL before '?' with one exact
 * goods-detail address. On a match it decodes the query value into a goods id and opens the native
 * goods screen. Any other URL, or any failure along the way, opens the whole URL in the in-app web
 * activity.
 */
package com.lordemex.channel.thirdparty.im;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.lordemex.channel.activity.friend.newfriend.CodeOpenUitls;
import com.lordemex.channel.activity.mall.goods.GoodsAct;
import com.lordemex.channel.bean.entity.Goods;
import com.lordemex.channel.html.H5Act;
import com.lordemex.channel.utils.XLog;

public class IMChattingPage extends IMChattingPageOperateion {
    private String TAG = "[IMChattingPage]";

    public IMChattingPage(Pointcut pointcutToken) {
        super(pointcutToken);
    }

	@Override
	public boolean onUrlClick(final Fragment fragment, YWMessage message,String url, final YWConversation belongsConversation) {
        XLog.d(TAG, url);
        // split takes a regex, so '?' is escaped; for example "…/detail.html?id=abc" gives
        // ["…/detail.html", "id=abc"].
        String[] urlIndex = url.split("\\?");
        try {
            // The match is exact on scheme, host and path, so an https link or a different path
            // falls through to the web page.
            if (urlIndex[0].equals("http://app.shop.example/tpl/goods/detail.html")) {
                Goods goods = new Goods();
                // If the goods URL has no query or an empty one, nothing is opened at all.
                if (urlIndex.length > 1 && urlIndex[1].length() > 0) {
                    // Only the text between the first and second '=' is taken as the encoded id;
                    // "id=abc" yields "abc".
                    String[] idIndex = urlIndex[1].split("=");
                    if (idIndex.length > 1 && idIndex[1].length() > 0) {
                        XLog.d(TAG, idIndex[1]);
                        XLog.d(TAG, CodeOpenUitls.decodeRandomHash(idIndex[1]));
                        goods.id = CodeOpenUitls.decodeRandomHash(idIndex[1]);
                        fragment.getActivity().startActivity(new Intent(fragment.getActivity(), GoodsAct.class).putExtra("goods", goods));
                    }
                }
            } else {
                fragment.getActivity().startActivity(new Intent(fragment.getActivity(), H5Act.class).putExtra("url", url));
            }
        } catch (Exception e) {
            fragment.getActivity().startActivity(new Intent(fragment.getActivity(), H5Act.class).putExtra("url", url));
            e.printStackTrace();
        }
		// This returns false on every path, whichever screen was opened.
		return false;
	}

}
