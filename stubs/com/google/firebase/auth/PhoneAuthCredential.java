/*
 * Stand-in for com.google.firebase.auth.PhoneAuthCredential: a verification id paired with the
 * SMS code the user typed, to sign in with FirebaseAuth.signInWithCredential.
 */
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
