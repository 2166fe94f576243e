/*
 * Base class for the Robolectric tests in this package. Before each test it clears the
 * process-wide snackbar manager by reflection, so a snackbar left by an earlier test cannot hold
 * back the next one. snackbarText drains the main looper so that any queued snackbar is on screen
 * before its text is read.
 */
package com.raltarel.pastebin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Runs the app under Robolectric, each test with no snackbar left over from another. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * SnackbarManager is one for the whole process: a snackbar that an earlier test left showing
     * would hold the next one back.
     */
    @Before
    public void resetSnackbars() throws Exception {
        Field manager = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        // The field is static, so the receiver passed to set is null, and null is also the new
        // value.
        manager.set(null, null);
    }

    static String snackbarText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // If no snackbar is showing, findViewById gives null here and the call throws a
        // NullPointerException.
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }
}
