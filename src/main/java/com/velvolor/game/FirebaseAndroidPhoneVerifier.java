/*
 * Runs phone-number verification on Android with Firebase Authentication and passes the result to
 * the base class callback as a string prefixed "FIREBASE|". startVerificationProcess asks Firebase
 * to send a code to phoneNumber. When the code is sent, the callbacks store the verification id
 * and resend token and ask the dialog for the code. The code the user enters becomes a credential
 * and follows the same completion path as automatic verification: sign in, fetch the ID token,
 * pass it on, then hide the dialog. Failures along that path that are FirebaseExceptions show a
 * short alert with the message, and region data comes from libphonenumber.
 */
package com.velvolor.game;

import android.app.Activity;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.velvolor.game.android.AndroidApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Set;
import java.util.concurrent.TimeUnit;

public class FirebaseAndroidPhoneVerifier extends FirebasePhoneVerifierBase {

    protected final FirebaseAuth firebaseAuth;
    protected final Activity activity;
    /**
     * Stays null until onCodeSent stores it; resendVerificationCode passes whatever it holds.
     */
    protected PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Set in onCodeSent; verifyPhoneNumberWithCode needs it to build a credential.
     */
    protected String verificationId;

    public FirebaseAndroidPhoneVerifier() {
        super();
        firebaseAuth = FirebaseAuth.getInstance();
        // The cast holds when the libGDX application object is itself the Activity, as it is with
        // an Android launcher.
        activity = (Activity) Gdx.app;
    }

    /**
     * This field is initialised before the constructor body runs, but firebaseAuth and activity
     * are only read when Firebase calls back, and by then both are set.
     */
    protected PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationStateChangedCallbacks =
            new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    firebaseAuth.signInWithCredential(credential)
                            .addOnCompleteListener(activity, signInTask -> {
                                if (signInTask.isSuccessful()) {
                                    FirebaseUser firebaseUser = signInTask.getResult().getUser();
                                    // A successful sign-in with no user ends here without calling
                                    // the callback or hiding the dialog.
                                    if (firebaseUser == null) return;
                                    // Passing false lets Firebase return a cached token if it has
                                    // not expired, instead of forcing a refresh.
                                    firebaseUser.getIdToken(false)
                                            .addOnCompleteListener(activity, tokenTask -> {
                                                if (tokenTask.isSuccessful()) {
                                                    try {
                                                        String idToken = tokenTask.getResult().getToken();
                                                        // The token goes to the base class callback with a
                                                        // fixed prefix, and the dialog is hidden only after
                                                        // the callback returns without throwing.
                                                        callback.call("FIREBASE|" + idToken);
                                                        dialog.hide();
                                                    } catch (Exception ex) {
                                                        GU.handleException(ex);
                                                    }
                                                } else {
                                                    Exception ex = tokenTask.getException();
                                                    // Failures that are not FirebaseExceptions show no
                                                    // alert and leave the dialog open.
                                                    if (ex instanceof FirebaseException) {
                                                        onVerificationFailed((FirebaseException) ex);
                                                    }
                                                }
                                            });
                                } else {
                                    Exception ex = signInTask.getException();
                                    if (ex instanceof FirebaseException) {
                                        onVerificationFailed((FirebaseException) ex);
                                    }
                                }
                            });
                }

                @Override
                public void onVerificationFailed(FirebaseException e) {
                    GU.alert(e.getMessage(), Toast.LENGTH_SHORT);
                }

                @Override
                public void onCodeSent(String
                                               verificationId, PhoneAuthProvider
                                               .ForceResendingToken token) {
                    super.onCodeSent(verificationId, token);
                    // The outer class name is needed because the parameter shadows the outer field
                    // of the same name.
                    FirebaseAndroidPhoneVerifier.this.verificationId = verificationId;
                    FirebaseAndroidPhoneVerifier.this.resendToken = token;
                    dialog.promptOTP();
                }
            };

    @Override
    public void startVerificationProcess() {
        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(firebaseAuth)
                        .setPhoneNumber(phoneNumber)       // Phone number to verify
                        .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(activity)             // Activity (for callback binding)
                        .setCallbacks(verificationStateChangedCallbacks)          // OnVerificationStateChangedCallbacks
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    @Override
    public void resendVerificationCode() {
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(firebaseAuth)
                .setPhoneNumber(phoneNumber)       // Phone number to verify
                .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                .setActivity(activity)             // Activity (for callback binding)
                .setCallbacks(verificationStateChangedCallbacks)          // OnVerificationStateChangedCallbacks
                .setForceResendingToken(resendToken)
                .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    @Override
    public void verifyPhoneNumberWithCode(String code) {
        // verificationId must already have been set by onCodeSent for this credential to match the
        // code that was sent.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        // Reuses the automatic-verification path, so a manually entered code leads to the same
        // sign-in, token fetch, callback and error handling.
        verificationStateChangedCallbacks.onVerificationCompleted(credential);
    }

    @Override
    protected String getTelephonyCountryCode() {
        AndroidApp app = (AndroidApp) GU.getApp();
        return app.getTelephonyCountryCode();
    }

    /**
     * Initialised with the other field initialisers, before the constructor body runs.
     */
    private final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    @Override
    protected Set<String> getSupportedRegions() {
        return phoneNumberUtil.getSupportedRegions();
    }

    @Override
    protected int getCountryCodeForRegion(String code) {
        // libphonenumber returns the calling code for a region, for example 1 for "US", and
        // returns 0 for a region it does not know.
        return phoneNumberUtil.getCountryCodeForRegion(code);
    }
}
