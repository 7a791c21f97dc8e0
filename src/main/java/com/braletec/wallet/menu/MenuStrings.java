package com.braletec.wallet.menu;

public final class MenuStrings {
    /** Length of the a-z A-Z 0-9 alphabet that encodeRequestId and buildClientKey index. */
    public static final int codeLength = 62;
    /** Spinner entries; [0] is the placeholder that validateFields refuses. */
    public static String[] mainMenu = {"Select"};
    /** Set when the page start-up call has to be made (IsRegisteredRunnable). */
    public static boolean enabled;
}
