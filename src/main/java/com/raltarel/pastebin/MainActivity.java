/*
 * Takes a poster name, a syntax choice and text from the screen, posts them as a form to the paste
 * site on a background task, and shows the new paste's address with options to share or open it.
 * The history file is opened in onCreate and its writer stays open while the activity lives.
 * onPostExecute appends one three-line record (date, poster, address) per successful post, and
 * onDestroy closes the writer. The click handler fills POSTER, SYNTAX and CONTENT before
 * getEncodedStrings reads them, so each post has to start from that handler. The menu opens the
 * recent-posts list and an about dialog.
 */
package com.raltarel.pastebin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class MainActivity extends AppCompatActivity
{

    private URL uri;
    /**
     * Address of the last successful paste. The dialog's share and open buttons read this field
     * when they are clicked, not when the dialog is built.
     */
    private String savedURL = "";
    /**
     * Append stream to the history file and its writer. Both are opened in onCreate, written in
     * onPostExecute and closed in onDestroy.
     */
    private FileOutputStream outputFileStream;
    private OutputStreamWriter writerStream;
    private Button pasteButton;
    private GetResponse postTask;

    private EditText poster, content;

    /**
     * Form values sent to the site. getEncodedStrings overwrites them with their URL-encoded
     * forms. EXPIRATION is never taken from the screen, so every paste is sent with "day".
     */
    private String POSTER = "guest", SYNTAX = "text", EXPIRATION = "day", CONTENT = "";

    /**
     * The site root is both the post target and, in doInBackground, the sign that no paste address
     * came back. The date format has to match the one RecentActivity parses the file with.
     */
    private String PASTE_BIN_SITE = "https://paste.ubuntu.com/", APP_DATE_FORMAT = "dd-MM-yyyy" , APP_FILE_NAME = "HISTORY.dat";

    private Spinner syntax;
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.main_menu,menu);

        // Returning true makes the inflated menu show.
        return true;

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case R.id.action_recent:

                startActivity(new Intent(this,RecentActivity.class));
                return true;

            case R.id.action_settings:
                // Settings is consumed here and does nothing.
                return true;
            case R.id.action_about:
                AlertDialog.Builder aboutAlert = new AlertDialog.Builder(this);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.about_dialog, null);

                // If the package lookup fails, versionName stays null and string concatenation
                // shows it as "null".
                String versionName = null;
                try {
                    versionName = getPackageManager()
                            .getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {}

                TextView versionString = (TextView) dialogView.findViewById(R.id.aboutVersion);
                versionString.setText(getString(R.string.version) + " : v"+versionName);

                aboutAlert.setTitle(getString(R.string.about)+"  " + getString(R.string.app_name));
                aboutAlert.setView(dialogView);
                // A null listener lets the button simply dismiss the dialog.
                aboutAlert.setNegativeButton(R.string.ok,null);
                aboutAlert.create().show();
                return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        pasteButton = (Button) findViewById(R.id.pasteButton);
        poster = (EditText) findViewById(R.id.poster);
        content = (EditText) findViewById(R.id.content);
        syntax = (Spinner) findViewById(R.id.syntax);

        // The existence check only picks the open mode and whether to show the missing-file
        // notice; openFileOutput creates the file in either mode.
        File APP_FILE = new File (getApplicationContext().getFilesDir(),APP_FILE_NAME);

        try
        {
            if (!APP_FILE.exists())
            {
                outputFileStream = openFileOutput(APP_FILE_NAME, Context.MODE_PRIVATE);
                Snackbar.make(findViewById(R.id.pasteButton),R.string.file_404_error,Snackbar.LENGTH_SHORT).show();
            }
            else
                outputFileStream = openFileOutput(APP_FILE_NAME, Context.MODE_APPEND);

            // Uses the platform default charset, which is also what RecentActivity reads the file
            // back with.
            writerStream = new OutputStreamWriter(outputFileStream);
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Spinner entries come from the syntax_array resource, and the chosen entry's text is sent
        // as the syntax value.
        ArrayAdapter<CharSequence> mAdapter = ArrayAdapter.createFromResource(this,
                R.array.syntax_array, R.layout.simple_spinner_item);

        mAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        syntax.setAdapter(mAdapter);

    pasteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {

                // Values are trimmed, so input made only of spaces counts as empty and the post is
                // refused.
                POSTER = poster.getText().toString().trim();
                CONTENT = content.getText().toString().trim();
                SYNTAX = syntax.getSelectedItem().toString().trim();

                if (POSTER.isEmpty() || CONTENT.isEmpty())
                {
                    Snackbar.make (findViewById(R.id.pasteButton),R.string.null_input_error,Snackbar.LENGTH_SHORT).show();
                    return;
                }

                uri = new URL(PASTE_BIN_SITE);

                // The request runs in the background, and onPostExecute goes on with its result,
                // so the screen isn't held while the site answers; the button stays off until then.
                pasteButton.setEnabled(false);
                postTask = new GetResponse();
                postTask.execute(uri);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A post still running must not reach this screen after it is gone.
        if (postTask != null)
            postTask.cancel(false);
        try
        {
            // Closing the writer also closes the file stream it wraps.
            writerStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds an application/x-www-form-urlencoded body so that spaces and separators inside a
     * value can't split the form; for example, poster "a b&c" is sent as "a+b%26c". It overwrites
     * the fields with their encoded forms, so a second call without the click handler refilling
     * them would encode them twice. It returns null if UTF-8 is unsupported, and doInBackground
     * then sends no body.
     */
    public String getEncodedStrings() {

        String postBody = null;

        try {
            POSTER = URLEncoder.encode(POSTER, "UTF-8");
            SYNTAX = URLEncoder.encode(SYNTAX, "UTF-8");
            EXPIRATION = URLEncoder.encode(EXPIRATION, "UTF-8");
            CONTENT = URLEncoder.encode(CONTENT, "UTF-8");

            postBody = "poster=" + POSTER + "&syntax=" + SYNTAX + "&expiration=" + EXPIRATION + "&content=" + CONTENT;
        }catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return postBody;
    }

        /**
         * Runs the POST off the main thread and returns the new paste address. Any failure returns
         * an empty string, which onPostExecute treats as an error.
         */
        private class GetResponse extends AsyncTask<URL, Integer, String> {

            @Override
            protected String doInBackground(URL... url) {

                String newPostUrl = "";

                try {

                    HttpsURLConnection urlConnection = (HttpsURLConnection) url[0].openConnection();

                    //TLS Protocol
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // Null key and trust managers make the context use the platform defaults.
                    sslContext.init(null, null, new SecureRandom());
                    urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

                    urlConnection.setReadTimeout(7000); //Timeout in milliseconds
                    urlConnection.setConnectTimeout(7000); //Timeout in milliseconds
                    // Output is enabled so the form body can be written, and input so the response
                    // can be read.
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);

                    String postBody = getEncodedStrings();

                    if (postBody != null) {

                        OutputStream outputStream = urlConnection.getOutputStream();

                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                        writer.write(postBody);
                        Log.i("PostBody", postBody);
                        writer.flush();
                        writer.close();
                        outputStream.close();
                    }
                    // Opening the input stream completes the request. Only the connection's final
                    // URL is used; the response body is never read.
                    InputStream inputStream = urlConnection.getInputStream();
                    //gets new url from httpurlconnection
                    newPostUrl = urlConnection.getURL().toString();
                    Log.i("New URL", newPostUrl);
                    inputStream.close();
                    urlConnection.disconnect();

                    // If no redirect moved the connection away from the site root, no paste page
                    // was reached, so the result is emptied.
                    if (newPostUrl.equals(PASTE_BIN_SITE))
                        newPostUrl = "";
                    Log.i("New URL After Checking" , newPostUrl);
                }

                catch (Exception e)
                {
                    // Only an unknown host gets its own notice. Every other failure ends with the
                    // empty result and onPostExecute's generic error.
                    if (e instanceof UnknownHostException)
                    {
                        Snackbar.make(findViewById(R.id.pasteButton),R.string.host_error,Snackbar.LENGTH_SHORT).show();

                    }
                    e.printStackTrace();
                }

                return newPostUrl;
            }

        @Override
        protected void onPostExecute(String result) {

            // Re-enables the button that the click handler turned off, after failure as well as
            // success.
            pasteButton.setEnabled(true);
            savedURL = result;
            if(savedURL.isEmpty())
            {
                Snackbar.make(findViewById(R.id.pasteButton),R.string.content_post_error,Snackbar.LENGTH_SHORT).show();
                return;
            }
            try
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat(APP_DATE_FORMAT);
                // Writes one record as three lines: date, poster, address. RecentActivity reads
                // the file back in exactly this order.
                writerStream.write(dateFormat.format(new Date()) + "\n");

                // The poster is read from the field again rather than from POSTER, which now holds
                // the encoded form.
                writerStream.write(poster.getText()+"\n");
                writerStream.write(savedURL+"\n");
                writerStream.flush();
                outputFileStream.flush();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            AlertDialog.Builder urlDialog = new AlertDialog.Builder(MainActivity.this);
            urlDialog.setTitle("Saved To Pastebin")
                    .setMessage(savedURL)
                    .setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Hands the address as plain text to whichever app the user picks from
                            // the chooser.
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Ubuntu Pastebox");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,savedURL);
                            startActivity(Intent.createChooser(shareIntent, "Share via"));
                        }
                    })
                    .setNegativeButton(R.string.open, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Opens the paste address in a browser.
                            Intent openLink = new Intent();
                            openLink.setAction(Intent.ACTION_VIEW);
                            openLink.addCategory(Intent.CATEGORY_BROWSABLE);
                            openLink.setData(Uri.parse(savedURL));
                            startActivity(openLink);

                        }
                    });

            AlertDialog alertDialog = urlDialog.create();
            alertDialog.show();
            // The fields are cleared only after a successful post; after a failure the input stays
            // for another try.
            content.setText("");
            poster.setText("");
        }
}
}
