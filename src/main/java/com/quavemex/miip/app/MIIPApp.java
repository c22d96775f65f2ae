/*
 * Application subclass that sets up process-wide services at process start and holds state shared
 * by the rest of the app. onCreate initializes DInject, configures the global ImageLoader, creates
 * the data provider helper, installs the crash handler, then builds a placeholder user. User id
 * and user info are read on demand from SharedConfiger. The status bar option is built lazily
 * unless one was set.
 */
package com.quavemex.miip.app;

import android.app.Application;

import com.quavemex.Inject.DInject;
import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.miip.datamanager.SqliteHelper;
import com.quavemex.miip.exchange.ComExchange;
import com.quavemex.miip.table.T_User_Mobile;
import com.quavemex.miipbase1.R;
import com.quavemex.util.StatusBarOption;
import com.quavemex.util.exception.CrashHandler;
import com.quavemex.util.gatewaybase.submitservice.MiipDataProviderHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class MIIPApp extends Application {
    public SqliteHelper dbHelper;
    public List<Class<?>> tableClassNameList;
    /**
     * Static and created at class load, so it starts empty and can be reached without an instance.
     */
    public static ArrayList<Class<?>> synTables = new ArrayList<>();
    @Deprecated
    public ComExchange qxtExchange;
    public T_User_Mobile userInfo;
    private StatusBarOption barOption;
    public ComExchange miipExchange;
    public MiipDataProviderHelper gatewaybaseDataProviderHelper;

    public long getUserid() {
        // -1 means no user; onCreate's placeholder user reads the same key and default.
        return SharedConfiger.getLongValue(this, "userId", -1);
    }

    /**
     * Returns the string stored under the userInfo key, not the userInfo field.
     */
    public String getUserInfo() {
        return SharedConfiger.getString(this, "userInfo");
    }

    public void crashHandleException(Thread thread, Throwable e) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DInject.Ext.init(this);

        // Three download threads come from a fixed pool passed as the task executor. The LRU
        // memory cache holds 2 * 1024 * 1024 = 2,097,152 bytes, the disk cache is capped at 50 *
        // 1024 * 1024 = 52,428,800 bytes, and disk file names are MD5 hashes of image URIs.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(4)

                .tasksProcessingOrder(QueueProcessingType.FIFO).taskExecutor(Executors.newFixedThreadPool(3)).memoryCache(
                        new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this)).imageDecoder(new BaseImageDecoder(false))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple());

        // The singleton ImageLoader must be initialized before any image is loaded, and
        // Application.onCreate runs before any activity starts.
        ImageLoader.getInstance().init(config.build());

        gatewaybaseDataProviderHelper = new MiipDataProviderHelper(this);
        // 设置自定义异常捕获
        CrashHandler crashHandler = CrashHandler.getInstanceMyCrashHandler();
        crashHandler.init(this);
        // A fresh process starts with userInfo null, so a placeholder user is built from the
        // stored id, with -1 for no user as in getUserid.
        if (userInfo == null) {
            userInfo = new T_User_Mobile();
            userInfo.setUser_id(SharedConfiger.getLongValue(this, "userId", -1));
        }
    }

    /**
     * The first call builds the default; after setBarOption(null), the next call builds a fresh
     * default again.
     */
    public StatusBarOption getBarOption() {
        if (barOption == null) {
            barOption = getDefaultBarOption();
        }
        return barOption;
    }

    public void setBarOption(StatusBarOption barOption) {
        this.barOption = barOption;
    }

    /**
     * The default uses the app's status bar color resource, white title text and the back mipmap
     * as left image, and shows the back button.
     */
    private StatusBarOption getDefaultBarOption() {
        StatusBarOption defaultOption = new StatusBarOption();
        defaultOption.setStatusColor(getResources().getColor(R.color.base_color_statusbar));
        defaultOption.setTitleTextColor(getResources().getColor(android.R.color.white));
        defaultOption.setLeftImage(R.mipmap.back);
        defaultOption.setShowBack(true);
        return defaultOption;
    }

}
