package com.lordemex.channel.thirdparty.im;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.tcms.env.YWEnvType;
import com.alibaba.wxlib.util.SysUtil;
import com.lordemex.channel.activity.mine.MyMessageAct;
import com.lordemex.channel.app.App;
import com.lordemex.channel.bean.entity.Messages;
import com.lordemex.channel.bean.entity.NMsg;
import com.lordemex.channel.utils.MD5;
import com.lordemex.channel.utils.UIUtils;
import com.lordemex.channel.utils.XLog;

public class IMControl {

    /**
     * YWIMKit是OpenIM 核心类，提供了建立会话的功能入口以及监听第三方回调的接口，是IMSDK中最重要的类。
     * 使用OpenIM时， 必须首先设置AppKey，AppKey是在OpenIM商业版后台注册应用后，获取的用于标识应用的ID。
     */
    private static YWIMKit mIMKit;

    private Application mApp;

    private static IMControl instance = new IMControl();

    private final String TAG = "[IMControl]";

    public boolean isLoginIm;

    private ReLoginListener reLoginListener;

    private YWIMCore imCore;

    public static YWEnvType sEnvType = YWEnvType.ONLINE;
    public static String IM_APP_KEY = "YOUR_IM_APP_KEY";

    public static IMControl getInstance() {
        return instance;
    }

