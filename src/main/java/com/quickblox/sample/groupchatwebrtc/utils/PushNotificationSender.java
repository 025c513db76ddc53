package com.quickblox.sample.groupchatwebrtc.utils;

import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEvent;

import java.util.ArrayList;

/**
 * Tells the called users by push that a call is coming, so their devices log in to chat.
 */
public class PushNotificationSender {

    public static void sendPushMessage(ArrayList<Integer> recipients, String senderName) {
        StringifyArrayList<Integer> userIds = new StringifyArrayList<>();
        // The ids are copied into the library's list type, which the event takes for its
        // recipients.
        userIds.addAll(recipients);

        QBEvent event = new QBEvent();
        event.setUserIds(userIds);
        // The sender name goes into the text exactly as passed.
        event.setMessage(senderName + " is calling you");

        // The empty callback means success and errors are both ignored.
        QBPushNotifications.createEvent(event, new QBEntityCallbackImpl<QBEvent>());
    }
}
