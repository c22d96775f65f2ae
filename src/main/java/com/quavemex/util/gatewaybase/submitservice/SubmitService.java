/*
 * Uploads locally stored records to a server in the background, as three separate queues: business
 * rows, media attachment rows and error-log rows. onStart picks which queues to run. isThreadStart
 * checks through getTableNumType that a queue has rows past its saved id, then starts at most one
 * SubmitThread per queue, tracked by a flag in a SubmitThreadParam. Each thread runs
 * doInBackground, which reads a small batch, sends one record through sendRequest and sendReq, and
 * advances the saved id through saveNative. It then calls itself again until nothing is left or a
 * send fails. Failures are written to ErrorTable, which the log queue later uploads, and progress
 * is broadcast to listeners.
 */
package com.quavemex.util.gatewaybase.submitservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.quavemex.miip.app.MIIPApp;
import com.quavemex.miip.datamanager.SharedConfiger;
import com.quavemex.miip.exchange.factory.HttpSendRequest;
import com.quavemex.miip.table.ErrorTable;
import com.quavemex.miip.table.NativeOperatorMedia;
import com.quavemex.miip.table.NativeOperatorTable;
import com.quavemex.miip.table.Resp;
import com.quavemex.util.JsonUtil;
import com.quavemex.util.breakpoint.AttachmentResultData;
import com.quavemex.util.constants.ComConstants;
import com.quavemex.util.log.FileLog;

import java.util.ArrayList;

