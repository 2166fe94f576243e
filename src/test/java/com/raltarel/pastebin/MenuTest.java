/*
 * Drives MainActivity's options menu under Robolectric. Recent is checked by writing HISTORY.dat
 * first, clicking the menu item, and building RecentActivity from the intent that MainActivity
 * fired. HISTORY.dat holds records of three lines each: a dd-MM-yyyy date, a poster and a link.
 * The tests show that RecentActivity lists only today's records and rewrites the file with just
 * those. About and Settings are checked in place, through the dialog they show or the absence of
 * any result.
 */
package com.raltarel.pastebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MenuTest extends AppTest {

    /**
     * Both dates use the same dd-MM-yyyy pattern as the history records, and 86400000 ms is one
     * day, so records stamped with yesterday do not count as today's.
     */
    private final String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date()),
            yesterday = new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() - 86400000L));
    /**
     * MainActivity reads this same file from the app's files dir, so writing it before
     * setupActivity decides what the Recent screen loads.
     */
    private final File history = new File(RuntimeEnvironment.getApplication().getFilesDir(), "HISTORY.dat");

    private RecentActivity openRecent(String... lines) throws Exception {
        // Each argument becomes its own line and replaces any earlier content, so callers must
        // pass whole triples of date, poster and link.
        Files.write(history.toPath(), Arrays.asList(lines));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_recent));
        // Robolectric only records the started intent, so RecentActivity is built from that intent
        // by hand, which keeps any extras it carries.
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(RecentActivity.class, started).setup().get();
    }

    @Test
    public void recentListsOnlyTodaysPastesAndKeepsThem() throws Exception {
        RecentActivity recent = openRecent(yesterday, "old", "https://paste.ubuntu.com/p/1/",
                today, "ann", "https://paste.ubuntu.com/p/2/", today, "bob", "https://paste.ubuntu.com/p/3/");

        ListAdapter rows = ((ListView) recent.findViewById(R.id.recent_list)).getAdapter();
        // Three records go in and the one from yesterday is dropped, which leaves the rows for ann
        // and bob.
        assertEquals(2, rows.getCount());
        // Row 1 is bob's, so the rows keep the order the records have in the file.
        View row = rows.getView(1, null, null);
        assertEquals("bob", ((TextView) row.findViewById(R.id.list_poster)).getText().toString());
        assertEquals("https://paste.ubuntu.com/p/3/", ((TextView) row.findViewById(R.id.list_link)).getText().toString());
        List<String> kept = Arrays.asList(today, "ann", "https://paste.ubuntu.com/p/2/",
                today, "bob", "https://paste.ubuntu.com/p/3/");
        // The old record is removed from the file as well as from the list.
        assertEquals(kept, Files.readAllLines(history.toPath()));
    }

    @Test
    public void recentWithNothingFromTodayShowsSnackbar() throws Exception {
        RecentActivity recent = openRecent(yesterday, "old", "https://paste.ubuntu.com/p/1/");

        // With no record from today the list is empty, and the screen reports this with
        // null_posts_error.
        assertEquals(0, ((ListView) recent.findViewById(R.id.recent_list)).getAdapter().getCount());
        assertEquals(recent.getString(R.string.null_posts_error), snackbarText(recent));
    }

    @Test
    public void aboutShowsTheManifestVersion() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_about));

        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        // The expected title has two spaces between About and Paste.
        assertEquals("About  Paste", shadowOf(about).getTitle().toString());
        assertEquals("Version : v1.0", ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());
    }

    @Test
    public void settingsIsConsumedWithNoAction() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        // clickMenuItem returns true when the activity handles the item. Since no activity is then
        // started and no dialog appears, Settings only consumes the click.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
