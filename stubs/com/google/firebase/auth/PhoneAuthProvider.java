/*
 * Stand-in for com.google.firebase.auth.PhoneAuthProvider, phone sign-in by SMS code. No SMS can
 * be sent from here: verifyPhoneNumber makes a six-digit code and writes it to the log, the way a
 * test number's code reaches a developer, e.g.
 *   I/PhoneAuthProvider: SMS to +27821234567: verification code 123456
 * then hands the verification id to onCodeSent. getCredential pairs that id with the code the
 * user typed, for FirebaseAuth.signInWithCredential. A number that is not E.164 ('+' and 7 to 15
 * digits) fails with FirebaseAuthInvalidCredentialsException, as the service refuses it.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final String TAG = "PhoneAuthProvider";

    private final FirebaseAuth auth;
    private final SecureRandom random = new SecureRandom();

    private PhoneAuthProvider(FirebaseAuth auth) {
        this.auth = auth;
    }

    public static PhoneAuthProvider getInstance() {
        return new PhoneAuthProvider(FirebaseAuth.getInstance());
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /** Sends a new code each time; the token only says that the user asked for a resend. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken token) {
        auth.post(() -> {
            if (phoneNumber == null || !phoneNumber.matches("\\+\\d{7,15}")) {
                callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                        "The format of the phone number provided is incorrect: " + phoneNumber));
                return;
            }
            String code = String.format(Locale.US, "%06d", random.nextInt(1_000_000));
            String verificationId = auth.startVerification(phoneNumber, code);
            Log.i(TAG, "SMS to " + phoneNumber + ": verification code " + code);
            callbacks.onCodeSent(verificationId, new ForceResendingToken());
        });
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        /** Instant verification; never happens here, as no SMS can be read automatically. */
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
