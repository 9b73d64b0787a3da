/*
 * Android entry activity that builds the game app and feeds sign-in, push, deep-link, referral and
 * image-picker results into it. onCreate sets up the Facebook and Google sign-in clients and the
 * OneSignal open handler, disposes any earlier app instance, creates an AndroidApp subclass,
 * attaches analytics, billing and the device id, and passes it to initialize. It then starts the
 * install-referrer and invitation checks and routes the launch intent. Later intents, activity
 * results and layout changes reach the same code through onNewIntent, onActivityResult and two
 * layout listeners. Static fields expose the package name, invitation sender and last notification
 * URL to other code.
 */
package com.velvolor.game.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.velvolor.game.GU;
import com.velvolor.game.GalleryChooser;
import com.velvolor.game.GoogleAuthenticatorCallback;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.util.StreamUtil;
import com.velvolor.util.StringUtil;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.lengbear999.cardgame.R;
import com.onesignal.OneSignal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AndroidLauncher extends AndroidApplication {

    /**
     * Preference key caching the invitedBy value from a dynamic link; once a value is stored,
     * checkInstallInvitation skips the lookup.
     */
    private final String installInvitationSenderPrefKey = "installInvitationSender";
    /**
     * Preference flag set only after the referrer was read under an OK response, so failed
     * attempts are retried on the next launch.
     */
    private final String installReferrerCheckedPrefKey = "installReferrerChecked";
    private static final String deepLinkPrefix = "lb999://";

    private View rootView;
    /**
     * Facebook login results are forwarded here from onActivityResult.
     */
    public CallbackManager callbackManager;
    /**
     * Set by signInWithGoogleAccount and read when the sign-in finishes; while it is null, Google
     * sign-in activity results are ignored.
     */
    public GoogleAuthenticatorCallback googleLoginCallback;
    /**
     * Receives image bytes from both the gallery and the camera result paths; it is called without
     * a null check.
     */
    public GalleryChooser.Callback galleryChooserCallback;

    public static final int CAMERA_REQUEST = 9022;
    public static final int SELECT_IMAGE_CODE = 9021;
    private static final int GOOGLE_SIGN_IN = 9001;

    private GoogleSignInClient googleSignInClient;
    /**
     * Kept so the key and editor-action listeners can press the dialog buttons; each call to
     * promptTextInput replaces it.
     */
    private AlertDialog inputDialog;

    /**
     * Full size of the decor root view, read once after the first layout; zero until then.
     */
    private float fullWidth, fullHeight;
    /**
     * Last scaled size passed to the app, so onViewLayoutChange fires only when the size actually
     * changes.
     */
    private int width, height;

    public static String installInvitationSender;
    public static String packageName;
    /**
     * URL from the most recently opened notification, or null when it carried none.
     */
    public static String iaUrl;

    /**
     * A single thread, so referrer lookups run one at a time and off the main thread.
     */
    private final Executor backgroundExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        packageName = getApplicationContext().getPackageName();

        callbackManager = CallbackManager.Factory.create();

        // The ID token is requested so handleGoogleSignInSuccess can pass it on with the
        // "idtoken:" prefix.
        GoogleSignInOptions gso
            = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
        // iaUrl is reset first so a notification without an "iaUrl" entry never reuses the
        // previous one; getString throws when the key is missing, which is caught and leaves iaUrl
        // null.
        OneSignal.setNotificationOpenedHandler(result -> {
            iaUrl = null;
            if (result != null && result.getNotification() != null) {
                JSONObject data = result.getNotification().getAdditionalData();
                if (data != null) {
                    try {
                        iaUrl = data.getString("iaUrl");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // The URL is opened only when a live, undisposed app exists; otherwise it stays in the
            // static field.
            if (GU.getApp() != null && !GU.getApp().disposed && iaUrl != null) {
                try {
                    GU.getApp().openCustomizedURI(iaUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        // Four multisample anti-aliasing samples; immersive mode hides the system bars.
        config.numSamples = 4;
        config.useImmersiveMode = true;

        // An app left from an earlier activity instance is disposed before the new one is created.
        if (GU.getApp() != null && !GU.getApp().disposed) {
            GU.getApp().dispose();
        }

        final AndroidApp app = new AndroidApp(this) {
            @Override
            protected void loadAppConfig(final Callback callback) throws Exception {
                // Wraps the parent's config load so this check runs after the config is loaded and
                // then continues with the caller's callback, which may be null.
                super.loadAppConfig(() -> {
                    if ((AndroidLauncher.this.isEmulator() || AndroidLauncher.this.isRooted()) && appData != null) {
                        // The setting is read, but its value is not acted on
                        Boolean.parseBoolean(StringUtil.nvlEx(appData.getString("EmulatorPlayAllowed"), "true"));
                    }

                    if (callback != null) {
                        callback.call();
                    }
                });
            }
        };
        app.appEventsLogger = AppEventsLogger.newLogger(this);
        app.purchaseManager = new PurchaseManagerGoogleBilling(this);
        app.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The ANDROID_ID setting is what is stored in the imei field.
        app.imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        rootView = getWindow().getDecorView().getRootView();
        // Posted so the size is read after the first layout pass, when it is non-zero.
        rootView.post(() -> {
            fullWidth = rootView.getWidth();
            fullHeight = rootView.getHeight();
        });

        // Both listeners feed onLayoutChanged, which drops repeated sizes, so double notifications
        // are harmless.
        rootView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(app));
        getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(() -> onLayoutChanged(app));

        initialize(app, config);

        // Both checks run after initialize and work asynchronously, so their results may arrive
        // after onCreate returns.
        checkInstallReferrer();
        checkInstallInvitation();

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();
        final Uri data = intent.getData();

        if (data == null) return;

        String sData = data.toString();
        if (sData.startsWith(deepLinkPrefix) || sData.startsWith("vh://")) {
            if (sData.startsWith(deepLinkPrefix)) {
                sData = "vh://" + sData.substring(deepLinkPrefix.length());
            }

            if (GU.getApp() != null) {
                try {
                    GU.openCustomizedURI(sData);
                } catch (Exception e) {
                    GU.handleException(e);
                }
            } else {
                // App not ready yet: keep the link for later
                final Preferences pref = Gdx.app.getPreferences("setting");
                pref.putString("appDeepLink", sData);
                pref.flush();
            }
        }
    }

    /**
     * Scales the client size by the visible fraction of the window. For example, with fullHeight
     * 2000, a visible frame 1200 tall (keyboard open) and a client height of 1000, the new height
     * is 600.
     */
    private void onLayoutChanged(AndroidApp app) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);

        // Until the posted runnable has read the full size there is nothing to scale by.
        if (fullWidth == 0 || fullHeight == 0) return;
        // The int cast truncates, so small layout jitter can round to the same size and be
        // skipped.
        int scaledWidth = (int) (GU.clientWidth() * r.width() / fullWidth);
        int scaledHeight = (int) (GU.clientHeight() * r.height() / fullHeight);
        if (width != scaledWidth || height != scaledHeight) {
            width = scaledWidth;
            height = scaledHeight;
            app.onViewLayoutChange(width, height);
        }
    }

    /**
     * Posted to the UI thread so it can be called from any thread.
     */
    public void complain(String message) {
        runOnUiThread(() -> Toast.makeText(AndroidLauncher.this, message, Toast.LENGTH_LONG).show());
    }

    @Override
    public void exit() {
        // Ends the whole process immediately instead of just finishing the activity.
        System.exit(0);
    }

    /**
     * Shows a modal text prompt; the callback receives the text only on OK, while Cancel or the
     * back key just closes the dialog. A secure prompt masks input as a password.
     */
    public void promptTextInput(String title, boolean secure, final String text, final ArgCallback<String> callback) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);

        final AppCompatEditText edtInput = new AppCompatEditText(AndroidLauncher.this){
            @Override
            public boolean onKeyPreIme (int keyCode, KeyEvent event) {
                // Releasing the back key cancels the dialog
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (inputDialog != null) {
                        inputDialog.getButton(AlertDialog.BUTTON_NEGATIVE).callOnClick();
                    }

                    return false;
                }

                return super.onKeyPreIme(keyCode, event);
            }
        };

        if (secure) {
            edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            edtInput.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        edtInput.setText(text);
        edtInput.setSelectAllOnFocus(true);
        edtInput.setOnEditorActionListener((v, actionId, event) -> {
            // Any of these keyboard actions behaves like OK; inputDialog is already assigned by
            // the time the user can type.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH) {
                inputDialog.getButton(DialogInterface.BUTTON_POSITIVE).callOnClick();
                return true;
            }

            return false;
        });
        // Posted so focus and the soft keyboard are requested after the view is attached to the
        // shown dialog.
        edtInput.post(() -> {
            edtInput.requestFocusFromTouch();
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(edtInput, 0);
            }
        });

        alert.setPositiveButton("OK", (dialog, whichButton) -> {
            try {
                // Exceptions from the callback are printed and swallowed; the dialog still closes.
                callback.call(edtInput.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        alert.setNegativeButton("Cancel",
            (dialog, whichButton) -> dialog.cancel()
        );

        //make the view in alert dialog
        inputDialog = alert.create();
        // The edit view gets 16 pixels of spacing on each side.
        inputDialog.setView(edtInput, 16, 16, 16, 16);
        inputDialog.show();
    }

    @Override
    public void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);

        // Facebook login uses its own request code offset, so it is checked before the app's own
        // codes.
        if (request == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            callbackManager.onActivityResult(request, response, data);
        } else if (request == GOOGLE_SIGN_IN) {
            if (googleLoginCallback != null) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleGoogleSignInResult(task);
            }
        } else if (response == RESULT_OK && request == SELECT_IMAGE_CODE) {
            if (data == null) return;
            Uri uri = data.getData();
            if (uri == null) return;

            InputStream stream = null;
            try {
                stream = getContentResolver().openInputStream(uri);
                byte[] image = StreamUtil.readStreamToByteArray(stream);
                galleryChooserCallback.call(image);
            } catch (Exception e) {
                // handle exceptions
                e.printStackTrace();
            } finally {
                StreamUtil.safeClose(stream);
            }
        } else if (request == CAMERA_REQUEST && response == RESULT_OK) {
            if (data == null || data.getExtras() == null) return;

            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            if (bitmap == null) return;

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bytes = stream.toByteArray();
            galleryChooserCallback.call(bytes);
        }
    }

    /**
     * Tries silent sign-in first; success goes straight to handleGoogleSignInSuccess. On failure
     * the interactive sign-in screen is launched, and its result comes back through
     * onActivityResult under GOOGLE_SIGN_IN.
     */
    public void signInWithGoogleAccount(GoogleAuthenticatorCallback callback) {
        googleLoginCallback = callback;

        AndroidLauncher launcher = this;

        // Try silent sign-in first, fall back to the interactive sign-in screen
        googleSignInClient.silentSignIn()
            .addOnSuccessListener(this, account -> launcher.handleGoogleSignInSuccess(account))
            .addOnFailureListener(this, e -> {
                e.printStackTrace();

                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
            });
    }

    public void signOutFromGoogleAccount() {
        if (googleSignInClient != null) {
            googleSignInClient.signOut();
        }
    }

    /**
     * Failure is signalled by calling onSuccess with all ten arguments null; an ApiException also
     * shows a toast with its message.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account == null) {
                // Sign in failed
                this.googleLoginCallback.onSuccess(null, null, null, null, null, null, null, null, null, null);
                return;
            }

            handleGoogleSignInSuccess(account);
        } catch (ApiException e) {
            // Sign in failed
            complain("Failed: " + e.getMessage());
            this.googleLoginCallback.onSuccess(null, null, null, null, null, null, null, null, null, null);
            return;
        }
    }

    /**
     * Any query on the photo URL is replaced with "?sz=64", so "…/photo.jpg?x=1" becomes
     * "…/photo.jpg?sz=64". An account without a photo passes an empty string.
     */
    private void handleGoogleSignInSuccess(GoogleSignInAccount account) {
        String imageUrl = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
        if (!imageUrl.isEmpty()) {
            int questionMarkOffset = imageUrl.indexOf("?");
            if (questionMarkOffset >= 0)
                imageUrl = imageUrl.substring(0, questionMarkOffset);
            imageUrl = imageUrl + "?sz=64";
        }

        // The display name fills two slots and "M" is passed as a fixed value; a missing ID token
        // yields the text "idtoken:null".
        googleLoginCallback.onSuccess(account.getId(),
            account.getDisplayName(),
            account.getDisplayName(),
            "M",
            "",
            imageUrl,
            "",
            account.getEmail(),
            "",
            "idtoken:" + account.getIdToken());
    }

    /**
     * True when any one of these build property patterns matches; the checks are combined with OR,
     * so a single hit is enough.
     */
    private boolean isEmulator(){
        return Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
            || Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.startsWith("unknown")
            || Build.HARDWARE.contains("goldfish")
            || Build.HARDWARE.contains("ranchu")
            || Build.MODEL.contains("google_sdk")
            || Build.MODEL.contains("Emulator")
            || Build.MODEL.contains("Android SDK built for x86")
            || Build.MANUFACTURER.contains("Genymotion")
            || Build.PRODUCT.contains("sdk_google")
            || Build.PRODUCT.contains("google_sdk")
            || Build.PRODUCT.contains("sdk")
            || Build.PRODUCT.contains("sdk_x86")
            || Build.PRODUCT.contains("vbox86p")
            || Build.PRODUCT.contains("emulator")
            || Build.PRODUCT.contains("simulator");
    }

    /**
     * True when the build is signed with test keys or either su-related file exists.
     */
    public boolean isRooted(){
        final String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        if (new File("/system/app/Superuser.apk").exists()) {
            return true;
        }

        return (new File("/system/xbin/su")).exists();
    }

    /**
     * A cached sender returns at once. Otherwise the dynamic link from the launch intent is
     * resolved asynchronously, so the static field can still be null right after this call. The
     * invitedBy parameter may be absent, and that null is stored as well.
     */
    void checkInstallInvitation() {
        installInvitationSender = getPreferences(0).getString(installInvitationSenderPrefKey, null);
        if (installInvitationSender != null) {
            return;
        }

        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(getIntent())
            .addOnSuccessListener(this, pendingDynamicLinkData -> {
                if (pendingDynamicLinkData != null) {
                    Uri deeplink = pendingDynamicLinkData.getLink();
                    if (deeplink != null) {
                        installInvitationSender = deeplink.getQueryParameter("invitedBy");
                        getPreferences(0).edit().putString(installInvitationSenderPrefKey, installInvitationSender).apply();
                    }
                }
            });
    }

    /**
     * Only the flag check runs on the calling thread; the referrer connection is started on the
     * background executor.
     */
    void checkInstallReferrer() {
        // Check if you have already checked for the install referrer
        if (getPreferences(0).getBoolean(installReferrerCheckedPrefKey, false)) {
            // You've already checked the referrer
            return;
        }

        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
        backgroundExecutor.execute(() -> {
            getInstallReferrerFromClient(referrerClient);
        });
    }

    /**
     * Only an OK response marks the referrer as checked; the other codes just close the
     * connection. A service disconnect does nothing, so there is no reconnect within this launch.
     */
    void getInstallReferrerFromClient(final InstallReferrerClient referrerClient) {
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        ReferrerDetails response;
                        try {
                            // A RemoteException closes the connection without setting the flag, so
                            // the lookup repeats next launch.
                            response = referrerClient.getInstallReferrer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            referrerClient.endConnection();
                            return;
                        }

                        final String referrer = response.getInstallReferrer();

                        trackInstallReferrer(referrer);

                        // Save that you checked so that you won't check again.
                        getPreferences(0).edit().putBoolean(installReferrerCheckedPrefKey, true).apply();

                        // End the connection
                        referrerClient.endConnection();

                        break;

                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app
                        referrerClient.endConnection();
                        break;

                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established
                        referrerClient.endConnection();
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * Builds the standard INSTALL_REFERRER broadcast by hand and delivers it straight to
     * CampaignTrackingReceiver on the main thread, without going through the system.
     */
    private void trackInstallReferrer(String referrer) {
        new Handler(getMainLooper()).post(() -> {
            CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
            Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
            intent.putExtra("referrer", referrer);
            receiver.onReceive(getApplicationContext(), intent);
        });
    }
}
