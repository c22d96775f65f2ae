/*
 * Installs a process-wide handler for uncaught exceptions that turns the stack trace into text,
 * appends it to the file log and passes the crash to the app object before killing the process.
 * One shared instance is reached through getInstanceMyCrashHandler. init must run before any
 * crash, because it stores the app, its context and the previous default handler and then
 * registers this instance as the default handler.
 */
package com.quavemex.util.exception;

import android.content.Context;
import android.content.Intent;

import com.quavemex.miip.app.MIIPApp;
import com.quavemex.util.log.FileLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private MIIPApp miip;

    // 系统默认的UncaughtException处理类
    Thread.UncaughtExceptionHandler defaultExceptionHandler;
    private String errorAction = "";

    public static CrashHandler getInstanceMyCrashHandler() {
        return crashHandler;
    }

    /**
     * CrashHandler实例
     */
    private static CrashHandler crashHandler = new CrashHandler();

    /**
     * 程序的Context对象
     */
    private Context context;

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    /**
     * 初始化
     */
    public void init(MIIPApp miip) {
        // The app and context kept here are used later by handleException, so a crash before init
        // would fail inside the handler.
        this.miip = miip;
        context = miip.getApplicationContext();
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException as written returns true, so control reaches exitApp and the previous
        // default handler is not called.
        if (!handleException(thread, ex) && defaultExceptionHandler != null) {
            defaultExceptionHandler.uncaughtException(thread, ex);
        } else {
            exitApp();
        }
    }

    private void exitApp() {
        try {
            // Waits two seconds before the kill; an interrupt only prints its trace and the kill
            // still follows.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
        Intent intent = new Intent(errorAction);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("autoLogin", true);
        context.startActivity(intent);
    }


    /**
     * Stores the action string that exitApp puts into its Intent.
     */
    public void setAction(String action) {
        errorAction = action;
    }


    /**
     * Prints the full trace of ex into a StringWriter to get it as one string, writes it through
     * writeErrorToLOG, then hands thread and exception to the app's crashHandleException.
     */
    private boolean handleException(final Thread thread, Throwable ex) {
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        String errorresult = writer.toString();
        String path = null;
        writeErrorToLOG(errorresult, context, path, "/error.log");
        miip.crashHandleException(thread, ex);
        new Thread() {

            @Override
            public void run() {
            }

        }.start();
        return true;
    }

    /**
     * Builds a record of three lines (epoch milliseconds, the local time in the given pattern, and
     * the trace), prints it to standard output and appends it to FileLog with a fixed prefix.
     */
    public void writeErrorToLOG(String errorresult, final Context context, String path, String fileName) {
        System.out.println("异常log提交  巡检项目" + path + errorresult);
        StringBuilder sb = new StringBuilder();
        long startTimer = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy年MM月dd日   HH:mm:ss     ");
        Date firstDate = new Date(System.currentTimeMillis());
        String str = formatter.format(firstDate);
        sb.append(startTimer).append("\n").append(str).append("\n").append(errorresult).append("\n");
        System.out.println("sb=" + sb.toString());
        FileLog.fLogException("未捕获的异常"+sb.toString());

    }

    private int isWriteLog = -1;

    public int getIsWriteLog() {
        return isWriteLog;
    }

    public void setIsWriteLog(int isWriteLog) {
        this.isWriteLog = isWriteLog;
    }
}
