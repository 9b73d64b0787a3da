/*
 * Runs widget, connection, texture cache and slot rules inside the app that LobbyTestBase has
 * started up to the lobby. Connection checks use Client, a subclass of AbstractWebSocketClient
 * that keeps the frames it sends and takes incoming frames that the test builds and feeds in.
 * Dialog checks use Panel, an empty NakedDialog. Several checks drive time by hand, through act
 * calls or Phone.frames.
 */
package com.velvolor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.velvolor.device.Phone;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.core.Chip;
import com.velvolor.game.core.slot.SlotMachine;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.place.MonkeySlotPanel;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.FormValidator;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.game.ui.TextureCache;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The rules of widgets, the connection and slots that need the running app (each test starts it up to the lobby). */
public class InAppTest extends LobbyTestBase {

    @Test
    public void repliesReachTheHandlerOfTheirRequestAndPushesTheirCommandsHandler() {
        Client ws = new Client();
        String[] got = new String[4];
        ws.send(new OutboundMessage("PLAYER_PROFILE"), (m, ok, error) -> {
            got[0] = m.readAscii();
            return true;
        }, false, false);
        ws.send(new OutboundMessage("PLAYER_PROFILE"), (m, ok, error) -> {
            got[1] = m.readAscii();
            return true;
        }, false, false);
        ws.send(new OutboundMessage("ACTIVATE"), (m, ok, error) -> {
            got[2] = ok + " " + error;
            return false;
        }, false, false);
        ws.registerHandler("ALERT", (command, m) -> got[3] = m.readString());

        // The replies arrive out of order, with the second request answered first, yet each
        // reaches its own handler, so a reply is matched to its request and not to its arrival
        // order.
        ws.reply(1, (byte) 0, "second");
        ws.reply(0, (byte) 0, "first");
        // Status 1 is a failure: the handler gets ok as false together with the error text, and it
        // returns false.
        ws.reply(2, (byte) 1, "Unknown device.");
        OutboundMessage push = new OutboundMessage("ALERT");
        push.writeString("Maintenance at noon");
        ws.receive(push);
        // The results are read only after one frame has passed.
        Phone.frames(1);

        assertEquals("first", got[0]);
        assertEquals("second", got[1]);
        assertEquals("false Unknown device.", got[2]);
        assertEquals("Maintenance at noon", got[3]);
        // a failure its handler leaves is shown to the player
        assertTrue(Phone.screen(), Phone.until(() -> Phone.screen().contains("Unknown device."), 3000));
    }

    @Test
    public void nakedDialogKeepsOneInstancePerClass() throws Exception {
        List<Panel> shown = new ArrayList<>();
        int[] made = {0};
        NakedDialog.NakedDialogFactory<Panel> factory = () -> {
            made[0]++;
            return new Panel();
        };
        // The second show, for the same class, yields the instance that the first one made, and
        // the factory runs only once.
        NakedDialog.show(Panel.class, factory, shown::add);
        Phone.frames(1);
        NakedDialog.show(Panel.class, factory, shown::add);
        Phone.frames(1);
        Panel first = shown.get(0);
        assertEquals(1, made[0]);
        assertSame(first, shown.get(1));
        assertSame(GU.getStage(), first.getStage());

        // Showing a new Panel directly takes the class's slot from the first Panel, which leaves
        // the stage; hiding the new one then empties the slot.
        Panel second = new Panel();
        second.show(GU.getStage());
        assertNull(first.getStage());
        assertSame(second, NakedDialog.instanceByClass.get(Panel.class));
        second.hide();
        assertFalse(NakedDialog.instanceByClass.containsKey(Panel.class));
    }

    @Test
    public void formValidatorRefusesAnEmptyRequiredField() {
        FormValidator validator = new FormValidator(null);
        VisValidatableTextField field = new VisValidatableTextField();
        validator.notEmpty(field, GU.getString("REQUIRED"));
        validator.validate();
        assertTrue(validator.isFormInvalid());
        field.setText("guest");
        validator.validate();
        assertFalse(validator.isFormInvalid());
    }

    @Test
    public void textureCacheKeepsADownloadedTextureUntilDisposed() {
        TextureCache cache = new TextureCache();
        String url = "http://localhost:" + server.getPort() + "/captcha.jsp?id=cache";
        Drawable[] got = new Drawable[2];
        // A width and height of 0 keep the image's own size; this first call downloads the image,
        // so the test waits for the callback.
        cache.getExternal(url, d -> got[0] = d, 0, 0, false);
        assertTrue(Phone.until(() -> got[0] != null, 10000));
        // The URL is now in the cache's map, so this callback runs inside the call without any
        // wait.
        cache.getExternal(url, d -> got[1] = d, 0, 0, false);
        assertNotNull(got[1]);
        Texture texture = ((TextureRegionDrawable) got[0]).getRegion().getTexture();
        assertSame(texture, ((TextureRegionDrawable) got[1]).getRegion().getTexture());
        // The server saw only one request for the image, so the second lookup did not download it
        // again.
        assertEquals(1, server.httpRequests.stream().filter("/captcha.jsp"::equals).count());
        cache.dispose();
        // libGDX sets a texture's handle to 0 when it is disposed, which shows that dispose freed
        // the cached texture.
        assertEquals(0, texture.getTextureObjectHandle());
    }

