package com.raltarel.pastebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static String snackbarText(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void startsWithEmptyHistoryAndSyntaxChoices() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        Spinner syntax = activity.findViewById(R.id.syntax);
        String[] names = activity.getResources().getStringArray(R.array.syntax_array);
        assertEquals(names.length, syntax.getCount());
        assertEquals("text", syntax.getSelectedItem());
        assertEquals("Paste", activity.getSupportActionBar().getTitle());
        assertTrue(new File(activity.getFilesDir(), "HISTORY.dat").exists());
        assertEquals(activity.getString(R.string.file_404_error), snackbarText(activity));
    }
}
