/*
 * Holds one page of the web history as name, data and title, all fixed at construction because
 * every field is final and there are no setters.
 */
package com.braletec.wallet.menu;

/**
 * One page of the web page history: name, data and title.
 */
public final class HistoryEntry {

    private final String pageName;
    private final String pageData;
    private final String pageTitle;

    /**
     * Stores whatever it is given; null is not checked for any of the three values.
     */
    public HistoryEntry(String pageName, String pageData, String pageTitle) {
        this.pageName = pageName;
        this.pageData = pageData;
        this.pageTitle = pageTitle;
    }

    public String getPageName() {
        return pageName;
    }

    public String getPageData() {
        return pageData;
    }

    public String getPageTitle() {
        return pageTitle;
    }
}
