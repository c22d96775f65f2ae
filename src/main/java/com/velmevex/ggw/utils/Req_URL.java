/*
 * Fetches server settings in the background, then on the UI thread saves the returned request URL
 * and its host, and either reports to the caller or shows a required-update prompt. Choosing
 * download opens a progress dialog and starts the nested DownloadApk task, which streams the
 * package into the downloads directory and publishes percentage progress that drives size and
 * speed labels. A successful download calls update; a failed one shows an error and finishes the
 * activity. The click handler sets the shared dialog, view and file fields before starting
 * DownloadApk, which reads them, so that order must hold.
 */
package com.velmevex.ggw.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.miip.table.Resp;
import com.quavemex.util.FileUtils;
import com.quavemex.util.constants.DirsUtil;
import com.quavemex.util.dialog.NiftyDialogBuilder;
import com.velmevex.ggw.Constants;
import com.velmevex.ggw.R;
import com.velmevex.ggw.myApp;
import com.velmevex.ggw.table.BackDATA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.xutils.ex.HttpException;

public class Req_URL extends AsyncTask<Void, Void, Void> {
    Activity activity;
    String downLoadUrl;
    /**
     * Total bytes from the response's Content-Length, set by downloading and read by
     * onProgressUpdate; zero means the size and speed labels are not updated.
     */
    long realSize = 0;
    private ProgressBar progressBar;
    // 实现异步线程下载
    DownloadApk downloadApk;
    private Dialog progressDialog;
    private File mDownloadFile;
    private long startTime;
    private TextView tvsize;
    private TextView tvspeed;
    private ReqURL_Back reqURL_back;

    myApp mApp;

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order and
     * makes the write visible on the UI thread.
     */
    Resp<BackDATA> resp;

