package com.braletec.wallet.menu;

/**
 * One tag of the inbox with the date of its latest message
 */
public final class LocalRecord {

    private String tag;
    private String date;

    public LocalRecord(String tag, String date) {
        this.tag = tag;
        this.date = date;
    }

    public final String getTag() {
        return tag;
    }

    public final String getDate() {
        return date;
    }
}
