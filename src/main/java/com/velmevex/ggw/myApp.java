package com.velmevex.ggw;

import cn.jpush.android.api.JPushInterface;

import com.quavemex.miip.app.MIIPApp;
import com.quavemex.miip.datamanager.SharedConfiger;
import com.velmevex.ggw.utils.exchange.ComExchange;

import org.xutils.x;

/**
 * Sets up the application at startup. It initializes xUtils with debug logging off, builds the
 * ComExchange that activities use for server calls, and starts JPush.
 */
public class myApp extends MIIPApp {

    public ComExchange qxtExchange;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        x.Ext.setDebug(false);// 是否输出debug日志
        qxtExchange = new ComExchange(dbHelper, this);
        //-----jpush注册-----------------------------

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        String registrationID = JPushInterface.getRegistrationID(this);
        // A null or empty ID is skipped, so a stored ID is never overwritten with an empty one.
        if (registrationID != null && !"".equals(registrationID))
            SharedConfiger.saveString(this, Constants.jPushId, registrationID);

    }

}
