// Stand-in for the QuickBlox SDK (not served by any registry reachable here): push events; the in-process server
// accepts them and delivers no pushes.
package com.quickblox.messages;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.server.QBServer;
import com.quickblox.messages.model.QBEvent;

public class QBPushNotifications {

    public static void createEvent(QBEvent event, QBEntityCallback<QBEvent> callback) {
        QBServer.perform(callback, () -> event);
    }
}
