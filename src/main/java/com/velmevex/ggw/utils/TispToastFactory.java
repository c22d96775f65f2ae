/*
 * Keeps one static Toast and the Context it was made for, so at most one message is shown at a
 * time; callers must call show on the returned toast.
 */
package com.velmevex.ggw.utils;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.quavemex.util.log.FileLog;

/**
 * 使得同一时间只有一个提示
 * */
public class TispToastFactory {

    private static Context context = null;
    private static Toast toast = null;

    /**
     * 使得最新要求显示的提示，直接显示。之前的取消显示。
     * */
    public static Toast getToast(Context c, String s) {
        // The same context reuses the toast with new text, cancelling it first below API 14; a
        // different context cancels the old toast and creates a new one. Prefixing "" turns a null
        // message into "null".
        if (context == c) {
            FileLog.fLogDebug("SDK_INT-->" + Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                toast.cancel();
            toast.setText("" + s);
        } else {
            if (toast != null)
                toast.cancel();
            context = c;
            toast = Toast.makeText(c, "" + s, Toast.LENGTH_SHORT);
        }
        return toast;
    }


}
