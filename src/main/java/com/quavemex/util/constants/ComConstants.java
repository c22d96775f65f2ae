/*
 * Holds app-wide constants and storage paths; the log upload address comes from the saved
 * submitLogUrl setting, falling back to SUBMITLOGURL.
 */
package com.quavemex.util.constants;

import android.content.Context;

import com.quavemex.miip.datamanager.SharedConfiger;

public class ComConstants {


    /* 缓存ip的文件 */
    public static final String NATIVIEIPNAME = "log.txt";
    public static final int THREEG = 0;
    public static final int WIFI = 1;

    public static final String DBNAME = "qxt.db";

    public static final String SUBMITLOGURL = "http://203.0.113.10:1001/ApiCommon/OperationBaseEntityListLog";

    /**
     * 日志上传地址：设置 submitLogUrl，未设置时为 SUBMITLOGURL
     */
    public static String getSubmitLogUrl(Context context) {
        String url = SharedConfiger.getString(context, "submitLogUrl");
        // An empty saved value selects SUBMITLOGURL; url.length() is called directly, so a null
        // from getString would throw here.
        return url.length() == 0 ? SUBMITLOGURL : url;
    }

    /**
     * Computed once when this class loads, so SD_LOG and SD_DOWNLOADS keep the storage choice made
     * then.
     */
    public static String SD_DIRS = DirsUtil.getSD_DIRS(false);
    public static String SD_LOG = SD_DIRS + "/Log";
    public static String SD_DOWNLOADS = SD_DIRS + "/downloads/";

    public static final String LOGINACTION = "token";
    public static final String LOGINSKIPACTION = "loginAction";
    /**
     * DirsUtil builds AppFileDir and AppFileDirnoFile from this value once, when DirsUtil is
     * initialized; a later assignment does not change them.
     */
    public static String PACKAGENAME = "";

}
