/*
 * Holds one poster name and one paste link, both set only by the constructor and read back through
 * the two getters.
 */
package com.raltarel.pastebin;

/**
 * One row of the Recent screen: who posted and the paste's link.
 */
public class RecentListItem {

    private String poster, link;

    public RecentListItem(String poster, String link) {
        this.poster = poster;
        this.link = link;
    }

    public String getposter() {
        return poster;
    }

    public String getlink() {
        return link;
    }
}
