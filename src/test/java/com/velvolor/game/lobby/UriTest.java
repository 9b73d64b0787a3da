package com.velvolor.game.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import org.junit.Test;

/** The vh:// links the app opens itself (App.openCustomizedURI): lobby paths, confirmNavigate, menu, updateLocalAsset. */
public class UriTest extends LobbyPlay {

    /**
     * Each download of the asset archive adds one request for /assets.zip, so this count tells a
     * repeated update link from one that fetched again.
     */
    long assetDownloads() {
        return server.httpRequests.stream().filter(u -> u.equals("/assets.zip")).count();
    }

    @Test
    public void confirmNavigateMenuLocalAssetsAndLobbyPaths() {
        // The arguments are the link to open, the question, then two string keys that the dialog
        // shows translated through GU.getString.
        navigate("vh://confirmNavigate/vh://menu,Open the settings?,OK,CANCEL");
        assertTrue(Phone.screen(), shows("Open the settings? [" + GU.getString("OK") + "] [" + GU.getString("CANCEL") + "]"));
        Phone.tap(GU.getString("OK"));
        assertTrue(Phone.screen(), shows("[" + GU.getString("SETTING") + "]"));
        back();

        server.assetFiles.put("sound/ready.mp3", new byte[] { 1, 2, 3 });
        navigate("vh://updateLocalAsset/7");
        assertTrue(Phone.until(() -> assetDownloads() == 1, 5000));
        Phone.play(1000);
        // The same id 7 a second time, with a second of play to let a request go out, still leaves
        // one download; the new id 8 then makes it two.
        navigate("vh://updateLocalAsset/7");
        Phone.play(1000);
        assertEquals(1, assetDownloads());
        navigate("vh://updateLocalAsset/8");
        assertTrue(Phone.until(() -> assetDownloads() == 2, 5000));

        navigate("vh://Lobby.klaklouk");
        // The lobby path goes to the server as the first field of ENTER_PATH_PLACE.
        assertTrue(Phone.until(() -> !server.received("ENTER_PATH_PLACE").isEmpty(), 5000));
        assertEquals("Lobby.klaklouk", server.received("ENTER_PATH_PLACE").get(0).fields.get(0));
        assertTrue(Phone.screen(), hides("[" + GU.getString("ALL_GAME") + "]"));
    }

    @Test
    public void malformedArgumentsAreReportedAndTheLobbyGoesOn() {
        // Whatever argument the app cannot use comes back quoted in an OK dialog, here "abc" and
        // below the extra fifth argument "tomorrow".
        navigate("vh://showTransfer/abc,bob");
        assertTrue(Phone.screen(), shows("\"abc\" [" + GU.getString("OK") + "]"));
        Phone.tap(GU.getString("OK"));
        navigate("vh://confirmNavigate/vh://menu,Offer,OK,CANCEL,tomorrow");
        assertTrue(Phone.screen(), shows("\"tomorrow\" [" + GU.getString("OK") + "]"));
        Phone.tap(GU.getString("OK"));
        assertTrue(Phone.screen(), hides("\"tomorrow\""));
        Phone.tap(GU.getString("CARD_GAME"));
        assertTrue(Phone.screen(), hides("KLAKLOUK"));
    }
}
