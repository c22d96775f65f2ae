/*
 * Starts the system video capture and passes its result straight back, then finishes. On success
 * the caller gets the content Uri string under "path" with RESULT_OK; otherwise it gets
 * RESULT_CANCELED.
 */
package com.quavemex.util.filemedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * 调用系统录像，把视频的Uri作为"path"返回给MediaFile.openVideoCamera的调用者
 */
public class RecordActivity extends Activity {

    private static final int REQUEST_CODE_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Capture starts only on first creation. A recreated activity still receives the pending
        // capture result, so starting again would open a second recorder.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CODE_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, a missing intent or an intent without a Uri all end as RESULT_CANCELED.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent result = new Intent();
            result.putExtra("path", data.getData().toString());
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
