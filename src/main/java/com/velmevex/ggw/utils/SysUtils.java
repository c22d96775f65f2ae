/*
 * Static helpers that read device identity: a telephony device ID with a fallback to the hardware
 * serial, plus the manufacturer, model and product strings from Build.
 */
package com.velmevex.ggw.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class SysUtils {

    /**
     * Returns the telephony device ID, or Build.SERIAL when that ID is null.
     */
    public static String getIMEI(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        String SerialNumber = Build.SERIAL;
        if (deviceId == null)
            deviceId = SerialNumber;
        return deviceId;
    }

    public static String getMANUFACTURER() {
        return Build.MANUFACTURER;
    }

    public static String getMODEL() {
        return Build.MODEL;
    }

    public static String getPRODUCT() {
        return Build.PRODUCT;
    }

}
