package com.briredor.app;

import android.content.Context;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class XWApplication extends android.support.d.b_2 {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.d.a_2.a(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 仅在主进程中初始化
        String processName = AppContext.getProcessName(android.os.Process.myPid());
        // Every process of the app runs onCreate, so setup below runs only where the process name
        // equals the package name; a null name also returns here.
        if (!getPackageName().equals(processName)) {
            return;
        }

        AppContext.init(this);
        PushManager.init();
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "official", UMConfigure.DEVICE_TYPE_PHONE, "");

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("", "");

        // The initializer body is empty, so nothing is applied to each layout here.
        SmartRefreshLayout.setDefaultRefreshInitializer(new com.scwang.smartrefresh.layout.a.c_2() {
            @Override
            public void a(Context context, i layout) {

            }
        });
        // Each call builds a new header, so layouts never share one instance.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new com.scwang.smartrefresh.layout.a.b_2() {
            @Override
            public com.scwang.smartrefresh.layout.a.f_2 a(Context context, i layout) {
                layout.e(44.0F);
                ClassicsHeader header = new ClassicsHeader(context);
                header.a(false);
                header.d(0);
                header.a(com.scwang.smartrefresh.layout.b.c_2.Translate);
                header.a(14.0F);
                return header;
            }
        });
    }
}
