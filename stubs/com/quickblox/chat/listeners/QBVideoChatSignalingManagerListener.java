// Stand-in for the QuickBlox SDK (not served by any registry reachable here): told of each new call signaling.
package com.quickblox.chat.listeners;

import com.quickblox.chat.QBSignaling;

public interface QBVideoChatSignalingManagerListener {

    void signalingCreated(QBSignaling signaling, boolean createdLocally);
}
