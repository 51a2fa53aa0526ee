/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth, the Firebase sign-in service. There is no
 * Firebase project here, so the accounts live in this process: email accounts with their
 * passwords, and phone accounts (one per phone number) made by signing in with an SMS code from
 * PhoneAuthProvider. Requests are answered on the main thread after the caller returns, as the
 * server's answers are, and Task listeners run on the main thread.
 *
 * One instance per FirebaseApp, so a new Application starts with no accounts and nobody signed in.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class FirebaseAuth {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String UID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseAuth instance;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private final FirebaseApp app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final Set<String> uids = new HashSet<>();
    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private final Map<String, String> passwordsByEmail = new HashMap<>();
    private final Map<String, FirebaseUser> usersByPhone = new HashMap<>();
    /** Phone verifications started by PhoneAuthProvider: verification id -> {phone, code}. */
    private final Map<String, String[]> verifications = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        setCurrentUser(null);
    }

    /** The listener hears the current state at once, then every sign in and sign out. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * The SDK throws IllegalArgumentException at the call for an empty or null email or password.
     * This stub has no such check, so an empty email instead fails the format check below, through
     * the returned task.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return signIn(() -> {
            checkEmailFormat(email);
            // Emails are matched exactly here, so addresses that differ only in letter case make
            // separate accounts. Firebase compares email addresses without regard to case.
            if (usersByEmail.containsKey(email)) {
                throw new FirebaseAuthUserCollisionException(
                        "The email address is already in use by another account.");
            }
            if (password.length() < 6) {
                throw new FirebaseAuthWeakPasswordException(
                        "The given password is invalid. Password should be at least 6 characters");
            }
            FirebaseUser user = new FirebaseUser(this, newUid(), email, null);
            usersByEmail.put(email, user);
            passwordsByEmail.put(email, password);
            return user;
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signIn(() -> {
            checkEmailFormat(email);
            if (!usersByEmail.containsKey(email) || !passwordsByEmail.get(email).equals(password)) {
                throw new FirebaseAuthInvalidCredentialsException(
                        "The supplied auth credential is incorrect, malformed or has expired.");
            }
            return usersByEmail.get(email);
        });
    }

    /** Signs in the account of the verified phone number, making it on its first sign-in. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        return signIn(() -> {
            String[] verification = verifications.get(credential.verificationId);
            if (verification == null) {
                throw new FirebaseAuthInvalidCredentialsException(
                        "The verification ID used to create the phone auth credential is invalid.");
            }
            if (!verification[1].equals(credential.getSmsCode())) {
                throw new FirebaseAuthInvalidCredentialsException(
                        "The sms verification code used to create the phone auth credential is invalid.");
            }
            verifications.remove(credential.verificationId);
            String phone = verification[0];
            FirebaseUser user = usersByPhone.get(phone);
            if (user == null) {
                user = new FirebaseUser(this, newUid(), null, phone);
                usersByPhone.put(phone, user);
            }
            return user;
        });
    }

    /** Called by PhoneAuthProvider when it has "sent" a code; returns the verification id. */
    String startVerification(String phone, String code) {
        String verificationId = newUid() + newUid();
        verifications.put(verificationId, new String[] {phone, code});
        return verificationId;
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private interface Attempt {
        FirebaseUser run() throws FirebaseAuthException;
    }

    private Task<AuthResult> signIn(Attempt attempt) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        post(() -> {
            FirebaseUser user;
            try {
                user = attempt.run();
            } catch (FirebaseAuthException e) {
                source.setException(e);
                return;
            }
            setCurrentUser(user);
            source.setResult(() -> user);
        });
        return source.getTask();
    }

    private void setCurrentUser(FirebaseUser user) {
        boolean changed = user != null || currentUser != null;
        currentUser = user;
        if (changed) {
            for (AuthStateListener listener : listeners) {
                post(() -> listener.onAuthStateChanged(this));
            }
        }
    }

    private static void checkEmailFormat(String email) throws FirebaseAuthInvalidCredentialsException {
        if (!EMAIL.matcher(email).matches()) {
            throw new FirebaseAuthInvalidCredentialsException("The email address is badly formatted.");
        }
    }

    private String newUid() {
        String uid;
        do {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 28; i++) {
                builder.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
            }
            uid = builder.toString();
        } while (!uids.add(uid));
        return uid;
    }
}
