/*
 * Signs a user in through Firebase Authentication with a phone number and password. logIn checks
 * both fields and first tries the typed value directly as the sign-in email. It then reads every
 * record under "UserAccounts" once. For any record whose phone number matches in international or
 * local form, it signs in with that record's uid as the email, or shows a removed-account dialog
 * if the status is not "Active". logInWithEmail hides the spinner and shows errors for each
 * attempt; on success the screen closes if the user has a display name, and otherwise
 * PhoneAuthActivity opens with a verification message.
 */
package com.renrevia.statussaverpro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.renrevia.statussaverpro.fragments.RemovedAccountDialogFragment;
import com.renrevia.statussaverpro.upload.UploadUserProfile;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class LoginActivity extends AppCompatActivity {

    /**
     * inputEmail holds what the user types as a cellphone number; logIn compares it against stored
     * phone numbers.
     */
    private EditText inputEmail, inputPassword;
    private FirebaseAuth auth;
    private ProgressBar progressBar;
    private Button btnSignup, btnLogin,btnReset;
    private TextView errorText;
    private RelativeLayout progressBarLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //Get Firebase auth instance
        auth = FirebaseAuth.getInstance();

        // set the view now
        inputEmail =  findViewById(R.id.email);
        inputPassword =  findViewById(R.id.password);
        progressBar =  findViewById(R.id.progressBar);
        progressBarLay =  findViewById(R.id.layout_prograss);
        btnSignup =  findViewById(R.id.btn_signup);
        btnLogin =  findViewById(R.id.btn_login);
        btnReset = findViewById(R.id.btn_reset_password);
        errorText = findViewById(R.id.errortxt);
        errorText.setText("");

        auth = FirebaseAuth.getInstance();

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here means back from the phone sign-up screen does not return to
                // login.
                startActivity(new Intent(LoginActivity.this, PhoneAuthActivity.class));
                finish();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });

        inputPassword.setOnKeyListener(new View.OnKeyListener() {
            // Returning true consumes the Enter key-down so it only triggers logIn; other keys
            // pass through to the field.
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //If the keyevent is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    logIn();
                    return true;
                }
                return false;
            }
        });


    }


    /**
     * Function to login user based on user input
     */
    private void logIn(){


        // Spaces are stripped so "082 123 4567" can match a stored "0821234567".
        final String finalEmail = inputEmail.getText().toString().replace(" ","");
        final String password = inputPassword.getText().toString();


        // Each empty field returns before any network call and moves focus to that field.
        if (TextUtils.isEmpty(finalEmail)) {
            inputEmail.setError("Enter Cellphone Number!");
            inputEmail.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            inputPassword.setError("Enter password!");
            inputPassword.requestFocus();
            return;
        }


        // The typed value is tried directly as an email first; the spinner shown next is hidden by
        // whichever sign-in callback finishes.
        logInWithEmail(finalEmail, password);
        progressBar.setVisibility(View.VISIBLE);
        progressBarLay.setVisibility(View.VISIBLE);

        // The whole UserAccounts node is read and matched on the client.
        FirebaseDatabase.getInstance().getReference("UserAccounts").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A one-time read: left registered, any later change below UserAccounts would
                // sign this account in again, even after a sign-out.
                FirebaseDatabase.getInstance().getReference("UserAccounts").removeEventListener(this);
                for (DataSnapshot snapshot : dataSnapshot.getChildren())
                {
                    UploadUserProfile userProfile=snapshot.getValue(UploadUserProfile.class);
                    String phoneNumber=userProfile.getPhoneNumber();
                    String countryCode=userProfile.getCountryCode();

                    String key=snapshot.getKey();

                    userProfile.setKey(key);

                    // Builds the local form, e.g. phoneNumber "+27821234567" with countryCode
                    // "+27" becomes "0821234567".
                    String finalLocalNumber=phoneNumber.replace(countryCode,"0");

                    // The loop does not stop at a match, so every matching record starts its own
                    // sign-in or dialog.
                    if (phoneNumber.equals(finalEmail)||finalLocalNumber.equals(finalEmail))
                    {
                        // The record's uid field is passed as the sign-in email.
                        String email=userProfile.getUid();
                        String status=userProfile.getStatus();
                        // Any status other than exactly "Active" blocks sign-in and shows the
                        // removed-account dialog instead.
                        if(!status.equals("Active"))
                        {
                            RemovedAccountDialogFragment rp = RemovedAccountDialogFragment.newInstance();
                            rp.show(getSupportFragmentManager(), "tag");
                        }
                        else {
                            logInWithEmail(email, password);
                        }

                    }



                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                // A cancelled read hides the spinner and shows the database error text.
                progressBar.setVisibility(View.GONE);
                progressBarLay.setVisibility(View.GONE);
                errorText.setText(databaseError.getMessage());
            }
        });

    }

    private void logInWithEmail(String email, final String password)
    {
        // The listener is tied to this activity, so Firebase drops the callback once the activity
        // stops.
        auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<com.google.firebase.auth.AuthResult>() {
                    @Override
                    public void onComplete(Task<com.google.firebase.auth.AuthResult> task) {
                        progressBar.setVisibility(View.GONE);
                        progressBarLay.setVisibility(View.GONE);
                        if (!task.isSuccessful()) {

                            // Passwords under 6 characters get the minimum-length hint; longer
                            // ones get the general failure message.
                            if (password.length() < 6) {
                                inputPassword.setError(getString(R.string.minimum_password));
                            } else {
                                errorText.setText(getString(R.string.auth_failed));
                            }

                            try {
                                // Rethrowing the task's exception lets the catch blocks pick a
                                // field-specific error by exception type.
                                throw task.getException();
                            }

                            catch (FirebaseAuthWeakPasswordException weakPassword)
                            {
                                inputPassword.setError(getString(R.string.error_weak_password));
                                inputPassword.requestFocus();
                            }
                            catch (FirebaseAuthInvalidCredentialsException malformedEmail)
                            {
                                inputEmail.setError(getString(R.string.error_invalid_phone_number));
                                inputEmail.requestFocus();
                            }
                            catch (Exception e) {
                                // Any other failure keeps only the general message set above.
                                return;
                            }

                        } else {
                            // A set display name counts as a finished profile, so login closes.
                            if (auth.getCurrentUser().getDisplayName() != null)
                            {
                                finish();
                            }

                            else if (auth.getCurrentUser() != null && auth.getCurrentUser().getDisplayName() == null) {
                                // Without a display name the user is sent to phone verification,
                                // and the login screen stays open underneath.
                                Intent intent = new Intent(LoginActivity.this,PhoneAuthActivity.class);
                                intent.putExtra("VERIFICATION_TEXT", "Your Email is not verified!");
                                startActivity(intent);
                            }

                        }
                    }
                });
    }

}
