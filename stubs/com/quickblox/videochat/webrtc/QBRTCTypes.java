// Stand-in for the QuickBlox SDK (not served by any registry reachable here): call types.
package com.quickblox.videochat.webrtc;

public class QBRTCTypes {

    public enum QBConferenceType {
        QB_CONFERENCE_TYPE_VIDEO,
        QB_CONFERENCE_TYPE_AUDIO
    }
}
