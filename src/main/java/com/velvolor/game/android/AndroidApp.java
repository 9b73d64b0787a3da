/*
 * Adapts the shared game application to Android by implementing its platform hooks with Android,
 * Facebook, Firebase and OneSignal calls. Each helper (Facebook and Google login, connectivity,
 * orientation, text prompts, image picking) is a fixed anonymous object returned by its getter,
 * and most of them reach the Android side through the `activity` launcher passed to the
 * constructor. Login success, customized URIs and lobby opening add Android-only steps after or
 * instead of the shared behaviour. Analytics events go to both the Facebook and Firebase loggers,
 * which are public fields this class never assigns. Invitation and share messages are built from
 * string resources and sent through the Android share chooser.
 */
package com.velvolor.game.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velvolor.dic.DicNode;
import com.velvolor.game.ConnectivityHelper;
import com.velvolor.game.FacebookAuthenticator;
import com.velvolor.game.FacebookAuthenticatorCallback;
import com.velvolor.game.FirebaseAndroidPhoneVerifier;
import com.velvolor.game.GU;
import com.velvolor.game.GalleryChooser;
import com.velvolor.game.GoogleAuthenticator;
import com.velvolor.game.GoogleAuthenticatorCallback;
import com.velvolor.game.JavaExApp;
import com.velvolor.game.OrientationHelper;
import com.velvolor.game.PhoneVerifier;
import com.velvolor.game.TextInputHelper;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.OpenCustomizedUriCallback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.place.Lobby;
import com.velvolor.util.GDT3DESCrypto;
import com.velvolor.util.StringUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.lengbear999.cardgame.R;
import com.onesignal.OneSignal;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AndroidApp extends JavaExApp {
    /**
     * Facebook login first tries to refresh the stored access token and only falls back to the
     * interactive login flow when the refresh fails; either way the caller receives the token
     * string, or null when no token is obtained.
     */
    final private FacebookAuthenticator facebookAuthenticator = new FacebookAuthenticator() {
        @Override
        public void logout() {
            LoginManager.getInstance().logOut();
        }

        @Override
        public void login(final FacebookAuthenticatorCallback callback) {
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken newAccessToken) {
                    callback.onSuccess(newAccessToken.getToken());
                }
                @Override
                public void OnTokenRefreshFailed(FacebookException exception) {
                    // A failed refresh, for example when no user has logged in yet, starts the
                    // full login dialog instead of reporting an error.
                    _login(callback);
                }
            }); 
        }

        private void _login(final FacebookAuthenticatorCallback callback) {
            FacebookCallback<LoginResult>  facebookCallback = new FacebookCallback<LoginResult> () {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    callback.onSuccess(loginResult.getAccessToken().getToken());
                }
    
                // Cancel and error both report through onSuccess with a null token, so callers
                // must treat null as "not logged in" rather than wait for a separate failure
                // callback.
                @Override
                public void onCancel() {
                    callback.onSuccess(null);
                }
    
                @Override
                public void onError(FacebookException exception) {
                    activity.complain(exception.getMessage());
                    callback.onSuccess(null);
                }
            };
    
            LoginManager loginManager = LoginManager.getInstance();
            // The callback is registered on the launcher's callback manager each time a login
            // starts, so the launcher is what routes the login activity's result back here.
            loginManager.registerCallback(activity.callbackManager, facebookCallback);
            loginManager.logInWithReadPermissions(activity, Collections.singletonList("email"));
        }

        @Override
        public void shareLink(String url, String quote) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setQuote(quote)
                .build();
            new ShareDialog(activity).show(content);
        }

        @Override
        public void shareScreenShot(byte[] bytes) {
            // The screenshot arrives as encoded image bytes and is decoded to a Bitmap before
            // being wrapped as a single shared photo.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();

            // Create a share content with the photo
            SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
            new ShareDialog(activity).show(content);
        }
    };

    /**
     * Google sign-in and sign-out are handled by the launcher; this object only forwards the calls
     * and the callback.
     */
    final private GoogleAuthenticator googleAuthenticator = new GoogleAuthenticator() {
        @Override
        public void logout() {
            activity.signOutFromGoogleAccount();
        }

        @Override
        public void login(GoogleAuthenticatorCallback callback) {
            activity.signInWithGoogleAccount(callback);
        }
    };

	final private ConnectivityHelper connectivityHelper = new ConnectivityHelper() {
        @Override
        public void turnOnWifi() {
            WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return;
            }
            wifiManager.setWifiEnabled(true);
        }

        @Override
        public boolean isNetworkConnected() {
			ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return true;
            }
			return connectivityManager.getActiveNetworkInfo() != null;
		}

        @Override
        public void openNetworkSetting() {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            activity.startActivity(intent);
        }
	};

    final private OrientationHelper orientationHelper = new OrientationHelper() {
        @Override
        public void setOrientation(int orientation) {
            // 2 requests landscape
            if (orientation == 2) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    };

    final private TextInputHelper textInputHelper = new TextInputHelper() {
        @Override
        public void prompt(String message, String text, boolean password, ArgCallback<String> callback) {
            // The prompt dialog is built on the Android UI thread because this method may be
            // called from the game's rendering thread.
            activity.runOnUiThread(() -> {
                activity.promptTextInput(message, password, text, callback);
            });
        }        
    };

    final private GalleryChooser galleryChooser = new GalleryChooser() {
        @Override
        public boolean canTakeFromCamera() {
            try {
                return Camera.getNumberOfCameras() > 0;
            }
            catch (Exception e) {
                return true;
            }
        }

        @Override
        public void showChooserDialog(String message, boolean forCamera, Callback callback) {
            // The callback is stored on the activity before launching, so whichever code handles
            // the result for these request codes can reach it; a second call before a result
            // arrives replaces the first callback.
            activity.galleryChooserCallback = callback;
            if (forCamera) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                activity.startActivityForResult(takePictureIntent, AndroidLauncher.CAMERA_REQUEST);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                activity.startActivityForResult(Intent.createChooser(intent, message), AndroidLauncher.SELECT_IMAGE_CODE);
            }
        }        
    };

    final public AndroidLauncher activity;

    /**
     * Short invitation link kept after the first successful Firebase request; once set it stays
     * for the lifetime of this object.
     */
    private Uri cachedInstallInvitationUrl;

	public AndroidApp(AndroidLauncher activity) {
		this.activity = activity;
	}
    
    @Override
    public void onLoginSuccess(InboundMessage reply) throws Exception {
        super.onLoginSuccess(reply);

        // Players who are not anonymous are tagged in OneSignal with their player id as the
        // external user id.
        if (!isLoggedInAnonymous()) {
            OneSignal.setExternalUserId(String.valueOf(GU.getCPlayer().getId()));
        }

        // A pending URL held in the launcher's static field is consumed only once: it is cleared
        // before scheduling so a later login does not open it again.
        if (!this.isLoggedInAnonymous() && AndroidLauncher.iaUrl != null) {
            String url = AndroidLauncher.iaUrl;
            AndroidLauncher.iaUrl = null;
            GU.schedule(new OpenCustomizedUriCallback(url), 1);
        }
    }

    @Override
    public void openCustomizedURI(String uri) throws Exception {
        // Only the sendTag command is handled under this scheme; other oneSignal commands are
        // ignored and never reach the shared handler.
        if (uri.startsWith("oneSignal://")) {
            final String s = uri.substring("oneSignal://".length());
            if (s.startsWith("sendTag")) {
                String args = s.substring("sendTag".length());
                if (args.startsWith("/")) {
                    args = args.substring("/".length());
                }
                String[] tagArgs = StringUtil.toStringArray(args, ",");
                String tag = tagArgs.length > 0 ? tagArgs[0] : "";
                String value = tagArgs.length > 1 ? tagArgs[1] : "";
                if (tag != null && !tag.isEmpty()) {
                    OneSignal.sendTag(tag, value);
                }
            }
        }
        else {
            super.openCustomizedURI(uri);
        }
    }

    /**
     * Dialog created by the most recent openWebView call; the close button and URL handlers
     * dismiss whatever this field holds when they run.
     */
    private Dialog webviewDialog;

    @Override
    public void openWebView(String url, float widthRatio, float heightRatio) {
        // All view work runs on the UI thread; the dialog is assigned below before it is shown, so
        // the URL handler and close button find it set when they fire.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webview = new WebView(activity);
                webview.getSettings().setJavaScriptEnabled(true);
                webview.loadUrl(url);
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url.contains("/closeWebView.jsp?msg=")) {
                            webviewDialog.dismiss();
                            return true;
                        }
                        // The dialog is dismissed first, then the URL is run through the same
                        // callback used for other customized URIs, with any exception passed to
                        // the game's handler.
                        if (url.startsWith("vh://")) {
                            webviewDialog.dismiss();
                            try {
                                new OpenCustomizedUriCallback(url).call();
                            }
                            catch (Exception e) {
                                GU.handleException(e);
                            }
                            return true;
                        }
                        if (url.startsWith("intent://")) { // Handles Android intent
                            try {
                                Context context = view.getContext();
                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                
                                if (intent != null) {
                                    view.stopLoading();

                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setComponent(null);
                                    intent.setSelector(null);
                                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                
                                    PackageManager packageManager = context.getPackageManager();
                                    ResolveInfo info = packageManager.resolveActivity(intent,
                                            PackageManager.MATCH_DEFAULT_ONLY);
                                    if (info != null) {
                                        context.startActivity(intent);
                                    } else {
                                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                        view.loadUrl(fallbackUrl);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                        if (url.startsWith("https://openexternal/?q=")) {
                            webviewDialog.dismiss();
                            // Everything after the fixed prefix is opened as-is by the system
                            // handler, without URL decoding, after the dialog is closed.
                            final String s = url.substring("https://openexternal/?q=".length());
                            Gdx.net.openURI(s);
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(webview, url);
                    }
                });
          

                webviewDialog = new Dialog(activity);
                webviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                FrameLayout root = new FrameLayout(activity);
                root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                webview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                webview.setBackgroundColor(0x00000000);

                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                // The close button is a tenth of the shorter screen side; on a 1080 by 1920 screen
                // it is 108 pixels square, pinned to the top-right corner over the page.
                int btnSize = Math.min(dm.widthPixels, dm.heightPixels) / 10;
                ImageView closeButton = new ImageView(activity);
                closeButton.setLayoutParams(new FrameLayout.LayoutParams(btnSize, btnSize, Gravity.TOP | Gravity.RIGHT));
                closeButton.setPadding(4, 4, 4, 4);
                closeButton.setImageResource(R.drawable.close);
                closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
                closeButton.setOnClickListener(v -> webviewDialog.dismiss());
                root.addView(webview);
                root.addView(closeButton);
                webviewDialog.setContentView(root);
                webviewDialog.show();
                Window dialogWindow = webviewDialog.getWindow();
                // Non-positive ratios fall back to 90 percent of the screen; a 1080-pixel-wide
                // screen with widthRatio 0 gives a 972-pixel-wide dialog, and the size is set
                // after show so it applies to the created window.
                int width = (int)(dm.widthPixels * (widthRatio > 0 ? widthRatio : 0.90));
                int height = (int)(dm.heightPixels * (heightRatio > 0 ? heightRatio : 0.90));
                dialogWindow.setLayout(width, height);
                // A drawable that paints nothing and reports itself transparent replaces the
                // dialog's default background, so together with the transparent WebView only the
                // page content is visible.
                dialogWindow.setBackgroundDrawable(new Drawable() {
                    @Override
                    public void draw(Canvas canvas) {
                    }

                    @Override
                    public void setAlpha(int alpha) {

                    }

                    @Override
                    public void setColorFilter(ColorFilter colorFilter) {

                    }

                    @Override
                    public int getOpacity() {
                        return PixelFormat.TRANSPARENT;
                    }
                });
            }
        });
    }

    @Override
    @SuppressLint("MissingPermission")
    public String getCarrierName() {
        try {
            // Above API 22 and with phone-state permission granted, carrier names of all active
            // subscriptions are joined with commas, for example two SIMs give "A,B"; an empty list
            // returns an empty string, and any Throwable here falls through to the single SIM
            // operator name below.
            if (Build.VERSION.SDK_INT > 22 && this.activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                StringBuilder chainProviders = new StringBuilder();
                for (SubscriptionInfo info: SubscriptionManager.from(this.activity).getActiveSubscriptionInfoList()) {
                    if (chainProviders.length() > 0) chainProviders.append(",");
                    chainProviders.append(info.getCarrierName());
                }
                return chainProviders.toString();
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }

        // Returns null if the telephony service call throws, so callers must accept a null carrier
        // name.
        try {
            TelephonyManager telephonyManager = (TelephonyManager)this.activity.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getSimOperatorName();
        }
        catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Prefers the SIM's country code and only uses the network's country code when the SIM value
     * is null or empty; any Throwable yields null.
     */
    public String getTelephonyCountryCode() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)this.activity.getSystemService(Context.TELEPHONY_SERVICE);
            String iso = telephonyManager.getSimCountryIso();
            if (iso != null && !iso.isEmpty()) {
                return iso;
            }

            return telephonyManager.getNetworkCountryIso();
        }
        catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    @Override
    public String getPlatform() {
        return "android";
    }

    @Override
    public ConnectivityHelper getConnectivityHelper() {
        return connectivityHelper;
    }

    @Override
    public OrientationHelper getOrientationHelper() {
        return orientationHelper;
    }

    @Override
    public FacebookAuthenticator getFacebookAuthenticator() {
        return facebookAuthenticator;
    }

    @Override
    public GoogleAuthenticator getGoogleAuthenticator() {
        return googleAuthenticator;
    }

    @Override
    public TextInputHelper getTextInputHelper() {
        return textInputHelper;
    }

    @Override
    public TextField.OnscreenKeyboard getOnScreenKeyboard(VisTextField textField) {
        return new TextField.DefaultOnscreenKeyboard() {
            @Override
            public void show (boolean visible) {
                if (false) {
                    ArgCallback<String> callback = (String s) -> {
                        if (s != null) {
                            textField.setText(s);
                            textField.focusLost();
                        }
                    };
                    GU.getTextInputHelper().prompt(textField.getMessageText(), textField.getText(), textField.isPasswordMode(), callback);
                }
                else {
                    // Shows the default Android keyboard, then asks the game to reposition for the
                    // focused field so it is not hidden behind the keyboard.
                    super.show(visible);
                    GU.updateKeyboardFocusPosition();
                }
            }
        };
    }

    @Override
    public boolean isInDevMode() {
        return false;
    }

    @Override
    public void presentInterstitialAd() {
    }

    // Assets are 3DES-encrypted except for mp3 and properties files
    @Override
    public InputStream createInternalInputStream(InputStream inputStream, String filename) {
        // The whole filename argument is compared, ignoring case, to "mp3" and "properties"; only
        // those two values return the stream unchanged, and any other value, such as "card.png",
        // is wrapped for decryption.
        if (filename.equalsIgnoreCase("mp3") || filename.equalsIgnoreCase("properties")) {
            return inputStream;
        }
        return GDT3DESCrypto.createInputStream(inputStream);
    }

    @Override
    public Actor createDynamicPanel(final DicNode panelDic, String[] categoryIds, int depth) throws Exception {
        if (panelDic != null) {
            // Only the "RechargeByGoogle" panel type is built here; any other type, or a null
            // panel description, goes to the shared implementation.
            switch (panelDic.getString("Type")) {
                case "RechargeByGoogle":
                    return new RechargeByGooglePanel();
            }
        }
        return super.createDynamicPanel(panelDic, categoryIds, depth);
    }

    @Override
    public GalleryChooser getGalleryChooser() {
        return galleryChooser;
    }

    @Override
    protected void onLobbyOpened(Lobby lobby, final String place, final String arg, final boolean refineProfile) throws Exception {
        super.onLobbyOpened(lobby, place, arg, refineProfile);
        // Two scheduled units after the lobby opens, the Google recharge panel is initialised, but
        // only for players who are not logged in anonymously.
        GU.schedule((com.velvolor.game.callback.Callback) () -> {
            if (!AndroidApp.this.isLoggedInAnonymous()) {
                RechargeByGooglePanel.init();
            }
        }, 2);
    }

    /**
     * Public loggers that must be assigned before the first logAppEvent call; a null field throws
     * NullPointerException there.
     */
    public AppEventsLogger appEventsLogger;
    public FirebaseAnalytics firebaseAnalytics;

    public PurchaseManager purchaseManager;

    @Override
    public void logAppEvent(String eventName) {
        // Facebook receives the name unchanged while Firebase receives it with dots replaced by
        // underscores, so "game.win" is logged to Firebase as "game_win".
        appEventsLogger.logEvent(eventName);

        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent(StringUtil.replaceAll(eventName, ".", "_"), bundle);
    }

    @Override
    public void logAppEvent(String eventName, double valueToSum) {
        appEventsLogger.logEvent(eventName, valueToSum);

        Bundle bundle = new Bundle();
        bundle.putDouble("value", valueToSum);
        firebaseAnalytics.logEvent(StringUtil.replaceAll(eventName, ".", "_"), bundle);
    }

    @Override
    public void logAppEvent(String eventName, double valueToSum, Map<String, String> stringParams, Map<String, Long> intParams) {
        // One Bundle carries both string and long parameters and is passed to both loggers; a null
        // map simply contributes nothing, and a duplicate key in the long map overwrites the same
        // key from the string map.
        Bundle params = new Bundle();
        if (stringParams != null) {
            for (Map.Entry<String, String> entry : stringParams.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }
        if (intParams != null) {
            for (Map.Entry<String, Long> entry : intParams.entrySet()) {
                params.putLong(entry.getKey(), entry.getValue());
            }
        }
        appEventsLogger.logEvent(eventName, valueToSum, params);
        firebaseAnalytics.logEvent(StringUtil.replaceAll(eventName, ".", "_"), params);
    }

    /**
     * Builds one Base64 SHA-1 digest per signing certificate of the hard-coded package name;
     * Base64.DEFAULT wraps the output, so each entry ends with a line break.
     */
    public List<String> getKeyHash() throws Exception {
        PackageInfo info = activity.getPackageManager().getPackageInfo(
                "com.lengbear999.cardgame", PackageManager.GET_SIGNATURES);
        List<String> list = new LinkedList<>();
        for (Signature signature : info.signatures) {
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            list.add(hashKey);
        }
        return list;
    }

    @Override
    public boolean processDebugCommand(String command) {
        // The key hashes are sent to the server inside an exception message; false is returned
        // even when this command was handled, and other commands go to the shared handler.
        if (command.equals("sendKeyHash")) {
            try {
                logExceptionToServer(new Exception("KeyHash: " + getKeyHash()));
            }
            catch (Exception e) {
                handleException(e);
            }
            return false;
        }
        return super.processDebugCommand(command);
    }

    @Override
    public PhoneVerifier getPhoneVerifier() {
        // A new verifier is created on every call, so no verification state is kept between calls
        // through this getter.
        return new FirebaseAndroidPhoneVerifier();
    }

    /**
     * The cached link is delivered at once when present; otherwise the link body is appended to
     * the domain prefix, player placeholders are filled, and Firebase is asked for a short link
     * for this package.
     */
    public void createInstallInvitationUrl(ArgCallback<Uri> callback) throws Exception {
        if (cachedInstallInvitationUrl != null) {
            callback.call(cachedInstallInvitationUrl);
            return;
        }
        String domUriPrefix = GU.getString("InstallInvitationUrl.Prefix");
        String deepLink = GU.getString("InstallInvitationUrl.Body");
        String link = GU.replaceCPlayerData(domUriPrefix + deepLink);
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix(domUriPrefix)
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder(AndroidLauncher.packageName)
                                .build())
                .buildShortDynamicLink()
                .addOnFailureListener((Exception e) -> {
                    GU.handleException(e);
                })
                .addOnSuccessListener((ShortDynamicLink shortDynamicLink) -> {
                    Uri u = shortDynamicLink.getShortLink();
                    // The link is cached before the callback runs, so an exception thrown by the
                    // callback does not prevent reuse of the link.
                    cachedInstallInvitationUrl = u;
                    try {
                        callback.call(u);
                    }
                    catch (Exception e) {
                        GU.handleException(e);
                    }
                });
    }

    @Override
    public void sendInstallInvitation() throws Exception {
        createInstallInvitationUrl(url -> {
            // Sender name is the Firebase user's display name, falling back to the current
            // player's full name when there is no signed-in user or the name is null or empty.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            String senderName = user == null ? "" : user.getDisplayName();
            if (senderName == null || senderName.isEmpty()) {
                senderName = GU.getCPlayer().getFullName();
            }
            String subject = GU.getString("INSTALL_INVITATION.SUBJECT");
            // The $playerName$ and $link$ placeholders are replaced first, then player-data
            // placeholders are filled when each text is put in the share intent.
            subject = StringUtil.replaceAll(subject, "$playerName$", senderName);

            final String link = url.toString();

            String plainBody = GU.getString("INSTALL_INVITATION.PLAIN_MESSAGE");
            plainBody = StringUtil.replaceAll(plainBody, "$playerName$", senderName);
            plainBody = StringUtil.replaceAll(plainBody, "$link$", link);

            String htmlBody = GU.getString("INSTALL_INVITATION.HTML_MESSAGE");
            htmlBody = StringUtil.replaceAll(htmlBody, "$playerName$", senderName);
            htmlBody = StringUtil.replaceAll(htmlBody, "$link$", link);

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, GU.replaceCPlayerData(subject));

            i.putExtra(Intent.EXTRA_TEXT, GU.replaceCPlayerData(plainBody));

            i.putExtra(Intent.EXTRA_HTML_TEXT, GU.replaceCPlayerData(htmlBody));

            // The chooser lets the user pick the sending app; the intent carries subject, plain
            // text and HTML text so each target can use the form it supports.
            activity.startActivity(Intent.createChooser(i, "Share link!"));
        });
    }

    @Override
    public void shareContent(String contentId) {
        // Text keys are formed from the content id plus a suffix, so contentId "WIN" reads
        // "WIN.SUBJECT", "WIN.PLAIN_MESSAGE" and "WIN.HTML_MESSAGE", each with player data filled
        // in.
        String subject = GU.replaceCPlayerData(GU.getString(contentId + ".SUBJECT"));

        final String plainBody = GU.replaceCPlayerData(GU.getString(contentId + ".PLAIN_MESSAGE"));

        final String htmlBody = GU.replaceCPlayerData(GU.getString(contentId + ".HTML_MESSAGE"));

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, subject);

        i.putExtra(Intent.EXTRA_TEXT, plainBody);

        i.putExtra(Intent.EXTRA_HTML_TEXT, htmlBody);

        activity.startActivity(Intent.createChooser(i, "Share link!"));
    }

    @Override
    public String getProvider() {
        return "PS_LB999";
    }

    @Override
    public String getInstallInvitationSender() {
        // Returns whatever sender the launcher stored in its static field, which may be null if
        // none was recorded.
        return AndroidLauncher.installInvitationSender;
    }
}
