// Stand-in for the UPI common library's ServiceConnectionStatusNotifier (org.elnenor.upi.security.services).
package org.elnenor.upi.security.services;

public interface ServiceConnectionStatusNotifier {
    void serviceConnected(CLServices clServices);

    void serviceDisconnected();
}
