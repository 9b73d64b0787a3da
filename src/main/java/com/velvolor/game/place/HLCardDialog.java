/*
 * Runs a high-low card guessing game inside a draggable dialog. The player picks a bet, opens a
 * game, then guesses whether the next card is higher or lower while a countdown runs. Server
 * replies are parsed into the nested Game record, and updateGame redraws the labels, card lines
 * and buttons from that record, so setGame must be called before the dialog is laid out or a bet
 * button is clicked. A repeating action polls the pot amount for the selected bet, and a socket
 * handler registered in setStage plays win and jackpot effects. act keeps the promotion banner in
 * step with the schedule fetched at construction.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowHLCardHelpCallback;
import com.velvolor.game.callback.ShowHLCardRemoteDataCallback;
import com.velvolor.game.core.DigitalCountdown;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.playingcard.PlayingCardSprite;
import com.velvolor.game.core.slot.Promotion;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.game.ui.ParticleEffectActor;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class HLCardDialog extends NakedDialog {

    /**
     * One bet button is created per entry, in this order, and its index decides its position in
     * layoutUI.
     */
    private final int[] betAmountValues;
    /**
     * Texture behind bg, released by destroyBg when the dialog leaves its stage.
     */
    private Texture bgTexture;

    /**
     * Shows the amount with a plus sign through displayMessage, with no background image, over 2
     * seconds: 0.5 s growing in, 1 s held and 0.5 s fading out.
     */
    protected void animateNormalWin(long winAmount) {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GU.getFont("n-b-x-large-yellow");
        displayMessage("+" + StringUtil.formatMoney(winAmount),
                labelStyle, null, 2f);
    }

    /**
     * Builds the centered, plus-prefixed amount label for the jackpot row; unlike animateNormalWin
     * it formats with formatLongMoney.
     */
    private VisLabel createAnimatedWinAmountLabel(long winAmount) {
        final String amountString = "+" + StringUtil.formatLongMoney(winAmount);
        final Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GU.getFont("n-b-x-large-yellow");
        final VisLabel label = new VisLabel(amountString, labelStyle);
        label.setPosition(0, 0, Align.center);
        label.setAlignment(Align.center);
        return label;
    }

    /**
     * Plays the jackpot celebration on the stage itself rather than in the dialog, so it is
     * centered on the client area: a spray particle effect, the jackpot animation and a row
     * holding the amount and the currency icon. The end callback of the 4-second animation removes
     * the row and the particle actor, so all three vanish together.
     */
    protected void animateJackpot(long amount) {
        final Table jackpotCoinContainer = new Table();
        jackpotCoinContainer.defaults()
                .space(4);
        jackpotCoinContainer.setTransform(true);

        final Drawable drawable = GU.getDrawable("ic_currency_" + getCurrency());
        // The icon keeps its aspect ratio at a fixed height of 74; a 50x100 drawable gets a cell
        // 37 wide and 74 high.
        final float realHeight = 74;
        jackpotCoinContainer.add(createAnimatedWinAmountLabel(amount));
        jackpotCoinContainer.add(new VisImage(drawable))
                .size(drawable.getMinWidth() * realHeight / drawable.getMinHeight(), realHeight);

        // Packing first gives the table its real size, which the origin and the scale factor below
        // depend on.
        jackpotCoinContainer.pack();
        jackpotCoinContainer.setOrigin(Align.center);

        final ParticleEffectActor effectActor = new ParticleEffectActor("effects/spray_chip.p", GU.getAtlas());
        effectActor.getEffect().setPosition(GU.clientHW(), GU.clientHH());
        GU.getStage().addActor(effectActor);

        final Actor jackpotAnimation = GU.showAnimation("slot_effect_jackpot", 4f, () -> {
            jackpotCoinContainer.remove();
            effectActor.remove();
        }, ((App) GU.getApp()).effectAtlas);

        GU.getStage().addActor(jackpotCoinContainer);
        final float realWidth = 620;
        // Half scale, shrunk further when the row is wider than 620: a 1240-wide row gets 0.5 *
        // 620 / 1240 = 0.25, while a 400-wide row stays at 0.5.
        final float scaleFactor = 0.5f * (jackpotCoinContainer.getWidth() > realWidth ? realWidth / jackpotCoinContainer.getWidth() : 1f);
        // Transform was enabled above, so this grow-in from zero scale over half a second applies
        // to the children too.
        jackpotCoinContainer.addAction(Actions.sequence(Actions.scaleTo(0, 0),
                Actions.scaleTo(scaleFactor, scaleFactor, 0.5f)));
        final float offsetY = -76;
        // With offsetY at -76 the row sits 152 below the screen center, while the animation and
        // the particles are moved down by 76 only.
        jackpotCoinContainer.setPosition(GU.clientHW(), GU.clientHH() - 76 + offsetY, Align.center);
        jackpotAnimation.setScale(0.5f);
        jackpotAnimation.moveBy(0, offsetY);
        effectActor.moveBy(0, offsetY);

    }

    /**
     * Client-side state of one game as reported by the server; the open and guess replies write it
     * and updateGame reads it.
     */
    public static class Game {
        /**
         * Card bytes in draw order; the last one is the current pot card and the earlier ones fill
         * the drawn line.
         */
        public final LinkedList<Byte> drawnCards = new LinkedList<>();
        public byte currency;
        public int betAmount;
        public long highAmount;
        public long lowAmount;
        public long earnedAmount;
        /**
         * A value of zero turns on the balance check in guess and stops the countdown from ending
         * the game.
         */
        public Long transId;
        public boolean inProgress;
        /**
         * Local clock time in milliseconds at which the game expires, derived from the server's
         * remaining time.
         */
        public long expireTime;

        /**
         * Reads a game-state reply field by field in the server's order, so the reads must stay in
         * this sequence. When the first byte is not 1, only inProgress changes and every other
         * field keeps its old value.
         */
        public void loadGameData(InboundMessage msg) throws Exception {
            this.inProgress = msg.readByte() == 1;
            if (this.inProgress) {
                this.currency = msg.readByte();
                this.betAmount = msg.readInt();
                int remainTime = msg.readInt();
                // Turns relative time into a local deadline: a remainTime of 30000 read at local
                // time T gives T + 30000.
                this.expireTime = System.currentTimeMillis() + remainTime;
                this.transId = msg.readLong();
                // A zero transaction id zeroes the deadline, and the countdown override never ends
                // such a game because it requires a nonzero id.
                if (this.transId == 0) {
                    this.expireTime = 0;
                }
                this.earnedAmount = msg.readLong();
                // The list is replaced rather than appended to, so loading the same reply twice
                // leaves no duplicate cards.
                this.drawnCards.clear();
                final byte[] additionalCards = msg.readBytes();
                for (byte additionalCard : additionalCards) {
                    this.drawnCards.add(additionalCard);
                }
                this.highAmount = msg.readLong();
                this.lowAmount = msg.readLong();
            }
        }

    }

    /**
     * Background image, centered on the dialog's origin so the coordinates in layoutUI are offsets
     * from its center.
     */
    private final Image bg;

    private final Button[] betAmountButtons;
    private final ButtonGroup<Button> betAmountButtonGroup;
    /**
     * The earned, high and low labels show the Game amounts set in updateGame.
     */
    private final AnimatedNumberLabel earnedAmountLabel;
    private final Button guessHighButton;
    private final Button guessLowButton;
    private final AnimatedNumberLabel highAmountLabel;
    private final AnimatedNumberLabel lowAmountLabel;

    private final DigitalCountdown gameCountdown;
    private final Button endGameButton;
    private final Button newGameButton;
    /**
     * Card factory shared by all three card lines; its scale values size each line.
     */
    public PlayingCardSprite pcs;
    /**
     * Holds the single current card, shown at the large scale.
     */
    private final PCCardLine potCardLine;
    /**
     * Holds the earlier cards of the game at the smallest scale.
     */
    private final PCCardLine drawnCardLine;
    /**
     * Three jackpot cards that start face down; guess replies reveal them one at a time.
     */
    private final PCCardLine jackpotCardLine;
    private final AnimatedNumberLabel potAmountLabel;
    /**
     * Filled by addFunctionalButton; layoutUI positions the first three by index.
     */
    public List<Button> functionButtons;
    private final Button closeButton;

    /**
     * Builds every widget but adds none to the dialog, because layoutUI attaches and positions
     * them. The Game passed in only seeds the selected bet and the countdown check, while
     * updateGame reads the field set by setGame.
     */
    public HLCardDialog(int[] betAmountValues, Game game) {
        this.betAmountValues = betAmountValues;

        this.bg = createBg();
        // Dragging the background moves the whole dialog and brings it to the front.
        GU.applyDragHandler(this.bg, this, this::toFront, null);
        this.bg.setPosition(0, 0, Align.center);

        this.betAmountButtons = new Button[getBetAmountValues().length];
        this.betAmountButtonGroup = new ButtonGroup<>();

        final VisTextButton.VisTextButtonStyle visTextButtonStyle = new VisTextButton.VisTextButtonStyle();
        visTextButtonStyle.up = GU.getDrawable(getCode() + "_bet");
        visTextButtonStyle.checked = GU.getDrawable(getCode() + "_bet_ck");
        visTextButtonStyle.font = VisUI.getSkin().getFont("small");
        // An in-progress game keeps its own bet; otherwise the last saved choice is used,
        // defaulting to 100, and the value is written back into the Game.
        game.betAmount = game.inProgress ? game.betAmount : getPreferences().getInteger("betAmount", 100);
        Button button;
        for (int i = 0; i < this.betAmountButtons.length; i++) {
            final int amount = getBetAmountValues()[i];
            button = new VisTextButton(StringUtil.formatShortMoney(amount).toUpperCase(), visTextButtonStyle);
            button.padBottom(2);
            // The amount rides on the button as its user object, and getBetAmount and the click
            // handler read it back from there.
            button.setUserObject(amount);
            VisTextButton finalButton = (VisTextButton) button;
            // A click saves the choice in this game's preferences, fetches the pot for the
            // selected bet and redraws without reloading cards; if the choice differs from the
            // game's bet, updateGame shows the idle controls.
            GU.addClickCallback(button, () -> {
                Preferences preferences = getPreferences();
                preferences.putInteger("betAmount", (Integer) finalButton.getUserObject());
                preferences.flush();
                retrievePotAmount();
                updateGame(false);
            });
            final float scale = 0.75f;
            button.setSize(visTextButtonStyle.up.getMinWidth() * scale,
                    visTextButtonStyle.up.getMinHeight() * scale);
            // With the group's default minimum of one checked button, the first button added is
            // checked, so if no amount equals game.betAmount the first amount stays selected.
            this.betAmountButtonGroup.add(button);
            this.betAmountButtons[i] = button;

            // Checking the matching button moves the group's single check to it.
            if (amount == game.betAmount) {
                button.setChecked(true);
            }
        }
        // Direction 1 asks for a higher card and -1 for a lower one; guess sends the value as a
        // byte in the spin request.
        this.guessHighButton = UI.createImageButton(getCode() + "_guess_high", () -> guess(1));
        this.guessLowButton = UI.createImageButton(getCode() + "_guess_low", () -> guess(-1));

        final Label.LabelStyle earnedAmountLabelStyle = new Label.LabelStyle();
        earnedAmountLabelStyle.font = GU.getFont("medium");
        earnedAmountLabelStyle.background = GU.getDrawable("hl_card_pot");

        this.earnedAmountLabel = new AnimatedNumberLabel(0, earnedAmountLabelStyle);
        earnedAmountLabel.setAlignment(Align.center);
        earnedAmountLabel.setSize(150, 34);

        // Value changes on the three amount labels animate over an act duration of 300.
        earnedAmountLabel.getAnimatedNumber().setActDuration(300);

        this.highAmountLabel = new AnimatedNumberLabel(0, "tiny");
        highAmountLabel.setAlignment(Align.center);
        highAmountLabel.setSize(128, 28);

        highAmountLabel.getAnimatedNumber().setActDuration(300);

        this.lowAmountLabel = new AnimatedNumberLabel(0, "tiny");
        lowAmountLabel.setAlignment(Align.center);
        lowAmountLabel.setSize(128, 28);

        lowAmountLabel.getAnimatedNumber().setActDuration(300);

        final Label.LabelStyle countdownStyle = new Label.LabelStyle();
        countdownStyle.font = GU.getFont("small");
        countdownStyle.background = GU.getDrawable("bg_bet_slot");
        VisLabel countdownLabel = new VisLabel("", countdownStyle);
        countdownLabel.setSize(72, 38);
        countdownLabel.setAlignment(Align.center);

        // Countdown for the running game: when it reaches zero while on a stage, it ends a game
        // that has a transaction and redraws. It checks the Game passed to this constructor, not
        // the field set later by setGame.
        this.gameCountdown = new DigitalCountdown(0, null, countdownLabel) {

            @Override
            protected void setRemainSeconds(long remainSeconds) {
                super.setRemainSeconds(remainSeconds);
                if ((this.getStage() != null) && (remainSeconds <= 0) && game.inProgress) {
                    // With a zero transaction id, inProgress is left as it is, so the timer does
                    // not end such a game.
                    if (game.transId != 0l) {
                        game.inProgress = false;
                        updateGame(false);
                    }

                }
            }

        };
        // The end and new game buttons send the same open request; updateGame decides which of the
        // two is shown.
        this.endGameButton = UI.createTextButton(GU.getString("HL_CARD.END_GAME"), "btn_plastic_orange",
                () -> {
                    newGame();
                });
        this.newGameButton = UI.createTextButton(GU.getString("HL_CARD.NEW_GAME"), "btn_plastic_blue",
                () -> {
                    newGame();
                });
        this.newGameButton.setOrigin(Align.center);
        this.newGameButton.setTransform(true);
        // The new game button pulses forever: 0.2 s up to 1.1 scale, 0.2 s back, then a one-second
        // pause.
        this.newGameButton.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.2f),
                Actions.scaleTo(1f, 1f, 0.2f), Actions.delay(1f))));
        this.pcs = new PlayingCardSprite(((App) GU.getApp()).deckAtlas, 1, 0.8f, 0.6f, 0.42f, 0.3f);
        this.potCardLine = new PCCardLine(this.pcs);
        this.drawnCardLine = new PCCardLine(this.pcs);
        this.jackpotCardLine = new PCCardLine(this.pcs);
        // Each line takes a different scale from the shared sprite factory.
        this.drawnCardLine.setScale(this.pcs.xxsScale);
        this.jackpotCardLine.setScale(this.pcs.xsScale);
        this.potCardLine.setScale(this.pcs.lScale);
        potCardLine.update(false,
                0,
                0,
                0,
                0,
                Align.center);
        jackpotCardLine.update(false,
                pcs.lW * 3,
                0,
                (int) (pcs.lW * 1.1),
                0,
                Align.center);
        drawnCardLine.update(false,
                pcs.lW * 12,
                0,
                (int) (pcs.lW * 1.3),
                0,
                Align.center);

        // Three placeholders with card value 0, which guess replies turn over in order.
        jackpotCardLine.addCard(this.pcs.createCard((byte) 0, false), -1, false);
        jackpotCardLine.addCard(this.pcs.createCard((byte) 0, false), -1, false);
        jackpotCardLine.addCard(this.pcs.createCard((byte) 0, false), -1, false);
        jackpotCardLine.alignElements(false);
        jackpotCardLine.animateReturn(0);
        final Label.LabelStyle potAmountLabelStyle = new Label.LabelStyle();
        potAmountLabelStyle.font = GU.getFont("medium");
        potAmountLabelStyle.fontColor = Color.BLACK;
        this.potAmountLabel = new AnimatedNumberLabel(0, potAmountLabelStyle);
        potAmountLabel.setSize(180, 38);
        potAmountLabel.setAlignment(Align.center);
        // The rank, history and help buttons are added in this order, which layoutUI relies on for
        // their positions.
        this.functionButtons = new LinkedList<>();
        addFunctionalButton(getCode() + "_rank", new ShowHLCardRemoteDataCallback(this, "LIST_JACKPOT"));
        addFunctionalButton(getCode() + "_history", new ShowHLCardRemoteDataCallback(this, "LIST_HISTORY"));
        addFunctionalButton(getCode() + "_help", new ShowHLCardHelpCallback());
        final Drawable closeDrawable = GU.getDrawable("close");
        this.closeButton = new VisImageButton(closeDrawable);
        closeButton.setSize(closeDrawable.getMinWidth(), closeDrawable.getMinHeight());
        // Closing calls hide; the texture and the socket handler are released in setStage once the
        // dialog is removed from its stage.
        GU.addClickCallback(this.closeButton, this::hide);
        // Once promotions arrive, the first one that has not expired is shown, and act then tracks
        // its state changes.
        retrievePromotion(() -> {
            this.currentPromotion = getCurrentPromotion();
            presentCurrentPromotion();
        });
        // refresh the pot amount at most every 5 seconds while the dialog is visible
        this.addAction(Actions.forever(Actions.sequence(Actions.run(() -> {
            // lastRetrievePotAmountTime starts at 0, so the first tick fetches at once; a fetch
            // from a bet click within the last 5 seconds makes this tick skip.
            if (System.currentTimeMillis() - this.lastRetrievePotAmountTime < 5000) {
                return;
            }
            // Walks up through every ancestor, so a dialog hidden by any parent stops polling.
            Group group = this;
            while (group != null) {
                if (!group.isVisible()) {
                    return;
                }
                group = group.getParent();
            }
            retrievePotAmount();
        }),
                Actions.delay(5))));
    }
    /**
     * Set when a pot request is sent, not when its reply arrives.
     */
    private long lastRetrievePotAmountTime;
    /**
     * Game shown by updateGame; it must be set before layoutUI runs or any click calls updateGame.
     */
    private Game game;

    public void setGame(Game game) {
        this.game = game;
    }

    /**
     * Redraws from the Game record. With loadCards false only the amounts and buttons change,
     * which suits bet changes and guess replies that have already moved the cards themselves. With
     * true, the card lines are rebuilt from drawnCards and the jackpot cards are reset.
     */
    public void updateGame(boolean loadCards) {
        highAmountLabel.setValue(game.highAmount);
        lowAmountLabel.setValue(game.lowAmount);
        earnedAmountLabel.setValue(game.earnedAmount);
        boolean guessLowEnabled = false;
        if (loadCards) {
            // Resets each jackpot card to face value 0, the value the placeholders were created
            // with, so a reload hides any jackpot card revealed earlier.
            for (PCCard jackCard : this.jackpotCardLine.getCards()) {
                jackCard.changeFace((byte) 0, false, true);
            }
            //clean
            this.potCardLine.clearCards();
            this.drawnCardLine.clearCards();

            // show the last drawn card in the pot line
            int i = 0;
            // The last drawn card goes into the pot line and the earlier ones into the drawn line.
            // An empty list leaves both lines empty.
            for (byte card : this.game.drawnCards) {
                if (i == this.game.drawnCards.size() - 1) {
                    this.potCardLine.addCard(this.pcs.createCard(card, true), -1, false);
                } else {
                    this.drawnCardLine.addCard(this.pcs.createCard(card, true), -1, false);
                }
                i++;
            }

            this.drawnCardLine.alignElements(true);
            this.potCardLine.alignElements(true);


        }
        // The running-game controls appear only while the selected bet equals the game's bet;
        // choosing another bet shows the new game button even if a game is still running.
        if (game.inProgress && game.betAmount == getBetAmount()) {
            // Remaining time is recomputed from the local deadline: an expireTime 12000 ms ahead
            // restarts the countdown at 12000.
            this.gameCountdown.restart(game.expireTime - System.currentTimeMillis());
            this.newGameButton.remove();
            addToRoot(this.endGameButton, true);
            // Each guess button is enabled only while its amount is above zero.
            setButtonEnabled(this.guessHighButton, game.highAmount > 0);
            setButtonEnabled(this.guessLowButton, game.lowAmount > 0 ? true : guessLowEnabled);
        } else {
            // Idle state: the countdown is zeroed, the new game button is added and both guess
            // buttons are turned off.
            this.gameCountdown.restart(0);
            addToRoot(this.newGameButton, true);
            this.endGameButton.remove();
            setButtonEnabled(this.guessHighButton, false);
            setButtonEnabled(this.guessLowButton, false);

        }

    }

    /**
     * Sends an open request with the game code, currency and selected bet; the reply is read the
     * same way as a game-state load and triggers a full redraw with the cards reloaded.
     */
    private void newGame() throws Exception {
        final OutboundMessage msg = new OutboundMessage("SLOT_GAME.OPEN_CHEST");
        msg.writeAscii(getCode());
        msg.writeByte((byte) getCurrency());
        msg.writeInt(getBetAmount());
        GU.send(msg, new ResponseProcessor() {

            @Override
            public void process(InboundMessage msg) throws Exception {
                game.loadGameData(msg);
                updateGame(true);
            }

        }, true, true);
    }

    /**
     * Sends a guess for the running game and applies the reply step by step instead of reloading
     * all cards.
     */
    private void guess(int guessDirection) throws Exception {
        // With no transaction, the available chip balance must cover the selected bet; otherwise a
        // message naming the currency is shown for 3 seconds and nothing is sent.
        if (this.game.transId == 0l) {
            int betAmount = getBetAmount();
            int currency = getCurrency();
            CPlayer player = GU.getCPlayer();
            if ((player.getChipAvailableBalance() < betAmount)) {
                String currencyName = GU.getString("MONEY_UNIT." + currency);
                displayMessage(StringUtil.replaceAll(GU.getString("SLOT.BALANCE_NOT_ENOUGH"),
                        "$currency$", currencyName), "large", 3);
                return;
            }
        }
        final OutboundMessage msg = new OutboundMessage("SLOT_GAME.SPIN");
        msg.writeAscii(getCode());
        msg.writeByte((byte) guessDirection);
        GU.send(msg, new ResponseProcessor() {

            @Override
            public void process(InboundMessage msg) throws Exception {
                // Reply fields are read in this fixed order, and the drawn card is appended to
                // drawnCards before the lines are touched.
                game.inProgress = msg.readByte() == 1;
                int subPotAmount = msg.readInt();
                int remainTime = msg.readInt();
                game.expireTime = System.currentTimeMillis() + remainTime;
                game.transId = msg.readLong();
                game.earnedAmount = msg.readLong();
                final byte card = msg.readByte();
                game.drawnCards.add(card);
                game.highAmount = msg.readLong();
                game.lowAmount = msg.readLong();
                final byte jackpot = msg.readByte();
                // A nonzero subPotAmount is added to the shown pot, so a reply with 500 turns a
                // pot of 10000 into 10500 without waiting for the next poll.
                if (subPotAmount != 0) {
                    potAmountLabel.setValue(potAmountLabel.getValue() + subPotAmount);
                }
                // The old pot card moves to the drawn line without a visible jump: its stage
                // position is mapped into the drawn line's coordinates and its scale is set to the
                // ratio of the two line scales, so with line scales 2 and 0.5 it gets 4 and keeps
                // its on-screen size.
                if (!potCardLine.getCards().isEmpty()) {
                    PCCard potCard = potCardLine.getCards().get(0);
                    Vector2 posOnStage = potCard.localToStageCoordinates(new Vector2(0, 0));
                    Vector2 newPos = drawnCardLine.stageToLocalCoordinates(posOnStage);
                    potCard.setPosition(newPos.x, newPos.y);
                    potCard.setScale(potCardLine.getScaleX() / drawnCardLine.getScaleX());
                    potCardLine.removeCard(potCard);
                    drawnCardLine.addCard(potCard, -1, false);
                }
                // The new card starts at zero scale in the pot line before both lines are
                // realigned.
                PCCard additionalCard = pcs.createCard(card, true);
                additionalCard.setScale(0);

                potCardLine.addCard(additionalCard, -1, false);
                // updateGame gets false because the cards were already moved here, while true
                // would rebuild the lines from drawnCards.
                updateGame(false);
                drawnCardLine.alignElements(true);
                potCardLine.alignElements(true);
                // A negative jackpot byte reveals nothing; otherwise only the first face-down
                // jackpot card is turned to that value, and once all three are open the value has
                // no effect.
                if (jackpot >= 0) {
                    for (PCCard jackCard : jackpotCardLine.getCards()) {
                        if (!jackCard.isOpen()) {
                            jackCard.changeFace(jackpot, true, true);
                            break;
                        }
                    }
                }

            }

        }, true, true);

    }

    /**
     * Loads the background texture for this game code and keeps it in bgTexture so destroyBg can
     * dispose of it.
     */
    public Image createBg() {
        bgTexture = App.loadInternalTexture("bg_" + getCode());
        return new VisImage(bgTexture);
    }

    /**
     * Disposes of the texture once and clears the reference, so a second call does nothing.
     */
    public void destroyBg() {
        if(bgTexture!=null){
            bgTexture.dispose();
            bgTexture=null;
        }
    }

    @Override
    protected void setStage(Stage stage) {

        super.setStage(stage);
        if (stage == null) {
            destroyBg();
            GU.getWebSocketClient().unregisterHandler("SLOT_GAME.ANIMATE_EARNED");
        } else {
            GU.getWebSocketClient().registerHandler("SLOT_GAME.ANIMATE_EARNED", (code, msg) -> {
                boolean isJackpot = msg.readByte() == 1;
                long winAmount = msg.readLong();
                if (isJackpot) {
                    animateJackpot(winAmount);
                } else {
                    animateNormalWin(winAmount);
                }

            });
        }

    }

    @Override
    public void resize(boolean force) {
        super.resize(force);
        this.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
    }

    @Override
    protected void layoutUI(boolean isResize) {
        addActorAt(0, this.bg);

        for (Button betAmountButton : betAmountButtons) {
            addToRoot(betAmountButton, true);
        }
        for (Button button : functionButtons) {
            addToRoot(button, true);
        }
        addToRoot(this.closeButton, true);
        addToRoot(this.potAmountLabel, false);
        addToRoot(this.highAmountLabel, false);
        addToRoot(this.lowAmountLabel, false);
        addToRoot(this.earnedAmountLabel, false);
        addToRoot(this.guessHighButton, true);
        addToRoot(this.guessLowButton, true);
        addToRoot(this.gameCountdown, false);
        addToRoot(this.jackpotCardLine, false);
        addToRoot(this.potCardLine, false);
        addToRoot(this.drawnCardLine, false);
        // The promotion banner is rebuilt here too, so it is attached after the other widgets.
        presentCurrentPromotion();
        functionButtons.get(0).setPosition(95, 162, Align.center);
        functionButtons.get(1).setPosition(159, 162, Align.center);
        functionButtons.get(2).setPosition(223, 162, Align.center);
        // Bet buttons stack downward 61 apart from y 91, with x set per index; index 4 moves back
        // up by 18, giving y values of 91, 30, -31, -92 and -135 for five buttons. Index 0 and any
        // index past 4 use x -342.
        float betPositionY = 91;
        int i = 0;
        float betPositionX;
        for (Button button : betAmountButtons) {
            if (i == 1) {
                betPositionX = -368;
            } else if (i == 2) {
                betPositionX = -371;
            } else if (i == 3) {
                betPositionX = -344;
            } else if (i == 4) {
                betPositionX = -292;
                betPositionY += 18;
            } else {
                betPositionX = -342;
            }
            button.setPosition(betPositionX, betPositionY, Align.center);
            betPositionY -= 61;
            i++;
        }

        potAmountLabel.setPosition(-222, 121, Align.center);
        closeButton.setPosition(297, 192, Align.center);
        earnedAmountLabel.setPosition(216, 11, Align.center);
        guessHighButton.setPosition(216, 33, Align.bottom);
        highAmountLabel.setPosition(216, 87, Align.bottom);
        guessLowButton.setPosition(216, -11, Align.top);
        lowAmountLabel.setPosition(216, -65, Align.top);
        gameCountdown.setPosition(0, 122, Align.center);
        newGameButton.setPosition(-222, -63, Align.center);
        endGameButton.setPosition(-222, -63, Align.center);
        this.jackpotCardLine.setPosition(-222, 15, Align.center);
        this.drawnCardLine.setPosition(0, -128, Align.center);
        this.potCardLine.setPosition(0, 16, Align.center);

        // Ends with a full redraw, so the game field must already be set.
        updateGame(true);

    }

    /**
     * Builds a radio-style image button whose text label is a child actor, wrapped at 96 wide and
     * raised 2 above the box's middle. With large true the label is right-aligned and placed left
     * of the box; otherwise it sits to the right.
     */
    protected Button createCheckBox(String text, boolean large) {
        final VisImageButton.VisImageButtonStyle checkBoxStyle = new VisImageButton.VisImageButtonStyle();
        checkBoxStyle.imageUp = GU.getDrawable(getCode() + "_radio");
        checkBoxStyle.imageChecked = GU.getDrawable(getCode() + "_radio_ck");
        VisImageButton checkBox = new VisImageButton(checkBoxStyle);
        checkBox.setSize(checkBoxStyle.imageUp.getMinWidth(), checkBoxStyle.imageUp.getMinHeight());
        final VisLabel label = new VisLabel(text, "small");
        if (large) {
            label.setAlignment(Align.right);
        }
        label.setWidth(96);
        label.setWrap(true);
        final float labelOffset = 8;
        final float labelVerticalOffset = 2;
        if (large) {
            label.setPosition(-labelOffset, checkBox.getHeight() / 2 + labelVerticalOffset, Align.right);
        } else {
            label.setPosition(checkBox.getWidth() + labelOffset, checkBox.getHeight() / 2 + labelVerticalOffset, Align.left);

        }
        checkBox.addActor(label);
        return checkBox;
    }

    /**
     * Names the button after its image; the order of calls sets its index in functionButtons.
     */
    public void addFunctionalButton(String functionImageName, Callback callback) {
        final VisImageButton button = UI.createImageButton(GU.getDrawable(functionImageName), callback);
        button.setName("function_" + functionImageName);
        this.functionButtons.add(button);
    }

    /**
     * Requests the pot for the selected bet and sets the pot label from the long in the reply. A
     * send failure goes to GU.handleException instead of propagating, and then the timestamp is
     * not updated.
     */
    public synchronized void retrievePotAmount() {
        try {
            final OutboundMessage msg = new OutboundMessage("SLOT_GAME.GET_POT_AMOUNT");
            msg.writeAscii(getCode());
            msg.writeInt(getBetAmount());
            msg.writeByte((byte) 0);
            GU.send(msg, new ResponseProcessor() {

                @Override
                public void process(InboundMessage msg) throws Exception {
                    potAmountLabel.setValue(msg.readLong());
                }

            }, false, false);
            this.lastRetrievePotAmountTime = System.currentTimeMillis();
        } catch (Exception ex) {
            GU.handleException(ex);
        }
    }

    /**
     * Sets touchability and the disabled flag together so the two never disagree.
     */
    public void setButtonEnabled(Button button, boolean enabled) {
        button.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        button.setDisabled(!enabled);
    }

    /**
     * Passing false makes the actor untouchable, so labels and decorations do not swallow clicks
     * meant for what lies below.
     */
    public void addToRoot(Actor actor, boolean belowRoot) {
        addActor(actor);
        if (!belowRoot) {
            actor.setTouchable(Touchable.disabled);
        }
    }

    public int[] getBetAmountValues() {
        return this.betAmountValues;
    }

    /**
     * Preferences are stored under the game code, so each game keeps its own saved bet.
     */
    public Preferences getPreferences() {
        return Gdx.app.getPreferences(getCode());
    }

    /**
     * Code used as the prefix for drawables, as the preferences name and as the id in every server
     * request.
     */
    public String getCode() {
        return "hl_card";
    }

    public int getCurrency() {
        return 0;
    }

    /**
     * Looks up the label style by name in the VisUI skin and uses the headline image as
     * background.
     */
    public void displayMessage(String msg, String labelStyle, float runDuration) {
        this.displayMessage(msg, VisUI.getSkin().get(labelStyle, Label.LabelStyle.class),
                new VisImage(GU.getDrawable("bg_headline")), runDuration);
    }

    /**
     * Shows a centered, wrapped message that grows in, holds, then fades while doubling in size,
     * and finally removes itself; a runDuration of 3 gives 0.75 s in, 1.5 s held and 0.75 s out. A
     * given background is at least 280 wide: a 300-wide label gets 360 and a 100-wide one gets
     * 280.
     */
    public void displayMessage(String msg, Label.LabelStyle style, Actor bg, float runDuration) {
        final VisLabel msgLabel = new VisLabel(msg, style);
        msgLabel.setColor(new Color(0xFFCC00FF));
        msgLabel.setAlignment(Align.center);
        msgLabel.setWrap(true);
        msgLabel.setPosition(0, 0, Align.center);
        Group group = new Group();
        group.setOrigin(Align.center);
        if (bg != null) {
            bg.setSize(Math.max(msgLabel.getWidth() * 1.2f, 280), msgLabel.getHeight() + 8);
            bg.setPosition(0, 0, Align.center);
            group.addActor(bg);
        }

        group.addActor(msgLabel);
        group.setPosition(0, 0, Align.center);
        group.setScale(0, 0);

        addActor(group);

        final float effectDuration = runDuration / 4;
        group.addAction(Actions.sequence(Actions.scaleTo(0, 0),
                Actions.scaleTo(1, 1, effectDuration),
                Actions.delay(runDuration / 2),
                Actions.parallel(Actions.alpha(0, effectDuration),
                        Actions.scaleTo(2, 2, effectDuration)),
                Actions.removeActor()));
        // The message ignores input, so it never blocks the buttons beneath it.
        group.setTouchable(Touchable.disabled);
    }

    /**
     * Unboxes the Integer stored by the constructor on the checked bet button.
     */
    public int getBetAmount() {
        return (int) this.betAmountButtonGroup.getChecked().getUserObject();
    }

    //<editor-fold defaultstate="collapsed" desc="promotion">
    private List<Promotion> promotions;
    public Promotion currentPromotion;
    public Table promotionContainer;

    /**
     * Fetches the promotion schedule for this game code, replaces the stored list, then runs
     * callback if it is not null; send failures go to GU.handleException.
     */
    public void retrievePromotion(Callback callback) {
        try {
            final OutboundMessage msg = new OutboundMessage("SLOT_GAME.GET_PROMOTION");
            msg.writeAscii(this.getCode());
            GU.send(msg, new ResponseProcessor() {

                @Override
                public void process(InboundMessage msg) throws Exception {
                    final List<Promotion> pms = new LinkedList();
                    // Offset of the server clock from the local one, passed to every Promotion
                    // built from this reply.
                    final long serverTimeOffset = msg.readLong() - System.currentTimeMillis();
                    final byte count = msg.readByte();
                    for (int i = 0; i < count; i++) {
                        final long startTime = msg.readLong();
                        final long duration = msg.readLong();
                        final String title = msg.readAscii();
                        final Date date = new Date(startTime);
                        pms.add(new Promotion(date, serverTimeOffset, duration, title));
                    }

                    // In dev mode an extra 30-minute x2 promotion is appended, starting either
                    // 100000 ms before now or 10000000 ms after now, so both the running and the
                    // coming display can be seen.
                    if (GU.isInDevMode()) {
                        final long currentTime = System.currentTimeMillis();
                        final int offset = Math.random() > 0.5 ? 100000 : -10000000;
                        final Date date = new Date(currentTime - offset);
                        pms.add(new Promotion(date, 0, 30 * 60 * 1000, "x2"));
                    }

                    HLCardDialog.this.setPromotions(pms);
                    if (callback != null) {
                        callback.call();
                    }
                }
            }, false, true);
        } catch (Exception ex) {
            GU.handleException(ex);
        }
    }

    public void setPromotions(List<Promotion> promotions) {
        this.promotions = promotions;
    }

    public List<Promotion> getPromotions() {
        return this.promotions;
    }

    /**
     * Walks the promotions in list order, caches each computed state in lastState and returns the
     * first that has not expired, or null if all have. The list comes from retrievePromotion,
     * whose reply must have arrived before this is called.
     */
    public Promotion getCurrentPromotion() {
        final long currentTime = System.currentTimeMillis();
        for (Promotion promotion : getPromotions()) {
            promotion.lastState = promotion.computeState(currentTime);
            if (promotion.lastState != Promotion.STATE_EXPIRED) {
                return promotion;
            }
        }
        return null;
    }

    /**
     * Rebuilds the promotion banner from scratch: any old container is removed first, and nothing
     * is shown without a current promotion. A coming promotion gets a red label and its start
     * date; a running one gets a green label, a countdown to its local end time and a repeating
     * pulse.
     */
    public void presentCurrentPromotion() {
        if (this.promotionContainer != null) {
            this.promotionContainer.remove();
            this.promotionContainer = null;
        }
        if (currentPromotion == null) {
            return;
        }
        final Color waitingState = Color.RED;
        final Color activatedState = Color.GREEN;
        final Color currentState = currentPromotion.lastState == Promotion.STATE_COMMING ? waitingState
                : activatedState;
        this.promotionContainer = new VisTable();
        // Adding with false makes the banner untouchable.
        this.promotionContainer.pad(4, 8, 4, 8).background(GU.tint("box", Color.BLACK));
        addToRoot(this.promotionContainer, false);
        final VisLabel titleLabel = new VisLabel(currentPromotion.title, "n-b-x-large-yellow");
        promotionContainer.add(titleLabel).height(36).padTop(-36).row();
        final VisLabel timeLabel = new VisLabel("", "small");
        Actor timePromotion = timeLabel;
        timeLabel.setAlignment(Align.center);
        timeLabel.setSize(96, 22);
        String stateKey;
        if (currentPromotion.lastState == Promotion.STATE_COMMING) {
            stateKey = "SLOT.EVENT.COMING";
            String startDateString = StringUtil.formatDate(currentPromotion.startTime, "dd/MM HH:mm");
            timeLabel.setText(startDateString);

        } else {
            stateKey = "SLOT.EVENT.LEFT";
            final DigitalCountdown countdown = new DigitalCountdown(currentPromotion.localEndTime - System.currentTimeMillis(), null, timeLabel);
            countdown.setShowHour(true);
            countdown.setSize(timeLabel.getWidth(), timeLabel.getHeight());
            timeLabel.setPosition(0, 0);
            timePromotion = countdown;
        }
        final VisLabel label = new VisLabel(GU.getString(stateKey), "small", currentState);
        this.promotionContainer.add(label).height(22).row();
        promotionContainer.add(timePromotion).height(22);
        promotionContainer.pack();

        if (currentPromotion.lastState != Promotion.STATE_COMMING) {
            this.promotionContainer.setTransform(true);
            this.promotionContainer.setOrigin(Align.bottom);
            this.promotionContainer.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.25f),
                    Actions.scaleTo(1f, 1f, 0.25f),
                    Actions.delay(2.5f))));
        }

        layoutPromotion();
    }

    /**
     * Checks the current promotion every frame but rebuilds the banner only when its state
     * changes. An expired promotion is replaced by the next unexpired one, and a coming one that
     * starts is redrawn in its running style.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        if (this.currentPromotion != null) {
            final long currentTime = System.currentTimeMillis();
            final int state = this.currentPromotion.computeState(currentTime);

            if (state == Promotion.STATE_EXPIRED) {
                this.currentPromotion = getCurrentPromotion();
                presentCurrentPromotion();
            } else if (state != this.currentPromotion.lastState) {
                this.currentPromotion.lastState = state;
                presentCurrentPromotion();
            }
        }
    }

    /**
     * Centers the banner at x 340, y 96 relative to the background's center.
     */
    protected void layoutPromotion() {
        promotionContainer.setPosition(440 - 100, 96, Align.center);
    }
    //</editor-fold>
}
