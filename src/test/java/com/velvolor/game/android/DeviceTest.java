/*
 * Exercises the launcher's use of Android services through Robolectric shadows and checks what the
 * game sees or sends for each. The tests cover the text prompt dialog, the gallery and camera
 * avatar upload, Google sign-in results, analytics events, SIM carrier and country, requested
 * orientation, and the camera shift when the keyboard appears. Results are fed back with
 * receiveResult or shadow setters. The main looper is idled, or Phone.until polls, before
 * asserting on the screen, the dialogs or the requests the test server received.
 */
package com.velvolor.game.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import com.badlogic.gdx.math.Vector2;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import java.io.ByteArrayInputStream;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

/** The phone's own parts: text prompt, gallery and camera, Google's sign-in screen, analytics, SIM, orientation, keyboard. */
public class DeviceTest extends AndroidTestBase {

    @Test
    public void textPromptGivesTheTextOnOkAndNothingOnCancel() {
        // An array lets the lambdas store their text, and null marks a callback that never ran.
        String[] got = {null, null};
        GU.getTextInputHelper().prompt("Table password", "", true, t -> got[0] = t);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Table password", shadowOf(prompt).getTitle());
        EditText input = view(prompt.getWindow().getDecorView(), EditText.class);
        // Passing true as the third argument turns the field into a masked password field.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType());
        input.setText("1234");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's posted work before the callback result is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals("1234", got[0]);
        assertFalse(prompt.isShowing());

        GU.getTextInputHelper().prompt("Name", "guest", false, t -> got[1] = t);
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        input = view(prompt.getWindow().getDecorView(), EditText.class);
        // The second argument fills the field beforehand, so the player edits "guest" rather than
        // an empty field.
        assertEquals("guest", input.getText().toString());
        input.setText("bob");
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prompt.isShowing());
        // Cancelling drops the typed text: the callback is never called, and its slot stays null.
        assertNull(got[1]);
    }

    @Test
    public void galleryAndCameraPicturesBecomeTheAvatar() {
        AndroidLauncher launcher = Phone.controller.get();
        GU.getApp().uploadAvatar(false, null);
        // The launcher wraps its request in a chooser, so the ACTION_GET_CONTENT intent is read
        // from the chooser's EXTRA_INTENT.
        ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        Uri image = Uri.parse("content://media/external/images/media/7");
        byte[] picked = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The content resolver's shadow serves these bytes for the picked address, standing in for
        // a gallery file.
        shadowOf(launcher.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(picked));
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertTrue(Phone.until(() -> server.received("UPLOAD_AVATAR").size() == 1, 3000));
        // The server receives the picked bytes exactly as read, so a gallery file is uploaded
        // without being re-encoded.
        assertArrayEquals(picked, (byte[]) server.received("UPLOAD_AVATAR").get(0).fields.get(0));

        GU.getApp().uploadAvatar(true, null);
        ShadowActivity.IntentForResult shot = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // The camera result brings its picture as a Bitmap in the "data" extra, not as a file
        // address.
        shadowOf(launcher).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(Phone.until(() -> server.received("UPLOAD_AVATAR").size() == 2, 3000));
        byte[] png = (byte[]) server.received("UPLOAD_AVATAR").get(1).fields.get(0);
        // The bitmap is encoded before upload, and decoding it back gives the width of 8, so its
        // size is kept.
        assertEquals(8, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        // the player backs out of the gallery: nothing is sent
        GU.getApp().uploadAvatar(false, null);
        pick = shadowOf(launcher).getNextStartedActivityForResult();
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        Phone.play(300);
        // A cancelled pick leaves the count at the two uploads above.
        assertEquals(2, server.received("UPLOAD_AVATAR").size());
    }

    @Test
    public void googleSignInScreenResultLogsInOrComplains() {
        AndroidLauncher launcher = Phone.controller.get();
        tapButton(GU.getString("LOGIN_BY_GOOGLE"));
        ShadowActivity.IntentForResult signIn = shadowOf(launcher).getNextStartedActivityForResult();
        // A cancelled sign-in screen ends in a "Failed: Not signed in" toast instead of a login.
        shadowOf(launcher).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals("Failed: Not signed in", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received("LOGIN_EX").size());

        tapButton(GU.getString("LOGIN_BY_GOOGLE"));
        signIn = shadowOf(launcher).getNextStartedActivityForResult();
        // The shadowed GoogleSignIn returns this account for the next result, with a photo address
        // asking for size 50.
        GoogleSignIn.testAccount = new GoogleSignInAccount("g-42", "Bob Smith", "bob@example.com",
                Uri.parse("https://photos.example/bob.jpg?sz=50"), "tok-42");
        shadowOf(launcher).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        // The wait is longer here because the login must reach the server and the lobby must show
        // the account's name.
        assertTrue(Phone.screen(), Phone.until(() -> Phone.screen().contains("Bob Smith"), 10000));
        List<Object> login = lastLogin();
        assertEquals((byte) 11, login.get(2));
        assertEquals("g-42", login.get(3));
        // The photo's size parameter is rewritten from 50 to 64, and the ID token is sent with an
        // "idtoken:" prefix.
        assertTrue(login.toString(), login.contains("https://photos.example/bob.jpg?sz=64") && login.contains("bob@example.com")
                && login.contains("idtoken:tok-42"));
    }

    @Test
    public void appEventsReachFacebookAndFirebase() {
        AppEventsLogger.events.clear();
        FirebaseAnalytics.events.clear();
        login("carol", "secret");
        // findFirst().get() throws if no loginSuccess event was logged, which fails the test.
        AppEventsLogger.Event fb = AppEventsLogger.events.stream().filter(e -> e.name().equals("loginSuccess")).findFirst().get();
        assertEquals(1.0, fb.valueToSum(), 0);
        assertEquals("password", fb.params().getString("type"));
        FirebaseAnalytics.Event fa = FirebaseAnalytics.events.stream().filter(e -> e.name().equals("loginSuccess")).findFirst().get();
        assertEquals("password", fa.params().getString("type"));

        // A logAppEvent link names the event, then a comma, then the value to sum: here
        // "deposit.first" with 5.
        open("vh://logAppEvent/deposit.first,5");
        fb = AppEventsLogger.events.get(AppEventsLogger.events.size() - 1);
        assertEquals("deposit.first", fb.name());
        assertEquals(5.0, fb.valueToSum(), 0);
        fa = FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1);
        // Firebase gets the name with its dot replaced by an underscore, since Firebase event
        // names allow only letters, digits and underscores. The value goes in the "value"
        // parameter.
        assertEquals("deposit_first", fa.name());
        assertEquals(5.0, fa.params().getDouble("value"), 0);
    }

    @Test
    public void carrierAndCountryComeFromTheSim() {
        AndroidLauncher launcher = Phone.controller.get();
        TelephonyManager phone = launcher.getSystemService(TelephonyManager.class);
        shadowOf(phone).setSimOperatorName("Cellcard");
        login("dave", "secret");
        List<Object> login = lastLogin();
        // Without the phone state permission, the SIM operator name is sent as the second-to-last
        // field of the login request.
        assertEquals("Cellcard", login.get(login.size() - 2));
        // with the phone state permission, every active SIM's carrier
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(launcher.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setCarrierName("Smart").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setCarrierName("Metfone").buildSubscriptionInfo());
        // With the permission, the names of the active subscriptions are joined with commas in the
        // order they are listed.
        assertEquals("Smart,Metfone", GU.getApp().getCarrierName());

        // the phone verifier starts at the SIM's country, else the network's
        shadowOf(phone).setSimCountryIso("kh");
        open("vh://activatePhone");
        // The verifier shows the dialing code of the SIM's country, here +855 for "kh".
        assertTrue(Phone.screen(), Phone.until(() -> Phone.screen().contains("+855"), 3000));
        GU.closeLastWindow();
        shadowOf(phone).setSimCountryIso("");
        // With the SIM country blank, the network country picks the code, and "vn" gives +84.
        shadowOf(phone).setNetworkCountryIso("vn");
        open("vh://activatePhone");
        assertTrue(Phone.screen(), Phone.until(() -> Phone.screen().contains("+84"), 3000));
    }

    @Test
    public void savedLandscapeOrientationIsRequested() {
        AndroidLauncher launcher = Phone.controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, launcher.getRequestedOrientation());
        GU.setOrientation(2);
        // Orientation 2 is requested as sensor landscape at once, and the next launch requests it
        // again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, launcher.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, relaunch(null).getRequestedOrientation());
        // after a start in the saved landscape, the player's choice of 0 is kept for the next start
        GU.setOrientation(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, relaunch(null).getRequestedOrientation());
    }

    @Test
    public void keyboardPullsTheFocusedFieldAboveIt() {
        open("vh://changePassword");
        VisTextField confirm = field(GU.getString("CONFIRM_PASSWORD"));
        Phone.tap(confirm);
        // the keyboard covers the lower half of the screen
        View root = Phone.controller.get().getWindow().getDecorView().getRootView();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // Halving the display height and relaying out the root stands in for a keyboard over the
        // lower half of the screen.
        display.setHeight(root.getHeight() / 2);
        root.requestLayout();
        Phone.frames(3);
        float cameraY = GU.getStage().getCamera().position.y;
        // The camera moves below its resting centre, clientHH, which shifts the stage content
        // upward on the screen.
        assertTrue(cameraY + " " + GU.clientHH(), cameraY < GU.clientHH());
        // The camera's offset is subtracted to get the field's height on screen. For example, with
        // clientHeight 800 the camera rests at 400, so a camera at 250 adds 150 to every actor's
        // on-screen height. The field must then sit in the upper half, at 400 or above.
        float fieldY = confirm.localToStageCoordinates(new Vector2()).y - (cameraY - GU.clientHH());
        assertTrue(fieldY + " " + GU.clientHeight(), fieldY >= GU.clientHeight() / 2f);

        display.setHeight(root.getHeight());
        root.requestLayout();
        Phone.frames(3);
        // When the keyboard leaves, the camera returns to its resting centre, with a tolerance of
        // half a pixel.
        assertEquals(GU.clientHH(), GU.getStage().getCamera().position.y, 0.5f);
    }
}
