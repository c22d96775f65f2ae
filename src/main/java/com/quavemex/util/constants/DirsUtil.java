/*
 * Builds file-system paths, using the external storage directory when it is mounted and the app's
 * private files directory otherwise. Most paths sit under SDFileDir plus "/Cloudy/" and the
 * projectName property. Each getter rechecks the mount state, updates hasSd and builds a fresh
 * string; the photo, case, download and camera getters also create the directory. The static
 * fields are set once at class load in text order, and later ones read earlier ones.
 */
package com.quavemex.util.constants;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.quavemex.util.PropertyParse;

import java.io.File;

public class DirsUtil {
    public static Context context;
    /**
     * Only a cached value: every getter reassigns it from the current storage state before reading
     * it.
     */
    public static Boolean hasSd = Environment.getExternalStorageState().equals(
            android.os.Environment.MEDIA_MOUNTED);

    public static String PROGRECTNAME = "";

    static {
        // Must stay above COMMOMDIR: static initializers run in text order, so moving this below
        // would leave COMMOMDIR as "/Cloudy/".
        PROGRECTNAME = PropertyParse.parse("projectName");
        System.out.println("DirsUtil PROGRECTNAME===" + PROGRECTNAME);
    }

    //	SD卡的路径
    public static String SDFileDir = Environment.getExternalStorageDirectory()
            .toString(); //SD卡的路径
    //	公共目录
    public static String COMMOMDIR = "/Cloudy/" + PROGRECTNAME; //公共目录
    /**
     * Root without the project segment, used by getSD_DIRS(true).
     */
    public static String COMMOMDIRNO = "/Cloudy";
    //	本程序的文件夹路径
    public static String AppFileDir = "/data/data/" + ComConstants.PACKAGENAME
            + "/files"; //本程序的文件夹路径
    //	本程序的数据目录
    public static String AppFileDirnoFile = "/data/data/"
            + ComConstants.PACKAGENAME;  //本程序的数据目录

    /**
     * With storage mounted, true gives SDFileDir + "/Cloudy" and false gives SDFileDir +
     * "/Cloudy/" + PROGRECTNAME; unmounted, both give AppFileDir alone, unlike the other getters,
     * which add COMMOMDIR there. No directory is created.
     */
    public static String getSD_DIRS(boolean isNodry) {
        StringBuilder SD_DIRS = new StringBuilder();
        hasSd = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (hasSd) {
            if (isNodry) {
                // append returns the same builder, so the reassignment keeps one object.
                SD_DIRS = SD_DIRS.append(SDFileDir).append(COMMOMDIRNO);
            } else {
                SD_DIRS = SD_DIRS.append(SDFileDir).append(COMMOMDIR);
            }
        } else {
            SD_DIRS = SD_DIRS.append(AppFileDir);
        }
        System.out.println("SD_DIRS===" + SD_DIRS.toString());
        return SD_DIRS.toString();

    }

    /* 公共资源路径 */
    public static String getSD_FILEPATH_IP() {
        // Only builds the path to NATIVIEIPNAME under the common directory; neither the file nor
        // its folder is created.
        StringBuilder SD_FILEPATH_IP = new StringBuilder();
        hasSd = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (hasSd) {
            SD_FILEPATH_IP = SD_FILEPATH_IP.append(SDFileDir)
                    .append(COMMOMDIR).append("/").append(ComConstants.NATIVIEIPNAME);
        } else {
            SD_FILEPATH_IP = SD_FILEPATH_IP.append(AppFileDir).append("/")
                    .append(ComConstants.NATIVIEIPNAME);
        }
        Log.d("SD_FILEPATH_IP", "-->" + SD_FILEPATH_IP);
        return SD_FILEPATH_IP.toString();
    }

    /* 公共相机路径 */
    public static String getSD_PHOTOS() {
        StringBuilder SD_PHOTOS = new StringBuilder();
        hasSd = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (hasSd) {
            SD_PHOTOS = SD_PHOTOS.append(SDFileDir).append(COMMOMDIR)
                    .append("/photos");
        } else {
            SD_PHOTOS = SD_PHOTOS.append(AppFileDir).append(COMMOMDIR)
                    .append("/photos");
        }
        // mkdirs also creates missing parent folders; its result is not checked, so the returned
        // path may still not exist.
        File SD_PHOTOS_file = new File(SD_PHOTOS.toString());
        if (!SD_PHOTOS_file.exists()) {
            SD_PHOTOS_file.mkdirs();
        }
        Log.d("SD_PHOTOS", "-->" + SD_PHOTOS);
        return SD_PHOTOS.toString();

    }

    /* 案件目录 */
    public static String getSD_CASE(String caseID) {
        // caseID is appended as given, so null becomes "case_null" and a value containing "/" adds
        // more levels.
        StringBuilder SD_CASEID = new StringBuilder();
        hasSd = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (hasSd) {
            SD_CASEID = SD_CASEID.append(SDFileDir).append(COMMOMDIR)
                    .append("/case_").append(caseID);
        } else {
            SD_CASEID = SD_CASEID.append(AppFileDir).append(COMMOMDIR)
                    .append("/case_").append(caseID);
        }
        File SD_CASEID_file = new File(SD_CASEID.toString());
        if (!SD_CASEID_file.exists()) {
            SD_CASEID_file.mkdirs();
        }
        Log.d("SD_CASEID", "-->" + SD_CASEID);
        return SD_CASEID.toString();

    }

    /* 公共上传下载路径 */
    public static String getSD_DOWNLOADS() {
        StringBuilder SD_DOWNLOADS = new StringBuilder();
        hasSd = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (hasSd) {
            // Ends with "/", unlike the other directory getters, so a file name can be appended
            // directly.
            SD_DOWNLOADS = SD_DOWNLOADS.append(SDFileDir).append(COMMOMDIR)
                    .append("/downloads/");
        } else {
            SD_DOWNLOADS = SD_DOWNLOADS.append(AppFileDir).append(COMMOMDIR)
                    .append("/downloads/");
        }
        File SD_DOWNLOADS_file = new File(SD_DOWNLOADS.toString());
        if (!SD_DOWNLOADS_file.exists()) {
            SD_DOWNLOADS_file.mkdirs();
        }
        return SD_DOWNLOADS.toString();
    }

    /* 相机照片路径 */
    public static String getSD_DOWNLOADSPhoto() {
        StringBuilder SD_PHOTO = new StringBuilder();
        hasSd = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (hasSd) {
            // The camera folder sits directly under the storage root, not under COMMOMDIR.
            SD_PHOTO = SD_PHOTO.append(SDFileDir).append(
                    "/DCIM/Camera");
        } else {
            SD_PHOTO = SD_PHOTO.append(AppFileDir).append(
                    "/DCIM/Camera");
        }
        File SD_PHOTO_file = new File(SD_PHOTO.toString());
        if (!SD_PHOTO_file.exists()) {
            SD_PHOTO_file.mkdirs();
        }
        return SD_PHOTO.toString();
    }

    public static String getSD_LOG() {
        // When storage is mounted this matches ComConstants.SD_LOG, but it is rebuilt per call and
        // the folder is not created.
        StringBuilder SD_LOG = new StringBuilder();
        hasSd = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (hasSd) {
            SD_LOG = SD_LOG.append(SDFileDir).append(COMMOMDIR).append("/Log");
        } else {
            SD_LOG = SD_LOG.append(AppFileDir).append(COMMOMDIR).append("/Log");
        }
        Log.d("SD_LOG", "-->" + SD_LOG);
        return SD_LOG.toString();
    }
}
