/*
 * Launches camera, gallery and recording screens from a host Activity under fixed request codes,
 * and turns the results handed back to onResult into a path and name for the IMediaFile callback.
 * The host must forward its activity results to onResult. Photo capture keeps state across the
 * round trip: openPhotoCamera stores the target path and file name in fields that the photo case
 * reads after the camera returns, so the same instance must serve both calls. Video and audio
 * results are resolved by a content resolver query with the Uri's own path as fallback, while GPS
 * results are read from intent extras.
 */
package com.quavemex.util.filemedia;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.quavemex.util.constants.ComConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaFile {
    private Activity activity;
    private IMediaFile iMediaFile;

    public MediaFile(Activity activity, IMediaFile iMediaFile) {
        this.activity = activity;
        this.iMediaFile = iMediaFile;
    }

    /**
     * These codes are passed to startActivityForResult and switched on in onResult, so any other
     * host request that reuses a value from 2 to 6 would be handled here.
     */
    public static final int REQUEST_CODE_TAKE_VIDEO = 2;
    public static final int REQUEST_CODE_TAKE_AUDIO = 3;
    public static final int REQUEST_CODE_TAKE_PHOTO = 4;
    public static final int REQUEST_CODE_LOCATION_IMAGE = 5;
    public static final int REQUEST_CODE_LOCATION_GPS = 6;

    /**
     * Both fields are set by openPhotoCamera and read by the photo case of onResult; until a photo
     * is started strImgPath is empty.
     */
    private String myfileName;
    private String strImgPath = "";

    /**
     * 拍摄照片
     */
    public void openPhotoCamera() {
        Intent intentImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        strImgPath = ComConstants.SD_DIRS;
        // The name is a 17-digit timestamp down to milliseconds plus ".jpg", so two captures
        // started in the same millisecond would get the same file.
        myfileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
        File file = new File(strImgPath);
        // Creates the whole directory chain when it is missing; the result of mkdirs is not
        // checked.
        if (!file.exists()) {
            file.mkdirs();
        }
        File fileTemp = new File(strImgPath, myfileName);
        // From here on strImgPath holds the full file path rather than the directory, which is
        // what onResult checks for existence.
        strImgPath = fileTemp.getPath();
        // The file Uri is given as EXTRA_OUTPUT so the camera app writes the image into that file
        // instead of returning it in the result.
        Uri uri = Uri.fromFile(fileTemp);

        intentImage.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intentImage.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        activity.startActivityForResult(intentImage, REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * 本地选择图片
     */
    public void openLoctionImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 设置文件类型
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_LOCATION_IMAGE);
    }

    /**
     * Uses the activity argument, not the field, to start RecordActivity; any exception is only
     * printed, and the result later arrives with a "path" extra holding a Uri string.
     */
    public void openVideoCamera(Activity activity) {
        try {
            Intent intent = new Intent(activity, RecordActivity.class);
            activity.startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openAMap() {
    }

    public void onResult(int requestCode, int resultCode, Intent data) {

        // Any other result code, including a cancel, is ignored and the callback is not invoked.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 视频
                case REQUEST_CODE_TAKE_VIDEO:

                    String strpath = "";
                    String strname = "";
                    // The video Uri comes from the "path" string extra, so data must be non-null
                    // here.
                    Uri uriVideo = Uri.parse(data.getStringExtra("path"));
                    try {
                        // Reads DATA and DISPLAY_NAME from the first row; a null cursor, empty
                        // result or missing column lands in the catch, which takes the Uri's path
                        // and its last segment, e.g. "/a/b/c.mp4" gives name "c.mp4".
                        final Cursor cursor = activity.getContentResolver().query(uriVideo, null, null, null, null);
                        cursor.moveToFirst();
                        strpath = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                        strname = cursor.getString(cursor
                                .getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                        cursor.close();
                    } catch (Exception e) {
                        try {
                            strpath = uriVideo.getPath();
                            if (strpath != null && strpath.length() > 0) {
                                int i = strpath.lastIndexOf(File.separator);
                                // A separator only at index 0, as in "/c.mp4", leaves the name
                                // empty, which then blocks the callback.
                                if (i > 0)
                                    strname = strpath.substring(i + 1);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }

                    }

                    // The callback fires only when both path and name are non-empty; the != test
                    // compares references, not text.
                    if (strpath != null && !strpath.equals("") && strname != strpath && !strname.equals(""))
                        iMediaFile.onMediaFileResult(strpath, strname, REQUEST_CODE_TAKE_VIDEO);
                    break;
                // 音频文件
                case REQUEST_CODE_TAKE_AUDIO:
                    String audioUrl = "";
                    String audioName = "";
                    // Same resolution as the video case, but the Uri is taken from data.getData().
                    Uri audioUri = data.getData();
                    try {
                        final Cursor cursor = activity.getContentResolver().query(audioUri, null, null, null, null);
                        cursor.moveToFirst();
                        audioUrl = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                        audioName = cursor.getString(cursor
                                .getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                        cursor.close();
                    } catch (Exception ex) {
                        try {
                            audioUrl = audioUri.getPath();
                            if (audioUrl != null && audioUrl.length() > 0) {
                                int i = audioUrl.lastIndexOf(File.separator);
                                if (i > 0)
                                    audioName = audioUrl.substring(i + 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    if (audioUrl != null && !audioUrl.equals("") && audioName != audioUrl
                            && !audioName.equals(""))
                        iMediaFile.onMediaFileResult(audioUrl, audioName, REQUEST_CODE_TAKE_AUDIO);
                    break;
                // 拍照
                case REQUEST_CODE_TAKE_PHOTO:
                    // Succeeds only if the file stored by openPhotoCamera now exists; otherwise a
                    // toast asks the user to take the photo again.
                    File fp = new File(strImgPath);
                    if (strImgPath != null && !strImgPath.equals("") && fp.exists()) {
                        iMediaFile.onMediaFileResult(strImgPath, myfileName, REQUEST_CODE_TAKE_PHOTO);
                    } else {
                        Toast.makeText(activity, "拍摄照片异常，请重新拍摄！", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // 本地图片
                case REQUEST_CODE_LOCATION_IMAGE:
                    String imagePath = null;
                    // Without a data Uri nothing is reported.
                    if (data.getData() != null) {
                        // 获取图片的绝对路径
                        Uri selectedImageBenDi = data.getData();
                        Cursor cursorBenDi = activity.getContentResolver().query(selectedImageBenDi, null, null, null,
                                null);
                        // A null or empty cursor falls back to the Uri's path, as does a failure
                        // to read the DATA column.
                        if (cursorBenDi != null && cursorBenDi.moveToFirst()) {
                            try {
                                imagePath = cursorBenDi.getString(cursorBenDi
                                        .getColumnIndex(MediaStore.Images.Media.DATA));
                                cursorBenDi.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                imagePath = selectedImageBenDi.getPath();
                            }

                        } else
                            imagePath = selectedImageBenDi.getPath();
                        if (cursorBenDi != null)
                            cursorBenDi.close();
                        String fileName = null;
                        String fileUrl = null;
                        // Splits at the last "/", e.g. "/sdcard/DCIM/a.jpg" gives fileName
                        // "a.jpg"; with no "/" or a null path the name stays null.
                        if (imagePath != null) {
                            if (imagePath.lastIndexOf("/") != -1) {
                                fileName = imagePath.substring(imagePath.lastIndexOf("/"), imagePath.length());
                                fileName = fileName.replaceFirst("/", "");

                                fileUrl = imagePath.substring(0, imagePath.length() - fileName.length());
                            }
                        }

                        // Unlike the video and audio cases, the callback runs even when path or
                        // name is null.
                        iMediaFile.onMediaFileResult(imagePath, fileName, REQUEST_CODE_LOCATION_IMAGE);
                    }
                    break;
                case REQUEST_CODE_LOCATION_GPS:
                    // Expects a double array extra with at least two entries and reports them
                    // joined by a comma, e.g. 31.2 and 121.5 become "31.2,121.5", with the address
                    // string as the name.
                    double[] mylatlng = data
                            .getDoubleArrayExtra("mylatlng");
                    String myAddress = data.getStringExtra("myAddress");
                    iMediaFile.onMediaFileResult((mylatlng[0] + "," + mylatlng[1]), myAddress, REQUEST_CODE_LOCATION_GPS);
                    break;

            }
        }
    }
}
