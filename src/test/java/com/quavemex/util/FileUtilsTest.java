/*
 * Exercises FileUtils' hex decoding, file writing, copying and folder deletion, and DirsUtil's
 * path getters, with external storage reported as mounted. mount saves DirsUtil.hasSd and marks
 * storage mounted before each test, and restore puts hasSd back afterwards so that a value changed
 * during a test does not carry into the next one. Test files live under a TemporaryFolder or under
 * DirsUtil's own folders.
 */
package com.quavemex.util;

import android.app.Activity;
import android.os.Environment;

import com.quavemex.util.constants.DirsUtil;
import com.velmevex.ggw.InstallProvidersTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

/** L17: FileUtils and DirsUtil, on mounted storage (Robolectric's temporary folders). */
@RunWith(InstallProvidersTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A Boolean rather than a boolean, so a null hasSd is restored as null.
     */
    private Boolean hadSd;

    @Before
    public void mount() {
        hadSd = DirsUtil.hasSd;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void restore() {
        DirsUtil.hasSd = hadSd;
    }

    /**
     * Creates the parent folders, writes a single byte and returns the file.
     */
    private File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[]{1});
        return f;
    }

    @Test
    public void hexBecomesFileAndCopyCopies() throws Exception {
        // Decoding accepts either letter case ("7F", "a5"), and values above 0x7f come back as
        // negative bytes.
        byte[] bytes = FileUtils.HexString2Bytes("00ff7F80a5");
        assertArrayEquals(new byte[]{0, (byte) 0xff, 0x7f, (byte) 0x80, (byte) 0xa5}, bytes);
        File out = new File(folder.getRoot(), "a.bin");
        // getFileFromBytes returns the file it wrote at the given path.
        assertEquals(out, FileUtils.getFileFromBytes(bytes, out.getPath()));
        assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));

        File copy = new File(folder.getRoot(), "b.bin");
        assertTrue(FileUtils.copyFile(out.getPath(), copy.getPath()));
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        File none = new File(folder.getRoot(), "c.bin");
        // Copying from a missing source returns false and creates no destination file.
        assertFalse(FileUtils.copyFile(new File(folder.getRoot(), "missing").getPath(), none.getPath()));
        assertFalse(none.exists());
    }

    @Test
    public void folderTreesAreDeletedKeepingTheNamedEntryAndCameraCopies() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        File root = folder.newFolder("root");
        file(root, "a.jpg");
        File kept = file(new File(root, "keep"), "k.txt");
        file(new File(root, "sub/deep"), "c.txt");
        // A same-named a.jpg is placed in the camera folder so the test can show that deleting
        // root's a.jpg also removes this copy.
        File cameraCopy = file(new File(DirsUtil.getSD_DOWNLOADSPhoto()), "a.jpg");

        // Everything under root is removed except the entry named "keep", whose contents survive.
        assertTrue(FileUtils.delFileExceptFolerExtends(root.getPath(), activity, "keep"));
        assertArrayEquals(new String[]{"keep"}, root.list());
        assertTrue(kept.exists());
        assertFalse(cameraCopy.exists());

        // With a trailing slash, delFileExceptFoler empties root but leaves root itself, which
        // delFolder then removes.
        assertTrue(FileUtils.delFileExceptFoler(root.getPath() + "/", activity));
        assertEquals(0, root.list().length);
        FileUtils.delFolder(root.getPath(), activity);
        assertFalse(root.exists());
        // Both deleters return false once root is gone, and delFileExceptFolerExtends also returns
        // false when given a file rather than a folder.
        assertFalse(FileUtils.delFileExceptFoler(root.getPath(), activity));
        assertFalse(FileUtils.delFileExceptFolerExtends(kept.getPath(), activity, null));
    }

    @Test
    public void dirsUtilGettersGiveAndCreateTheirFolders() {
        // getSD_DIRS(false) gives the project folder, and getSD_DIRS(true) gives its Cloudy
        // parent.
        String project = DirsUtil.SDFileDir + "/Cloudy/ggw";
        assertEquals(project, DirsUtil.getSD_DIRS(false));
        assertEquals(DirsUtil.SDFileDir + "/Cloudy", DirsUtil.getSD_DIRS(true));
        // Each getter both returns its path and creates the folder. Only the downloads path ends
        // with a slash, and the camera folder lies outside the project tree.
        String[] made = {DirsUtil.getSD_PHOTOS(), DirsUtil.getSD_CASE("7"), DirsUtil.getSD_DOWNLOADS(), DirsUtil.getSD_DOWNLOADSPhoto()};
        assertArrayEquals(new String[]{project + "/photos", project + "/case_7", project + "/downloads/",
                DirsUtil.SDFileDir + "/DCIM/Camera"}, made);
        for (String dir : made) assertTrue(dir, new File(dir).isDirectory());

        // Once storage is reported removed, getSD_DIRS falls back to AppFileDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(DirsUtil.AppFileDir, DirsUtil.getSD_DIRS(false));
    }
}
