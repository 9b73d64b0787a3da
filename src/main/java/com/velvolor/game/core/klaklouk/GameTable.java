/*
 * Runs a dice-bowl betting table on top of AbstractGameTable: it builds the bowl Spine actor, bet
 * board, chip selector, result-history strip and player-seat layout, and animates server events on
 * them. load sends HINT to fill the history and payout rates. loadBoardData restores a snapshot
 * and stores the shake and open durations. matchStarted plays the shake, the OPEN handler reveals
 * dice and highlights bet slots, and DIVIDE_CHIP moves chips between banker, board and players in
 * timed stages. updateChipPanel rebuilds the chip buttons and the board's click-to-BET callback on
 * every state change and after the current player's own RAISE.
 */
package com.velvolor.game.core.klaklouk;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.CircleCountdown;
import com.velvolor.game.core.CircleDigitalCountdown;
import com.velvolor.game.core.ListTablePlayerDialog;
import com.velvolor.game.core.State;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.SpineActor;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class GameTable extends AbstractGameTable<KKTableSlot> {

    /**
     * Built through the overridable createBoard hook while this object is being constructed.
     */
    public Board board = createBoard();
    /**
     * Invisible actor used only as a position: placed above the bowl, it is where lost bets fly to
     * and paid bets fly from in DIVIDE_CHIP.
     */
    public Actor banker = new Actor();
    /**
     * Null until createUI runs, so layout and animation methods must not be called before it.
     */
    public SkeletonActor bowl;
    public Table chipButtonPanel = new Table();
    /**
     * The checked button's user object holds the chip amount (a Long) that a board click bets.
     */
    public ButtonGroup<Button> chipButtonGroup = new ButtonGroup<>();
    public HorizontalGroup historyPanel;
    /**
     * Seconds, set from milliseconds in loadBoardData and read by matchStarted to stretch the
     * shake animation.
     */
    public float diceShakeDuration;
    /**
     * Seconds, set in loadBoardData; animateDiceOpen spends the first half of it opening the bowl
     * before revealing the result.
     */
    public float diceOpenDuration;

    /**
     * Replaced on every setTableTurn and removed from the stage when OPEN arrives.
     */
    protected CircleCountdown tableCountdown;
    protected Texture bgTexture;

    @Override
    public byte getNumberOfSlot() {
        // updateSlotPosition walks every id below this bound and skips ids with no slot.
        return 100;
    }

    public GameTable(String id, boolean replaying, Place parent) {
        super(id, replaying, parent);
        historyPanel = createHistoryPanel();
        // The strip only displays results, so it is made non-touchable and never swallows clicks
        // meant for actors beneath it.
        historyPanel.setTouchable(Touchable.disabled);
    }

    public HorizontalGroup createHistoryPanel() {
        // Draws the bg-hist drawable over the group's full bounds before the child columns, so the
        // strip has a backdrop of whatever size layout gives it.
        return new HorizontalGroup() {

            private final Drawable bg = GU.getDrawable("bg-hist");

            @Override
            public void draw(Batch batch, float parentAlpha) {
                bg.draw(batch, getX(), getY(), getWidth(), getHeight());
                super.draw(batch, parentAlpha);
            }

        }.pad(getHistSpacing()).space(getHistSpacing());
    }

    protected Board createBoard() {
        return new KKBoard();
    }

    @Override
    protected void load() throws Exception {
        super.load();
        GU.send(new OutboundMessage("HINT"), new ResponseProcessor() {
            @Override
            public void process(InboundMessage response) throws Exception {
                byte size = response.readByte();
                for (int i = 0; i < size; i++) {
                    addHistRecord(response.readBytes());
                }
                size = response.readByte();
                for (int i = 0; i < size; i++) {
                    byte slotId = response.readByte();
                    float payoutRate = response.readShort() / 100f;
                    board.setBetSlotPayoutRate(slotId, payoutRate);
                }
            }
        }, false, false);
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();

        // The pot label and the table bet label from the base UI are not shown at this table.
        potAmountLabel.remove();

        bgTexture = createBgTexture();
        bgImage = new VisImage(bgTexture);

        bowl = createBowl();
        bowl.setTouchable(Touchable.disabled);
        // Jumping straight to the end of the moBat clip shows the bowl in its opened pose on
        // entry, without playing the animation.
        bowl.getAnimationState().setAnimation(0, "moBat", false);
        bowl.getAnimationState().update(bowl.getAnimationState().getCurrent(0).getAnimation().getDuration());
        // Must run after the bowl exists, since it moves the bowl skeleton's dice bones.
        positionDiceSymbol();

        // Each insert at index 0 pushes the earlier ones up, so the final back-to-front order is
        // history panel, bowl, board, chip panel, followed by the base UI's own children.
        ui.addActorAt(0, chipButtonPanel);
        ui.addActorAt(0, board);
        ui.addActorAt(0, bowl);
        ui.addActorAt(0, historyPanel);

        final VisImageButton listTablePlayerButton = UI.createImageButton("ic_group", "player_bg", () -> {
            ListTablePlayerDialog.show(GU.getString("TABLE_PLAYER.TITLE"));
        });
        listTablePlayerButton.row();

        final VisLabel countLabel = new VisLabel("", "medium");
        countLabel.setAlignment(Align.center);
        // The count row carries a name so it can be found in the button by name; the button itself
        // is stored in data so updateSlotPosition can place it.
        countLabel.setName("tablePlayerCount");
        listTablePlayerButton.add(countLabel).size(60, 24);

        data.put("listTablePlayerButton", listTablePlayerButton);

        ui.addActor(listTablePlayerButton);

        tableBetAmountLabel.remove();
    }

    protected SpineActor createBowl() {
        // The Spine file path comes from getGameCode, so a subclass that changes the code must
        // ship a matching anim/anim_<code>.json.
        return GU.createSpineActor(((App) GU.getApp()).effectAtlas, "anim/anim_" + getGameCode() + ".json");
    }

    @Override
    public void destroyUI() {
        super.destroyUI();
        // The texture is loaded for this table alone. It is disposed here, and the field is nulled
        // so a second destroyUI does not dispose it again.
        if (bgTexture != null) {
            bgTexture.dispose();
            bgTexture = null;
        }
    }

    @Override
    public void loadBoardData(InboundMessage message, boolean matchStarted) throws Exception {
        board.clearBetSlotHighlight();
        board.clearBetSlot();

        diceShakeDuration = message.readInt() / 1000f;
        diceOpenDuration = message.readInt() / 1000f;
        byte[] diceValues = message.readBytes();
        byte size = message.readByte();
        Map<Byte, Byte> highlight = new HashMap<>();
        for (int i = 0; i < size; i++) {
            highlight.put(message.readByte(), message.readByte());
        }
        byte chipCount = message.readByte();
        for (int i = 0; i < chipCount; i++) {
            byte slotId = message.readByte();
            board.fireChip(null, slotId, message.readLong());
        }
        byte rChipCount = message.readByte();
        for (int i = 0; i < rChipCount; i++) {
            byte slotId = message.readByte();
            board.fireCPlayerChip(slotId, message.readLong());
        }
        boolean diceMissing = message.readByte() == 1;
        // Snapshots taken mid-round have no result to reveal, so the bowl stays closed until an
        // OPEN message arrives.
        if (diceMissing) {

            AnimationState.TrackEntry track = bowl.getAnimationState().setAnimation(0, "xocDia", false);
            bowl.getAnimationState().update(track.getAnimation().getDuration());
        } else {
            // set dice values
            for (int i = 0; i < diceValues.length; i++) {
                String boneName = "dice" + (i + 1);
                String slotName = getSymbolDrawableName(diceValues[i]);
                Attachment attachment = bowl.getSkeleton().getAttachment(boneName, slotName);
                bowl.getSkeleton().findSlot(boneName).setAttachment(attachment);
            }
            bowl.getAnimationState().setAnimation(0, "moBat", false);
            float bowlAnimationDuration = bowl.getAnimationState().getCurrent(0).getAnimation().getDuration();
            bowl.getAnimationState().update(bowlAnimationDuration);

            if (diceValues.length > 0) {
                board.highlightBetSlot(highlight);
            }
        }
    }

    @Override
    public void matchStarted(InboundMessage message) throws Exception {
        super.matchStarted(message);

        // Chips from the previous round are cleared before the shake starts.
        board.clearBetSlot();

        // Uses the duration from the last loadBoardData, so the snapshot must arrive before the
        // match starts.
        animateDiceShake(diceShakeDuration);
    }

    @Override
    protected void layoutUI(boolean relayout) throws Exception {
        super.layoutUI(relayout);

        updateTableCountdownPosition();
    }

    protected void updateTableCountdownPosition() {
        if (tableCountdown != null) {
            // Puts the countdown 287 units above the bowl's vertical centre, about one unit left
            // of the screen's horizontal centre.
            tableCountdown.setPosition(GU.clientHW() - 1f, bowl.getY() + bowl.getHeight() / 2f + 287f, Align.center);
        }
    }

    @Override
    protected void setTableTurn(long timeoutSeconds, long nanosecondsUntilTimeout) {
        final TextureRegionDrawable bigRegion = (TextureRegionDrawable) GU.getDrawable("circle_countdown_bg");
        final Drawable bg = GU.tint("circle64", 0x3c1111ff);
        tableCountdown = new CircleDigitalCountdown(timeoutSeconds, bigRegion.getRegion()) {

            private float padding = 17f;

            @Override
            protected void updateText(int seconds) {
                super.updateText(seconds);

                if (seconds <= 4 && seconds >= 0) {
                    GU.playSound("clock_hurry");
                } else {
                    GU.playSound("clock_tick");
                }
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // draw bg
                bg.draw(batch, getX() + padding, getY() + padding, getWidth() - padding - padding, getHeight() - padding - padding);
                // draw countdown progress
                super.draw(batch, parentAlpha);
            }
        };
        tableCountdown.setSize(bigRegion.getMinWidth(), bigRegion.getMinHeight());

        Group ui = getUI();
        if (ui != null) {
            ui.addActor(tableCountdown);
        }

        updateTableCountdownPosition();
    }

    protected void animateDiceShake(float shakeDuration) {
        // Highlights from the last result are cleared when a new shake begins.
        board.clearBetSlotHighlight();

        SkeletonData data = bowl.getSkeleton().getData();
        float upDuration = data.findAnimation("upBat").getDuration();
        // The sound delay uses upBat's unscaled length plus 0.25 s, so it is not stretched by
        // timeScale.
        GU.schedule((Runnable) () -> {
            GU.playSound("dice_shake");
        }, upDuration + 0.25f);
        float xocDiaDuration = data.findAnimation("xocDia").getDuration();
        // calculate time scales so that shake animation matches given duration
        final float timeScale = (upDuration + xocDiaDuration) / shakeDuration;

        AnimationState.TrackEntry track = bowl.getAnimationState().setAnimation(0, "upBat", false);
        // The listener sits on this track entry only, so xocDia follows just this upBat run. The
        // dice are scattered anew when xocDia starts.
        track.setListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry trackEntry) {
                super.complete(trackEntry);
                bowl.getAnimationState().setAnimation(0, "xocDia", false).setTimeScale(timeScale);
                positionDiceSymbol();
            }
        });
        track.setTimeScale(timeScale);
    }

    protected String getSymbolDrawableName(byte val) {
        // The same name serves as the skeleton attachment name in animateDiceOpen and
        // loadBoardData and as the atlas region name in addHistRecord.
        return "xoc_dice" + val;
    }

    /**
     * Sets each dice slot's attachment to its result symbol, then plays moBat scaled to fill half
     * of diceOpenDuration. For example, a 1.5 s clip with a 4 s open duration gives v = 2 and a
     * scale of 0.75. When v elapses, it plays the open sound, highlights the bet slots and pushes
     * the result into the history.
     */
    protected void animateDiceOpen(byte[] diceValues, Map<Byte, Byte> highlight) {
        // set dice values
        for (int i = 0; i < diceValues.length; i++) {
            String boneName = "dice" + (i + 1);
            String slotName = getSymbolDrawableName(diceValues[i]);
            // The slot looked up has the same name as the bone, dice1 to diceN, in the order of
            // diceValues.
            Attachment attachment = bowl.getSkeleton().getAttachment(boneName, slotName);
            bowl.getSkeleton().findSlot(boneName).setAttachment(attachment);
        }
        bowl.getAnimationState().setAnimation(0, "moBat", false);
        // scale the open animation to fit half of the open duration
        AnimationState.TrackEntry track = bowl.getAnimationState().getCurrent(0);
        final float bowlAnimationDuration = track.getAnimation().getDuration();
        final float v = diceOpenDuration / 2f;
        final float timeScale = bowlAnimationDuration / v;
        track.setTimeScale(timeScale);
        GU.schedule((Callback) () -> {
            GU.playSound("dice_open");

            board.highlightBetSlot(highlight);
            addHistRecord(diceValues);
        }, v);
    }

    protected float generateDiceDistance() {
        // Returns a radius from 42 up to, but not including, 50.
        return 42.0f + (float) (Math.random() * 8);
    }

    protected float generateDiceRotation() {
        return (float) (Math.random() * 360);
    }

    /**
     * Spreads the dice bones evenly around a random start angle, at a random radius and rotation
     * each. With 3 dice the step is 120°, so a start of 30° puts the dice near 30°, 150° and 270°,
     * each moved by up to 6° either way.
     */
    protected void positionDiceSymbol() {
        Skeleton skeleton = bowl.getSkeleton();
        float angle = (float) (Math.random() * 360);
        float angleStep = 360f / getDiceCount();
        for (int i = 1; i <= getDiceCount(); i++) {
            String boneName = "dice" + i;
            Bone b = skeleton.findBone(boneName);
            b.setRotation(generateDiceRotation());
            float distance = generateDiceDistance();
            float a = angle + (float) (Math.random() * 12 - 6);
            b.setPosition(distance * MathUtils.cosDeg(a), distance * MathUtils.sinDeg(a));
            angle += angleStep;
        }
    }

    @Override
    public KKTableSlot createTableSlot(byte id) {
        return new KKTableSlot(id);
    }

    @Override
    public void updateSlotPosition(boolean instant) {
        // The banker anchor's bottom sits 240 above the centre. This is the point DIVIDE_CHIP
        // moves chips to and from.
        banker.setPosition(GU.clientHW(), GU.clientHH() + 240, Align.bottom);
        bowl.setPosition(GU.clientHW(), GU.clientHH() + 8, Align.center);

        board.setPosition(GU.clientHW(), GU.clientHH());

        Map<Byte, String> slotPlacementByIndex = getSlotPlacementByIndex();

        for (byte i = 0; i < getNumberOfSlot(); i++) {
            KKTableSlot slot = getSlot(i);
            if (slot == null) {
                continue;
            }

            // Seat ids pass through getSlotIndex and then the placement map. Indices with no
            // placement, 6 and above, become "", which applySlotPosition treats as removing the
            // slot from the table.
            String p = slotPlacementByIndex.get(getSlotIndex(i));
            if (p == null) {
                p = "";
            }
            applySlotPosition(slot, p, instant);

            slot.setPlacement(p);
        }

        chipButtonPanel.setSize(480, 120);
        chipButtonPanel.setPosition(GU.clientHW(), GU.clientHH() - 268, Align.center);

        // padLeft is reapplied on every layout pass. The strip is anchored by its bottom-left
        // corner to the right of the bowl, below the chip panel.
        historyPanel.padLeft(12.0f);
        historyPanel.setSize(390f, 162f);
        historyPanel.setPosition(GU.clientHW() + 210, GU.clientHH() - 394, Align.bottomLeft);

        // The button is stored only in createUI, so before that call it is absent and skipped.
        Actor btn = (Actor) data.get("listTablePlayerButton");
        if (btn != null) {
            btn.setPosition(GU.clientHW() - 532, GU.clientHH() - 180 + 40, Align.center);
        }
    }

    /**
     * Together with the removal loop in addHistRecord, this keeps at most 8 columns on screen.
     */
    protected float getMaxHistSize() {
        return 8f;
    }

    protected float getHistSpacing() {
        return 2f;
    }

    protected float getHistSymbolSize() {
        return 44f;
    }

    /**
     * Builds one column of fixed-size dice symbols for a result. Columns are dropped from the
     * right end (the oldest) until fewer than getMaxHistSize remain, so adding the new one
     * restores the limit. The remaining columns are dimmed to white with alpha 0x88 before the new
     * column is put at index 0, leaving only the newest at full opacity.
     */
    public void addHistRecord(byte[] diceValues) {
        TextureAtlas atlas = ((App) GU.getApp()).effectAtlas;
        final VerticalGroup vg = new VerticalGroup().space(getHistSpacing());
        for (byte value : diceValues) {
            TextureAtlas.AtlasRegion region = atlas.findRegion(getSymbolDrawableName(value));
            // Pref size is overridden so every symbol lays out at getHistSymbolSize, whatever its
            // atlas region's size.
            final VisImage i = new VisImage(region) {
                @Override
                public float getPrefWidth() {
                    return getHistSymbolSize();
                }

                @Override
                public float getPrefHeight() {
                    return getHistSymbolSize();
                }
            };
            vg.addActor(i);
        }
        while (historyPanel.getChildren().size >= getMaxHistSize()) {
            HorizontalGroup group = historyPanel;
            group.removeActor(group.getChild(group.getChildren().size - 1));
        }
        // dim older records
        for (Actor g : historyPanel.getChildren()) {
            g.setColor(new Color(0xffffff << 8 | 0x88));
        }
        historyPanel.addActorAt(0, vg);
    }

    @Override
    protected void addSlot(byte index) {
        // The slot is only recorded here; it joins the UI later, through applySlotPosition.
        KKTableSlot s = createTableSlot(index);
        slots.add(s);
    }

    /**
     * Positions a seat relative to the screen centre, then adds it to or removes it from the UI.
     * The y offsets are: "", bl and br at -140; b at -298; tl and tr at +40; l and r at +220. Left
     * placements move 532 left and right placements move 532 right. b has no break after setting
     * dx, so it runs on into the left case and moves 280 left. For example, "r" ends at (centre +
     * 532, centre + 238) after the final +18.
     */
    public void applySlotPosition(KKTableSlot s, String p, boolean animation) {

        float x = GU.clientHW();
        float y = GU.clientHH();

        switch (p) {
            case "":
            case "bl":
            case "br": {
                y -= 180;
                y += 40f;
                break;
            }
            case "b": {
                y -= 298;
                break;
            }
            case "tl":
            case "tr": {
                y += 40f;
                break;
            }
            case "l":
            case "r": {
                y += 180;
                y += 40f;
                break;
            }
        }

        float dx = 532f;
        switch (p) {
            case "b": {
                dx = 280f;
            }
            case "":
            case "bl":
            case "tl":
            case "l": {
                x -= dx;
                break;
            }
            case "r":
            case "br":
            case "tr": {
                x += 532f;
                break;
            }
        }

        s.setPosition(x, y + 18f, animation);

        // add slot to table
        if (p.equals("")) {
            // A seat with no placement is taken off the stage, although its position was still
            // updated above.
            s.remove();
        } else {
            // insert in position 1
            ui.addActorAt(1, s);
        }
    }

    public Map<Byte, String> getSlotPlacementByIndex() {
        // Six display positions in order: b, br, r, tr, tl, l. A new map is built on every call.
        Map<Byte, String> placementByIndex = new LinkedHashMap<>();

        placementByIndex.put((byte) 0, "b");
        placementByIndex.put((byte) 1, "br");
        placementByIndex.put((byte) 2, "r");

        placementByIndex.put((byte) 3, "tr");
        placementByIndex.put((byte) 4, "tl");

        placementByIndex.put((byte) 5, "l");

        return placementByIndex;
    }

    // the anchor slot takes index 0, the slots below it are shifted by one
    protected byte getSlotIndex(byte slotId) {
        // For example, with anchorSlotId 3, id 3 maps to 0, 2 to 3, 4 to 4 and 5 to 5. With
        // anchorSlotId 0 or less, ids are used as they are.
        int index = slotId;
        if (anchorSlotId > 0) {
            if (index == anchorSlotId) {
                index = 0;
            } else if (index < anchorSlotId) {
                index = (byte) (index + 1);
            }
        }
        return (byte) index;
    }

    @Override
    public void enterState(State state) {
        // The chip panel depends on the state code, so it is rebuilt after every state change.
        super.enterState(state);

        updateChipPanel();
    }

    /**
     * Clears the old buttons first. It then disables board clicks unless a state exists, the
     * player is seated (slot id 0 or more) and the state code is bet. Candidate chips are 1, 2, 5,
     * 10, 20, 50 and 100 times the table bet, each rounded up to the chip ladder, with duplicates
     * skipped and a stop at 4 distinct values. With a table bet of 150 this gives 200, 500, 1000
     * and 2000. Chip drawables must exist in the skin as big_chip@<amount>.
     */
    private void updateChipPanel() {
        chipButtonPanel.clearChildren();
        chipButtonGroup.clear();

        if (state == null || getCPlayerSlotId() < 0 || !state.code.equals("bet")) {
            board.setBetSlotClickedCallback(null);
            return;
        }

        // Remembers the last chip picked in this game, defaulting to 1000.
        long savedAmount = Long.parseLong(App.getPref(getGameCode(), "amount", "1000"));
        long currencyAvailableBalance = GU.getCPlayer().getCurrencyAvailableBalance();

        int tableBetAmount = (int) GU.getCPlayer().getTableBetAmount();

        Set<Long> chipAmounts = new HashSet<>();
        for (int i : new int[]{1, 2, 5, 10, 20, 50, 100}) {
            long actualValue = roundButtonAmountUp(i * tableBetAmount);
            if (chipAmounts.contains(actualValue)) {
                continue;
            }
            chipAmounts.add(actualValue);

            TextureRegionDrawable d = ((TextureRegionDrawable) VisUI.getSkin().getDrawable("big_chip@" + actualValue));

            VisImageButton b = new VisImageButton(d);
            b.setSize(d.getMinWidth(), d.getMinHeight());
            b.getStyle().imageUp = d.tint(new Color(0xffffff << 8 | 0x88));
            b.getStyle().imageChecked = d;
            b.getStyle().checked = GU.getDrawable("big_chip_selected");

            b.setUserObject(actualValue);
            GU.addClickCallback(b, () -> {
                // save last chip
                App.savePref(getGameCode(), "amount", actualValue + "");
            });

            // A chip of 1000 or more that exceeds the available balance is disabled. Among the
            // rest, each chip not above the saved amount is checked in turn, and the button group
            // keeps only the latest one checked, so the largest such chip stays selected.
            if (actualValue >= 1000 && currencyAvailableBalance < actualValue) {
                b.setDisabled(true);
            } else if (savedAmount >= actualValue) {
                b.setChecked(true);
            }
            chipButtonPanel.add(b);
            chipButtonGroup.add(b);

            if (chipAmounts.size() >= 4) {
                break;
            }
        }

        // A board click sends BET with the bet slot id and the selected chip amount. Nothing is
        // sent while no chip is checked, and a failed reply goes to handleStateError.
        board.setBetSlotClickedCallback((slotId) -> {
            Button chipButton = chipButtonGroup.getChecked();
            if (chipButton == null) {
                return;
            }
            OutboundMessage msg = new OutboundMessage("BET");
            msg.writeByte(slotId);
            msg.writeLong((Long) chipButton.getUserObject());
            GU.send(msg, (response, success, error) -> {
                if (!success) {
                    return handleStateError(error);
                }
                return success;
            }, true, true);
        });
    }

    /**
     * Maps an amount to the largest ladder value strictly below it, capping at 1000000000 and
     * using 100 as the floor. Exact ladder values drop one step, so 1000 gives 500 and 1500 gives
     * 1000.
     */
    private long roundButtonAmountDown(long l) {
        if (l > 1000000000L) {
            return 1000000000L;
        } else if (l > 500000000) {
            return 500000000L;
        } else if (l > 200000000L) {
            return 200000000L;
        } else if (l > 100000000L) {
            return 100000000L;
        } else if (l > 50000000L) {
            return 50000000L;
        } else if (l > 20000000L) {
            return 20000000L;
        } else if (l > 10000000L) {
            return 10000000L;
        } else if (l > 5000000L) {
            return 5000000L;
        } else if (l > 2000000L) {
            return 2000000L;
        } else if (l > 1000000L) {
            return 1000000L;
        } else if (l > 500000L) {
            return 500000L;
        } else if (l > 200000L) {
            return 200000L;
        } else if (l > 100000L) {
            return 100000L;
        } else if (l > 50000L) {
            return 50000L;
        } else if (l > 20000L) {
            return 20000L;
        } else if (l > 10000L) {
            return 10000L;
        } else if (l > 5000L) {
            return 5000L;
        } else if (l > 2000L) {
            return 2000L;
        } else if (l > 1000L) {
            return 1000L;
        } else if (l > 500L) {
            return 500L;
        } else if (l > 200L) {
            return 200L;
        }
        return 100;
    }

    /**
     * Returns the smallest ladder value (1, 2 and 5 times powers of ten, from 100 to 1000000000)
     * that is at least the amount, capping at 1000000000. So 150 gives 200, 1000 stays 1000, and
     * anything at or below 100 gives 100.
     */
    private long roundButtonAmountUp(long l) {
        if (l <= 100) {
            return 100;
        } else if (l <= 200) {
            return 200;
        } else if (l <= 500) {
            return 500;
        } else if (l <= 1000) {
            return 1000;
        } else if (l <= 2000) {
            return 2000;
        } else if (l <= 5000) {
            return 5000;
        } else if (l <= 10000) {
            return 10000;
        } else if (l <= 20000) {
            return 20000;
        } else if (l <= 50000) {
            return 50000;
        } else if (l <= 100000) {
            return 100000;
        } else if (l <= 200000) {
            return 200000;
        } else if (l <= 500000) {
            return 500000;
        } else if (l <= 1000000) {
            return 1000000;
        } else if (l <= 2000000) {
            return 2000000;
        } else if (l <= 5000000) {
            return 5000000;
        } else if (l <= 10000000) {
            return 10000000;
        } else if (l <= 20000000) {
            return 20000000;
        } else if (l <= 50000000) {
            return 50000000;
        } else if (l <= 100000000) {
            return 100000000;
        } else if (l <= 200000000) {
            return 200000000;
        } else if (l <= 500000000) {
            return 500000000;
        }
        return 1000000000;
    }

    @Override
    public void updateStateButton() {
        super.updateStateButton();

        Map<String, Button> b = getStateButtonByCommandCode();
        if (b == null) {
            return;
        }

        if (this.ui == null) {
            return;
        }

        float x = GU.clientHW();
        float y = GU.clientHH() - 360;

        Actor s = b.get("SPREAD");
        if (s != null) {
            s.setSize(175, 66);
            s.setPosition(x - 8, y, Align.right);
        }

        Actor d = b.get("DROP");
        if (d != null) {
            d.setSize(175, 66);
            d.setPosition(x + 8, y, Align.left);
        }
    }

    @Override
    public String getStateButtonStyle(byte slotId, String s) {
        // Only SPREAD and DROP get their own colours; any other code, or null, uses the base
        // style.
        if (s != null) {
            switch (s) {
                case "SPREAD": {
                    return "btn_yellow";
                }
                case "DROP": {
                    return "btn_red";
                }
            }
        }
        return super.getStateButtonStyle(slotId, s);
    }

    @Override
    protected String[] getVisibleCommandCodes() {
        return new String[]{
                "DROP",
                "SPREAD",
        };
    }

    @Override
    public void doCreateHandlers() {
        // Registers three table handlers, which destroyHandlers removes by the same names. RAISE
        // animates a seat's chip onto a bet slot and ignores unknown seats. For the current player
        // it also adds to that player's chip tally and rebuilds the chip panel, so balance-based
        // disabling stays current.
        super.doCreateHandlers();

        final AbstractWebSocketClient wsc = GU.getWebSocketClient();

        wsc.registerHandler("RAISE", (method, response) -> {
            byte slotId = response.readByte();
            byte chipSlotId = response.readByte();
            long amount = response.readLong();

            KKTableSlot slot = getSlot(slotId);
            if (slot == null) {
                return;
            }

            board.fireChip(slot, chipSlotId, amount);

            if (slotId == getCPlayerSlotId()) {
                board.fireCPlayerChip(chipSlotId, amount);
                updateChipPanel();
            }
        });

        // The countdown is removed before the reveal animation starts.
        wsc.registerHandler("OPEN", (method, response) -> {
            byte[] diceValues = response.readBytes();
            byte size = response.readByte();
            Map<Byte, Byte> highlight = new HashMap<>();
            for (int i = 0; i < size; i++) {
                highlight.put(response.readByte(), response.readByte());
            }

            if (tableCountdown != null) {
                tableCountdown.remove();
            }

            animateDiceOpen(diceValues, highlight);
        });

        // Reads three sections. Collected holds bet slot to amount, taken by the banker. Fired
        // holds bet slot to amount, paid from the banker onto the board. Divided holds bet slot to
        // (seat to amount), taken by the players. The steps are spaced 0.75 s apart, and empty
        // sections add no delay. If all three are present they run at 0, 0.75 and 1.5 s; with
        // nothing collected, firing runs at 0 and dividing at 0.75 s.
        wsc.registerHandler("DIVIDE_CHIP", (method, response) -> {
            Map<Byte, Long> collected = new HashMap<>();
            byte size = response.readByte();
            for (int i = 0; i < size; i++) {
                collected.put(response.readByte(), response.readLong());
            }
            Map<Byte, Long> fired = new HashMap<>();
            byte size1 = response.readByte();
            for (int i = 0; i < size1; i++) {
                fired.put(response.readByte(), response.readLong());
            }
            Map<Byte, Map<Byte, Long>> divided = new HashMap<>();
            byte b = response.readByte();
            for (int i = 0; i < b; i++) {
                byte keyInfo = response.readByte();
                Map<Byte, Long> divSlot = new HashMap<>();
                divided.put(keyInfo, divSlot);
                byte slotSize = response.readByte();
                for (int j = 0; j < slotSize; j++) {
                    divSlot.put(response.readByte(), response.readLong());
                }
            }

            float delay = 0.0f;
            if (collected.size() > 0) {
                for (Map.Entry<Byte, Long> e : collected.entrySet()) {
                    board.collectChip(banker, e.getKey(), e.getValue());
                    board.collectCPlayerChip(e.getKey());
                }
                delay += 0.75f;
            }

            final float delay1 = delay;
            if (fired.size() > 0) {
                GU.schedule((Callback) () -> {
                    for (Map.Entry<Byte, Long> e : fired.entrySet()) {
                        board.fireChip(banker, e.getKey(), e.getValue());
                    }
                }, delay1);
                delay += 0.75f;
            }

            final float delay2 = delay;
            if (divided.size() > 0) {
                GU.schedule((Callback) () -> {
                    for (Map.Entry<Byte, Map<Byte, Long>> e : divided.entrySet()) {
                        byte betSlotId = e.getKey();
                        for (Map.Entry<Byte, Long> de : e.getValue().entrySet()) {
                            // Payout entries for seats that no longer exist are skipped, but that
                            // bet slot's own-chip marker is still cleared.
                            KKTableSlot slot = getSlot(de.getKey());
                            if (slot == null) {
                                continue;
                            }
                            board.collectChip(slot, betSlotId, de.getValue());
                        }
                        board.collectCPlayerChip(betSlotId);
                    }
                }, delay2);
            }
        });
    }

    @Override
    public void destroyHandlers() {
        super.destroyHandlers();

        final AbstractWebSocketClient wsc = GU.getWebSocketClient();
        // The client may already be gone at teardown, in which case there is nothing to
        // unregister.
        if (wsc != null) {
            wsc.unregisterHandler("RAISE");
            wsc.unregisterHandler("OPEN");
            wsc.unregisterHandler("DIVIDE_CHIP");
        }
    }

    protected Texture createBgTexture() {
        // A new texture is loaded for each createUI and released in destroyUI.
        return App.loadInternalTexture("bg_klaklouk", "jpg");
    }

    protected int getDiceCount() {
        // Sets how many bones, dice1 to diceN, positionDiceSymbol lays out.
        return 3;
    }

    protected String getGameCode() {
        // Used as the preference key for the saved chip and in the bowl's animation file path.
        return "klaklouk";
    }

}
