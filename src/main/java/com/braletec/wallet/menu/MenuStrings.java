package com.braletec.wallet.menu;

public final class MenuStrings {
    /** Length of the a-z A-Z 0-9 alphabet that encodeRequestId and buildClientKey index. */
    public static final int codeLength = 62;
    /** Spinner entries; [0] is the placeholder that validateFields refuses. */
    public static String[] mainMenu = {"Select"};
    /** Makes IsRegisteredRunnable drop the cached web content and reload the start page. */
    public static boolean clearWebCache;
}