    @Test
    public void animatedNumberLabelCountsToItsTarget() {
        AnimatedNumberLabel label = new AnimatedNumberLabel(100, "default");
        // getValue returns the target at once, while the text only moves towards it as act
        // advances time.
        label.setValue(19500);
        assertEquals(19500, label.getValue());
        label.act(0.5f);
        String midway = label.getText().toString();
        // After 0.5 s the text is neither the start value nor the end value; by 1.1 s it shows
        // 19,500 with grouping.
        assertNotEquals("100", midway);
        assertNotEquals("19,500", midway);
        label.act(0.6f);
        assertEquals("19,500", label.getText().toString());
    }

    @Test
    public void slotMachineStopsOnTheSymbolsItWasGiven() {
        SlotPanel panel = new MonkeySlotPanel();
        // Five reels of three rows each, every entry a symbol number; the 60 steps of 0.05 s that
        // follow give the spin 3 s to stop.
        byte[][] reels = {{1, 2, 3}, {4, 5, 6}, {7, 0, 1}, {2, 3, 4}, {5, 6, 7}};
        panel.slotMachine.spin(12, 40, 0.2f, reels);
        for (int i = 0; i < 60; i++) {
            panel.slotMachine.act(0.05f);
        }
        assertShows(panel, reels);
        byte[][] quick = {{0, 0, 0}, {1, 1, 1}, {2, 2, 2}, {3, 3, 3}, {4, 4, 4}};
        panel.slotMachine.setSymbols(quick);
        assertShows(panel, quick);
    }

    @Test
    public void betChipsAddUpToTheBet() {
        BetSlot slot = new BetSlot();
        // Each amount must be made up exactly by the slot's chips, and 0 leaves chips that total
        // 0.
        for (long amount : new long[] {1000, 3700, 3500, 2900, 0, 61}) {
            slot.setBetAmount(amount, null);
            assertEquals(amount, chipTotal(slot));
        }
        slot.setBetAmount(0, null);
        // With denominations capped at 10, the chips for 561 still add up exactly, and no chip is
        // over 10.
        slot.setMaxChipDenomination(10);
        slot.setBetAmount(561, null);
        assertEquals(561, chipTotal(slot));
        for (Chip chip : slot.betChips) {
            assertTrue(chip.denomination <= 10);
        }
    }

    /** The symbol the player sees at each reel's rows (top first), the reels centred on the machine. */
    private static void assertShows(SlotPanel panel, byte[][] reels) {
        SlotMachine machine = panel.slotMachine;
        for (int r = 0; r < reels.length; r++) {
            for (int k = 0; k < reels[r].length; k++) {
                // The reels are centred on the machine: with five reels, reel 0 sits two
                // horizontal spacings left of centre and reel 2 sits on the centre.
                float x = machine.getWidth() / 2 + (r - (reels.length - 1) / 2f) * panel.getMachineHSpace();
                // Row 0 is the top row: with three rows its y is one vertical spacing above
                // centre, because y grows upwards.
                float y = machine.getHeight() / 2 + ((reels[r].length - 1) / 2f - k) * panel.getMachineVSpace();
                // hit with touchable false finds the cell even where it ignores touches; the cell
                // must show the very drawable that the panel keeps for "symbol@<n>".
                Image cell = (Image) machine.hit(x, y, false);
                assertSame("reel " + r + " row " + k, panel.getDrawable("symbol@" + reels[r][k]), cell.getDrawable());
            }
        }
    }

    private static long chipTotal(BetSlot slot) {
        long total = 0;
        for (Chip chip : slot.betChips) {
            total += chip.denomination;
        }
        return total;
    }

    /** A mini-game panel with nothing in it. */
    private static class Panel extends NakedDialog {
        @Override
        protected void layoutUI(boolean resized) {
        }
    }

    /** A connection whose frames the test hands in and whose sent frames it keeps. */
    private static class Client extends AbstractWebSocketClient {
        final List<byte[]> sent = new ArrayList<>();

        /**
         * opened() runs at construction, so the connection starts in the open state.
         */
        Client() {
            opened();
        }

        @Override
        public void sendData(byte[] data) {
            sent.add(data);
        }

        @Override
        public void close() {
            closed();
        }

        /** Answers the n-th sent request with a status and one text (the error text of a failure). */
        void reply(int n, byte status, String text) {
            // The reply is built from the n-th sent frame, read back as an inbound message, and
            // then gets a status byte and the text: ASCII on success, a string on failure.
            OutboundMessage reply = new OutboundMessage(new InboundMessage(sent.get(n), GU.getCommandTranslator()));
            reply.writeByte(status);
            if (status == 0) {
                reply.writeAscii(text);
            } else {
                reply.writeString(text);
            }
            receive(reply);
        }

        void receive(OutboundMessage msg) {
            // The frame is serialized with the app's command translator and fed in as if it had
            // been read from the connection.
            received(msg.toByteArray(GU.getCommandTranslator()));
        }
    }
}
