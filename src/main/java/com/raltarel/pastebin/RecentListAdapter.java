/*
 * Shows each RecentListItem as a row with its poster and link. It inflates the row layout itself
 * and reuses a recycled row when the list offers one.
 */
package com.raltarel.pastebin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RecentListAdapter extends ArrayAdapter<RecentListItem> {

    private List<RecentListItem> recentList = new ArrayList<RecentListItem>();
    private Context recentContext;

    public RecentListAdapter(@NonNull Context recContext, ArrayList<RecentListItem> list) {
        // Resource 0 is passed because getView inflates the row layout itself. The same list backs
        // both the base adapter and recentList.
        super(recContext, 0 , list);
        recentContext = recContext;
        recentList = list;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View listItem = convertView;

        // A recycled row is reused as it is; both text views are overwritten below, so nothing
        // from the earlier item remains.
        if(listItem == null)
            listItem = LayoutInflater.from(recentContext).inflate(R.layout.recent_list_item,parent,false);

        RecentListItem currentItem = recentList.get(position);

        TextView poster = (TextView) listItem.findViewById(R.id.list_poster);
        poster.setText(currentItem.getposter());
        TextView link = (TextView) listItem.findViewById(R.id.list_link);
        link.setText(currentItem.getlink());

        return listItem;
    }
}
