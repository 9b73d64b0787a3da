/*
 * Drives the launcher through game links that arrive from a launch intent, a OneSignal
 * notification and an install invitation, and checks when each one opens and what reaches the test
 * server. A link that arrives before a named login is held in the "setting" preferences under
 * appDeepLink and opens after the login. A link that arrives while the player is logged in opens
 * at once. The install test shares an invitation and relaunches with its link. It then follows the
 * inviter's id into later login requests and the referrer into a single campaign broadcast.
 */
package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.android.installreferrer.api.InstallReferrerClient;
import com.badlogic.gdx.Gdx;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.onesignal.OneSignal;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Links that start or reach the game: deep links, notifications, the install referrer and the inviter. */
public class DeepLinkTest extends AndroidTestBase {

    @Test
    public void deepLinkAtLaunchWaitsForANamedLoginAndALaterOneOpensAtOnce() {
        // The title is matched with the square brackets around it in Phone.screen()'s text, as are
        // the other captions checked here.
        String changePassword = "[" + GU.getString("CHANGE_PASSWORD.TITLE") + "]";
        relaunch(view("lb999://changePassword"));
        Phone.play(1000);
        assertFalse(Phone.screen(), Phone.screen().contains(changePassword));
        // The launch link is held with its scheme changed from lb999 to vh, and it stays pending
        // until a named login.
        assertEquals("vh://changePassword", Gdx.app.getPreferences("setting").getString("appDeepLink"));

        login("alice", "secret");
        assertTrue(Phone.screen(), Phone.until(() -> Phone.screen().contains(changePassword), 3000));
        // Opening the pending link empties the stored value, so a later start does not open it a
        // second time.
        assertEquals("", Gdx.app.getPreferences("setting").getString("appDeepLink"));

        // Once a named login is done, a link opens at once, with no pending step.
        open("vh://showLogin");
        assertTrue(Phone.screen(), Phone.screen().contains("[" + GU.getString("SELECT_LOGIN_METHOD") + "]"));
    }

    @Test
    public void notificationLinkOpensAtOnceOrAfterANamedLogin() throws Exception {
        OneSignal.openNotification(new JSONObject().put("iaUrl", "oneSignal://sendTag/level,7"));
        // A sendTag link acts without waiting for a login: here it sets the tag level to 7
        // straight from the notification.
        assertEquals("7", OneSignal.tags.get("level"));

        // the game is closed when the player opens the next one: it waits for a named login
        GU.getApp().dispose();
        OneSignal.openNotification(new JSONObject().put("iaUrl", "vh://changePassword"));
        // The launch carries no intent, yet the link from the notification is still kept, and it
        // opens only after the login below.
        relaunch(null);
        String changePassword = "[" + GU.getString("CHANGE_PASSWORD.TITLE") + "]";
        Phone.play(1500);
        assertFalse(Phone.screen(), Phone.screen().contains(changePassword));
        login("bob", "secret");
        assertTrue(Phone.screen(), Phone.until(() -> Phone.screen().contains(changePassword), 3000));
    }

    @Test
    public void installReferrerIsTrackedOnceAndTheInviterGoesWithEveryLogin() {
        String inviter = String.valueOf(GU.getCPlayer().getId());
        open("vh://sendInstallInvitation");
        Intent chooser = shadowOf(Phone.controller.get()).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The first http or https address in the shared text is taken as the invitation link that
        // a friend would follow.
        Matcher link = Pattern.compile("https?://\\S+").matcher(text);
        assertTrue(text, link.find());

        // a friend installs the game from the link and starts it
        InstallReferrerClient.testReferrer = "utm_source=invite";
        // Clearing the last broadcast means the wait below can pass only on one sent during this
        // launch.
        CampaignTrackingReceiver.lastIntent = null;
        relaunch(view(link.group()));
        // The inviter's id goes as the last field of the login request.
        assertEquals(inviter, last(lastLogin()));
        assertTrue(Phone.until(() -> CampaignTrackingReceiver.lastIntent != null, 3000));
        assertEquals("utm_source=invite", CampaignTrackingReceiver.lastIntent.getStringExtra("referrer"));

        // A second start with a different referrer must send no campaign broadcast within 500 ms,
        // which shows the referrer is tracked once. The inviter still goes with the login.
        InstallReferrerClient.testReferrer = "utm_source=other";
        CampaignTrackingReceiver.lastIntent = null;
        relaunch(null);
        assertEquals(inviter, last(lastLogin()));
        Phone.play(500);
        assertNull(CampaignTrackingReceiver.lastIntent);

        // the store's install broadcast is logged with the game server
        Intent installed = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=invite&utm_medium=link");
        RuntimeEnvironment.getApplication().sendBroadcast(installed);
        assertTrue(Phone.until(() -> server.installReferrers.contains("utm_source=invite&utm_medium=link"), 3000));
    }

    private static Object last(List<Object> fields) {
        // Throws when the list is empty, which fails the test if no login was recorded.
        return fields.get(fields.size() - 1);
    }
}
