/*
 * Runs sign-up in two stages. The first is SMS verification of a phone number through Firebase
 * phone auth. The second is a registration form that creates an email-and-password account and
 * stores a profile under the UserAccounts database node. verify() first scans UserAccounts for a
 * profile with the same normalized number, and it starts verification only when none matches. The
 * callbacks in mCallbacks then either store the verification id and resend token, or hand a
 * credential to signInWithPhoneAuthCredential. Six one-character boxes collect the typed code and
 * submit it once all are filled. Verification and sign-in results go through updateUI, which sets
 * widget states by a STATE_ constant and then uses the user's display name to open Main2Activity
 * or show the registration views.
 */
package com.renrevia.statussaverpro;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;

import com.renrevia.statussaverpro.adapter.CountriesAdapter;
import com.renrevia.statussaverpro.fragments.FullScreenDialogFragment;
import com.renrevia.statussaverpro.upload.UploadCountries;
import com.renrevia.statussaverpro.upload.UploadUserProfile;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.DatabaseReference;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PhoneAuthActivity extends AppCompatActivity implements
        View.OnClickListener, CountriesAdapter.OnMessageListener {

    /**
     * Bundle key under which onSaveInstanceState stores mVerificationInProgress and
     * onRestoreInstanceState reads it back.
     */
    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";
    /**
     * UI states passed to updateUI, which switches on them. STATE_SIGNIN_SUCCESS has no case of
     * its own, so it only acts through the user branch after the switch.
     */
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_CODE_SENT = 2;
    private static final int STATE_VERIFY_FAILED = 3;
    private static final int STATE_VERIFY_SUCCESS = 4;
    private static final int STATE_SIGNIN_FAILED = 5;
    private static final int STATE_SIGNIN_SUCCESS = 6;
    private static final String TAG = "PhoneAuthActivity";
    private TextView agreement_warning;
    private String privacyPolicy,teamsAndCondition;
    private FirebaseAuth mAuth;
    private Button mRegister,mStartLogin;
    /**
     * Number in country-code-plus-national form. It is rewritten by verify, validatePhoneNumber,
     * the STATE_CODE_SENT case and onStart, and resend reads it. createEmail overwrites it with
     * the signed-in user's number, which updateUserDetails then saves.
     */
    private String phoneNumber;
    /**
     * Set by verify's database scan when a stored profile holds the same number; it decides
     * whether verification starts once the scan ends.
     */
    private boolean userAlreadyExist;
    private RelativeLayout progressBar;
    /**
     * Snapshots of the six code boxes. Every box's text watcher refreshes all six before checking
     * that each holds exactly one character.
     */
    private
    String c1,c2,c3,c4,c5,c6;
    /**
     * True from a verification request until onVerificationCompleted or onVerificationFailed
     * clears it. It survives recreation through the saved-state Bundle, so onStart can send the
     * request again.
     */
    private
    boolean mVerificationInProgress = false;
    private AlertDialog CountriesAlertDialog;

    private List<UploadCountries> mUploadCountry;
    /**
     * Verification id from onCodeSent, which verifyPhoneNumberWithCode combines with the typed
     * code; it is null until a code has been sent.
     */
    private String mVerificationId;
    /**
     * et1 to et6 are the six one-character code boxes, in order.
     */
    private EditText mFieldCountryCode,et2,et3,et4,et5,et6,et1,
            mPhoneNumberField;
    private Button mStartButton,mAgree;
    private Button mVerifyButton;
    private EditText mCountryField;
    private Button mResendButton;
    private EditText mName;
    private EditText mLName;
    private EditText mPassword;
    private EditText mCPassword;
    /**
     * Token from the latest onCodeSent, which resendVerificationCode passes back so the same
     * number can be sent a fresh code.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;

    private ViewGroup mPhoneNumberViews,mPhoneNumberViews2, mSignedInViews,mSignedInViews2;
    private Button mSignOutButton,mSignInButton;

    private TextView mDetailText;

    /**
     * Handed to every verifyPhoneNumber call. It is assigned in onCreate, so no verification may
     * start before onCreate has run.
     */
    private
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    private ViewGroup mWelcomeView;
    private ViewGroup mWelcomeView2;

    /**
     * Repeats the request for phoneNumber with the token from the last onCodeSent and the same
     * 60-second timeout, and its results arrive through mCallbacks like a first request. Unlike
     * startPhoneNumberVerification, it leaves mVerificationInProgress unchanged.
     */
    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {
        progressBar.setVisibility(View.VISIBLE);
        PhoneAuthProvider.getInstance()
                .verifyPhoneNumber(
                        phoneNumber,        // Phone number to verify
                        60,                 // Timeout duration
                        TimeUnit.SECONDS,   // Unit of timeout
                        this,               // Activity (for callback binding)
                        mCallbacks,         // OnVerificationStateChangedCallbacks
                        token);             // ForceResendingToken from callbacks
    }

    /**
     * On completion the progress bar is hidden. Success hands the task's user to
     * STATE_SIGNIN_SUCCESS, and failure moves to STATE_SIGNIN_FAILED with the user from mAuth.getCurrentUser().
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // Shown before the asynchronous call; the completion listener hides it on either outcome.
        progressBar.setVisibility(View.VISIBLE);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@androidx.annotation.NonNull Task<AuthResult> task) {
                        progressBar.setVisibility(View.GONE);
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");

                            // On success the result carries the user. updateUI uses it to choose
                            // between opening Main2Activity and showing the registration form.
                            FirebaseUser user = task.getResult().getUser();
                            updateUI(STATE_SIGNIN_SUCCESS, user);
                        } else {
                            // Sign in failed, display a message and update the UI
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                            }
                            // Update UI
                            updateUI(STATE_SIGNIN_FAILED);
                        }
                    }
                });
    }

    /**
     * updateUI(STATE_INITIALIZED) reads mAuth.getCurrentUser() after mAuth.signOut(), so the user branch reflects the
     * session as that call leaves it.
     */
    private void signOut() {
        mAuth.signOut();
        updateUI(STATE_INITIALIZED);
    }

    /**
     * Requests an SMS code for phoneNumber with a 60-second timeout. The outcome arrives later
     * through mCallbacks, so the flag is set as soon as the request is made rather than on
     * success.
     */
    private void startPhoneNumberVerification(String phoneNumber) {
        progressBar.setVisibility(View.VISIBLE);
        PhoneAuthProvider.getInstance()
                .verifyPhoneNumber(
                        phoneNumber,        // Phone number to verify
                        60,                 // Timeout duration
                        TimeUnit.SECONDS,   // Unit of timeout
                        this,               // Activity (for callback binding)
                        mCallbacks);        // OnVerificationStateChangedCallbacks
        // onSaveInstanceState saves this flag so a recreated activity restarts verification in
        // onStart.
        mVerificationInProgress = true;
    }

    /**
     * Uses the user from mAuth.getCurrentUser(), so the branch after the switch reflects the live session.
     */
    private void updateUI(int uiState) {
        updateUI(uiState, mAuth.getCurrentUser(), null);
    }

    /**
     * Passes no credential, so the STATE_VERIFY_SUCCESS case leaves et6 alone.
     */
    private void updateUI(int uiState, FirebaseUser user) {
        updateUI(uiState, user, null);
    }

    /**
     * Passes a null user, so the branch after the switch hides the signed-in groups.
     * onVerificationCompleted uses this overload before sign-in has finished.
     */
    private void updateUI(int uiState, PhoneAuthCredential cred) {
        updateUI(uiState, null, cred);
    }

    /**
     * Maps a possibly null user to a state. A signed-in user goes to STATE_SIGNIN_SUCCESS, which
     * acts only through the user branch; null goes to STATE_INITIALIZED.
     */
    private void updateUI(FirebaseUser user) {
        if (user != null) {
            updateUI(STATE_SIGNIN_SUCCESS, user);
        } else {
            updateUI(STATE_INITIALIZED);
        }
    }

    /**
     * Sets the widgets for uiState first and then acts on user, whatever the state. The user
     * branch can therefore start Main2Activity after any state whenever a user is passed in.
     */
    private void updateUI(int uiState, FirebaseUser user, PhoneAuthCredential cred) {
        switch (uiState) {
            case STATE_INITIALIZED:
                // Initialized state, show only the phone number field and start button
                enableViews(mStartButton, mPhoneNumberField);
                disableViews(mVerifyButton, mResendButton);
                mDetailText.setText(null);
                break;
            case STATE_CODE_SENT:
                // Code sent state, show the verification field
                enableViews(mVerifyButton, mResendButton, mPhoneNumberField);

                disableViews(mStartButton);
                // Swaps the phone-number and welcome groups for the code boxes. mCodeViews is
                // assigned in onCreate, so this state must not be reached before then.
                mPhoneNumberViews.setVisibility(View.GONE);
                mPhoneNumberViews2.setVisibility(View.GONE);
                mWelcomeView.setVisibility(View.GONE);
                mWelcomeView2.setVisibility(View.GONE);
                mCodeViews.setVisibility(View.VISIBLE);

                 mSignedInViews.setVisibility(View.GONE);
                // Rebuilds the number the way verify does. For example, with country code +27 and
                // field text 0821234567, removing +27 changes nothing, the leading 0 is dropped,
                // and the detail text shows +27821234567.
                phoneNumber = mPhoneNumberField.getText().toString();
                phoneNumber= phoneNumber.replace(mFieldCountryCode.getText().toString(),"");
                if(phoneNumber.startsWith("0")) {
                    phoneNumber = phoneNumber.replaceFirst("0", "");
                }
                phoneNumber = mFieldCountryCode.getText().toString()+ phoneNumber;

                mDetailText.setText("Verification Code Sent to "+phoneNumber);
                progressBar.setVisibility(View.GONE);
                break;
            case STATE_VERIFY_FAILED:
                // Verification has failed, show all options
                enableViews(mStartButton, mVerifyButton, mResendButton, mPhoneNumberField);
                mDetailText.setText(R.string.status_verification_failed);
                progressBar.setVisibility(View.GONE);
                break;
            case STATE_VERIFY_SUCCESS:
                // Verification has succeeded, proceed to firebase sign in
                disableViews(mStartButton, mVerifyButton, mResendButton, mPhoneNumberField);
                mDetailText.setText(R.string.status_verification_succeeded);

                // Set the verification text based on the credential
                if (cred != null) {
                    // getSmsCode is null when the number was verified instantly without an SMS, so
                    // a placeholder string is shown instead.
                    if (cred.getSmsCode() != null) {
                        // Setting the whole code in et6 fires et6's watcher. That watcher acts
                        // only at length 1, so a six-digit code is not submitted a second time.
                        et6.setText(cred.getSmsCode());

                    } else {
                        et6.setText(R.string.instant_validation);
                    }
                }

                progressBar.setVisibility(View.GONE);
                break;
            // Sets only the text; the sign-in completion listener has already hidden the progress
            // bar.
            case STATE_SIGNIN_FAILED:
                mDetailText.setText(R.string.status_sign_in_failed);
                break;
        }

        // Runs after every state, including states the switch does not handle.
        if (user == null) {
            // Signed out
            mSignedInViews.setVisibility(View.GONE);
            mSignedInViews2.setVisibility(View.GONE);
        } else {
            //Signed in
            if (user.getDisplayName() != null && user.getDisplayName() != null && !user.getDisplayName().isEmpty()) {
                startActivity(new Intent(PhoneAuthActivity.this, Main2Activity.class));

            }else {
                // A signed-in user with no display name still needs the registration form. Every
                // phone and code group is hidden, the signed-in groups are shown, and the number
                // and code boxes are cleared.
                mPhoneNumberField.setVisibility(View.GONE);
                mCodeViews.setVisibility(View.GONE);
                mPhoneNumberViews.setVisibility(View.GONE);
                mPhoneNumberViews2.setVisibility(View.GONE);
                mSignedInViews.setVisibility(View.VISIBLE);
                mSignedInViews2.setVisibility(View.VISIBLE);
                mWelcomeView.setVisibility(View.GONE);
                mWelcomeView2.setVisibility(View.GONE);
                enableViews(mPhoneNumberField);
                mPhoneNumberField.setText(null);

                // Clearing the boxes fires their watchers with length 0. Only et1's watcher acts
                // on that, and it clears its own focus.
                et1.setText(null);
                et2.setText(null);
                et3.setText(null);
                et4.setText(null);
                et5.setText(null);
                et6.setText(null);
            }

        }
    }

    /**
     * Rebuilds phoneNumber as verify() does (country code plus the national digits), and
     * reports whether that is non-empty.
     */
    private boolean validatePhoneNumber() {
        phoneNumber = mPhoneNumberField.getText().toString();
        phoneNumber= phoneNumber.replace(mFieldCountryCode.getText().toString(),"");
        if(phoneNumber.startsWith("0")) {
            phoneNumber = phoneNumber.replaceFirst("0", "");
        }
        phoneNumber = mFieldCountryCode.getText().toString()+ phoneNumber;
        // Passes whenever the country code is non-empty. With an empty code, it fails only if
        // nothing is left of the field once the leading 0 is removed, for example a field holding
        // just 0.
        if (TextUtils.isEmpty(phoneNumber)) {
            mPhoneNumberField.setError("Invalid phone number.");
            return false;
        }
        return true;
    }

    /**
     * Varargs helpers that let each state switch any set of controls in one call.
     */
    private void disableViews(View... views) {
        for (View v : views) {
            v.setEnabled(false);
        }
    }

    private void enableViews(View... views) {
        for (View v : views) {
            v.setEnabled(true);
        }
    }

    /**
     * Group holding the six code boxes. It is shown in STATE_CODE_SENT and hidden once a user is
     * signed in but not yet registered.
     */
    private ViewGroup mCodeViews;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonStartVerification: {
                // verify checks UserAccounts for the number before any SMS is requested.
                verify();
                break;
            }
            case R.id.buttonStartLogin: {
                // Opens the login screen without finishing this one.
                startActivity(new Intent(PhoneAuthActivity.this,LoginActivity.class));
                break;
            }
            case R.id.sign_up_button: {
                // Registration needs the phone-verified user, because createEmail reads that
                // user's phone number before anything else.
                createEmail();
                break;
            }
            case R.id.fieldCountry: {
                // The dialog reports the picked country through the callback. The callback fills
                // both the code prefix that the number normalization depends on and the visible
                // country name.
                FullScreenDialogFragment newFragment = FullScreenDialogFragment.newInstance();
                newFragment.setCallback(new FullScreenDialogFragment.Callback() {
                    @Override
                    public void onCountryClick(String countryName, String countryCode) {
                        mFieldCountryCode.setText(countryCode);
                        mCountryField.setText(countryName);
                    }
                });
                newFragment.show(getSupportFragmentManager(), "tag");
                break;
            }
            case R.id.agree_button: {
                // Agreeing hides the welcome groups and reveals the phone-number groups in their
                // place.
                mWelcomeView.setVisibility(View.GONE);
                mWelcomeView2.setVisibility(View.GONE);
                mPhoneNumberViews.setVisibility(View.VISIBLE);
                mPhoneNumberViews2.setVisibility(View.VISIBLE);

                break;
            }
            case  R.id.buttonResend: {
                progressBar.setVisibility(View.VISIBLE);
                // Relies on phoneNumber from the last verify and mResendToken from onCodeSent.
                resendVerificationCode(phoneNumber, mResendToken);
                break;
            }

            case  R.id.signOutButton: {
                signOut();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Builds a credential from the sent code's id and the typed code, then signs in with it. A
     * wrong code therefore shows up as a sign-in failure, not a verification failure.
     */
    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        progressBar.setVisibility(View.VISIBLE);
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    private void verifyCode(String code) {
        // Ignores an empty code; the watchers only call this method once all six boxes hold a
        // character.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        // Uses the id stored by the most recent onCodeSent.
        verifyPhoneNumberWithCode(mVerificationId, code);
    }
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_auth);
        // The framework calls onRestoreInstanceState only after onStart, yet onStart reads the
        // restored flag. Calling it here makes the flag available in time.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        // Every view is looked up before any listener or callback can use it.
        mSignedInViews = findViewById(R.id.signedInButtons);
        mSignedInViews2 = findViewById(R.id.signedInButtons2);
        mPhoneNumberViews = findViewById(R.id.fieldPhoneNumberGroup);
        mWelcomeView = findViewById(R.id.fieldWelcomeGroup);
        mWelcomeView2 = findViewById(R.id.fieldWelcomeGroup2);
        mPhoneNumberViews2 = findViewById(R.id.fieldPhoneNumberGroup2);
        mCodeViews = findViewById(R.id.fieldVerificationCodeGroup);
        mCountryField = findViewById(R.id.fieldCountry);
        mCountryField.setOnClickListener(this);

        mName = findViewById(R.id.edit_text_first_nameR);
        mLName = findViewById(R.id.edit_text_last_nameR);
        mPassword = findViewById(R.id.password);
        mCPassword = findViewById(R.id.cpassword);
        mStartLogin = findViewById(R.id.buttonStartLogin);
        mRegister = findViewById(R.id.sign_up_button);
        mDetailText = findViewById(R.id.detail);
        mFieldCountryCode =  findViewById(R.id.fieldCountryCode);
        mPhoneNumberField =  findViewById(R.id.fieldPhoneNumber);
        mStartButton =  findViewById(R.id.buttonStartVerification);
        mVerifyButton = findViewById(R.id.buttonVerifyPhone);
        mResendButton = findViewById(R.id.buttonResend);
        mSignOutButton =  findViewById(R.id.signOutButton);
        mSignInButton =  findViewById(R.id.sign_in_button);
        mAgree =  findViewById(R.id.agree_button);


        // Assign click listeners
        mStartButton.setOnClickListener(this);
        mVerifyButton.setOnClickListener(this);
        mResendButton.setOnClickListener(this);
        mSignOutButton.setOnClickListener(this);
        mSignInButton.setOnClickListener(this);
        mStartLogin.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        mAgree.setOnClickListener(this);

        // mAuth must be set before onStart, which reads the current user.
        mAuth = FirebaseAuth.getInstance();
        progressBar =  findViewById(R.id.progress_bar);

        agreement_warning = findViewById(R.id.agreement_warning);
        // Builds the agreement text with its two links.
        customiseAgreement(agreement_warning);
        // Enter in the confirm-password field submits the form, just as the register button does.
        mCPassword.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    // "enter is pressed"
                    createEmail();
                    return true;
                }
                return false;
            }
        });


        // Enter in the phone field runs the same check and verification as the start button.
        mPhoneNumberField.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    // "enter is pressed"
                    verify();
                    return true;
                }
                return false;
            }
        });
        // Built once and kept for the activity's lifetime; every verifyPhoneNumber and resend call
        // routes its outcome here.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.
                Log.d(TAG, "onVerificationCompleted:" + credential);
                // Verification has ended, so a recreation will not restart it.
                mVerificationInProgress = false;

                // Update the UI and attempt sign in with the phone credential
                updateUI(STATE_VERIFY_SUCCESS, credential);
                // Sign-in follows the UI update, which disabled the inputs and showed the code in
                // et6.
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed( com.google.firebase.FirebaseException e) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                Log.w(TAG, "onVerificationFailed", e);
                // Cleared on any failure. The exception type only chooses the message shown before
                // updateUI enables every control again.
                mVerificationInProgress = false;

                // Three exception types get a message of their own; any other failure is only
                // logged before STATE_VERIFY_FAILED.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    mPhoneNumberField.setError("Invalid phone number.");
                } else if (e instanceof  com.google.firebase.FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Snackbar.make(findViewById(android.R.id.content), "Quota exceeded.", Snackbar.LENGTH_SHORT).show();
                }else if (e instanceof FirebaseNetworkException) {
                    // Check your internet connection
                    Snackbar.make(findViewById(android.R.id.content), "Please Check Your Network Connection", Snackbar.LENGTH_SHORT).show();

            }

                // Show a message and update the UI
                updateUI(STATE_VERIFY_FAILED);
            }

            @Override
            public void onCodeSent( String verificationId,
                                    PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                Log.d(TAG, "onCodeSent:" + verificationId);

                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId;
                // Both values are kept for the typed code and for a later resend. A resend
                // overwrites them when its own code is sent.
                mResendToken = token;

                // Update UI
                updateUI(STATE_CODE_SENT);
            }
        };

        // The boxes are looked up before their key and text listeners are attached below.
        et1 = findViewById(R.id.et1);
        et2 = findViewById(R.id.et2);
        et3 = findViewById(R.id.et3);
        et4 = findViewById(R.id.et4);
        et5 = findViewById(R.id.et5);
        et6 = findViewById(R.id.et6);

        // Seeds c1 before any watcher runs; the watchers reread all six boxes anyway.
        c1 = et1.getText().toString();

        // Backspace in an empty box clears the box before it and moves focus there, so repeated
        // deletes walk back through the code. Returning true consumes every delete key-down,
        // whether or not the box was empty.
        et2.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // If the event is a key-down event on the "delete" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_DEL))
                {
                    // Empty box: clear the previous one and move back to it

                    if(et2.getText().length()==0){
                        et1.setText(null);
                        et1.requestFocus();

                    }
                    return true;
                }
                return false;
            }
        });

        // Same backspace handling, from et3 back to et2.
        et3.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // If the event is a key-down event on the "delete" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_DEL))
                {
                    // Empty box: clear the previous one and move back to it

                    if(et3.getText().length()==0){
                        et2.setText(null);
                        et2.requestFocus();

                    }
                    return true;
                }
                return false;
            }
        });

        // Same backspace handling, from et4 back to et3.
        et4.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // If the event is a key-down event on the "delete" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_DEL))
                {
                    // Empty box: clear the previous one and move back to it

                    if(et4.getText().length()==0){
                        et3.setText(null);
                        et3.requestFocus();

                    }
                    return true;
                }
                return false;
            }
        });

        // Same backspace handling, from et5 back to et4.
        et5.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // If the event is a key-down event on the "delete" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_DEL))
                {
                    // Empty box: clear the previous one and move back to it

                    if(et5.getText().length()==0){
                        et4.setText(null);
                        et4.requestFocus();

                    }
                    return true;
                }
                return false;
            }
        });

        // Same backspace handling, from et6 back to et5.
        et6.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // If the event is a key-down event on the "delete" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_DEL))
                {
                    // Empty box: clear the previous one and move back to it

                    if(et6.getText().length()==0){
                        et5.setText(null);
                        et5.requestFocus();

                    }
                    return true;
                }
                return false;
            }
        });

        // When et1 gets its character, focus moves to et2 and all six boxes are reread. The code
        // is submitted only if each box holds exactly one character, for example 1, 2, 3, 4, 5, 6
        // gives 123456. The box filled last triggers the submission, so boxes filled out of order
        // still submit.
        et1.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    et2.requestFocus();
                    c1 = et1.getText().toString();
                    c2 = et2.getText().toString();
                    c3 = et3.getText().toString();
                    c4 = et4.getText().toString();
                    c5 = et5.getText().toString();
                    c6 = et6.getText().toString();

                    if((c1.length()==1)&&(c2.length()==1)&&(c3.length()==1)&&(c4.length()==1)&&(c5.length()==1)&&(c6.length()==1)) {
                        String code;
                        code = c1 + c2 + c3 + c4 + c5 + c6;
                        verifyCode(code);
                    }
                } else if (s.length() == 0) {
                    // this clears focus and the keypad goes away, but
                    // a better behavior
                    // would be to go to the previous EditText view
                    et1.clearFocus();

                }
            }

            // Left empty; TextWatcher requires all three methods, and only afterTextChanged is
            // used.
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

        // Same as et1's watcher, moving focus on to et3; an emptied et2 is left alone.
        et2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    et3.requestFocus();
                    c1 = et1.getText().toString();
                    c2 = et2.getText().toString();
                    c3 = et3.getText().toString();
                    c4 = et4.getText().toString();
                    c5 = et5.getText().toString();
                    c6 = et6.getText().toString();

                    if((c1.length()==1)&&(c2.length()==1)&&(c3.length()==1)&&(c4.length()==1)&&(c5.length()==1)&&(c6.length()==1)) {
                        String code;
                        code = c1 + c2 + c3 + c4 + c5 + c6;
                        verifyCode(code);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

        // Same pattern, moving focus from et3 to et4.
        et3.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    et4.requestFocus();
                    c1 = et1.getText().toString();
                    c2 = et2.getText().toString();
                    c3 = et3.getText().toString();
                    c4 = et4.getText().toString();
                    c5 = et5.getText().toString();
                    c6 = et6.getText().toString();

                    if((c1.length()==1)&&(c2.length()==1)&&(c3.length()==1)&&(c4.length()==1)&&(c5.length()==1)&&(c6.length()==1)) {
                        String code;
                        code = c1 + c2 + c3 + c4 + c5 + c6;
                        verifyCode(code);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

        // Same pattern, moving focus from et4 to et5.
        et4.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    et5.requestFocus();
                    c1 = et1.getText().toString();
                    c2 = et2.getText().toString();
                    c3 = et3.getText().toString();
                    c4 = et4.getText().toString();
                    c5 = et5.getText().toString();
                    c6 = et6.getText().toString();

                    if((c1.length()==1)&&(c2.length()==1)&&(c3.length()==1)&&(c4.length()==1)&&(c5.length()==1)&&(c6.length()==1)) {
                        String code;
                        code = c1 + c2 + c3 + c4 + c5 + c6;
                        verifyCode(code);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

        // Same pattern, moving focus from et5 to et6.
        et5.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    et6.requestFocus();
                    c1 = et1.getText().toString();
                    c2 = et2.getText().toString();
                    c3 = et3.getText().toString();
                    c4 = et4.getText().toString();
                    c5 = et5.getText().toString();
                    c6 = et6.getText().toString();

                    if((c1.length()==1)&&(c2.length()==1)&&(c3.length()==1)&&(c4.length()==1)&&(c5.length()==1)&&(c6.length()==1)) {
                        String code;
                        code = c1 + c2 + c3 + c4 + c5 + c6;
                        verifyCode(code);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

        // The last box clears its focus instead of moving it on, then submits if all six boxes are
        // filled.
        et6.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    et6.clearFocus();
                    c1 = et1.getText().toString();
                    c2 = et2.getText().toString();
                    c3 = et3.getText().toString();
                    c4 = et4.getText().toString();
                    c5 = et5.getText().toString();
                    c6 = et6.getText().toString();

                    if((c1.length()==1)&&(c2.length()==1)&&(c3.length()==1)&&(c4.length()==1)&&(c5.length()==1)&&(c6.length()==1)){
                        String code;
                        code = c1+c2+c3+c4+c5+c6;
                        verifyCode(code);
                    }

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
    }

    /**
     * Turns the phone-verified user into an email-and-password account. It assumes a signed-in
     * user, because it reads that user's phone number before any check. Validation stops at the
     * first problem and focuses that field.
     */
    private void createEmail() {

        // phoneNumber now holds the number Firebase stored for the signed-in user;
        // updateUserDetails saves this value.
        phoneNumber = FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
        phoneNumber.replace(mFieldCountryCode.getText().toString(), "0");
        String mMyfirstName = mName.getText().toString();
        String mMylastName = mLName.getText().toString();
        String mMyPassword = mPassword.getText().toString();
        String mMyCPassword = mCPassword.getText().toString();
        String mCountry = mCountryField.getText().toString();
        // The address comes from the names and the current time in milliseconds, with all spaces
        // removed. For example, first name Ab Cd and last name Ef give
        // abcd.ef<millis>@mail.example. The time part gives two sign-ups with the same names
        // different addresses unless they share a millisecond.
        String email =(mMyfirstName.toLowerCase()+ "." +
                mMylastName.toLowerCase()+
                System.currentTimeMillis() +"@mail.example").replace(" ","");

        // The checks run in order: first name, last name, password present, at least 8 characters,
        // matching confirmation. Each one sets an error, focuses its field and returns.
        if (TextUtils.isEmpty(mMyfirstName)) {
            mName.setError("Enter Your Name");
            mName.requestFocus();
            return;
        }else if (TextUtils.isEmpty(mMylastName)) {
            mLName.setError("Enter Your Surname");
            mLName.requestFocus();
            return;
        }else if (TextUtils.isEmpty(mMyPassword)) {
            mPassword.requestFocus();
            mPassword.setError("Enter password!");
            return;
        }else if (mMyPassword.length() < 8) {
            mPassword.setError("Password too short, enter minimum 8 characters!");
            mPassword.requestFocus();
            return;
        }else if (!mMyPassword.equals(mMyCPassword)) {
            mCPassword.setError("Password does not match");
            mCPassword.requestFocus();
            return;
        } else if (mMyPassword.isEmpty() || mMyCPassword.isEmpty() || !mMyPassword.equals(mMyCPassword) || mMylastName.isEmpty() || mMyfirstName.isEmpty() || mMyPassword.length() < 8) {
            Snackbar.make(findViewById(android.R.id.content), "Please Fill The Required Filed", Snackbar.LENGTH_SHORT).show();
        }else {
            progressBar.setVisibility(View.VISIBLE);

            // A successful create signs in the new email account as the current user, replacing
            // the phone user. updateUserDetails then reads that account's uid.
            mAuth.createUserWithEmailAndPassword(email, mMyPassword)
            .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {

                        // On success the activity is finished first and the profile written next;
                        // the generated email is passed both as the email and as the stored uid.
                        finish();
                        updateUserDetails(mMyfirstName, email,mMylastName,mCountry,email,mFieldCountryCode.getText().toString());
                    } else {
                        // Only the progress bar is handled here; the failure listener below shows
                        // messages for network and collision errors.
                        progressBar.setVisibility(View.GONE);

                    }
                }
            }) .addOnFailureListener( new OnFailureListener() {
                @Override

                public void onFailure(@androidx.annotation.NonNull Exception e) {
                    progressBar.setVisibility(View.GONE);
                    // Failures other than these two show no message beyond the hidden progress
                    // bar.
                    if (e instanceof FirebaseNetworkException) {
                        // Check your internet connection
                        Snackbar.make(findViewById(android.R.id.content), "Please Check Your Network Connection", Snackbar.LENGTH_SHORT).show();

                    }else if (e instanceof  FirebaseAuthUserCollisionException) {
                        // An account with these details already exists
                        Snackbar.make(findViewById(android.R.id.content), "This Number is Already Exist", Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Builds the agreement line from plain text and two clickable spans. Each span's start is the
     * builder's length minus the link text's length, taken right after that text is appended. With
     * the 30-character lead text, Terms of Service spans 30 to 46, and after " and " Privacy
     * Policy spans 51 to 65.
     */
    private void customiseAgreement(TextView textView) {
        // We first need to create a SpannableStringBuilder
        // and add our text to it. Remember to add a blank space (" ")
        // before adding the second part of the text
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("Tab Agree if you agree to the ");

        // Add the second part of the text;
        stringBuilder.append("Terms of Service");
        // Now apply a ClickableSpan on the second part of the text
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // When clicked the text should create an Intent
                // and open into the browser
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-docs.example/agreements/terms_and_conditions.html"));
                // Opens the terms page in whatever app handles ACTION_VIEW for web links.
                startActivity(i);
            }
        }, stringBuilder.length() - "Terms of Service".length(),
                stringBuilder.length(), 0);
        // Now add the second part of the text
        stringBuilder.append(" and ");

        stringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 47, stringBuilder.length(), 0);

        stringBuilder.append("Privacy Policy");
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-docs.example/agreements/privacy_policy.html"));
                startActivity(i);
            }
        }, stringBuilder.length() - "Privacy Policy".length(), stringBuilder.length(), 0);

        // You also need to set a MovementMethod
        // otherwise the link is not clickable

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Stores the text as a Spannable, the form LinkMovementMethod needs to dispatch clicks to
        // the spans.
        textView.setText(stringBuilder, TextView.BufferType.SPANNABLE);

  }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the in-progress flag is saved, so after recreation onStart requests a new code
        // instead of resuming the old verification.
        outState.putBoolean(KEY_VERIFY_IN_PROGRESS, mVerificationInProgress);
    }

    @Override
    protected void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reached from onCreate as well as from the framework, so the flag is already set when
        // onStart reads it.
        mVerificationInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
    }

    @Override
    public void onStart() {
        // Sends the current user through updateUI first, which opens Main2Activity for a
        // registered user or the form for a phone-verified one. It then restarts a verification
        // cut short by recreation, rebuilding the number from the fields.
        super.onStart();

        // Check if user is signed in (non-null) and update UI accordingly.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        updateUI(currentUser);

        // Runs only when the restored flag is true. The number comes from the phone field's text,
        // which the EditText keeps across recreation.
        if (mVerificationInProgress && validatePhoneNumber()) {
            progressBar.setVisibility(View.VISIBLE);
            phoneNumber = mPhoneNumberField.getText().toString();
            phoneNumber= phoneNumber.replace(mFieldCountryCode.getText().toString(),"");
            if(phoneNumber.startsWith("0")) {
                phoneNumber = phoneNumber.replaceFirst("0", "");
            }
            phoneNumber = mFieldCountryCode.getText().toString()+ phoneNumber;
            startPhoneNumberVerification(phoneNumber);
        }
    }

    /**
     * Public with a single View parameter, the signature an android:onClick layout attribute
     * requires; it opens the privacy policy page.
     */
    public void privacy(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-docs.example/agreements/privacy_policy.html"));
        startActivity(i);
    }

    /**
     * Same shape as privacy; it opens the terms page.
     */
    public void teamsAndCondition(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-docs.example/agreements/terms_and_conditions.html"));
        startActivity(i);
    }


    /**
     * Sets the display name to the first and last name joined by a space. It then writes a profile
     * with every report counter at 0 and "<None>" as each reporter under UserAccounts, keyed by
     * FirebaseAuth.getInstance().getCurrentUser().getUid().
     */
    public void updateUserDetails(String mfirstName,String mEmail,String mlastName,String mCountry,String mUid,String mCountryCode) {

        UserProfileChangeRequest.Builder profileUpdatesBuilder;
        String displayName = mfirstName+" "+mlastName;
        profileUpdatesBuilder = new UserProfileChangeRequest.Builder();
        profileUpdatesBuilder.setDisplayName(displayName);
        UserProfileChangeRequest profileUpdates = profileUpdatesBuilder.build();
        // Runs on its own: nothing waits for this update, and the navigation below depends only on
        // the database write. The display name set here is what updateUI checks to send a
        // returning user straight to Main2Activity.
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(profileUpdates)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        task.isSuccessful();
                    }
                });

        // mUid holds the generated email that createEmail passes in, and phoneNumber holds the
        // number createEmail read from the signed-in user.
        UploadUserProfile  upload = new UploadUserProfile();
        upload.setName(mfirstName);
        upload.setLastName(mlastName);
        upload.setImageUrl(mfirstName);
        upload.setCountry(mCountry);
        upload.setStatus("Active");
        upload.setPhoneNumber(phoneNumber);
        upload.setUid(mUid);
        upload.setCountryCode(mCountryCode);
        upload.setNudityReporter("<None>");
        upload.setNudityReports(0);
        upload.setViolenceReporter("<None>");
        upload.setViolenceReports(0);
        upload.setHarassmentReporter("<None>");
        upload.setHarassmentReports(0);

        DatabaseReference myRef;
        myRef = FirebaseDatabase.getInstance()
                .getReference("UserAccounts");
        // The key is the current user's uid, which after createUserWithEmailAndPassword belongs to
        // the new email account.
        myRef.child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .setValue(upload)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Only a successful write opens Main2Activity; either outcome finishes
                        // this activity.
                        progressBar.setVisibility(View.GONE);
                        startActivity(new Intent(PhoneAuthActivity.this, Main2Activity.class));

                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressBar.setVisibility(View.GONE);
                        finish();
                    }
                });
    }

    @Override
    public void OnMessageClick(final int position, View v) {
        Toast.makeText(PhoneAuthActivity.this,""+v.getId(),Toast.LENGTH_LONG).show();
        super.onBackPressed();
    }

    /**
     * Normalizes the typed number, reads every profile under UserAccounts once, and starts SMS
     * verification only if none stores the same number. An empty field stops before any read. The
     * progress bar stays up until the read fails, a match is found, or verification reports back.
     */
    private void verify(){
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("UserAccounts");
        phoneNumber = mPhoneNumberField.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            mPhoneNumberField.setError("Invalid Phone Number");
            return;
        }
        // Same normalization as validatePhoneNumber. Once the text starts with 0, substring(1) and
        // replaceFirst("0", "") give the same string.
        phoneNumber= phoneNumber.replace(mFieldCountryCode.getText().toString(),"");
        if(phoneNumber.startsWith("0")) {
            phoneNumber = phoneNumber.substring(1);
        }
        phoneNumber = mFieldCountryCode.getText().toString()+ phoneNumber;
        // Reset before each scan, so a match found on an earlier attempt does not block this one.
        userAlreadyExist = false;
        progressBar.setVisibility(View.VISIBLE);
        // Only start verification if no account already uses this number
        myRef.addValueEventListener(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(@NonNull com.google.firebase.database.DataSnapshot dataSnapshot) {
                // A one-time read: left registered, any later change below UserAccounts would
                // request a new code, and the code already sent would no longer match.
                myRef.removeEventListener(this);
                // Each stored profile is compared by exact string equality with the normalized
                // number.
                for (com.google.firebase.database.DataSnapshot ds : dataSnapshot.getChildren()) {
                    UploadUserProfile profile = ds.getValue(UploadUserProfile.class);

                    if (phoneNumber !=null && profile.getPhoneNumber().equals(phoneNumber)) {
                        // The loop keeps going after a match; the flag only matters once the scan
                        // ends.
                        userAlreadyExist = true;
                        Snackbar.make(findViewById(android.R.id.content), "This Number Already Exist", Snackbar.LENGTH_SHORT).show();

                        mPhoneNumberField.setError("This Number Already Exist");
                        progressBar.setVisibility(View.GONE);
                    }
                }
                if(!userAlreadyExist) {
                    // Rebuilds phoneNumber from the fields, which gives the value computed above
                    // unless the fields changed while the read was pending.
                    if (!validatePhoneNumber()) {
                        return;
                    }
                    startPhoneNumberVerification(phoneNumber);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read hides the progress bar and shows the database error text, and
                // no verification starts.
                progressBar.setVisibility(View.GONE);
                Snackbar.make(findViewById(android.R.id.content), databaseError.getMessage(), Snackbar.LENGTH_SHORT).show();
            }
        });
    }
}
