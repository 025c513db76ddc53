// Stand-in for Firebase Authentication (not served by any registry reachable here): e-mail + password accounts
// kept in memory, one instance per process; each call answers with a Task completed on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts live only in this process's memory and are lost with it, unlike Firebase, which keeps
 * them on its servers; each result is a Task completed by a post to the main looper.
 */
public class FirebaseAuth {

    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private final Map<String, String> mPasswords = new HashMap<>();
    private final Map<String, FirebaseUser> mUsers = new HashMap<>();
    private FirebaseUser mCurrentUser;

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    /** For tests: forgets all accounts and the signed-in user. */
    public static synchronized void clearForTest() {
        sInstance.mPasswords.clear();
        sInstance.mUsers.clear();
        sInstance.mCurrentUser = null;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email.trim().toLowerCase(Locale.ROOT);
        if (!key.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("The e-mail address is badly formatted.");
        if (password.length() < 6) return fail("The password must be at least 6 characters long.");
        if (mUsers.containsKey(key)) return fail("This e-mail address is already used by another account.");
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        mUsers.put(key, user);
        mPasswords.put(key, password);
        return signIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = email.trim().toLowerCase(Locale.ROOT);
        if (!mUsers.containsKey(key)) return fail("There is no account for this e-mail address.");
        if (!mPasswords.get(key).equals(password)) return fail("The password is wrong.");
        return signIn(mUsers.get(key));
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!mUsers.containsKey(email.trim().toLowerCase(Locale.ROOT))) {
            return fail("There is no account for this e-mail address.");
        }
        // No mail is sent in this stub; the task only reports whether the account exists.
        return complete(null, null);
    }

    public void signOut() {
        mCurrentUser = null;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        mCurrentUser = user;
        return complete(new AuthResult(user), null);
    }

    private static <T> Task<T> fail(String message) {
        // Failures carry a plain Exception, unlike Firebase, which gives FirebaseAuthException
        // subclasses such as FirebaseAuthUserCollisionException.
        return complete(null, new Exception(message));
    }

    private static <T> Task<T> complete(final T result, final Exception error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                source.setResult(result);
            } else {
                source.setException(error);
            }
        });
        return source.getTask();
    }
}
