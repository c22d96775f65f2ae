/*
 * Callback through which MediaFile delivers a picked or captured item's path, name and request
 * code.
 */
package com.quavemex.util.filemedia;

public interface IMediaFile {
    public void onMediaFileResult(String path, String name, int requestCode);
}
