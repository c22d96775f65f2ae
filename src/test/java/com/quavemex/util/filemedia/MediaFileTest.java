/*
 * Drives MediaFile's start requests and its onResult handling, plus RecordActivity, under
 * Robolectric. Every result MediaFile delivers is captured in got as a "code name path" string.
 * media() registers a stub media store, builds a host activity and creates a MediaFile whose
 * callback appends to got. takePhoto redirects ComConstants.SD_DIRS only while the camera request
 * is made, then stands in for the camera by writing or deleting the output file before reporting
 * RESULT_OK. The tests compare the whole list, so both the order and the number of callbacks
 * matter.
 */
package com.quavemex.util.filemedia;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.quavemex.util.constants.ComConstants;
import com.velmevex.ggw.InstallProvidersTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** L13: MediaFile and RecordActivity. */
@RunWith(InstallProvidersTestRunner.class)
public class MediaFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> got = new ArrayList<>();
    private Activity activity;

    private MediaFile media() {
        // Registers the stub under MediaStore.AUTHORITY so MediaFile's media-store calls reach it.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback gets path, name and result code, stored as "code name path".
        return new MediaFile(activity, (path, name, code) -> got.add(code + " " + name + " " + path));
    }

    /** Takes a photo into a private folder; the camera leaves the file when shot is true. */
    private File takePhoto(MediaFile media, boolean shot) throws Exception {
        String dirs = ComConstants.SD_DIRS;
        // The redirect is undone in finally so it cannot leak if openPhotoCamera throws.
        ComConstants.SD_DIRS = folder.getRoot().getPath();
        try {
            media.openPhotoCamera();
        } finally {
            ComConstants.SD_DIRS = dirs;
        }
        IntentForResult photo = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        // The file is taken from EXTRA_OUTPUT, so the test writes exactly where MediaFile told the
        // camera to write.
        File file = new File(((Uri) photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        if (shot) Files.write(file.toPath(), new byte[]{1});
        else file.delete();
        // The data is null, so the result depends on the file alone: a present file gives code 4
        // and a missing one a toast.
        media.onResult(photo.requestCode, Activity.RESULT_OK, null);
        return file;
    }

    @Test
    public void photoPickAndVideoStartAndTheirResultsComeBack() throws Exception {
        MediaFile media = media();
        File photo = takePhoto(media, true);

        media.openLoctionImage();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // A file URI from the gallery gives code 5, with the file's name and path.
        media.onResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg")));

        media.openVideoCamera(activity);
        IntentForResult video = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecordActivity.class.getName(), video.intent.getComponent().getClassName());
        // Started with MediaFile's intent, RecordActivity at once asks for VIDEO_CAPTURE. An OK
        // result carrying a file URI makes it finish with OK, and its result intent reaches
        // MediaFile as code 2.
        RecordActivity recorder = Robolectric.buildActivity(RecordActivity.class, video.intent).setup().get();
        IntentForResult capture = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        shadowOf(recorder).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/rec/v.mp4")));
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        media.onResult(video.requestCode, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());

        assertEquals(Arrays.asList("4 " + photo.getName() + " " + photo.getPath(), "5 a.jpg /sdcard/DCIM/a.jpg", "2 v.mp4 /sdcard/rec/v.mp4"), got);
    }

    /** The device's media store: scans the camera's file (keeping its URI), answers the recorder's URI. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The answer is a Bundle with the argument's path as a file URI under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * The query ignores its arguments and always returns the single row for r1.amr, so any
         * content URI sent to it resolves to that file.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME});
            c.addRow(new Object[]{"/sdcard/Sounds/r1.amr", "r1.amr"});
            return c;
        }
        /**
         * The remaining operations do nothing and report no change.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void audioAndGpsComeBackMissingPhotoToastsCancelGivesNothing() throws Exception {
        MediaFile media = media();
        // A content URI for audio is resolved through the stub's query, giving code 3 for r1.amr.
        media.onResult(MediaFile.REQUEST_CODE_TAKE_AUDIO, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/audio/media/1")));
        // no provider answers a file URI, so the path comes from the URI itself
        media.onResult(MediaFile.REQUEST_CODE_TAKE_AUDIO, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/Sounds/r2.amr")));
        // A GPS result gives code 6, with the address as the name and "lat,lng" from the mylatlng
        // array as the path.
        media.onResult(MediaFile.REQUEST_CODE_LOCATION_GPS, Activity.RESULT_OK,
                new Intent().putExtra("mylatlng", new double[]{30.5, 114.3}).putExtra("myAddress", "武汉"));
        // A cancelled result adds nothing to got.
        media.onResult(MediaFile.REQUEST_CODE_TAKE_AUDIO, Activity.RESULT_CANCELED, null);
        // With no photo file, only the toast appears and got gets no entry.
        takePhoto(media, false);
        assertEquals("拍摄照片异常，请重新拍摄！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("3 r1.amr /sdcard/Sounds/r1.amr", "3 r2.amr /sdcard/Sounds/r2.amr",
                "6 武汉 30.5,114.3"), got);

        media.openVideoCamera(activity);
        RecordActivity recorder = Robolectric.buildActivity(RecordActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        // A cancelled recording makes RecordActivity finish with RESULT_CANCELED.
        shadowOf(recorder).receiveResult(shadowOf(recorder).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        assertTrue(recorder.isFinishing());
    }
}
