/*
 * Holds preference keys, request paths and server addresses, and derives the server URLs from
 * values persisted through SharedConfiger. getIP and getLoginURL read a stored value. When that
 * value is empty they save the built-in default; otherwise they overwrite their static field with
 * it, so later reads of the field see the stored value. getapiUrl, getmainUrl and getuploadUrl
 * each call getLoginURL and append a fixed path. It also reads the installed version code and
 * launches installation of a downloaded APK.
 */
package com.velmevex.ggw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.util.constants.DirsUtil;

import java.io.File;

public class Constants {
    public static final String USERNAME="username";
    public static final String PASSWORD="password";
    public static final String LOGINACTION="Account/LoginMobile";
    public static final String checkURL="/VersionTools/GetAppInfo?appid=YOUR_APP_ID&device=ANDROID&currentVersion=";
    public static final String checkIP="http://files.example";
    public static String IIP="portal.example";
    /**
     * Built once at class load from the initial IIP; later changes to IIP by getIP do not rebuild
     * it.
     */
    public static String lloginURL="http://"+IIP+"/";
    /**
     * Initial values; the matching getters replace them with paths under the stored login URL.
     */
    private static String apiUrl = lloginURL+"api/getConfig?version=0";//配置接口
    private static String mainUrl=lloginURL+"Examination/Homework/StudentHome";//主页功能
    private static String uploadUrl=lloginURL+"Api_Files/";//上传路径
    public static final String userID="USERID";
    public static final String APP_ID_WEChat = "YOUR_WECHAT_APP_ID";
    public static final String jPushId = "JJJPushId";
    public static final String GGW_SP = "ggw_sp.sp";
    public static final String KEY_FIRST_LOAD = "KEY_FIRST_LOAD";
    public static final String KEY_GUIDE_PAGE = "KEY_GUIDE_PAGE";
    public static final String KEY_DEFAULT_PAGE = "KEY_DEFAULT_PAGE";
    public static final String KEY_AD_PAGE = "KEY_AD_PAGE";
    public static final String KEY_TITLE_COLOR = "KEY_TITLE_COLOR";
    public static final String KEY_VERSION_NUM = "KEY_VERSION_NUM";
    public static final String KEY_SHOW_GUIDE = "KEY_SHOW_GUIDE";
    /**
     * 获取IP地址
     * @param context
     * @return
     */
    public static String getIP(Context context){
        String ip= SharedConfiger.getString(context, "IP");
        // When the stored IP is empty or missing, the default is saved and returned unchanged.
        if(TextUtils.isEmpty(ip)){
        	SharedConfiger.saveString(context, "IP", Constants.IIP);
        }
        else IIP=ip;
        return IIP;
    }
    /**
     * 获取配置接口地址
     * @param context
     * @return
     */
    public static String getapiUrl(Context context){
        String loginUrl=Constants.getLoginURL(context);
        // The suffix is appended directly, so the login URL must end with a slash.
        apiUrl=loginUrl+"api/getConfig?version=0";
        return apiUrl;
    }
    /**
     * 获取主页地址
     * @param context
     * @return
     */
    public static String getmainUrl(Context context){
        String loginUrl=Constants.getLoginURL(context);
        // Replaces the field's initial value with the notice home page under the login URL.
        mainUrl=loginUrl+"Module/Notice/Home.aspx";
        return mainUrl;
    }

    /**
     * 获取上传地址
     * @param context
     * @return
     */
    public static String getuploadUrl(Context context){
        String loginUrl=Constants.getLoginURL(context);
        uploadUrl=loginUrl+"Api_Files/";
        return uploadUrl;
    }
    /**
     * 获取登录地址
     * @param context
     * @return
     */
    public static String getLoginURL(Context context){
        String logurl= SharedConfiger.getString(context, "loginURL");
        // When the stored login URL is empty or missing, lloginURL is saved as the default, so the
        // next call reads it back from storage.
        if(TextUtils.isEmpty(logurl)){
        	SharedConfiger.saveString(context, "loginURL", lloginURL);
        }
        else lloginURL=logurl;
        return lloginURL;
    }
    //获取当前版本
    public static int getAppVersionCode(Context context) {
        // Stays 0 when the package lookup fails.
        int versioncode=0;
        try{                  
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            String versionName = pi.versionName;
            versioncode = pi.versionCode;
        }
        catch(Exception e){
            e.printStackTrace();
            Log.e("VersionInfo", "Exception", e);
        }
        return versioncode;
    }

    public static void tryToUpdate(Activity activity){
        // Expects stu.apk to be present already in the download directory. It opens the file with
        // the package installer's view intent and finishes the calling activity, so this screen
        // closes whether or not the install goes ahead.
        String filestr=DirsUtil.getSD_DOWNLOADS()+"stu.apk";
        Intent intent = new Intent();    
        intent.setAction(Intent.ACTION_VIEW);    
        File file=new File(filestr);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
        activity.finish();
    }

}