    public Req_URL(Activity activity, myApp mApp, ReqURL_Back reqURL_back) {
        this.activity = activity;
        this.mApp = mApp;
        this.reqURL_back = reqURL_back;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            resp = mApp.qxtExchange.reqURL(activity);
        } catch (Exception e) {
            e.printStackTrace();

            // Any failure is turned into a failed Resp, so onPostExecute takes the failure branch
            // and the callback is still invoked instead of the task stalling.
            resp = new Resp<>();
            resp.setState(false);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (resp != null && resp.getState()) {
            BackDATA bd = resp.getData();
            String reqURL = bd.getRequestUrl();
            if (reqURL != null && reqURL.length() > 7) {
                String host = reqURL.substring(reqURL.indexOf("://") + 3).split("\\/")[0];
                SharedConfiger.saveString(activity, "loginURL", reqURL);
                SharedConfiger.saveString(activity, "IP", host);
                // The host is kept both in shared preferences and in the static field, so code
                // reading either sees the new value.
                Constants.IIP = host;
            }

            // An update prompt needs both the flag and a non-null URL; otherwise the caller is
            // told to continue.
            if (bd.isNeedUpdate() && bd.getAppUpdateUrl() != null) {
                downLoadUrl = bd.getAppUpdateUrl();

                final NiftyDialogBuilder dialog = NiftyDialogBuilder.getStringNiftyDialogBuilder(activity, false, "检测到新版本，请下载更新！");
                // Not cancelable, so the user must choose either download or exit.
                dialog.setCancelable(false);
                dialog.withButton2TextAndValue("下载", new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();

                        // The dialog's progress bar and labels are stored in outer fields because
                        // DownloadApk.onProgressUpdate updates them.
                        progressDialog = new Dialog(activity, R.style.selectorDialog);
                        LayoutInflater inflater = activity.getLayoutInflater();

                        View layout = inflater.inflate(R.layout.downverdialog,
                                (ViewGroup) activity.findViewById(R.id.edit_dialog));
                        progressBar = (ProgressBar) layout.findViewById(R.id.pb1);
                        tvsize = (TextView) layout.findViewById(R.id.tvsize);
                        tvspeed = (TextView) layout.findViewById(R.id.tvspeed);

                        // A maximum of 100 matches the percentage values DownloadApk publishes.
                        progressBar.setMax(100);
                        progressDialog.setContentView(layout);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();

                        String url = downLoadUrl;
                        // Fixed file name, so each download writes over the previous package.
                        String filestr = DirsUtil.getSD_DOWNLOADS() + "stu.apk";
                        mDownloadFile = new File(filestr);

                        // 实现异步线程下载
                        downloadApk = new DownloadApk(url, activity);
                        downloadApk.execute();
                    }
                });
                dialog.withButton1TextAndValue("退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Sends a broadcast with a custom action, then finishes this activity; the
                        // caller's callback is not invoked on this path.
                        Intent exit = new Intent();
                        exit.setAction("Exit APP");
                        activity.sendBroadcast(exit);
                        activity.finish();
                    }
                });
                dialog.show();
            } else {
                // The callback runs only when no update prompt is shown; after a prompt the flow
                // ends with an update or with the activity finishing.
                reqURL_back.setBackState(true);
            }
        } else
            reqURL_back.setBackState(true);

    }

    /**
     * Called from DownloadApk.onPostExecute once the package has been written successfully.
     */
    public void update(Activity activity) {
        Constants.tryToUpdate(activity);
    }

    /**
     * Streams the update package to mDownloadFile on a background thread, reporting whole-number
     * percentages to the outer progress dialog.
     */
    private class DownloadApk extends AsyncTask<Void, Integer, Boolean> {
        Activity activity;
        private String apkUrl;

        public DownloadApk(String apkUrl, Activity activity) {
            this.apkUrl = apkUrl;
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // A non-200 status surfaces here as HttpException; other failures are caught inside
            // downloading, which returns false.
            boolean success = true;
            try {
                success = this.downloading();
            } catch (HttpException e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null)
                progressDialog.cancel();
            // On failure, confirming the message finishes the activity, so the user cannot
            // continue without the update.
            if (!result) {
                final NiftyDialogBuilder dial = NiftyDialogBuilder.getStringNiftyDialogBuilder(activity, false, "您的网络不稳定，下载失败！");
                dial.withButton2TextAndValue("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        activity.finish();
                        dial.cancel();
                    }
                });
                dial.show();
            } else {
                update(activity);
            }
        }

        @Override
        protected void onPreExecute() {
            // The click handler has usually already shown this dialog; showing it again here is
            // harmless.
            if (progressDialog != null)
                progressDialog.show();
        }

        private boolean downloading() throws HttpException {
            boolean success = true;
            InputStream is = null;
            FileOutputStream fileOutputStream = null;
            try {

                // Creates the downloads directory, including any missing parents, before the file
                // stream is opened.
                File downFile = new File(DirsUtil.getSD_DOWNLOADS());
                if (!downFile.exists()) {
                    downFile.mkdirs();
                }
                HttpClient client = new DefaultHttpClient();

                // The connection must open within 10 seconds, and each socket read may wait up to
                // 480 seconds (8 minutes).
                client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
                client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 1000 * 480);
                HttpGet get = new HttpGet(apkUrl);
                HttpResponse response = client.execute(get);
                // Any status other than 200 is thrown as HttpException, which doInBackground turns
                // into a false result.
                if (response.getStatusLine().getStatusCode() != 200)
                    throw new HttpException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());

                HttpEntity entity = response.getEntity();
                // HttpEntity reports -1 when the length is unknown.
                long length = entity.getContentLength();

                realSize = length;
                System.out.println("len=" + length);
                is = entity.getContent();

                startTime = System.currentTimeMillis();
                if (is != null) {
                    fileOutputStream = new FileOutputStream(mDownloadFile);

                    // Reads 15 KB per pass.
                    byte[] buf = new byte[1024 * 15];
                    int len = -1;
                    long count = 0;
                    int progress = 0;
                    while ((len = is.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, len);
                        count += len;
                        // Computed in long before the cast so 100 * count cannot overflow int;
                        // 3,072,000 of 10,240,000 bytes gives 30.
                        progress = (int) (100 * count / length);
                        publishProgress(progress);
                    }

                }
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                success = false;
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                success = false;
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            } finally {
                // The finally block runs on both success and failure, so both streams are released
                // in every case.
                if (progressDialog != null)
                    progressDialog.cancel();
                FileUtils.close(fileOutputStream);
                FileUtils.close(is);
            }

            return success;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]); // 增加进度

            // Size and speed are skipped until the total size is known and the labels exist.
            if (0 == realSize || tvsize == null)
                return;
            // Converts bytes to megabytes: 10,485,760 bytes gives realK 10240 and realM 10.0.
            final long realK = realSize / 1024;
            double realM = realK / 1024.0;
            DecimalFormat df = new DecimalFormat("0.00");

            // The downloaded amount is estimated from the percentage rather than counted bytes, so
            // at 30% of 10.0 MB it shows 3.00 MB and moves in 1% steps.
            double downM = (values[0] * realM) / 100;

            tvsize.setText("大小：" + String.format("%.2f", downM) + "M/"
                    + subZeroAndDot(df.format(realM)) + " M");

            if (0 == values[0]) {
                tvspeed.setText("速度：" + 0 + "KB/s");
            } else {
                long curTime = System.currentTimeMillis();
                long speed = 0;
                // Elapsed time in whole seconds; during the first second time is 0 and speed stays
                // 0. Otherwise 3.0 MB after 6 seconds gives 1024 * 3.0 / 6 = 512 KB/s.
                long time = (curTime - startTime) / 1000;
                if (time != 0)
                    speed = (long) (1024 * downM / time);
                tvspeed.setText("速度：" + String.format("%.1f", (double) speed)
                        + "KB/s");
            }

        }

    }

    /**
     * Strips trailing zeros after a decimal point, then a trailing point: "10.00" becomes "10" and
     * "3.50" becomes "3.5". Strings without a point after the first character, such as "100", are
     * returned unchanged.
     */
    public String subZeroAndDot(String s) {
        if (s != null && s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");// 去掉多余的0
            s = s.replaceAll("[.]$", "");// 如最后一位是.则去掉
        }
        return s;
    }
}
