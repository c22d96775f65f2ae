/*
 * Checks that getToast returns the same Toast for the same context with its text replaced, and a
 * new Toast for another context. The two ContextWrappers wrap the same application, so the reuse
 * follows the context object passed in, not the application behind it.
 */
package com.velmevex.ggw;

import android.content.Context;
import android.content.ContextWrapper;
import android.widget.Toast;

import com.velmevex.ggw.utils.TispToastFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

/** J11: one toast at a time per context. */
@RunWith(InstallProvidersTestRunner.class)
public class TispToastFactoryTest {

    @Test
    public void sameContextReusesToastWithNewTextOtherContextGetsNewOne() {
        Context one = new ContextWrapper(RuntimeEnvironment.getApplication());
        Context two = new ContextWrapper(RuntimeEnvironment.getApplication());
        Toast first = TispToastFactory.getToast(one, "一");
        Toast again = TispToastFactory.getToast(one, "二");
        assertSame(first, again);
        // ShadowToast reports only toasts that were shown, so show() comes before each text check.
        again.show();
        assertEquals("二", ShadowToast.getTextOfLatestToast());
        Toast other = TispToastFactory.getToast(two, "三");
        assertNotSame(first, other);
        other.show();
        assertEquals("三", ShadowToast.getTextOfLatestToast());
    }
}
