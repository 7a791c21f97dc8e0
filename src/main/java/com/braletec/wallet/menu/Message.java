/*
 * Holds one stored push message. referenceNo and date are text, so a numeric reference such as 42
 * arrives as "42". Only read can change after construction.
 */
package com.braletec.wallet.menu;

/**
 * One stored push message; read is "0" while unread and "1" once read
 */
public final class Message {

    private String referenceNo;
    private String tag;
    private String message;
    private String date;
    private String read;

    public Message(String referenceNo, String tag, String message, String date, String read) {
        this.referenceNo = referenceNo;
        this.tag = tag;
        this.message = message;
        this.date = date;
        this.read = read;
    }

    public final String getReferenceNo() {
        return referenceNo;
    }

    public final String getTag() {
        return tag;
    }

    public final String getMessage() {
        return message;
    }

    public final String getDate() {
        return date;
    }

    public final String getRead() {
        return read;
    }

    /**
     * This stores any string; unread counting matches only the exact value "0".
     */
    public final void setRead(String read) {
        this.read = read;
    }
}
