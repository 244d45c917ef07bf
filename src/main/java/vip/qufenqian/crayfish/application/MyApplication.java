package vip.qufenqian.crayfish.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import core.base.support.share.ImageLoader;
import lib.util.ImageLoaderHelper;

public class MyApplication extends Application {

    public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoaderHelper.setLoader(new ImageLoader());
    }

    public boolean isDebugMode() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
