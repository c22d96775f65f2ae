/*
 * Serializable holder for a server reply: the request URL, the app update URL, whether an update
 * is required, and a version number, each exposed through a plain getter and setter.
 */
package com.velmevex.ggw.table;

import java.io.Serializable;

public class BackDATA implements Serializable {
    String RequestUrl;

    public String getRequestUrl() {
        return RequestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        RequestUrl = requestUrl;
    }

    /**
     * Read only when needUpdate is true; a null value here means no update prompt is shown even if
     * needUpdate is set.
     */
    String AppUpdateUrl;

    public String getAppUpdateUrl() {
        return AppUpdateUrl;
    }

    public void setAppUpdateUrl(String appUpdateUrl) {
        AppUpdateUrl = appUpdateUrl;
    }

    boolean needUpdate;

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    int version;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