    /**
     * 初始化OpenIM，请在Application中执行
     */
    public void iniOpenIM(Application application) {
        mApp = application;

        XLog.d(TAG, "iniOpenIM");
        // 第一步：初始化OpenIM SDK
        SysUtil.setApplication(App.getsInstance());

        // 如果返回true表明为定制进程，这里不做处理
        if (SysUtil.isTCMSServiceProcess(App.getsInstance())) {
            return;
        }

        // 只在主进程中初始化
        if (SysUtil.isMainProcess()) {
            YWAPI.init(application, IM_APP_KEY);
        } else {
            XLog.e(TAG, "init IMKit fail");
        }

        AdviceBinder.bindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT, IMListUI.class);
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, IMDetailsUI.class);
        AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT, IMNotificationUI.class);
        AdviceBinder.bindAdvice(PointCutEnum.CONTACTS_UI_POINTCUT, IMFriendUI.class);
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, IMChattingPage.class);

        XLog.d(TAG, "init IMKit success");
    }

    public void initListener() {
        if (getIMKit() != null) {
            imCore = getIMKit().getIMCore();
            imCore.getConversationService().addP2PPushListener(new IYWP2PPushListener() {

                @Override
                public void onPushMessage(IYWContact iywContact, YWMessage ywMessage) {
                    String content = ywMessage.getMessageBody().getContent();
                    if (content != null) {
                        XLog.d(TAG, "YWMessage:" + App.getsInstance().getGson().toJson(ywMessage));
                        Intent intent = new Intent();
                        try {
                            XLog.d(TAG, "content:" + content);
                            Messages message = Messages.fromJson(content, Messages.class);
                            XLog.d(TAG, "send   :    " + message.mod + "_" + message.ac);
                            if (message.mod != null && message.ac != null) {
                                intent.setAction(message.mod + "_" + message.ac);
                                intent.putExtra("message", message);
                                App.getsInstance().sendBroadcast(intent);
                            }
                        } catch (Exception e) {

                        }

                        try {
                            XLog.d(TAG, "content:" + content);
                            NMsg message = NMsg.fromJson(content, NMsg.class);
                            WQXNotification.getInstance().showDef(message);
                        } catch (Exception e) {

                        }

                    }
                }
            });

            imCore.getConversationService().addTotalUnreadChangeListener(new IYWConversationUnreadChangeListener() {
                @Override
                public void onUnreadChange() {
                    int totalUnreadCount = imCore.getConversationService().getAllUnreadCount();
                    XLog.d(TAG, "totalUnreadCount:" + totalUnreadCount);
                    Intent intent = new Intent();
                    intent.setAction("sns_unread_count_action");
                    Messages message = new Messages();
                    message.mod = "sns";
                    message.ac = "unreadCount";
                    message.content = String.valueOf(totalUnreadCount);
                    intent.putExtra("message", message);
                    App.getsInstance().sendBroadcast(intent);
                }
            });

            // 添加连接状态监听
            imCore.addConnectionListener(new IYWConnectionListener() {
                @Override
                public void onDisconnect(int code, String error) {
                    // 失去连接时会执行此方法，包括: 网络连接失败，服务器内部错误， 其他端登录
                    XLog.d(TAG, "掉线");
                    isLoginIm = false;
                }

                @Override
                public void onReConnecting() {
                    // 开始连接时会执行此方法，可以在这里添加等待的UI
                    XLog.d(TAG, "正在重登");
                }

                @Override
                public void onReConnected() {
                    // 成功连接时会执行此方法，可以在这里添加连接成功的UI
                    XLog.d(TAG, "重登成功");
                }
            });

            XLog.d(TAG, "init imCore success");
        } else {
            XLog.d(TAG, "getIMKit() is null");
        }
    }


    /**
     * 打开会话列表页面
     */
    public void openMsgList(Context context) {
        if (getIMKit() != null) {
            Intent intent = getIMKit().getConversationActivityIntent();
            context.startActivity(intent);
        }
    }

    /**
     * 启动聊天界面
     */
    public void gotoChat(final Context context, final String uid) {
        XLog.d(TAG, "gotoChat : " + uid);
        if (getInstance().getIMKit() == null) {
            XLog.e(TAG, "IMControl.getInstance().getIMKit() == null");
            getInstance().setReLoginListener(new ReLoginListener() {
                @Override
                public void onReConnected() {
                    if (!((Activity) context).isFinishing()) {
                        Intent intent = getIMKit().getChattingActivityIntent(uid, IM_APP_KEY);
                        context.startActivity(intent);
                    }
                    IMControl.getInstance().setReLoginListener(null);
                }
            });
            loginIM(App.getsInstance().getUser_2().mid, MD5.toMD5("888888"));
        } else {
            if (getInstance().getIMKit().getIMCore() == null) {
                XLog.e(TAG, "IMControl.getInstance().getIMKit().getIMCore() == null");
            } else {
                XLog.d(TAG, getInstance().getIMKit().getIMCore().getLoginState());
                if (getInstance().getIMKit().getIMCore().getLoginState() == YWLoginState.success) {
                    Intent intent = getIMKit().getChattingActivityIntent(uid, IM_APP_KEY);
                    context.startActivity(intent);
                } else if (getInstance().getIMKit().getIMCore().getLoginState() == YWLoginState.disconnect || getInstance().getIMKit().getIMCore().getLoginState() == YWLoginState.idle) {
                    getInstance().setReLoginListener(new ReLoginListener() {
                        @Override
                        public void onReConnected() {
                            if (!((Activity) context).isFinishing()) {
                                Intent intent = getIMKit().getChattingActivityIntent(uid, IM_APP_KEY);
                                context.startActivity(intent);
                            }
                            IMControl.getInstance().setReLoginListener(null);
                        }
                    });
                    getInstance().loginIM(App.getsInstance().getUser_2().mid, MD5.toMD5("888888"));
                } else if (getInstance().getIMKit().getIMCore().getLoginState() == YWLoginState.logining) {
                    UIUtils.toastShort("通信短线，正在为你连线");
                }
            }
        }
    }

    public void gotoChatCustomService(final Context context) {
        if (getIMKit() != null) {
            Intent intent = getIMKit().getChattingActivityIntent("xiaowu_common", IM_APP_KEY);
            context.startActivity(intent);
        }
    }

    public interface ReLoginListener {
        void onReConnected();
    }

    public void setReLoginListener(ReLoginListener reLoginListener) {
        this.reLoginListener = reLoginListener;
    }

    public YWIMKit getIMKit() {
        if (mIMKit != null) {
            return mIMKit;
        }
        return null;
    }

    //注销IM
    public void logoutIM() {
        if (mIMKit != null) {
            IYWLoginService loginService = mIMKit.getLoginService();
            mIMKit = null;
            loginService.logout(new IWxCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    XLog.d(TAG, "logoutIM");
                }

                @Override
                public void onError(int errCode, String description) {
                    XLog.e(errCode + "--" + description);
                }

                @Override
                public void onProgress(int i) {

                }
            });
        }
    }

    //登录IM
    public void loginIM(final String userId, final String password) {
        XLog.d(TAG, "userId:" + userId);
        mIMKit = (YWIMKit) YWAPI.getIMKitInstance(userId, IM_APP_KEY);

        YWAPI.enableSDKLogOutput(false);

        initListener();

        IYWLoginService loginService = mIMKit.getLoginService();

        YWLoginParam loginParam = YWLoginParam.createLoginParam(userId, password);
        loginService.login(loginParam, new IWxCallback() {

            @Override
            public void onSuccess(Object... arguments) {
                isLoginIm = true;
                XLog.d(TAG, "isLoginIm === " + isLoginIm);
                if (reLoginListener != null) reLoginListener.onReConnected();

                IYWContactService contactService = getIMKit().getContactService();
                App.getsInstance().sendBroadcast(new Intent().setAction("sns_unread_count_action"));
                contactService.setContactHeadClickCallback(new IYWContactHeadClickCallback() {

                    @Override
                    public Intent onDisposeProfileHeadClick(Context context, String userid, String appKey) {
                        return null;
                    }

                    @Override
                    public Intent onShowProfileActivity(String userid, String appKey) {
                        Intent intent = null;
                        if (userid.equals("xiaowu_common")) {
                            intent = null;
                        } else if (App.getsInstance().getUser_2().mid.equals(userid)) {
                            intent = new Intent(mApp, MyMessageAct.class);
                        } else {
                            intent = new Intent(mApp, MyMessageAct.class);
                            intent.putExtra("MY_MESSAGE_ID", userid);
                        }
                        return intent;
                    }
                });
            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onError(int errCode, String description) {
                //如果登录失败，errCode为错误码,description是错误的具体描述信息
                isLoginIm = false;
                XLog.e(TAG, errCode + "--" + description);
            }
        });
    }
}
