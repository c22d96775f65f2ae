/*
 * Sends diagnostic text to the Android log and appends it to a per-day file named
 * fLog-<yyyy-MM-dd>.log under ComConstants.SD_LOG. flog is the only writer of that file, and both
 * fLogException overloads route through it. fLogDebug and fLogDebugTime reach logcat only, gated
 * by isDebug. clrLog and getLog rebuild the same file names from calendar days counted back from
 * today, so their naming must stay in step with flog and fnmDate.
 */
package com.quavemex.util.log;

import android.annotation.SuppressLint;
import android.util.Log;

import com.quavemex.util.constants.ComConstants;
import com.quavemex.util.constants.DirsUtil;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FileLog {
	
	private static FileLog instance;
	public static SimpleDateFormat fmtLogTime = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
	/**
	 * Gates only fLogDebug and fLogDebugTime; flog writes to logcat and the file whatever its
	 * value.
	 */
	public static boolean isDebug = true;
	public static String path;

	public static FileLog getInstance() {
		if (instance == null) {
			instance = new FileLog();
		}
		return instance;
	}
	
	public static boolean isDebug() {
		return isDebug;
	}
	/**
	 * One pair for the whole process: a second start before the end replaces the first start time.
	 */
	static long startTime;
	static long endTime;
	/**
	 * 记录开始时间，或在结束时输出所花时间
	 */
	public static void fLogDebugTime(Boolean start,Boolean end,String state) {
		// start is tested first, so start=true ignores end. Example: start at 1000 ms and end at
		// 1350 ms logs state followed by 所花时间:350.
		if(start){
			startTime = System.currentTimeMillis();
		} else if(end){
			endTime = System.currentTimeMillis();
			fLogDebug(state+"所花时间:"+(endTime-startTime));
		}
	}

	public static String fnmDate() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		return fmt.format(curDate);
	}
	/**
	 * 输出调试信息
	 * 
	 * @param str
	 */
	public static void fLogDebug(String str) {
		if (isDebug()) {
			Log.d("flogDebug", str);
		}
	}

	/**
	 * 输出异常信息
	 * 
	 * @param ex
	 */
	public static void fLogException(Exception ex) {
		// The exception text comes first, then one separately timestamped entry per stack frame,
		// with class, file, line and method on embedded newlines.
		flog(ex.toString());
			StackTraceElement[] ext = ex.getStackTrace();
			if (ext != null) {
				int len = ext.length;
				for (int i = 0; i < len; i++) {
					flog("ClassName="
                                                + ext[i].getClassName() + "\n FileName="
                                                + ext[i].getFileName() + "\n LineNumber="
                                                + ext[i].getLineNumber() + "\n MethodName="
                                                + ext[i].getMethodName());
				}
			}
	}
	
        /**
         * 设置SD缓存路径
         * @param temppath 
         */
	public void setSDLOG(String temppath){
		path=temppath;
	}
	
        /**
         * 追加一行日志到当天的日志文件
         * @param str 
         */
	public static void flog(String str) {
		Log.e("fLogException", str);
	        String fnm = "";
	        fnm = ComConstants.SD_LOG +File.separator+"fLog-" + fnmDate() + ".log";
	        System.out.println("fnm==="+fnm);
	        File logDir = new File(ComConstants.SD_LOG);
	        if (!logDir.exists()) {
	            logDir.mkdirs();
	        }
	        FileWriter stream = null;
	        try {
	            // Append mode keeps the day's earlier entries.
	            stream = new FileWriter(fnm, true);
	            Date curDate = new Date(System.currentTimeMillis());
	            String strDate = fmtLogTime.format(curDate);
	            // Input under two characters writes only a blank-line separator with no timestamp:
	            // flog("") and flog("x") each add two CRLF pairs.
	            if (str.length() < 2) {
	            	//空行
	                stream.write("\r\n\r\n");
	                stream.flush();
	                stream.close();
				} else {
					stream.write(strDate);
					stream.write("##");
					stream.write(DirsUtil.PROGRECTNAME);
					stream.write("##");
					stream.write(str);
					stream.write("\r\n");
					stream.flush();
					stream.close();
				}
	        } catch (Exception e1) {
	            // Write failures are logged and swallowed here, so callers see no exception.
	            Log.e("ActMap2 Err=", e1.toString());
	            try {
	                if (stream != null)
	                    stream.close();
	            } catch (Exception e2) {
	                Log.e("ActMap2 Err=", e2.toString());
	            }
	        }
	}

	public static void fLogException(String str) {
		flog(str);
	}

	/**
	 * Deletes ten daily files starting keepDays days back: i runs from -keepDays down to
	 * -(keepDays+9), so keepDays=7 removes the files of 7 to 16 days ago and nothing older. Counts
	 * only files that delete() actually removed.
	 */
	@SuppressLint("SimpleDateFormat")
                /**
                 * 超出天数据量删除 日志文件
                 * @param keepDays 保留天数
                 * @return 
                 */
	public int clrLog(int keepDays) {
		String dt;
		int delCnt = 0;
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = keepDays * -1; i > (keepDays + 10) * -1; i--) {
			Calendar ca = Calendar.getInstance();
			ca.add(Calendar.DATE, i);
			dt = fmt.format(ca.getTime());
			String fnm = ComConstants.SD_LOG + File.separator + "fLog-" + dt + ".log";
			Log.i("del logfile", fnm);
			File fl = new File(fnm);
			if (fl.delete()) {
				delCnt++;
			}
		}
		return delCnt;
	}
	/**
	 * Index 0 is today, then one day further back per index; existence is not checked, and
	 * keepDays=0 gives an empty array.
	 */
	@SuppressLint("SimpleDateFormat")
	public static File[] getLog(int keepDays) {
		File[] logFiles = new File[keepDays];
		String dt;
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < keepDays; i++) {
			Calendar ca = Calendar.getInstance();
			ca.add(Calendar.DATE, -i);
			dt = fmt.format(ca.getTime());
			String fnm = ComConstants.SD_LOG + File.separator + "fLog-" + dt + ".log";
			Log.i("del logfile", fnm);
			File fl = new File(fnm);
			logFiles[i]=fl;
		}
		return logFiles;
	}
}
