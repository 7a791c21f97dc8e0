package com.braletec.wallet.menu;

/**
 * One tag of the inbox: its latest message date and how many of its messages are unread
 */
public final class LocalRecord {

    private String tag;
    private String date;
    private int unread;

    public LocalRecord(String tag, String date, int unread) {
        this.tag = tag;
        this.date = date;
        this.unread = unread;
    }

    public final String getTag() {
        return tag;
    }

    public final String getDate() {
        return date;
    }

    public final int getUnread() {
        return unread;
    }
}