public class SubmitService extends Service {
    /**
     * Queue codes. Each one selects a table and a shared-config key that holds the highest _id
     * already submitted for that queue.
     */
    public static final  int BUSSINESSTTYPE = 1;
    public static final int ATTACHMENTTYPE = 2;
    public static final int LOGTYPE = 3;
    public MIIPApp app;
    private SubmitService _this;
    /**
     * One holder per queue, created on its first start and reused afterwards, so its executeState
     * tells whether that queue is still being worked.
     */
    private SubmitThreadParam bussinessSubmitParam;
    private SubmitThreadParam attachmentSubmitParam;
    private SubmitThreadParam logSubmitParam;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _this = this;
        if (app == null) {
            app = (MIIPApp) getApplication();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            boolean result = intent.getBooleanExtra("isLog", false);
            if(!result){
                isThreadStart(BUSSINESSTTYPE);
                isThreadStart(ATTACHMENTTYPE);
            }else{
                isThreadStart(LOGTYPE);
            }


        } else {
            isThreadStart(BUSSINESSTTYPE);
            isThreadStart(ATTACHMENTTYPE);
        }
    }
    /**
     * Returns the given queue code if its table holds any row with _id above the saved id, and -1
     * otherwise; unknown codes also give -1. Example: with a saved NativeOperatorId of 40 and rows
     * up to 45, the count is 5, so 1 comes back. Callers use -1 to skip work, and doInBackground
     * relies on it to end its chain.
     */
    public int getTableNumType(int type){
        long submitId=0;
        String tableName = "";
        switch (type) {
            case BUSSINESSTTYPE:
                submitId = SharedConfiger.getLongValue(_this, "NativeOperatorId",
                        0);
                type = BUSSINESSTTYPE;
                tableName=" NativeOperatorTable ";
                break;
            case ATTACHMENTTYPE:
                submitId = SharedConfiger.getLongValue(_this,
                        "NativeOperatorMediaId", 0);
                type = ATTACHMENTTYPE;
                tableName=" NativeOperatorMedia ";
                break;
            case LOGTYPE:
                submitId = SharedConfiger.getLongValue(_this,
                     "currentLogId", 0);
                type = LOGTYPE;
                tableName = " ErrorTable ";
                break;
            default:
                return -1;
        }
        if (app.dbHelper.getCount(tableName," where _id>"+submitId)<=0) {
            return -1;
        }
        return type;
    }
    /**
     * A queue gets a new thread only when it has pending rows and no thread is marked running. The
     * result is true when a thread was started, except that a business restart counts only through
     * the attachment start it falls into.
     */
    public boolean isThreadStart(int type) {
        boolean isThreadRun = false;
        long baseType = getTableNumType(type);
        if(baseType<0){
            return isThreadRun;
        }
        type = (int) baseType;
        switch (type) {
            case BUSSINESSTTYPE:
                if(bussinessSubmitParam==null){
                    bussinessSubmitParam = new  SubmitThreadParam();
                isThreadRun = true;
                    bussinessSubmitParam.submitThread = new     SubmitThread(bussinessSubmitParam, BUSSINESSTTYPE);
                    bussinessSubmitParam.submitThread.start();
                    break;
                }else{
                    if(!bussinessSubmitParam.executeState){
                        bussinessSubmitParam.submitThread = new     SubmitThread(bussinessSubmitParam, BUSSINESSTTYPE);
                        bussinessSubmitParam.submitThread.start();
                    }else{
                        break;
                    }
                }
                // a restarted business thread also triggers the attachment submission
            case ATTACHMENTTYPE:
                if(attachmentSubmitParam==null){
                    attachmentSubmitParam = new  SubmitThreadParam();
                    isThreadRun = true;
                    attachmentSubmitParam.submitThread = new     SubmitThread(attachmentSubmitParam, ATTACHMENTTYPE);
                    attachmentSubmitParam.submitThread.start();
                }else{
                    if(!attachmentSubmitParam.executeState){
                        attachmentSubmitParam.submitThread = new     SubmitThread(attachmentSubmitParam, ATTACHMENTTYPE);
                        attachmentSubmitParam.submitThread.start();
                        isThreadRun = true;
                    }
                }
                break;
            case LOGTYPE:
                if(logSubmitParam==null){
                    logSubmitParam = new  SubmitThreadParam();
                    isThreadRun = true;
                    logSubmitParam.submitThread = new     SubmitThread(logSubmitParam, LOGTYPE);
                    logSubmitParam.submitThread.start();
                }else{
                    if(!logSubmitParam.executeState){
                        logSubmitParam.submitThread = new     SubmitThread(logSubmitParam, LOGTYPE);
                        logSubmitParam.submitThread.start();
                        isThreadRun = true;
                    }
                }
                break;
            default:
                break;
        }
        return isThreadRun;
    }


    /**
     * Returns the connectivity state. When offline, it also tells the home screen receiver with
     * result false and type 2, so every offline check made during a chain sends one broadcast.
     */
    private boolean isConnect() {
        boolean isConnect = isConnectInternet();
        if (!isConnect) {// 没网络了
            Intent intent = new Intent();
            intent.setAction("com.homeActivity");
            intent.putExtra("result", false);
            intent.putExtra("type", 2);
            intent.putExtra("errorMessage", "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u67e5\u770b\u7f51\u7edc\uff01");
            app.getApplicationContext().sendBroadcast(intent);
        }
        return isConnect;
    }
    /**
     * Works one queue until it is drained, re-reading the saved id on every call, so each pass
     * starts after the record the previous pass submitted. Only the first record with data in a
     * batch is actually sent, so a batch of 10 usually advances by one record per recursion level.
     * The chain ends when offline, when no rows remain, when a send fails, or when a batch holds
     * no sendable record.
     */
    private void doInBackground(int type, SubmitThreadParam threadParam) {
        String sqlString = "select * from ";
        ArrayList<NativeOperatorTable> baseList;
        ArrayList<NativeOperatorMedia> mediaList;
        ArrayList<ErrorTable> errorList;
        if (!isConnect()) {// 网络未连接
            return;
        }
        long baseType = getTableNumType(type);
        if(baseType<0){
            return;
        }
        ArrayList<NativeOperatorParam> param = new ArrayList<NativeOperatorParam>();
        type = (int) baseType;
        switch (type) {
            case BUSSINESSTTYPE:// 业务数据
                long submitId = SharedConfiger.getLongValue(_this,
                        "NativeOperatorId", 0);
                sqlString = new StringBuffer(sqlString).append(
                        "NativeOperatorTable ").append(" where _id>").append(
                        submitId).append(" limit 10").toString();
                // Each row is converted by setObject into the common NativeOperatorParam form, so
                // sendRequest handles all three tables alike.
                baseList = app.dbHelper.queryFirtBySql(sqlString, NativeOperatorTable.class);
                if (baseList != null && baseList.size() != 0) {
                    for (int i = 0; i < baseList.size(); i++) {
                        param.add(baseList.get(i).setObject());
                    }
                }
                break;
            case ATTACHMENTTYPE:// 附件数据
                // Only the attachment read is held under the service instance's monitor; the other
                // queues read without locking.
                synchronized (this) {
                    long mediaSubmitId = SharedConfiger.getLongValue(_this,
                            "NativeOperatorMediaId", 0);
                    sqlString = new StringBuffer(sqlString).append(
                            "NativeOperatorMedia ").append(" where _id>").append(
                            mediaSubmitId).append(" limit 5").toString();
                    mediaList = app.dbHelper
                            .queryFirtBySql(sqlString,
                                    NativeOperatorMedia.class);
                    if (mediaList != null && mediaList.size() != 0) {
                        for (int i = 0; i < mediaList.size(); i++) {
                            param.add(mediaList.get(i).setObject());
                        }
                    }
                }
                break;
            case LOGTYPE:
                long logSubmitId = SharedConfiger.getLongValue(_this,
                        "currentLogId", 0);
                sqlString = new StringBuffer(sqlString).append(
                        "ErrorTable ").append(" where _id>").append(
                        logSubmitId).append(" limit 10").toString();
                errorList = app.dbHelper
                        .queryFirtBySql(sqlString,
                                ErrorTable.class);
                if (errorList != null && errorList.size() != 0) {
                    for (int i = 0; i < errorList.size(); i++) {
                        param.add(errorList.get(i).setObject());
                    }
                }
                break;
            default:
                break;
        }
        // 这里调用数据提交方法
        NativeOperatorParam resultItem = sendRequest(param, threadParam, type);
        // A null result means the batch was empty or every record lacked data. Those rows were
        // already marked submitted, but no further pass is started here, so any remaining rows
        // wait for the next start.
        if(resultItem!=null){
            if(!resultItem.isSubmitResult()){
                sendBroadCast(resultItem);
            }else{
                // 发送提交成功的广播
                sendBroadCast(resultItem);
                // Passing getTableNumType's result means a drained table hands -1 to the next
                // call, which then returns at its own check.
                doInBackground(getTableNumType(type),threadParam);
            }
        }
    }

    /**
     * Only records that carry a breakpoint number and an object id produce a broadcast. It reports
     * the submit outcome plus how many attachments for that object are still unsubmitted, as
     * counted by miipExchange at this moment.
     */
    private void sendBroadCast(
            NativeOperatorParam paramItem) {
        // 没有断点标记时不用发送更新数据的广播
        if (paramItem.getBreadkNum() <= 0) {
            return;
        }
        Long id = paramItem.getObjectId();
        if (id != null) {
            long count = app.miipExchange
                    .selectCountofAttachmentUnSubmit(app, id);
            Intent intent = new Intent();
            intent.setAction("sendSumbitResult");
            AttachmentResultData data = new AttachmentResultData();
            data.setAttachmentId(paramItem.getObjectId());
            data.setSubmitResult(paramItem.isSubmitResult());
            data.setBreakNum(paramItem.getBreadkNum());
            data.setUnSubmitNum(count);
            intent.putExtra("data", data);
            app.getApplicationContext().sendBroadcast(intent);
        }
    }
    /**
     * Moves a queue's saved id forward to _id only on success, and reports the outcome to the home
     * screen for non-log queues. Business records are always treated as successful, so a failed
     * business send still advances past that row and returns true. Attachment failures keep the
     * old id, so the same row is retried on the next start. LOGTYPE has no break, but the default
     * branch does nothing, so its key stays set.
     */
    public boolean saveNative(int type, long _id, boolean isSuccessful) {
        String idKey = null;
        switch (type) {
            case BUSSINESSTTYPE:
                idKey = "NativeOperatorId";
                isSuccessful = true;
                break;
            case ATTACHMENTTYPE:
                idKey = "NativeOperatorMediaId";
                break;
            case LOGTYPE:
                idKey = "currentLogId";
            default:
                break;
        }
        if (isSuccessful) {
            SharedConfiger.saveLongValue(_this, idKey, _id);
        }
        if(type!=LOGTYPE){
            Intent intent = new Intent();
            intent.setAction("com.homeActivity");
            intent.putExtra("result", isSuccessful);
            intent.putExtra("type", type);
            app.getApplicationContext().sendBroadcast(intent);
        }
        return isSuccessful;
    }
    /**
     * Walks the batch in order. Records without data are marked done and logged as errors, and
     * only the first record that has data is sent and returned with its submit result set.
     * Example: for items A (no data), B and C, A is saved as skipped, B is sent and returned, and
     * C is left for the next pass. Going offline mid-batch returns the current item as failed
     * without saving its id.
     */
    private NativeOperatorParam sendRequest(ArrayList<NativeOperatorParam> param,
                                 SubmitThreadParam threadParam, int type) {
        NativeOperatorParam paramItem;
        boolean result;
        if (param != null && param.size() > 0) {
            int submitLen = param.size();
            for (int i = 0; i < submitLen; i++) {
                paramItem = param.get(i);
                if (!isConnect()) {
                    paramItem.setSubmitResult(false);
                    paramItem.setErrorMsg("\u7f51\u7edc\u5f02\u5e38");
                    return  paramItem;
                }
                if (i < 0) {
                    break;
                }
                if (paramItem != null && paramItem.getData() != null) {
                    result = sendReq(paramItem, type);
                    if(!result){
                        paramItem.setSubmitResult(false);
                        paramItem.setErrorMsg("\u5f02\u5e38");
                        return  paramItem;
                    }else{
                        paramItem.setSubmitResult(true);
                    }
                    return  paramItem;
                } else {
                    // 没有数据的记录直接跳过
                    saveNative(type, paramItem.get_id(), true);
                    insertErrorTable(200, "paramItem.getData() \u4e3a\u7a7a",
                            paramItem, type);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Sends one record through miipExchange and turns the response state into a result through
     * saveNative, so the return value follows saveNative's per-queue rules rather than the raw
     * response. A failed state is also logged to file and recorded in ErrorTable.
     */
    public boolean sendReq(NativeOperatorParam paramItem, int type) {
        System.out.println("paramItem==="+paramItem);
        Resp<String> resp = app.miipExchange.sendNativeParam(
                paramItem, String.class);
        System.out.println("+resp.getData()="+resp.getData());
        boolean result = true;
        if (!resp.getState()) {
            FileLog
                    .fLogException("submitService State \u7b49\u4e8efalse \u6211\u5c31\u4e0d\u63d0\u4ea4\u4e86 ErrorCode "
                            + resp.ErrorCode + "\u9519\u8bef\u4fe1\u606f"
                            + resp.getErrorMessage());
            insertErrorTable(200, resp.getErrorMessage(), paramItem, type);
            result = saveNative(type, paramItem.get_id(), false);
            return  result;
        }else{
            if (resp.getState()) {
                // 保存已提交的id
                result = saveNative(type, paramItem.get_id(), true);
            }
        }
        return result;
    }

    /**
     * Records a submit failure as a pending ErrorTable row, at most once per submit id and source
     * queue. Log-queue failures are not recorded, so a failing log upload never adds more log
     * rows. The row is marked with LOGTYPE and the log upload URL, so the log queue later posts it
     * like any other error row. It also stamps the item with the current company and user from
     * shared config.
     */
    private void insertErrorTable(int errorCode,
                                  String errorMessage, NativeOperatorParam paramItem, int type) {
        if(type!=LOGTYPE){
            String where = new StringBuffer().append("where Submit_id=").append(paramItem.get_id()).append(" and originalType =").append(type).toString();
            if (app.dbHelper.getCount("ErrorTable", where) == 0) {
                ErrorTable error = new ErrorTable();
                error.setErrorCode(errorCode);
                error.setErrorMessage(errorMessage);
                paramItem.setSubmitUserCompanyName(SharedConfiger.getString(app, "CompanyName"));
                paramItem.setSubmitUserId(SharedConfiger.getLongValue(app, "userId", 0));
                paramItem.setErrorCode(errorCode);
                paramItem.setErrorMessage(errorMessage);
                error.setSubmitUserId(paramItem.getSubmitUserId());
                // ATTACHMENTTYPE gets the media label. Everything else gets the business label.
                if (type == ATTACHMENTTYPE) {
                    error.setData(toJsonData(paramItem, "\u5a92\u4f53\u6570\u636e"));
                } else {
                    error.setData(toJsonData(paramItem, "\u4e1a\u52a1\u6570\u636e"));
                }
                error.setHttpType(HttpSendRequest.HTTP_POST);
                String logUrl = ComConstants.getSubmitLogUrl(app);
                error.setHostUrl(logUrl);
                error.setUrl(logUrl);
                error.setSubmitType(LOGTYPE);
                error.setOriginalType(type);
                error.setSubmit_id(paramItem.get_id());
                app.dbHelper.insert("ErrorTable", error);
            } else {
                System.out.println("\u5df2\u7ecf\u63d2\u5165\u4e00\u6b21 \u4e0d\u9700\u8981\u518d\u6b21\u63d2\u5165" + paramItem.getData());
            }
        }

    }

    /**
     * Strings pass through unchanged; other objects are wrapped with a label. Example: label L and
     * an object whose JSON is {"a":1} give {"EntityName":"L","PostData":'{"a":1}'}, with the
     * payload in single quotes.
     */
    private String toJsonData(Object data, String tableName) {
        String result = null;
        if (data instanceof String) {
            result = (String) data;
        } else if (tableName != null) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("{\"EntityName\":\"").append(tableName)
                    .append("\"").append(",\"PostData\":'");
            stringBuffer.append(JsonUtil.convertObjtoJson(data)).append("'}");
            result = stringBuffer.toString();
        } else {
            result = (String) data;
        }
        return result;
    }

    /**
     * 当前网络是否可用
     *
     * @return false 不可用 true 可用
     */
    public boolean isConnectInternet() {
        ConnectivityManager conManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // No active network counts as offline.
        return networkInfo != null?networkInfo.isAvailable():false;
    }

    /**
     * Runs one queue's submission chain off the calling thread and clears its holder's flag when
     * the chain returns, which lets isThreadStart start a fresh thread for that queue later.
     */
    class SubmitThread extends Thread {
        public int businessType;
        public SubmitThreadParam threadParam;

        public SubmitThread(SubmitThreadParam threadParam, int businessType) {
            super();
            this.threadParam = threadParam;
            // Set before start(), so a second request that comes before run() sees this type
            // as running. It is cleared only after the whole recursive submission chain returns.
            threadParam.executeState = true;
            this.businessType = businessType;
        }

        @Override
        public void run() {
            super.run();
            doInBackground(businessType, threadParam);
            threadParam.executeState = false;
        }
    }  class  SubmitThreadParam{
        public Thread submitThread;
        /**
         * Volatile because submit threads write it while isThreadStart reads it on the thread that
         * calls onStart.
         */
        public volatile boolean executeState =false;
        public  int errorNum =0;
    }
}
