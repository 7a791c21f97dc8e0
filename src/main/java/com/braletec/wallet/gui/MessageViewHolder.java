/*
 * Holds one message row's text and date views, stored as its tag.
 */
package com.braletec.wallet.gui;

import android.widget.TextView;

final class MessageViewHolder {
   TextView messageText;
   TextView dateText;
}
