/*
 * Shows NiftyDialogBuilder dialogs, clicks their buttons, checks that each theme effect animates
 * and then comes to rest, and checks the filter matrix from ColorUtils. Time moves only when idle
 * advances the paused main looper, so each animation is sampled at chosen moments. atRest is the
 * test for a view being back at its untransformed state.
 */
package com.quavemex.util.dialog;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quavemex.miipbase1.R;
import com.quavemex.util.dialog.theme.*;
import com.velmevex.ggw.InstallProvidersTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** L15: the dialog, its theme effects and ColorUtils. */
@RunWith(InstallProvidersTestRunner.class)
public class NiftyDialogBuilderTest {

    /**
     * Advances the main looper's clock by millis and runs the animation frames and posted work due
     * in that span; idle(0) runs only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * True only when alpha and both scales are 1 and every rotation and translation is 0.
     */
    private static boolean atRest(View v) {
        return v.getAlpha() == 1 && v.getScaleX() == 1 && v.getScaleY() == 1 && v.getRotation() == 0
                && v.getRotationX() == 0 && v.getRotationY() == 0 && v.getTranslationX() == 0 && v.getTranslationY() == 0;
    }

    @Test
    public void dialogShowsMessageAndButtonsRunsListenersAndPlaysEffect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        // The dialog is built with false, and the test expects it to refuse cancelling on an
        // outside touch. Only button 2 is given, so button 1 stays GONE.
        NiftyDialogBuilder one = NiftyDialogBuilder.getStringNiftyDialogBuilder(activity, false, "您的网络不稳定，下载失败！")
                .withButton2TextAndValue("确定", v -> clicks.add("ok"));
        one.show();
        TextView message = one.findViewById(R.id.nifty_message);
        assertEquals("您的网络不稳定，下载失败！", message.getText().toString());
        assertFalse(shadowOf(one).isCancelableOnTouchOutside());
        assertEquals(View.GONE, one.findViewById(R.id.nifty_button1).getVisibility());
        assertEquals(View.VISIBLE, one.findViewById(R.id.nifty_button2).getVisibility());
        // The message's parent is the panel the show effect moves: it is mid-animation right after
        // show and back at rest within 2000 ms.
        View panel = (View) message.getParent();
        idle(0);
        assertFalse(atRest(panel));
        idle(2000);
        assertTrue(atRest(panel));

        NiftyDialogBuilder two = NiftyDialogBuilder.getStringNiftyDialogBuilder(activity, true, "检测到新版本，请下载更新！")
                .withButton1TextAndValue("下载", v -> clicks.add("下载"))
                .withButton2TextAndValue("退出", v -> clicks.add("退出"));
        two.show();
        // performClick returns true because each button has a listener. The list records the order
        // of clicks, and the last click shows dialog one still responds after dialog two opened.
        assertTrue(two.findViewById(R.id.nifty_button1).performClick());
        assertTrue(two.findViewById(R.id.nifty_button2).performClick());
        assertTrue(one.findViewById(R.id.nifty_button2).performClick());
        assertEquals(Arrays.asList("下载", "退出", "ok"), clicks);
    }

    @Test
    public void everyThemeEffectAnimatesAndSettlesAndColorUtilsTints() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (BaseEffects effect : new BaseEffects[]{new Fall(), new NewsPaper(), new RotateBottom(), new RotateLeft(),
                new Shake(), new SideFall(), new Slit()}) {
            View view = new View(activity);
            effect.start(view);
            // At 350 ms every effect is still running with the view displaced; 1500 ms later it
            // has ended and the view is back at rest.
            idle(350);
            assertTrue(effect.getClass().getSimpleName(), effect.getAnimatorSet().isRunning() && !atRest(view));
            idle(1500);
            assertTrue(effect.getClass().getSimpleName(), !effect.getAnimatorSet().isRunning() && atRest(view));
        }

        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) ColorUtils.getColorFilter(0xFF1E88E5)).getColorMatrix(matrix);
        // The matrix zeroes the input colors and adds the given color's channels as offsets while
        // passing alpha through: 0xFF1E88E5 gives offsets 0x1E, 0x88 and 0xE5, and an alpha row of
        // 0, 0, 0, 1, 0.
        assertArrayEquals(new float[]{0, 0, 0, 0, 0x1E, 0, 0, 0, 0, 0x88, 0, 0, 0, 0, 0xE5, 0, 0, 0, 1, 0},
                matrix.getArray(), 0);
    }
}
