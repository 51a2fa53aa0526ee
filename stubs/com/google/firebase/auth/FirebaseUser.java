/*
 * Stand-in for com.google.firebase.auth.FirebaseUser: one account kept by the auth stand-in
 * (FirebaseAuth). An email account has no phone number, a phone account no email.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    private final String phoneNumber;
    private String displayName;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String phoneNumber) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    /** Changes the profile when the request reaches the (in-process) server, as the SDK does. */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        auth.post(() -> {
            if (request.displayNameSet) {
                displayName = request.displayName;
            }
            source.setResult(null);
        });
        return source.getTask();
    }
}
