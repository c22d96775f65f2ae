/*
 * Uploads the log files returned by FileLog.getLog to the log endpoint as Base64 text, one POST
 * per section of at most section_len bytes. sendLog(int) fills logFiles and starts sendLogTask.
 * Its doInBackground works out how many sections each file needs, then for each section opens a
 * new stream, skips to tempSize and calls the task's sendLog(File, FileInputStream, long), which
 * reads, encodes and posts that section and returns how far to advance. The fields fileSize, len
 * and tempSize belong to the outer object and are rewritten for each file by that loop.
 */
package com.quavemex.util.breakpoint;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quavemex.miip.app.MIIPApp;
import com.quavemex.miip.exchange.factory.HttpSendRequest;
import com.quavemex.util.Base64;
import com.quavemex.util.constants.ComConstants;
import com.quavemex.util.log.FileLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 上传日志
 */
public class SendFileUtil {

    public Context mContext;
    /**
     * Filled by sendLog(int) and walked in order by the background task; null entries and files
     * that no longer exist are skipped.
     */
    public File[] logFiles;
    /**
     * 每次从文件中拿出的字节大小
     */
    private int section_len = 1024 * 15;
    /**
     * Only used to derive len for the current file.
     */
    private long fileSize;
    /**
     * 每个文件循环次数
     */
    private int len = 1;
    private MIIPApp app;
    /**
     * Offset in the current file where the next section starts; reset to 0 per file and advanced
     * by each section's returned count.
     */
    private long tempSize;
    private T_sendLog log;

    public SendFileUtil(Context mContext, MIIPApp app) {
        this.app = app;
        this.mContext = mContext;
    }

    /**
     * Loads the files from FileLog.getLog(keepDays) into logFiles, which the background task walks; a
     * null or empty result only shows a toast and starts no upload.
     */
    public void sendLog(int keepDays) {
        logFiles = FileLog.getLog(keepDays);
        if (logFiles == null || logFiles.length == 0) {
            Toast.makeText(mContext, "无日志", Toast.LENGTH_LONG).show();
            return;
        }
        System.out.println(logFiles.length + "长度---------");
        new sendLogTask().execute();
    }

    /**
     * File reading and posting run in doInBackground; the result toast is shown from
     * onPostExecute.
     */
    class sendLogTask extends AsyncTask<Void, Void, Void> {
        boolean isSuccess = false;

        @Override
        protected Void doInBackground(Void... params) {
            isSuccess = false;

            for (int i = 0; i < logFiles.length; i++) {
                File tempFile = logFiles[i];
                System.out.println("tempFile=" + tempFile);
                if (tempFile != null && tempFile.exists()) {
                    FileInputStream fis = null;
                    try {

                        fis = new FileInputStream(tempFile);
                        tempSize = 0;
                        // available() on a newly opened FileInputStream is taken as the file
                        // length.
                        fileSize = fis.available();// 初始文件长度
                        // Rounds up to whole sections: with section_len 15360, a 40000-byte file
                        // gives 2 with remainder 9280, so len = 3; files of 15360 bytes or fewer,
                        // empty ones included, get 1.
                        if (fileSize > section_len) {
                            if (fileSize % section_len == 0) {
                                len = (int) fileSize / section_len;
                            } else {
                                len = (int) fileSize / section_len + 1;
                            }
                        } else {
                            len = 1;
                        }
                        fis.close();
                    } catch (Exception e) {
                        FileLog.fLogException(e);
                        // A failure opening or measuring any file ends the whole task, so later
                        // files are not sent.
                        return null;
                    }

                    // Each section reopens the file and skips tempSize bytes, because the section
                    // method closes the stream it is given.
                    for (int j = 0; j < len; j++) {
                        FileInputStream fis1;
                        try {
                            fis1 = new FileInputStream(
                                    tempFile);
                            System.out.println("tempSize=" + tempSize);
                            fis1.skip(tempSize);
                            int bytesRead = sendLog(tempFile, fis1, tempSize);
                            // -1 means end of file was reached or the upload threw, so no more
                            // sections of this file are tried; for 40000 bytes, sections start at
                            // 0 and 15360 and the third reads 9280 bytes and returns -1.
                            if (bytesRead > -1) {
                                tempSize += bytesRead;
                            } else {
                                break;
                            }
                        } catch (Exception e) {
                            // Only logged: the next j starts again at the same tempSize.
                            FileLog.fLogException(e);
                        }
                    }
                }
                // Set after every entry, whether or not the file existed or any section was
                // posted.
                isSuccess = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (isSuccess) {
                Toast.makeText(mContext, "上传文件成功", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * 上传日志
         *
         * @param fis : 文件流
         */
        public int sendLog(File tempFile, FileInputStream fis, long pathoffset) {
            // Returns the bytes read when the section filled without reaching end of file, or -1
            // when end of file was met (the bytes read are still posted) or any step threw.
            System.out.println("----tempFile 存在");
            // A new T_sendLog per call, so each POST carries the file name, user id and only this
            // section's data.
            T_sendLog log = new T_sendLog();
            String data = "";
            long offset = pathoffset;

            log.setFilName(tempFile.getName());
            log.setUserID(app.userInfo.getUser_id());

            String postData = "";
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[section_len];
            int count = 0; // 每次输出到ByteArrayOutputStream中的字节数
            int tempLen = 0;
            try {
                while (true) {
                    baos = new ByteArrayOutputStream();
                    // read may return fewer bytes than asked, so it is repeated until section_len
                    // bytes are in buffer or it returns -1; count is the total actually read.
                    for (count = 0; count < section_len; count += tempLen) {
                        tempLen = fis.read(buffer, count, section_len - count);
                        if (tempLen == -1) {
                            break;
                        }
                    }
                    System.out.println("count=" + count);
                    // Only the first count bytes are copied, so a short last section is encoded at
                    // its true length.
                    baos.write(buffer, 0, count);
                    byte[] temp = baos.toByteArray();
                    baos.close();
                    // Closes the stream and opens one positioned just past the bytes read; offset
                    // is pathoffset plus every pass so far.
                    fis.close();
                    fis = new FileInputStream(tempFile);
                    offset += count;
                    fis.skip(offset);
                    // Base64编码
                    data = new String(Base64.encode(temp));
                    postData = log.getPostData() + data;
                    log.setPostData(postData);
                    // 待处理数据的大小刚好为指定大小时，fis.read()方法不再返回-1,需要单独终止循环
                    if (tempLen != -1 && count < section_len) {
                    } else {
                        // After the read loop either read returned -1 or count reached
                        // section_len, so this test always leaves the loop after one pass.
                        break;
                    }
                }
                fis.close();
                HttpSendRequest send = new HttpSendRequest("", log, HttpSendRequest.HTTP_POST);
                send.setHostUrl(ComConstants.getSubmitLogUrl(mContext));
                app.miipExchange.sendPostReq(send, String.class);
                // If the file is an exact multiple of section_len, the last section returns count
                // rather than -1, and the caller's len bound ends the loop.
                return tempLen == -1 ? tempLen : count;
            } catch (Exception e1) {
                FileLog.fLogException(e1);
            }
            return -1;
        }
    }
}
