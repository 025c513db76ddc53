// Stand-in for the QuickBlox SDK (not served by any registry reachable here): the server, in memory in this process:
// users and chat connections (one per signed-in device) carrying the call signaling. Results and messages
// arrive on the main looper.
package com.quickblox.core.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Users and chat connections exist only in this process's memory, with no network, so every
 * account is lost when the process ends.
 */
public class QBServer {

    public interface Request<T> {
        T run() throws QBResponseException;
    }

    private static final QBServer sInstance = new QBServer();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final Map<Integer, QBUser> mUsers = new LinkedHashMap<>();
    private final Map<Integer, QBChatService> mConnections = new HashMap<>();

    public static QBServer getInstance() {
        return sInstance;
    }

    public static void post(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        sMainHandler.removeCallbacks(runnable);
    }

    /** Runs the request now and hands its result or error to the callback on the main looper. */
    public static <T> void perform(final QBEntityCallback<T> callback, Request<T> request) {
        T result = null;
        QBResponseException error = null;
        try {
            // The request runs on the calling thread before perform returns, unlike the SDK, whose
            // requests go over the network and finish later.
            result = request.run();
        } catch (QBResponseException e) {
            error = e;
        }
        final T finalResult = result;
        final QBResponseException finalError = error;
        post(() -> {
            if (callback == null) {
                return;
            }
            if (finalError == null) {
                callback.onSuccess(finalResult, new Bundle());
            } else {
                callback.onError(finalError);
            }
        });
    }

    public synchronized QBUser signUp(QBUser user) throws QBResponseException {
        if (findByLogin(user.getLogin()) != null) {
            throw new QBResponseException(422, "login has already been taken");
        }
        QBUser stored = copy(user, true);
        stored.setId(mUsers.size() + 1);
        mUsers.put(stored.getId(), stored);
        return copy(stored, false);
    }

    public synchronized QBUser signIn(QBUser user) throws QBResponseException {
        QBUser stored = findByLogin(user.getLogin());
        if (stored == null || !stored.getPassword().equals(user.getPassword())) {
            throw new QBResponseException(401, "Unauthorized");
        }
        return copy(stored, false);
    }

    public synchronized QBUser getUser(int id) throws QBResponseException {
        QBUser stored = mUsers.get(id);
        if (stored == null) {
            throw new QBResponseException(404, "Entity you are looking for was not found");
        }
        return copy(stored, false);
    }

    public synchronized ArrayList<QBUser> getUsersByTags(Collection<String> tags) {
        ArrayList<QBUser> users = new ArrayList<>();
        for (QBUser stored : mUsers.values()) {
            if (hasTag(stored, tags)) {
                users.add(copy(stored, false));
            }
        }
        return users;
    }

    /** Chat login: the connection gets what is sent to the user (null on logout; a later device takes over). */
    public synchronized void connect(int userId, QBChatService connection) {
        mConnections.put(userId, connection);
    }

    /** Delivers a signaling message to the user's chat connection; dropped when the user is offline. */
    public synchronized void send(final int fromUserId, int toUserId, final Object message) {
        final QBChatService target = mConnections.get(toUserId);
        if (target != null) {
            post(() -> target.receive(fromUserId, message));
        }
    }

    private QBUser findByLogin(String login) {
        for (QBUser stored : mUsers.values()) {
            if (stored.getLogin().equalsIgnoreCase(login)) {
                return stored;
            }
        }
        return null;
    }

    private static boolean hasTag(QBUser user, Collection<String> tags) {
        if (user.getTags() != null) {
            for (String tag : user.getTags()) {
                for (String wanted : tags) {
                    if (tag.equalsIgnoreCase(wanted)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static QBUser copy(QBUser user, boolean withPassword) {
        QBUser copy = new QBUser();
        copy.setId(user.getId());
        copy.setLogin(user.getLogin());
        copy.setPassword(withPassword ? user.getPassword() : null);
        copy.setFullName(user.getFullName());
        copy.setEmail(user.getEmail());
        if (user.getTags() != null) {
            StringifyArrayList<String> tags = new StringifyArrayList<>();
            tags.addAll(user.getTags());
            copy.setTags(tags);
        }
        return copy;
    }
}
