/*
 * Application class that installs MultiDex and, in the main process only, initialises the app-wide
 * state. Other processes return before AppContext.init, so their static context and managers stay
 * unset. After app state and push come the Umeng analytics and share-platform settings, then the
 * defaults that every SmartRefreshLayout uses for its pull-to-refresh header.
 */
package com.briredor.app;

import android.content.Context;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshInitializer;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class XWApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, before onCreate, so classes from secondary
        // dex files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 仅在主进程中初始化
        String processName = AppContext.getProcessName(android.os.Process.myPid());
        // A null process name also fails this check, so the process is treated as secondary and
        // returns early.
        if (!getPackageName().equals(processName)) {
            return;
        }

        // AppContext.init sets up the database, which PushManager.init then uses, so this order
        // must stay.
        AppContext.init(this);
        PushManager.init();
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "official", UMConfigure.DEVICE_TYPE_PHONE, "");

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("", "");

        // The initializer is registered with an empty body, so it changes nothing on new layouts.
        SmartRefreshLayout.setDefaultRefreshInitializer(new DefaultRefreshInitializer() {
            @Override
            public void initialize(Context context, RefreshLayout layout) {

            }
        });
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Each new layout gets a 44-unit header holding a 14-size title, no last-update
                // time, no pause after finishing, and the Translate spinner style.
                layout.setHeaderHeight(44.0F);
                ClassicsHeader header = new ClassicsHeader(context);
                header.setEnableLastTime(false);
                header.setFinishDuration(0);
                header.setSpinnerStyle(SpinnerStyle.Translate);
                header.setTextSizeTitle(14.0F);
                return header;
            }
        });
    }
}
