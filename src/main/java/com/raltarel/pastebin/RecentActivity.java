/*
 * Reads the history file that MainActivity writes as repeating three-line records (date, poster,
 * address) and keeps only the records dated today. It shows their posters and addresses through
 * RecentListAdapter. When at least one record is kept, the file is rewritten with just those
 * records, so older ones are dropped for good; when none are kept, a notice is shown and the file
 * is left unchanged. A missing file or a date that won't parse, while reading, leaves the list
 * empty.
 */
package com.raltarel.pastebin;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RecentActivity extends AppCompatActivity {

    private ListView recentListView;
    private RecentListAdapter recentlistAdapter;

    private String APP_DATE_FORMAT = "dd-MM-yyyy" , APP_FILE_NAME = "HISTORY.dat";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent);

        Toolbar toolbar = (Toolbar) findViewById(R.id.recent_post_toolbar);
        setSupportActionBar(toolbar);
        recentListView = (ListView) findViewById(R.id.recent_list);
        ArrayList<RecentListItem> recentPostList = new ArrayList<RecentListItem>();
        FileOutputStream outputFileStream;
        OutputStreamWriter writerStream;
        BufferedReader posts = null;
        try
        {
            // Formatting and then parsing the current time drops the time of day, so date becomes
            // today's midnight. A record written at any time today parses to that same instant, is
            // not before it, and is kept; yesterday's record parses a day earlier and is skipped.
            SimpleDateFormat dateFormat = new SimpleDateFormat(APP_DATE_FORMAT);
            Date date = new Date();
            date = dateFormat.parse(dateFormat.format(date));
            System.out.println("Cal : "+ dateFormat.format(date));
            List<String> recentDates = new ArrayList<String>();
            List<String> recentPoster = new ArrayList<String>();
            List<String> recentURLs = new ArrayList<String>();
            String dateLine,posterLine,urlLine;

            FileInputStream inputFileStream = openFileInput(APP_FILE_NAME);

           posts = new BufferedReader(new InputStreamReader(inputFileStream));

            while ((dateLine =posts.readLine()) != null )
            {
                // The poster and address lines are read even for a record that gets skipped, so
                // the next pass of the loop starts on a date line.
                posterLine = posts.readLine();
                urlLine = posts.readLine();

                //Do not select previous dates
                if (dateFormat.parse(dateLine).before(date)) continue;

                recentDates.add(dateLine);
                recentPoster.add(posterLine);
                recentURLs.add(urlLine);
            }

            posts.close();
            inputFileStream.close();

            if (recentDates.isEmpty())
            {
                Snackbar.make(findViewById(R.id.recent_list),R.string.null_posts_error,Snackbar.LENGTH_INDEFINITE).show();

            }
            else
            {
                Iterator<String> showDate = recentDates.iterator();
                Iterator<String> showPoster = recentPoster.iterator();
                Iterator<String> showURL = recentURLs.iterator();

              // MODE_PRIVATE replaces the file's contents, so only the records kept above remain
              // in it.
              outputFileStream = openFileOutput(APP_FILE_NAME, Context.MODE_PRIVATE);
              writerStream = new OutputStreamWriter(outputFileStream);

                // The three lists were filled together, so they have the same length and the
                // iterators stay in step.
                while (showDate.hasNext())
                {

                    String entryDate = showDate.next().toString();
                    String poster = showPoster.next().toString();
                    String url = showURL.next().toString();
                    recentPostList.add(new RecentListItem(poster, url));
                    writerStream.write(entryDate + "\n");
                    writerStream.write(poster + "\n");
                    writerStream.write(url + "\n");

                }

                writerStream.flush();
                writerStream.close();
                outputFileStream.flush();
                outputFileStream.close();

            }

        }

        catch (Exception e)
        {
            if (e instanceof ParseException)
            {
                System.out.println("Error in date");
            }
            System.out.println(e);
            // A bad line leaves the loop before the close calls, so the reader is closed here.
            try
            {
                if (posts != null) posts.close();
            }
            catch (Exception closeError) {}
        }
        // The adapter is set even after a failure and shows whatever items were added before it.
        recentlistAdapter = new RecentListAdapter(this,recentPostList);
        recentListView.setAdapter(recentlistAdapter);
    }
}
