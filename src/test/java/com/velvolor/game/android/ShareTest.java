/*
 * Checks what the game hands to Android's share chooser and to Facebook's ShareDialog, and how its
 * web view dialog treats the addresses it loads. shared() takes the next activity the launcher
 * started and unwraps the ACTION_SEND intent inside the chooser, so each call reads the next share
 * in order. The web view tests open dialogs through openWebView links and check the dialog size.
 * They then call the view client's shouldOverrideUrlLoading directly and check whether each
 * address stays in the view, loads a fallback page, closes the dialog, or moves to the game or the
 * browser.
 */
package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Sharing through Android's chooser and Facebook, and the web view dialog. */
public class ShareTest extends AndroidTestBase {

    @Test
    public void sharingFillsTheChooserFromTheLocaleAndFacebookGetsLinksAndTheScreen() throws Exception {
        String name = GU.getCPlayer().getFullName();
        // The SHARE_GAME texts are filled from the locale with the player's full name, with a bold
        // version for the HTML extra.
        open("vh://shareContent/SHARE_GAME");
        Intent sent = shared();
        assertEquals("Play cards with " + name, sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(name + " plays at the card tables. Join in!", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("<b>" + name + "</b> plays at the card tables. Join in!", sent.getStringExtra(Intent.EXTRA_HTML_TEXT));

        open("vh://sendInstallInvitation");
        sent = shared();
        assertEquals(name + " invites you", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        String link = text.substring(text.indexOf("https://"));
        assertEquals(name + " invites you to play: " + link, text);
        // The inviter's id is carried URL-encoded inside the link, as "invitedBy=" followed by the
        // player's id.
        assertTrue(link, link.contains(Uri.encode("invitedBy=" + GU.getCPlayer().getId())));
        assertEquals(name + " invites you to play: <a href=\"" + link + "\">" + link + "</a>", sent.getStringExtra(Intent.EXTRA_HTML_TEXT));

        ShareDialog.shown.clear();
        GU.getFacebookAuthenticator().shareLink("https://client.game.example/events", "Join the event");
        GU.getApp().shareScreen();
        // ShareDialog.shown holds the content in call order, so index 0 is the link and index 1 is
        // the screenshot.
        ShareLinkContent content = (ShareLinkContent) ShareDialog.shown.get(0);
        assertEquals("https://client.game.example/events", content.getContentUrl().toString());
        assertEquals("Join the event", content.getQuote());
        SharePhotoContent photo = (SharePhotoContent) ShareDialog.shown.get(1);
        // The shared screenshot has the full width of the emulated phone, Phone.WIDTH.
        assertEquals(Phone.WIDTH, photo.getPhotos().get(0).getBitmap().getWidth());
    }

    @Test
    public void webViewOpensFromALinkAndFollowsItsUrlRules() throws Exception {
        String page = "http://localhost:" + server.getPort() + "/page.jsp";
        // The two numbers after openWebView are the width and height percentages of the dialog,
        // before the page address.
        open("vh://openWebView/80/70/" + page);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = view(dialog.getWindow().getDecorView(), WebView.class);
        assertTrue(dialog.isShowing());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        DisplayMetrics dm = Phone.controller.get().getResources().getDisplayMetrics();
        WindowManager.LayoutParams size = dialog.getWindow().getAttributes();
        // The expected size widens the float 0.8f to a double before multiplying, as a float
        // percentage does. For example, a width of 480 times 0.800000011920929 gives 384.0000057,
        // which truncates to 384.
        assertEquals((int) (dm.widthPixels * (double) 0.8f), size.width);
        assertEquals((int) (dm.heightPixels * (double) 0.7f), size.height);

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning false leaves an ordinary http address in the same view to load normally.
        assertFalse(client.shouldOverrideUrlLoading(web, page + "?next"));
        // an app link with no app to take it loads its fallback page
        String fallback = page + "?fallback=1";
        // With no installed app matching the intent link, its S.browser_fallback_url is decoded
        // and loaded into the view, and the dialog stays open.
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;S.browser_fallback_url="
                + Uri.encode(fallback) + ";end"));
        assertEquals(fallback, shadowOf(web).getLastLoadedUrl());
        assertTrue(dialog.isShowing());
        // the page closes itself
        assertTrue(client.shouldOverrideUrlLoading(web, page.replace("page.jsp", "closeWebView.jsp?msg=done")));
        assertFalse(dialog.isShowing());

        // a game link closes the view and opens in the game
        open("vh://openWebView/" + page);
        dialog = ShadowDialog.getLatestDialog();
        web = view(dialog.getWindow().getDecorView(), WebView.class);
        // With no size given, the dialog takes 90% of the display width.
        assertEquals((int) (dm.widthPixels * 0.9), dialog.getWindow().getAttributes().width);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "vh://changePassword"));
        assertFalse(dialog.isShowing());
        // The game link opens the change password window only after a few frames, once the dialog
        // has closed.
        Phone.frames(3);
        assertTrue(Phone.screen(), Phone.screen().contains("[" + GU.getString("CHANGE_PASSWORD.TITLE") + "]"));

        // openexternal hands its address to the browser
        open("vh://openWebView/" + page);
        dialog = ShadowDialog.getLatestDialog();
        web = view(dialog.getWindow().getDecorView(), WebView.class);
        // An openexternal address closes the dialog and hands its q parameter to the browser as an
        // ACTION_VIEW intent.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://openexternal/?q=" + page));
        assertFalse(dialog.isShowing());
        Intent browser = shadowOf(Phone.controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(page, browser.getDataString());
    }

    /** What the chooser the game started shares. */
    private static Intent shared() {
        // getNextStartedActivity consumes the started activity, so calling this twice returns two
        // different shares, or fails if nothing new was started.
        Intent chooser = shadowOf(Phone.controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share as its EXTRA_INTENT, and that inner intent is what
        // the assertions read.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        return sent;
    }
}
