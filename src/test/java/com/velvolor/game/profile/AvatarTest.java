/*
 * Drives the avatar screens on the emulated phone against the in-test server that ProfileTestBase
 * provides. openShop goes from the header avatar through the profile to the avatar shop, and
 * avatarButtons lists the grid buttons inside the shop's scroll pane. One test buys avatars and
 * checks both the price and the paging. Another uploads a gallery picture by answering the chooser
 * intent with a content URI. The last opens another player's profile from an invitation.
 */
package com.velvolor.game.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.server.GameServer.Account;
import com.velvolor.server.Profile;
import java.io.ByteArrayInputStream;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Avatars (buying one, uploading a picture) and another player's profile. */
public class AvatarTest extends ProfileTestBase {

    /** Header avatar, then the profile's avatar: the avatar shop. */
    private void openShop() {
        // The header avatar and the profile's avatar share the name "cplayerAvatar", so findActor
        // from the root is used only for the first tap.
        Phone.tap(GU.getStage().getRoot().<Actor>findActor("cplayerAvatar"));
        assertShows("[My profile]", "Login name:");
        // Searching within the "My profile" window picks the profile's own avatar rather than the
        // header's.
        Phone.tap(all(window("My profile"), a -> "cplayerAvatar".equals(a.getName())).get(0));
        assertShows("[Change avatar]");
    }

    private List<Button> avatarButtons() {
        // Only buttons inside the first ScrollPane are counted, so the dialog's title-bar buttons
        // are left out.
        return all(all(window("Change avatar"), a -> a instanceof ScrollPane).get(0), a -> a instanceof Button);
    }

    @Test
    public void buyingAnAvatarTakesItsPriceAndTheGridPagesOnScroll() {
        Account a = login("alice");
        openShop();
        // The grid first loads 18 avatars. The drag on the next line pulls in a second page,
        // bringing the count to 24.
        assertTrue(Phone.until(() -> avatarButtons().size() == 18, 10000));
        drag(all(window("Change avatar"), x -> x instanceof ScrollPane).get(0), -2000);
        assertTrue(Phone.until(() -> avatarButtons().size() == 24, 10000));
        // A second drag scrolls the last row into view before its buttons are tapped.
        drag(all(window("Change avatar"), x -> x instanceof ScrollPane).get(0), -2000);

        // avatar 24 costs 12,000
        Phone.tap(avatarButtons().get(23));
        // Avatar 24 costs 12,000, which is more than the 10,000 chips the login gives, so the
        // purchase is refused.
        assertShows("Avatar 24 costs 12000 chips.");
        dismissNotice();
        // The refusal leaves the avatar at 0.
        assertEquals(0, a.avatarId);

        // avatar 19 costs 9,500
        Phone.tap(avatarButtons().get(18));
        assertTrue(Phone.until(() -> window("Change avatar") == null, 5000));
        // Index 18 is avatar 19. It costs 9,500, so 10,000 − 9,500 = 500 is left in the header.
        assertShows(" alice [500]");
        assertEquals(19, a.avatarId);
        assertEquals(19, GU.getCPlayer().getAvatarId());
    }

    @Test
    public void uploadingAPictureFromTheGallerySendsItsBytes() {
        Account a = login("alice");
        openShop();
        Phone.tap(GU.getString("UPLOAD_AVATAR"));
        // The shadow of the running activity records the intents the app starts, including those
        // started for a result.
        ShadowActivity phone = shadowOf(Phone.controller.get());
        ShadowActivity.IntentForResult chooser = phone.getNextStartedActivityForResult();
        assertNotNull(chooser);
        // Tapping upload opens a chooser rather than a particular gallery app.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        // the player picks a picture in the gallery
        byte[] picture = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The content resolver is made to return these bytes for the URI, as if the gallery had
        // supplied the picture.
        shadowOf(Phone.controller.get().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        // Answering the chooser with RESULT_OK and the URI makes the app read the stream and
        // upload it.
        phone.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));

        assertTrue(Phone.until(() -> window("Change avatar") == null, 10000));
        assertEquals(1, server.received("UPLOAD_AVATAR").size());
        // The server stores the bytes exactly as read, under the uploader's account id.
        assertArrayEquals(picture, Profile.of(server).uploads.get(a.id));
    }

    @Test
    public void aPlayerInAListOpensTheirProfile() {
        Account bob = server.addAccount("bob", "pw1234");
        bob.fullName = "Bob Builder";
        bob.chip = 777;
        bob.chipHold = 55;
        Account a = server.addAccount("alice", "secret1");
        // The viewer is marked local because SocialTest shows that a player who is not local
        // cannot open another player's profile.
        a.local = true;
        login(a);
        inviteTo(bob);
        // In the invitation, bob's button is labelled with his id.
        tapButtonWith(String.valueOf(bob.id));
        assertShows("[Player profile]", "Login name bob", "Full name Bob Builder", "Chip bal 777", "Chip hold bal 55");
    }
}
