package com.braletec.wallet.menu;

/**
 * One page of the web page history: name, data and title.
 */
public final class HistoryEntry {

    private final String first;
    private final String second;
    private final String third;

    public HistoryEntry(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }
}
