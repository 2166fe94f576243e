/*
 * Posts pastes through MainActivity's form and follows the result to the screen. The click hands
 * the post to background work, the test waits behind it on AsyncTask's serial executor, and then
 * it idles the main looper so the result dialog or snackbar appears. A successful post shows the
 * paste URL in a dialog, adds today's date, the poster and the URL to HISTORY.dat, and clears both
 * fields; the dialog's buttons share or open that URL. Blank content and an unreachable host both
 * leave the history empty and show no dialog.
 */
package com.raltarel.pastebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Runs against the paste-site stand-in, stubs/PasteSite.java. */
public class PasteTest extends AppTest {

    private final File history = new File(RuntimeEnvironment.getApplication().getFilesDir(), "HISTORY.dat");
    private MainActivity activity;
    private EditText poster, content;

    @Before
    public void start() throws Exception {
        // With a history file already there, no file_404_error snackbar comes before the paste's own.
        history.createNewFile();
        activity = Robolectric.setupActivity(MainActivity.class);
        poster = activity.findViewById(R.id.poster);
        content = activity.findViewById(R.id.content);
    }

    private void paste(String posterText, String contentText) throws InterruptedException {
        poster.setText(posterText);
        content.setText(contentText);
        // Idling here lets queued main-thread work finish before the click, so only the paste's
        // own result comes after it.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.pasteButton).performClick();
        // The click doesn't wait for the site: its answer reaches the screen only once the main
        // thread runs again, after the post on AsyncTask's serial executor.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The serial executor runs one task at a time in order, so this countdown runs only once
        // the post queued before it has finished. The 30 seconds bound a network call that hangs.
        CountDownLatch posted = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(posted::countDown);
        assertTrue(posted.await(30, TimeUnit.SECONDS));
    }

    private String savedURL() {
        // The post's answer waits on the main looper until this idle; the message of the resulting
        // dialog is the URL.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void pasteIsPostedAndSaved() throws Exception {
        ((android.widget.Spinner) activity.findViewById(R.id.syntax)).setSelection(8);
        // Position 8 of the spinner must come back as python in the served paste, and the & and =
        // in the content must survive form encoding unchanged.
        paste("tester", "a & b = c");

        String url = savedURL();
        assertTrue(url, url.startsWith("https://paste.ubuntu.com/p/"));
        // Fetching the URL shows what was stored: poster and syntax lines, a blank line, and then
        // the content.
        String served = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
        assertEquals("poster: tester\nsyntax: python\n\na & b = c", served);
        // Exactly one record is added, made of today's date, the poster and the returned URL.
        assertEquals(Arrays.asList(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), "tester", url),
                Files.readAllLines(history.toPath()));
        // After a successful post both input fields are empty.
        assertEquals("", poster.getText().toString());
        assertEquals("", content.getText().toString());
    }

    @Test
    public void dialogSharesAndOpensTheLink() throws Exception {
        paste("tester", "shared");
        String url = savedURL();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        // The positive button wraps an ACTION_SEND carrying the URL as plain text in a chooser.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));

        // The negative button opens the URL with a browsable ACTION_VIEW.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(url, open.getDataString());
    }

    @Test
    public void emptyFieldIsNotPosted() throws Exception {
        // Content that is only spaces counts as empty, so nothing is posted, no dialog appears and
        // the history file stays at zero bytes.
        paste("tester", "   ");

        assertEquals(activity.getString(R.string.null_input_error), snackbarText(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, history.length());
    }

    @Test
    public void unknownHostFailsThePost() throws Exception {
        // The URL is swapped by reflection on this activity. The .invalid top-level domain is
        // reserved and never resolves, so the post fails at host lookup.
        java.lang.reflect.Field site = MainActivity.class.getDeclaredField("PASTE_BIN_SITE");
        site.setAccessible(true);
        site.set(activity, "https://unknown.invalid/");
        paste("tester", "kept");

        // The background post shows host_error first; the failed post's snackbar follows it.
        for (int task = 0; task < 5 && activity.findViewById(R.id.snackbar_text) == null; task++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        // Earlier the loop steps the looper one message at a time, at most five, and stops as soon
        // as a snackbar exists. This way host_error is read before a later message replaces it
        // with content_post_error.
        assertEquals(activity.getString(R.string.host_error),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        // snackbarText idles the looper fully, which brings up the second snackbar from the failed
        // post.
        assertEquals(activity.getString(R.string.content_post_error), snackbarText(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, history.length());
        // On failure the content stays in its field, unlike after a successful post, which clears
        // both fields.
        assertEquals("kept", content.getText().toString());
    }
}
