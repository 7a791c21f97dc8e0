// Stand-in for the UPI common library's CLRemoteResultReceiver (org.elnenor.upi.security.services):
// carries the app's ResultReceiver to the library and forwards what the library sends.
package org.elnenor.upi.security.services;

import android.os.Bundle;
import android.os.ResultReceiver;

public class CLRemoteResultReceiver {
    private final ResultReceiver receiver;

    public CLRemoteResultReceiver(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    public void send(int resultCode, Bundle resultData) {
        receiver.send(resultCode, resultData);
    }
}
