/*
 * Checks MainActivity's first start with no history file: the syntax spinner offers every
 * syntax_array entry with text selected, the title is Paste, HISTORY.dat gets created, and the
 * missing-file snackbar is shown.
 */
package com.raltarel.pastebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithEmptyHistoryAndSyntaxChoices() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        Spinner syntax = activity.findViewById(R.id.syntax);
        String[] names = activity.getResources().getStringArray(R.array.syntax_array);
        assertEquals(names.length, syntax.getCount());
        assertEquals("text", syntax.getSelectedItem());
        assertEquals("Paste", activity.getSupportActionBar().getTitle());
        assertTrue(new File(activity.getFilesDir(), "HISTORY.dat").exists());
        // The file was missing when the activity started, so file_404_error appears even though
        // the file exists by the time of the check.
        assertEquals(activity.getString(R.string.file_404_error), snackbarText(activity));
    }
}
