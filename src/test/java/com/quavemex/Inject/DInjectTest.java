/*
 * Checks DInject.view().inject on three kinds of target. The first is an activity whose layout and
 * fields come from @ContentView and @ViewInject. The second is a LinearLayout built in code, and
 * the third a plain object whose layout is inflated through a given inflater and container. Each
 * check compares the injected fields, by identity, with findViewById results on the same view
 * tree.
 */
package com.quavemex.Inject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavemex.Inject.annotation.ContentView;
import com.quavemex.Inject.annotation.ViewInject;
import com.quavemex.miipbase1.R;
import com.velmevex.ggw.InstallProvidersTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

/** L16: DInject.view() for an activity, a view and a handler. */
@RunWith(InstallProvidersTestRunner.class)
public class DInjectTest {

    @ContentView(R.layout.downverdialog)
    public static class DownloadActivity extends Activity {
        @ViewInject(R.id.pb1) ProgressBar progress;
        /**
         * parentId makes the lookup for tvspeed run inside the edit_dialog view of the layout.
         */
        @ViewInject(value = R.id.tvspeed, parentId = R.id.edit_dialog) TextView speed;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // There is no setContentView here: the test expects inject to set the layout named by
            // @ContentView.
            DInject.view().inject(this);
        }
    }

    @ContentView(R.layout.pop_mp3)
    static class PlayerPanel {
        @ViewInject(R.id.play_pause) Button playPause;
        @ViewInject(R.id.seekbar) SeekBar seekBar;
    }

    /**
     * These ids are set in code on the views built below, and TEXT is given to the text views of
     * both rows.
     */
    static final int ROW1 = 1, ROW2 = 2, TEXT = 3;

    /** Two rows built in code, each with a TextView of the same id; parentId picks the row. */
    static class TwoRows extends LinearLayout {
        /**
         * Without parentId the search finds ROW1's text view, the first one in tree order, as the
         * test asserts.
         */
        @ViewInject(TEXT) TextView first;
        @ViewInject(value = TEXT, parentId = ROW2) TextView second;

        TwoRows(Context context) {
            super(context);
            for (int id : new int[]{ROW1, ROW2}) {
                LinearLayout row = new LinearLayout(context);
                row.setId(id);
                row.addView(new TextView(context));
                row.getChildAt(0).setId(TEXT);
                addView(row);
            }
        }
    }

    @Test
    public void activityGetsItsLayoutAndViews() {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // The edit_dialog view exists only if the layout from @ContentView was set on the
        // activity.
        assertNotNull(activity.findViewById(R.id.edit_dialog));
        assertSame(activity.findViewById(R.id.pb1), activity.progress);
        assertSame(activity.findViewById(R.id.tvspeed), activity.speed);
    }

    @Test
    public void viewAndHandlerGetTheirViewsWithParentIdHonoured() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TwoRows rows = new TwoRows(activity);
        DInject.view().inject(rows);
        assertSame(rows.findViewById(ROW1).findViewById(TEXT), rows.first);
        assertSame(rows.findViewById(ROW2).findViewById(TEXT), rows.second);

        PlayerPanel panel = new PlayerPanel();
        FrameLayout container = new FrameLayout(activity);
        View view = DInject.view().inject(panel, LayoutInflater.from(activity), container);
        // The container is passed for inflation, yet the returned view stays unattached, as if
        // inflated without attaching to the root.
        assertNull(view.getParent());
        assertSame(view.findViewById(R.id.play_pause), panel.playPause);
        assertSame(view.findViewById(R.id.seekbar), panel.seekBar);
    }
}
