// Stand-in for the QuickBlox SDK (not served by any registry reachable here): a push notification event; no push
// is delivered here, so nothing reads what is set.
package com.quickblox.messages.model;

import com.quickblox.core.helper.StringifyArrayList;

public class QBEvent {

    /**
     * Ignored in this stub; the SDK's QBEvent keeps the recipients.
     */
    public void setUserIds(StringifyArrayList<Integer> userIds) {
    }

    public void setMessage(String message) {
    }
}
