/*
 * Runs a two-slot, three-dice betting table as a libGDX scene2d dialog, in either high/low or
 * odd/even mode. The constructor builds the widgets and wires their callbacks, then calls
 * reloadData, whose GET_DATA reply fills the two HighLowBetRecord slots, the dice history, the
 * dice and the two countdowns for the current phase. reset() starts a betting round, dice() plays
 * the roll and the win highlight, and result() starts the result countdown. A bet click passes
 * login, time, balance and one-side checks before promptAmount opens a BetInputDialog, which sends
 * BET on commit. The records, betInputDialog, refundDuration, winRate and messageCount are shared
 * across these paths, and setStage(null) tears down what the dialog holds.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.velvolor.game.App;
import com.velvolor.game.DataReloadable;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowHighLowEventCallback;
import com.velvolor.game.callback.ShowHighLowHelpCallback;
import com.velvolor.game.callback.ShowHighLowRemoteDataCallback;
import com.velvolor.game.callback.ShowHighLowSessionDetailCallback;
import com.velvolor.game.callback.ShowHighLowStatsCallback;
import com.velvolor.game.callback.ShowLoginCallback;
import com.velvolor.game.core.DigitalCountdown;
import com.velvolor.game.network.DefaultResponseHandler;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.ChatBox;
import com.velvolor.game.ui.DiceActor;
import com.velvolor.game.ui.HFlipNinePatch;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class HighLowBetDialog extends NakedDialog implements DataReloadable {

    /**
     * Game type codes. The type is the first byte of GET_DATA and BET requests, picks the avatar
     * drawable keys, and decides how determineResult maps a dice total to a slot.
     */
    public static final byte TYPE_HIGH_LOW = 0;
    public static final byte TYPE_ODD_EVEN = 1;

    /**
     * Slot indices for high/low mode. They also index records and are the decision byte sent with
     * a bet, so records[1] is always the low side.
     */
    public static final byte HIGH = 0;
    public static final byte LOW = 1;

    /**
     * Slot indices for odd/even mode. They reuse 0 and 1, so the same two records serve either
     * game type.
     */
    public static final byte EVEN = 0;
    public static final byte ODD = 1;

    /**
     * Phase codes read from GET_DATA. reloadData shows the big countdown only for PHASE_BET, the
     * dice total for PHASE_DICE and the small countdown for PHASE_RESULT. PHASE_COMMIT only hides
     * the big countdown and shows the small one without restarting it.
     */
    public static final byte PHASE_BET = 1;
    public static final byte PHASE_COMMIT = 2;
    public static final byte PHASE_DICE = 3;
    public static final byte PHASE_RESULT = 4;

    /**
     * Changed only through setType, which also persists the value and reloads the data.
     */
    private byte type = TYPE_HIGH_LOW;
    /**
     * Loaded in the constructor; setStage(null) disposes it and sets it to null, so it is disposed
     * once.
     */
    private Texture bgTexture;
    private final VisImage bg;
    private final VisLabel transIdLabel = new VisLabel("", "small");
    /**
     * Hidden during betting and shown with the three values passed to dice().
     */
    private final DiceActor diceActor = new DiceActor(3);
    /**
     * Shows either the remaining seconds or, once the dice total is known, the pointLabel child.
     * It is scaled to 0 while the big countdown runs.
     */
    private final DigitalCountdown smallCountdown;
    /**
     * Covers the dice when they are opened manually; dice() fades it out after the dice delay and
     * resetLid restores it.
     */
    private final VisImage lidImage;
    /**
     * Non-null only while chatBoxSwitch is checked. Every path that drops it also closes its
     * channel.
     */
    public ChatBox chatBox;
    /**
     * Its state is persisted under "openManually" and chooses between the two roll animations in
     * dice().
     */
    private final VisCheckBox openManuallyCheckbox;
    private final VisImageButton chatBoxSwitch;
    private final VisImageButton closeButton;
    private final Button eventImage;
    private final VisImageButton btnStats;
    /**
     * A full-stage dimming overlay that exists only while lightSwitch is checked. It is added to
     * the stage, not to this group.
     */
    private VisImage backLight;
    /**
     * Holds at most ten result symbols, oldest first; addDiceHistory trims from the front.
     */
    private final HorizontalGroup diceHistoryPanel = new HorizontalGroup();
    /**
     * In seconds, from a thousandths value sent by the server. Once the big countdown's remaining
     * time is at or below it, betting is closed: the bet click is refused, the countdown turns red
     * and the input dialog is removed.
     */
    private float refundDuration;
    /**
     * In order: help, history list and rank list.
     */
    private final Button[] functionalButtons;

    private final Button lightSwitch;
    private final DigitalCountdown bigCountdown;
    /**
     * The rotating halo behind the big countdown advances its forever rotation only while that
     * countdown is visible, so the spin freezes when betting ends.
     */
    private final VisImage cdLight = new VisImage(getCode() + "_cd_light") {
        public void act(float delta) {
            if (bigCountdown.isVisible()) {
                super.act(delta);
            }
        }
    };

    /**
     * Exactly two slots, indexed by the decision byte 0 or 1.
     */
    private final HighLowBetRecord[] records;
    /**
     * A child of smallCountdown that displays the three-dice total in place of the seconds label.
     */
    private final VisLabel pointLabel;

    /**
     * Stays 1 until the first GET_DATA reply. The bet click checks it against the balance, and
     * inputCommitted checks it against the entered amount.
     */
    private int minimumBetAmount = 1;
    /**
     * Gate for displayMessage: it is raised when a message starts and lowered when that message's
     * animation ends. Messages that arrive in between are dropped, not queued.
     */
    private int messageCount = 0;
    /**
     * Always 0. It is sent as the currency byte and selects the MONEY_UNIT.0 string.
     */
    private final int currency = 0;
    /**
     * At most one input dialog is open at a time. A new prompt, a dice roll, closing time, a
     * reload with five seconds or less left, and detaching from the stage all remove it and set
     * this to null.
     */
    private BetInputDialog betInputDialog;
    /**
     * Payout fraction. reloadData divides the server's thousandths value, so 950 becomes 0.95, and
     * a winning committed 1000 then shows an earning of 1000 × 1.95 = 1950.
     */
    private float winRate;
    /**
     * The newest history symbol, which pulses forever until the next symbol is added.
     */
    private Group lastDiceHistoryActor;

    /**
     * Only builds widgets and wires callbacks here; layoutUI positions them, and the closing
     * reloadData call asks the server for the current state.
     */
    public HighLowBetDialog() {
        super();

        bgTexture = App.loadInternalTexture("bg_" + getCode());
        bg = new VisImage(bgTexture);

        // Dragging the background moves the whole dialog. The two runnables bring the dialog to
        // the front and refresh the dice actor's local viewport.
        GU.applyDragHandler(bg, this, new Runnable() {
            public void run() {
                HighLowBetDialog.this.toFront();
            }
        }, new Runnable() {
            public void run() {
                diceActor.updateLocalViewPort();
            }
        });

        boolean openManually = getPreferences().getBoolean("openManually");

        VisCheckBox.VisCheckBoxStyle checkBoxStyle = new VisCheckBox.VisCheckBoxStyle();
        checkBoxStyle.checked = GU.getDrawable("btn_open_manually_pr");
        checkBoxStyle.up = GU.getDrawable("btn_open_manually");
        checkBoxStyle.font = VisUI.getSkin().getFont("small");
        openManuallyCheckbox = new VisCheckBox("", checkBoxStyle);
        openManuallyCheckbox.setChecked(openManually);

        // Each click writes the new checked state and flushes at once, so the choice survives a
        // restart.
        GU.addClickCallback(openManuallyCheckbox, () -> {
            Preferences pref = getPreferences();
            pref.putBoolean("openManually", openManuallyCheckbox.isChecked());
            pref.flush();
        });

        NinePatchDrawable btnUp, btnDown;
        TextureRegionDrawable switchDrawable = (TextureRegionDrawable) GU.getDrawable(getCode() + "_switch");

        // One switch region serves as the up look and, flipped horizontally, as the checked look.
        // The left and right widths are swapped, 54/18 against 18/54, so the padding mirrors along
        // with the image.
        btnUp = new NinePatchDrawable(new NinePatch(switchDrawable.getRegion(), 56, 32, 0, 0));
        btnDown = new NinePatchDrawable(new HFlipNinePatch(switchDrawable.getRegion(), 56, 32, 0, 0));
        btnUp.setLeftWidth(54);
        btnUp.setRightWidth(18);
        btnDown.setLeftWidth(18);
        btnDown.setRightWidth(54);

        VisTextButton.VisTextButtonStyle betOptionButtonStyle = new VisTextButton.VisTextButtonStyle();
        betOptionButtonStyle.up = btnUp;
        betOptionButtonStyle.checked = btnDown;
        betOptionButtonStyle.font = GU.getFont("small");

        Label.LabelStyle transIdLabelStyle = new Label.LabelStyle();
        transIdLabelStyle.font = GU.getFont("tiny");
        transIdLabelStyle.fontColor = new Color(0xf4f4f4ff);
        transIdLabel.setStyle(transIdLabelStyle);
        transIdLabel.setAlignment(Align.center);

        // Allocated here and filled by the loop near the end of the constructor.
        records = new HighLowBetRecord[2];

        lidImage = new VisImage(getCode() + "_lid");
        lidImage.setVisible(false);
        // The lid's drag handler moves only the lid, not the dialog, so the player can slide it
        // aside over the dice.
        GU.applyDragHandler(lidImage, lidImage, null, null);

        VisImageButton.VisImageButtonStyle eventImageStyle = new VisImageButton.VisImageButtonStyle();
        eventImageStyle.imageUp = GU.getDrawable(getCode() + "_event");
        eventImage = new VisImageButton(eventImageStyle);
        eventImage.setSize(eventImageStyle.imageUp.getMinWidth(), eventImageStyle.imageUp.getMinHeight());
        GU.addClickCallback(eventImage, new ShowHighLowEventCallback(this));

        VisImageButton.VisImageButtonStyle btnStatsStyle = new VisImageButton.VisImageButtonStyle();
        btnStatsStyle.imageUp = GU.getDrawable(getCode() + "_stats");
        btnStats = new VisImageButton(btnStatsStyle);
        btnStats.setSize(btnStatsStyle.imageUp.getMinWidth(), btnStatsStyle.imageUp.getMinHeight());
        GU.addClickCallback(btnStats, new ShowHighLowStatsCallback(this));

        Drawable closeButtonDrawable = GU.getDrawable("close");
        closeButton = new VisImageButton(closeButtonDrawable);
        closeButton.setSize(closeButton.getMinWidth(), closeButton.getMinHeight());
        GU.addClickCallback(closeButton, new Callback() {
            public void call() {
                hide();
            }
        });

        VisImage pointImage = new VisImage(getCode() + "_bg_point");
        VisLabel smallCountdownLabel = new VisLabel("", "medium");
        smallCountdownLabel.setSize(pointImage.getWidth(), pointImage.getHeight());
        smallCountdownLabel.setAlignment(Align.center);

        // The minute display is turned off below, and the pointLabel child is centred on the
        // countdown's origin so it occupies the same spot as the seconds label.
        smallCountdown = new DigitalCountdown(0, pointImage, smallCountdownLabel);

        pointLabel = new VisLabel("", "large");
        pointLabel.setAlignment(Align.center);
        pointLabel.setPosition(0, 0, Align.center);
        smallCountdown.addActor(pointLabel);
        smallCountdown.setShowMinute(false);
        pointLabel.setVisible(false);

        VisImageButton.VisImageButtonStyle chatButtonStyle = new VisImageButton.VisImageButtonStyle();
        chatButtonStyle.up = GU.getDrawable(getCode() + "_chat");
        chatButtonStyle.checked = GU.getDrawable(getCode() + "_chat_disabled");
        chatBoxSwitch = new VisImageButton(chatButtonStyle);
        GU.addClickCallback(chatBoxSwitch, new Callback() {
            public void call() {
                updateChatBoxVisibility();
            }
        });
        // Centred origin, so any scale or rotation happens around the middle of the button.
        chatBoxSwitch.setOrigin(Align.center);

        functionalButtons = new Button[3];
        // Each button opens its own view through a callback that holds this dialog; history and
        // rank use the same remote-data callback with different list names.
        functionalButtons[0] = UI.createImageButton(GU.getDrawable(getCode() + "_help"), new ShowHighLowHelpCallback(this));
        functionalButtons[1] = UI.createImageButton(GU.getDrawable(getCode() + "_history"), new ShowHighLowRemoteDataCallback(this, "LIST_HISTORY"));
        functionalButtons[2] = UI.createImageButton(GU.getDrawable(getCode() + "_rank"), new ShowHighLowRemoteDataCallback(this, "LIST_RANK"));

        VisImageButton.VisImageButtonStyle lightSwitchStyle = new VisImageButton.VisImageButtonStyle();
        lightSwitchStyle.imageUp = GU.getDrawable("btn_light");
        lightSwitchStyle.imageChecked = GU.getDrawable("btn_light_ck");
        lightSwitch = new VisImageButton(lightSwitchStyle);
        GU.addClickCallback(lightSwitch, new Callback() {
            public void call() {
                updateLightState();
            }
        });
        lightSwitch.setSize(lightSwitchStyle.imageUp.getMinWidth(), lightSwitchStyle.imageUp.getMinHeight());

        // The warning style copies the normal one and only changes the font to red. The big
        // countdown switches between the two at the refundDuration boundary.
        Label.LabelStyle cdStyle = new Label.LabelStyle();
        cdStyle.font = GU.getFont("n-b-xx-large");
        Label.LabelStyle cdStyleWarning = new Label.LabelStyle(cdStyle);
        cdStyleWarning.fontColor = new Color(1f, 0.25f, 0.25f, 1f);
        VisLabel bigCountdownLabel = new VisLabel("", cdStyle);
        bigCountdownLabel.setSize(240, 240);
        bigCountdownLabel.setAlignment(Align.center);

        cdLight.setOrigin(Align.center);
        // One full counter-clockwise turn every 5 seconds, forever.
        cdLight.addAction(Actions.forever(Actions.rotateBy(-360, 5.0f)));

        // setRemainSeconds is overridden so the two sides of refundDuration fire once each. living
        // tracks whether the countdown is still above the boundary. Example: with refundDuration
        // 3, readings 5, 4, 3 flip living to false at 3, turn the label red, show the equalizing
        // message and remove the input dialog. living starts false, so a countdown that begins
        // already inside the window never shows that message.
        bigCountdown = new DigitalCountdown(0, null, bigCountdownLabel) {
            private boolean living;

            protected void setRemainSeconds(long remainSeconds) {
                if (remainSeconds <= refundDuration) {
                    if (living) {
                        living = false;
                        label.setStyle(cdStyleWarning);
                        displayMessage(GU.getString("HL_BET.EQUALIZING"));
                        if (betInputDialog != null) {
                            betInputDialog.remove();
                            betInputDialog = null;
                        }
                    }
                } else {
                    if (!living) {
                        living = true;
                        label.setStyle(cdStyle);
                    }
                }
                super.setRemainSeconds(remainSeconds);
            }
        };
        bigCountdown.setShowMinute(false);
        bigCountdown.setVisible(false);

        // Builds both slots with the type current at construction time. Each click callback
        // captures its own record and its index as the decision.
        for (byte i = 0; i < records.length; i++) {
            byte diceType = getType();
            Drawable winLightDrawable = GU.getDrawable(getCode() + "_bg_effect_" + i);
            records[i] = new HighLowBetRecord(diceType, i, winLightDrawable);
            final HighLowBetRecord record = records[i];
            final byte decision = i;
            record.playerCountLabel.setAlignment(Align.center);
            record.totalBetAmountLabel.setAlignment(Align.center);
            record.myBetAmountLabel.setAlignment(Align.center);
            record.totalBetAmountLabel.setSize(128, 24);
            record.myBetAmountLabel.setSize(128, 24);

            // A bet click goes through four checks in order: an anonymous login is sent to the
            // login screen, then time, balance and one-side rules are checked, and only then is
            // the amount prompt opened.
            GU.addClickCallback(record.betButton, new Callback() {
                public void call() throws Exception {
                    if (((App) GU.getApp()).isLoggedInAnonymous()) {
                        new ShowLoginCallback().call();
                        return;
                    }

                    // A click toggles a Button's checked state, so it is cleared here;
                    // promptAmount sets it again only when the prompt actually opens.
                    record.betButton.setChecked(false);

                    // Rejects when the betting countdown is hidden or has reached the boundary.
                    // With refundDuration 3, a remaining value of 3 is already refused.
                    if (!bigCountdown.isVisible() || bigCountdown.getRemainSeconds() <= refundDuration) {
                        displayMessage(getString("BET_TIME_PASSED"));
                        return;
                    }

                    // The balance is compared only with the minimum here. The amount itself is
                    // later bounded by the balance read when the prompt opens.
                    if (GU.getCPlayer().getChipAvailableBalance() < minimumBetAmount) {
                        String msg = StringUtil.replaceAll(GU.getString("BET_INPUT.BALANCE_NOT_ENOUGH"), "$currency$", GU.getString("MONEY_UNIT." + currency));
                        displayMessage(msg);
                        return;
                    }

                    // only one side may be bet on per session
                    for (byte j = 0; j < records.length; j++) {
                        // After a reload, myBetAmount is the committed plus refunded amount, so
                        // any earlier stake on the other slot blocks this one.
                        if (records[j].myBetAmount > 0 && decision != j) {
                            displayMessage(GU.getString("BET_INPUT.MULTI_SLOT_BET_DENIED"));
                            return;
                        }
                    }

                    promptAmount(record, decision);
                }
            });
        }

        reloadData();
    }

    /**
     * Stores the new type under "type" in the HighLow preferences, then refetches everything for
     * it.
     */
    private void onGameTypeSwitched() {
        Preferences pref = getPreferences();
        pref.putInteger("type", getType());
        pref.flush();

        reloadData();
    }

    public String getUpperCaseCode() {
        return getCode().toUpperCase();
    }

    public byte getType() {
        return type;
    }

    /**
     * "hl_bet" prefixes every drawable key here; its upper-case form "HL_BET" prefixes request
     * names and string keys.
     */
    public String getCode() {
        return "hl_bet";
    }

    public int getCurrency() {
        return 0;
    }

    private Preferences getPreferences() {
        return Gdx.app.getPreferences("HighLow");
    }

    /**
     * For example, getString("BET_TIME_PASSED") looks up "HL_BET.BET_TIME_PASSED".
     */
    private String getString(String key) {
        return GU.getString(getUpperCaseCode() + "." + key);
    }

    /**
     * Lowers the larger pot to the smaller one. Pots of 5000 and 3000 both become 3000; when they
     * are equal, records[0] is set to the same value.
     */
    public void equalizeBetAmount() {
        if (records[0] != null && records[1] != null) {
            if (records[0].totalBetAmount < records[1].totalBetAmount) {
                records[1].setTotalBetAmount(records[0].totalBetAmount);
            } else {
                records[0].setTotalBetAmount(records[1].totalBetAmount);
            }
        }
    }

    /**
     * super.setStage runs first. A null stage means the dialog was detached, so everything it
     * holds outside its own children is released.
     */
    protected void setStage(Stage stage) {
        super.setStage(stage);

        if (stage == null) {
            if (betInputDialog != null) {
                betInputDialog.remove();
                betInputDialog = null;
            }

            if (chatBox != null) {
                chatBox.remove();
                chatBox.closeChannel();
                chatBox = null;
            }

            diceActor.dispose();

            // backLight sits on the stage, not in this group, so detaching the dialog would
            // otherwise leave the dimming overlay behind.
            if (backLight != null) {
                backLight.remove();
                backLight = null;
            }

            if (bgTexture != null) {
                bgTexture.dispose();
                bgTexture = null;
            }
        }
    }

    /**
     * All positions are relative to the dialog origin, which is the centre of bg. Non-interactive
     * actors become untouchable through addToRoot.
     */
    protected void layoutUI(boolean instant) {
        bg.setPosition(0, 0, Align.center);
        addToRoot(bg, true);
        eventImage.setPosition(0, 144, Align.bottom);
        addToRoot(eventImage, true);
        lightSwitch.setPosition(-362, 56, Align.center);
        addToRoot(lightSwitch, true);
        chatBoxSwitch.setPosition(-357, -53, Align.center);
        addToRoot(chatBoxSwitch, true);
        openManuallyCheckbox.setPosition(-285, -138, Align.center);
        addToRoot(openManuallyCheckbox, true);
        btnStats.setPosition(247, -136, Align.center);
        addToRoot(btnStats, true);
        diceHistoryPanel.space(45);
        diceHistoryPanel.setSize(440, 42);
        diceHistoryPanel.setPosition(2, -135, Align.center);
        addToRoot(diceHistoryPanel, true);
        functionalButtons[0].setPosition(376, 55, Align.center);
        addToRoot(functionalButtons[0], true);
        functionalButtons[1].setPosition(378, -14, Align.center);
        addToRoot(functionalButtons[1], true);
        functionalButtons[2].setPosition(354, -77, Align.center);
        addToRoot(functionalButtons[2], true);
        closeButton.setPosition(343, 155, Align.center);
        addToRoot(closeButton, true);
        transIdLabel.setPosition(0, 142, Align.center);
        addToRoot(transIdLabel, false);

        cdLight.setPosition(0, 15, Align.center);
        bigCountdown.setPosition(0, 15, Align.center);
        addToRoot(cdLight, false);
        addToRoot(bigCountdown, false);

        float betButtonY = 92;
        // Slot 0 sits at x = -377 + 156 = -221 and slot 1 at +221. Each column stacks down from y
        // = 92: avatar and win light at 92, player count at 30, pot at -12, bet button at -54 and
        // own stake at -94.
        for (byte i = 0; i < records.length; i++) {
            HighLowBetRecord record = records[i];
            float recordX;
            if (i == 0) {
                recordX = -377 + 156;
            } else {
                recordX = 377 - 156;
            }

            // Added before the avatar, so the win light is drawn underneath it.
            record.winLightImage.setPosition(recordX, betButtonY, Align.center);
            record.winLightImage.setVisible(false);
            addToRoot(record.winLightImage, false);

            VisImage avatarImage = record.avatarImage;
            Drawable avatarDrawable = avatarImage.getDrawable();
            avatarImage.setSize(avatarDrawable.getMinWidth(), avatarDrawable.getMinHeight());
            avatarImage.setPosition(recordX, betButtonY, Align.center);
            addToRoot(avatarImage, false);

            VisTable playerStatsTable = new VisTable();
            playerStatsTable.defaults().space(8);
            Drawable playerDrawable = record.playerCountImage.getDrawable();
            playerStatsTable.add(record.playerCountImage).size(playerDrawable.getMinWidth(), playerDrawable.getMinHeight());
            playerStatsTable.add(record.playerCountLabel).width(52);
            playerStatsTable.setPosition(recordX, betButtonY - 62, Align.center);
            addToRoot(playerStatsTable, false);

            record.totalBetAmountLabel.setPosition(recordX, betButtonY - 104, Align.center);
            addToRoot(record.totalBetAmountLabel, false);

            record.betButton.setPosition(recordX, betButtonY - 146, Align.center);
            addToRoot(record.betButton, true);

            record.myBetAmountLabel.setPosition(recordX, betButtonY - 186, Align.center);
            addToRoot(record.myBetAmountLabel, false);
        }

        diceActor.setSize(380, 380);
        diceActor.setPosition(0, 15, Align.center);
        addToRoot(diceActor, false);

        // Deferred to a later frame with postRunnable, so it runs after the dialog's own
        // setPosition at the end of this method has been applied.
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                diceActor.updateLocalViewPort();
            }
        });

        // Added after diceActor, so the lid draws over the dice.
        resetLid();
        addToRoot(lidImage, true);
        smallCountdown.setPosition(77, 110, Align.center);
        addToRoot(smallCountdown, false);

        // The dialog centre is placed at GU.clientHW() + 128 and GU.clientHH() + 32.
        setPosition(GU.clientHW() + 128, GU.clientHH() + 32, Align.center);
    }

    /**
     * Always drops any existing overlay first, then builds a new one only if the switch is
     * checked. A click on the overlay flips the switch off and reruns this method, which removes
     * the overlay. toFront keeps the dialog above the overlay.
     */
    private void updateLightState() {
        if (backLight != null) {
            backLight.remove();
            backLight = null;
        }

        if (lightSwitch.isChecked()) {
            backLight = new VisImage("white");
            backLight.setFillParent(true);
            backLight.setColor(new Color(0.0f, 0.0f, 0.0f, 0.75f));
            if (getStage() != null) {
                getStage().addActor(backLight);
            }

            GU.addClickCallback(backLight, new Callback() {
                public void call() {
                    lightSwitch.setChecked(!lightSwitch.isChecked());
                    updateLightState();
                }
            });

            toFront();
        }
    }

    /**
     * Has no effect if the type is unchanged, so setting the same type neither writes preferences
     * nor reloads.
     */
    public void setType(int type) {
        if (type != getType()) {
            this.type = (byte) type;
            onGameTypeSwitched();
        }
    }

    /**
     * Adds an endless pulse: the width scale goes to the given value and the height scale to 1.15
     * over 0.25 s, then back over 0.25 s. HighLowBetRecord.set clears the avatar's actions, which
     * ends the pulse there.
     */
    private void animateWin(VisImage image, float scale) {
        image.setOrigin(Align.center);
        image.addAction(Actions.sequence(
                Actions.forever(
                        Actions.sequence(
                                Actions.scaleTo(scale, 1.15f, 0.25f),
                                Actions.scaleTo(1f, 1f, 0.25f)
                        )
                )
        ));
    }

    /**
     * Always closes the current chat box and its channel first, then opens a new one only while
     * the switch is checked, so each toggle gives a fresh box. A failure to create it goes to
     * GU.handleException instead of propagating.
     */
    private void updateChatBoxVisibility() {
        if (chatBox != null) {
            chatBox.remove();
            chatBox.closeChannel();
            chatBox = null;
        }

        if (!chatBoxSwitch.isChecked()) {
            return;
        }

        try {
            chatBox = new ChatBox((byte) 101);
            chatBox.pad(16.0f);
            chatBox.background(GU.getDrawable(getCode() + "_bg_chat"));
            chatBox.setSize(280, 396);
            // The top-right corner is anchored at x = -385, which places the chat box to the left
            // of the dialog's left column.
            chatBox.setPosition(-385, 185, Align.topRight);
            addToRoot(chatBox, true);
        } catch (Exception err) {
            GU.handleException(err);
        }
    }

    /**
     * Restores the lid's position and full opacity after a fade; its visibility is left unchanged.
     */
    private void resetLid() {
        lidImage.setPosition(1, 10, Align.center);
        lidImage.getColor().set(1, 1, 1, 1);
    }

    /**
     * GET_DATA carries the type and currency bytes. The handler must read fields in exactly the
     * order the reply is laid out: phase, result slot, seconds left, minimum bet, the per-slot
     * amounts, the history, the three dice, the transaction and session ids, the win rate and the
     * refund duration.
     */
    public void reloadData() {
        try {
            OutboundMessage request = new OutboundMessage(getUpperCaseCode() + ".GET_DATA");
            request.writeByte(getType());
            request.writeByte((byte) currency);

            GU.send(request, new ResponseProcessor() {
                public void process(InboundMessage response) throws Exception {
                    byte phase = response.readByte();
                    byte resultType = response.readByte();
                    byte time = response.readByte();

                    minimumBetAmount = response.readInt();
                    byte recordCount = response.readByte();
                    for (byte i = 0; i < recordCount; i++) {
                        HighLowBetRecord record = records[i];
                        long totalBetAmount = response.readLong();
                        long myCommittedAmount = response.readLong();
                        long myRefundAmount = response.readLong();
                        // Example: committed 2000 and refunded 500 give myBetAmount 2500 for the
                        // one-side rule, while the stake label shows only the committed 2000.
                        long myDeductAmount = myCommittedAmount + myRefundAmount;
                        int playerCount = response.readInt();

                        record.set(
                                totalBetAmount,
                                myDeductAmount,
                                myCommittedAmount,
                                myRefundAmount,
                                playerCount,
                                phase,
                                resultType == i,
                                GU.getDrawable(getCode() + "_avatar_" + getType() + "_" + i));
                    }

                    diceHistoryPanel.clearChildren();
                    byte diceHistoryCount = response.readByte();
                    for (int i = 0; i < diceHistoryCount; i++) {
                        long diceHistoryTransId = response.readLong();
                        String diceHistorySessionId = response.readAscii();
                        byte diceHistoryValue = response.readByte();
                        // Only the last history entry scales in and starts pulsing.
                        addDiceHistory(getType(), diceHistoryTransId, diceHistorySessionId, diceHistoryValue, i == diceHistoryCount - 1);
                    }

                    byte dice0 = response.readByte();
                    byte dice1 = response.readByte();
                    byte dice2 = response.readByte();
                    // The three dice are summed into a total, from 3 to 18 for standard dice, that
                    // is shown as the point.
                    byte value = (byte) (dice0 + dice1 + dice2);
                    long transId = response.readLong();
                    String sessionId = response.readAscii();
                    winRate = response.readShort() / 1000f;
                    refundDuration = response.readShort() / 1000f;

                    transIdLabel.setText("#" + sessionId);
                    // Shows the dice at once without animation. That call also hides the big
                    // countdown, which the phase handling below shows again during betting.
                    dice(transId, sessionId, (byte) 0, dice0, dice1, dice2, false);

                    diceActor.setVisible(phase != PHASE_BET);
                    lidImage.setVisible(false);

                    // time arrives in seconds and is multiplied by 1000 for restart. A reload with
                    // five seconds or less left closes any open input dialog.
                    if (phase == PHASE_BET) {
                        bigCountdown.setVisible(true);
                        bigCountdown.restart(time * 1000);
                        smallCountdown.setScale(0, 0);
                        if (time <= 5 && betInputDialog != null) {
                            betInputDialog.remove();
                            betInputDialog = null;
                        }
                    } else {
                        bigCountdown.setVisible(false);
                        smallCountdown.setScale(1, 1);

                        if (phase == PHASE_DICE) {
                            pointLabel.setVisible(true);
                            smallCountdown.getLabel().setVisible(false);
                            pointLabel.setText(String.valueOf(value));
                        } else if (phase == PHASE_RESULT) {
                            pointLabel.setVisible(false);
                            smallCountdown.getLabel().setVisible(true);
                            smallCountdown.restart(time * 1000);
                        }
                    }
                }
            }, true, false);
        } catch (Exception err) {
            GU.handleException(err);
        }
    }

    /**
     * Non-interactive actors have touch disabled, so clicks pass through them to whatever lies
     * underneath.
     */
    public void addToRoot(Actor actor, boolean interactive) {
        addActor(actor);
        if (!interactive) {
            actor.setTouchable(Touchable.disabled);
        }
    }

    /**
     * Replaces any open prompt and marks the button checked while the prompt is open. The
     * anonymous subclass ties the keypad to this slot: value changes animate chips and relabel the
     * bet button, OK sends BET, and every way out resets the button.
     */
    private void promptAmount(final HighLowBetRecord record, final byte decision) {
        if (betInputDialog != null) {
            betInputDialog.remove();
            betInputDialog = null;
        }

        record.betButton.setChecked(true);

        // The cap is the balance at the moment the prompt opens; later balance changes do not move
        // it.
        long maxValue = GU.getCPlayer().getChipAvailableBalance();

        betInputDialog = new BetInputDialog(0, maxValue) {

            // The old value is read before the parent call, because the parent may reject the new
            // value. The delta then comes from the value actually stored. Example: 5000 to 15000
            // flies a chip in for +10000, while a rejected value gives 0 and no chip.
            protected void setInputValue(long value) {
                long old = getInputValue();
                super.setInputValue(value);
                value = getInputValue();
                long d = value - old;
                if (d != 0) {
                    animateChipChanged(record, d);
                }
            }

            protected void inputValueChanged() {
                record.setBetButtonText(StringUtil.formatMoney(getInputValue()));
            }

            // A short amount only shows a message. The OK handler still calls remove() afterwards,
            // which zeroes the input and resets the button.
            protected void inputCommitted() {
                if (getInputValue() < minimumBetAmount) {
                    String msg = StringUtil.replaceAll(GU.getString("BET_INPUT.MUST_EXCEED_MINIMUM"), "$minValue$", StringUtil.formatMoney(minimumBetAmount));
                    msg = StringUtil.replaceAll(msg, "$currency$", GU.getString("MONEY_UNIT." + currency));
                    displayMessage(msg);
                    return;
                }

                try {
                    OutboundMessage request = new OutboundMessage(getUpperCaseCode() + ".BET");
                    request.writeByte(getType());
                    request.writeByte((byte) currency);
                    request.writeByte(decision);
                    request.writeLong(getInputValue());

                    // Slot amounts are not changed locally here; the BET reply goes to a
                    // DefaultResponseHandler.
                    GU.send(request, new DefaultResponseHandler(), true, true);
                } catch (Exception err) {
                    GU.handleException(err);
                }

                // Zeroing the input after sending also plays the shrinking chip animation at the
                // button, because the delta is negative.
                setInputValue(0);
                record.setBetButtonText(GU.getString("BET"));
                record.betButton.setChecked(false);
            }

            protected void inputCancelled() {
                setInputValue(0);
                record.setBetButtonText(GU.getString("BET"));
                record.betButton.setChecked(false);
            }

            // Every removal, including the outer dialog's direct betInputDialog.remove() calls,
            // zeroes the input and restores the button's "BET" label and unchecked state.
            public boolean remove() {
                setInputValue(0);
                record.setBetButtonText(GU.getString("BET"));
                record.betButton.setChecked(false);
                return super.remove();
            }
        };
        // The bottom edge sits at y = -428, and the prompt is inserted as child 0, so it draws
        // behind all the other children.
        betInputDialog.setPosition(0, -428, Align.bottom);
        addActorAt(0, betInputDialog);
    }

    /**
     * The chip is added to the stage, not this group, and is positioned in stage coordinates. A
     * positive amount flies from the pointer to the button centre, shrinking from 1.5 to 0.75
     * scale, then fades. A negative amount appears at the button and grows while fading. Either
     * way the chip removes itself at the end.
     */
    private void animateChipChanged(HighLowBetRecord record, long amount) {
        Stage stage = getStage();
        if (stage == null)
            return;
        Drawable chipDrawable = GU.getDrawable("ic_currency_" + getCurrency());
        Image chipActor = new Image(chipDrawable);
        chipActor.setOrigin(Align.center);

        // Turns the pointer's screen position into stage coordinates through the stage camera.
        Vector3 input = stage.getCamera().unproject(new Vector3(
                Gdx.input.getX(), Gdx.input.getY(), 0));
        Vector2 button = record.betButton.localToStageCoordinates(new Vector2(
                record.betButton.getWidth() / 2, record.betButton.getHeight() / 2));

        // setPosition places the chip's bottom-left corner, so shifting by half its size centres
        // it on the target point.
        float offsetX = -chipDrawable.getMinWidth() / 2;
        float offsetY = -chipDrawable.getMinHeight() / 2;

        SequenceAction action = new SequenceAction();

        if (amount > 0) {
            chipActor.setScale(1.5f);
            chipActor.setPosition(input.x + offsetX, input.y + offsetY);

            // move to button
            action.addAction(Actions.parallel(Actions.scaleTo(0.75f, 0.75f, 0.5f),
                    Actions.moveTo(button.x + offsetX, button.y + offsetY, 0.5f)));

            // fade out
            action.addAction(Actions.alpha(0, 0.25f));
        } else if (amount < 0) {
            chipActor.setScale(0.75f);
            chipActor.setPosition(button.x + offsetX, button.y + offsetY);

            // expand
            // fade out
            action.addAction(Actions.parallel(Actions.scaleTo(1.5f, 1.5f, 0.5f),
                    Actions.alpha(0, 0.5f)));
        }

        action.addAction(Actions.removeActor());
        chipActor.addAction(action);
        stage.addActor(chipActor);
    }

    /**
     * Without animation, only the static dice are shown. With animation, the pots are equalized,
     * the winning slot is computed, one of two roll sequences is chosen, and the win highlight is
     * scheduled for when the dice are revealed. Both paths close the input dialog and reset the
     * lid.
     */
    public void dice(long transId, String sessionId, byte delay, byte value0, byte value1, byte value2, boolean animate) {
        if (animate) {
            equalizeBetAmount();
        }

        if (betInputDialog != null) {
            betInputDialog.remove();
            betInputDialog = null;
        }

        resetLid();

        if (!animate) {
            bigCountdown.setVisible(false);
            diceActor.setVisible(true);
            diceActor.dice(false, value0, value1, value2);
        } else {
            // Example: dice 3, 4 and 5 total 12, which is HIGH (slot 0) in high/low mode and EVEN
            // (slot 0) in odd/even mode.
            final byte r = determineResult(getType(), value0 + value1 + value2);
            final HighLowBetRecord winRecord = records[r];
            final int value = value0 + value1 + value2;

            float diceDelay;
            // Manual opening: the dice are shown at once under the lid, and the small countdown
            // runs the given delay in seconds. After 8 s the lid fades over 1 s, the total
            // replaces the seconds, and the history gets its entry.
            if (openManuallyCheckbox.isChecked()) {
                bigCountdown.setVisible(false);
                diceActor.setVisible(true);
                diceActor.dice(false, value0, value1, value2);
                diceDelay = 8.0f;

                lidImage.setVisible(true);
                lidImage.clearActions();
                lidImage.addAction(Actions.sequence(
                        Actions.delay(diceDelay),
                        Actions.alpha(0f, 1f)));

                smallCountdown.setScale(1, 1);
                pointLabel.setVisible(false);
                smallCountdown.getLabel().setVisible(true);
                smallCountdown.restart(delay * 1000);

                smallCountdown.addAction(Actions.sequence(Actions.delay(diceDelay), Actions.run(() -> {
                    pointLabel.setVisible(true);
                    smallCountdown.getLabel().setVisible(false);
                    pointLabel.setText(String.valueOf(value));

                    addDiceHistory(getType(), transId, sessionId, value, true);
                })));
            } else {
                // Automatic opening runs on one timeline. At 2.5 s the dice roll with animation,
                // the countdown shrinks over 0.5 s, and at 5.0 s the total appears. It grows back
                // over 0.5 s, and the history entry is added at 10.5 s. The win highlight fires at
                // 4.5 s.
                diceDelay = 4.5f;
                lidImage.setVisible(false);
                smallCountdown.pause();

                smallCountdown.addAction(Actions.sequence(
                        Actions.delay(2.5f),
                        Actions.run(new Runnable() {
                            public void run() {
                                bigCountdown.setVisible(false);
                                diceActor.setVisible(true);
                                diceActor.dice(true, value0, value1, value2);
                            }
                        }),
                        Actions.scaleTo(0, 0, 0.5f),
                        Actions.delay(2f),
                        Actions.run(new Runnable() {
                            public void run() {
                                pointLabel.setVisible(true);
                                smallCountdown.getLabel().setVisible(false);
                                pointLabel.setText(String.valueOf(value));
                            }
                        }),
                        Actions.scaleTo(1.0f, 1.0f, 0.5f),
                        Actions.delay(5),
                        Actions.run(new Runnable() {
                            public void run() {
                                addDiceHistory(getType(), transId, sessionId, value, true);
                            }
                        })));
            }

            // After the reveal delay, clearing the win light's actions cancels any pending hide
            // left by HighLowBetRecord.set. Both the avatar and the light then pulse. The earning
            // shown is the committed stake times winRate + 1, and only when this player committed
            // on the winning slot.
            GU.schedule(new Runnable() {
                public void run() {
                    winRecord.winLightImage.clearActions();
                    winRecord.winLightImage.setVisible(true);

                    animateWin(winRecord.avatarImage, 1.0f);
                    animateWin(winRecord.winLightImage, 1.25f);

                    winRecord.winLightImage.addAction(Actions.sequence(
                            Actions.scaleTo(1.0f, 1.0f, 0.5f),
                            Actions.run(new Runnable() {
                                public void run() {
                                    if (winRecord.myCommittedAmount > 0) {
                                        String val = "+" + StringUtil.formatMoney((long) (winRecord.myCommittedAmount * (winRate + 1)));
                                        animateEarned(val);
                                    }
                                }
                            })));
                }
            }, diceDelay);
        }
    }

    /**
     * delay is in seconds and is multiplied by 1000 for restart, as in reloadData.
     */
    public void result(byte delay) {
        pointLabel.setVisible(false);
        smallCountdown.getLabel().setVisible(true);
        smallCountdown.setScale(1, 1);
        smallCountdown.restart(delay * 1000);
    }

    // maps a dice total to the winning slot: HIGH/LOW or EVEN/ODD depending on the game type
    private byte determineResult(byte type, int value) {
        byte r;
        if (type == TYPE_HIGH_LOW) {
            // Totals up to 10 are LOW and 11 or more are HIGH, so 10 is LOW and 11 is HIGH. Any
            // type other than TYPE_HIGH_LOW uses parity.
            r = value <= 10 ? LOW : HIGH;
        } else {
            r = value % 2 == 0 ? EVEN : ODD;
        }
        return r;
    }

    /**
     * Freezes the previous newest symbol at normal size and keeps at most ten entries. The new
     * symbol's drawable depends on the result slot. The transaction id is stored as the symbol's
     * user object and the session id as its name; a click opens that session's details for the
     * current type.
     */
    public void addDiceHistory(byte type, long transId, String sessionId, int value, boolean scaleIn) {
        if (lastDiceHistoryActor != null) {
            lastDiceHistoryActor.clearActions();
            lastDiceHistoryActor.setScale(1, 1);
            lastDiceHistoryActor = null;
        }

        Array<Actor> children = diceHistoryPanel.getChildren();
        if (children == null) {
            return;
        }

        // Removes from the front until there is room. With 10 entries, one is removed, and the new
        // symbol makes 10 again.
        while (children.size >= 10) {
            children.get(0).remove();
        }

        byte r = determineResult(type, value);

        Group resultActor = new Group();
        VisImage dot = new VisImage(getCode() + "_symbol_" + r);
        dot.setUserObject(transId);
        dot.setName(sessionId);
        dot.setPosition(0, 0, Align.center);
        GU.addClickCallback(dot, new ShowHighLowSessionDetailCallback(getType(), sessionId));
        resultActor.addActor(dot);

        // A new symbol grows from 0 to full size over 0.4 s, then pulses between 1 and 1.25 every
        // 0.4 s until a newer one replaces it.
        if (scaleIn) {
            resultActor.setScale(0, 0);
            resultActor.addAction(Actions.sequence(
                    Actions.scaleTo(1, 1, 0.4f),
                    Actions.forever(Actions.sequence(
                            Actions.scaleTo(1.25f, 1.25f, 0.2f),
                            Actions.scaleTo(1f, 1f, 0.2f)))));
        }

        diceHistoryPanel.addActor(resultActor);
        lastDiceHistoryActor = resultActor;
    }

    /**
     * Only 0 and 1 are valid indices.
     */
    public HighLowBetRecord getRecord(byte resultType) {
        return records[resultType];
    }

    /**
     * Starts a new betting round: the session id is shown, the dice are hidden, the big countdown
     * restarts, and both slots are zeroed with their avatars reset. betTime goes to restart
     * unscaled, and winRate is stored as given, without the thousandths division reloadData
     * applies.
     */
    public void reset(long transId, String sessionId, long betTime, float winRate) {
        transIdLabel.setText("#" + sessionId);

        diceActor.setVisible(false);

        bigCountdown.setVisible(true);
        bigCountdown.restart(betTime);

        smallCountdown.setScale(0, 0);

        for (byte i = 0; i < records.length; i++) {
            records[i].set(0, 0, 0, 0, 0, PHASE_BET, false,
                    GU.getDrawable(getCode() + "_avatar_" + getType() + "_" + i));
        }

        this.winRate = winRate;
    }

    /**
     * Shows one centred banner at a time. It grows in over 1 s, holds for 2 s, fades over 1 s,
     * then lowers messageCount and removes itself. Messages sent during those 4 s are dropped.
     */
    public void displayMessage(String message) {
        if (messageCount > 0) {
            return;
        }
        messageCount++;

        VisLabel msgLabel = new VisLabel(message, "b-large");
        msgLabel.setAlignment(Align.center);
        msgLabel.setWrap(true);
        // The label is as wide as the background image and wraps, so long messages break into
        // lines.
        msgLabel.setWidth(bg.getWidth());
        msgLabel.setPosition(0, 0, Align.center);

        VisImage msgBg = new VisImage(GU.getDrawable("bg_headline"));
        msgBg.setSize(640, 46);
        msgBg.setPosition(0, 0, Align.center);

        Group msgRoot = new Group();
        msgRoot.setOrigin(Align.center);
        msgRoot.addActor(msgBg);
        msgRoot.addActor(msgLabel);
        msgRoot.setPosition(0, -54);
        msgRoot.setScale(0, 0);
        msgRoot.setWidth(msgBg.getWidth());
        addActor(msgRoot);
        msgRoot.setTouchable(Touchable.disabled);

        msgRoot.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.scaleTo(1, 1, 1),
                Actions.delay(2),
                Actions.parallel(Actions.alpha(0, 1), Actions.delay(1)),
                Actions.run(new Runnable() {
                    public void run() {
                        messageCount--;
                    }
                }),
                Actions.removeActor()));
    }

    /**
     * Shows the text at a default spot, 50 units above the dialog centre.
     */
    public void animateEarned(String val) {
        animateEarned(val, 0, 50);
    }

    /**
     * The label floats up 100 units over 2.5 s, fades over 1 s, and removes itself.
     */
    public void animateEarned(String earned, float x, float y) {
        Group earnedLabelRoot = new Group();
        VisLabel earnedLabel = new VisLabel(earned, "n-b-large-yellow");
        earnedLabel.pack();
        earnedLabel.setPosition(0, 0, Align.center);
        earnedLabelRoot.addActor(earnedLabel);
        earnedLabelRoot.setPosition(x, y);
        earnedLabelRoot.addAction(Actions.sequence(
                Actions.moveTo(x, y + 100, 2.5f),
                Actions.alpha(0, 1),
                Actions.removeActor()));
        addActor(earnedLabelRoot);
    }

    /**
     * A keypad with two interchangeable grids, preset amounts and digit entry. Either grid is
     * swapped into the same cell above the control row. The stored value never exceeds maxValue,
     * and subclasses react through the three abstract hooks.
     */
    abstract class BetInputDialog extends VisTable {

        private int currency;
        private Table predefinedTable, numberInputTable, controlButtonTable;
        /**
         * There are twelve presets, split into two rows of six. -1 becomes a clear key and 0
         * becomes "All"; every other value is added to the current input.
         */
        private long[] predefinedValues = new long[]{
                5 * 1000, 10 * 1000, 50 * 1000,
                100 * 1000, 200 * 1000, -1,
                500 * 1000, 1 * 1000 * 1000, 2 * 1000 * 1000,
                5 * 1000 * 1000, 10 * 1000 * 1000, 0};

        /**
         * Twelve keys in two rows of six. The empty string is backspace, and "000" appends three
         * zeros.
         */
        private String[] numberInputValues = new String[]{
                "0", "1", "2",
                "3", "4", "",
                "5", "6", "7",
                "8", "9", "000",};

        private long inputValue, maxValue;
        private Cell inputCell;
        private boolean inPredefinedInputMode = true;

        public BetInputDialog(long defaultValue, long maxValue) {
            super();
            background("hl_bet_bg_keyboard");
            pad(80, 12, 12, 12);
            defaults().space(8);

            predefinedTable = new VisTable();
            numberInputTable = new VisTable();
            controlButtonTable = new VisTable();

            setSize(648, 318);
            inputValue = defaultValue;
            this.maxValue = maxValue;

            numberInputTable.defaults().space(6);
            predefinedTable.defaults().space(6);
            controlButtonTable.defaults().space(8);

            for (int i = 0; i < predefinedValues.length; i++) {
                addPredefinedButton(predefinedValues[i]);
                if (i == predefinedValues.length / 2 - 1) {
                    predefinedTable.row();
                }
            }

            for (int i = 0; i < numberInputValues.length; i++) {
                addNumberInputButton(numberInputValues[i]);
                if (i == numberInputValues.length / 2 - 1) {
                    numberInputTable.row();
                }
            }

            // OK and CANCEL each call their hook and then remove(), so the prompt closes whether
            // or not a commit passed its checks.
            addControlButton("CHANGE_MODE", "btn_green", () -> {
                inPredefinedInputMode = !inPredefinedInputMode;
                updateInputMode();
            });

            addControlButton("OK", "btn_yellow", () -> {
                inputCommitted();
                remove();
            });

            addControlButton("CANCEL", "btn_red", () -> {
                inputCancelled();
                remove();
            });

            // The cell grows across the full width and holds whichever grid updateInputMode picks;
            // the control buttons sit on the row beneath it.
            inputCell = add().growX();
            row();
            add(controlButtonTable);
            updateInputMode();
            // Called once at the end, so the bet button shows the starting value from the first
            // frame.
            inputValueChanged();
        }

        private VisTextButton addControlButton(String labelKey, String styleKey, Callback action) {
            VisTextButton btn = UI.createTextButton(
                    GU.getString("BET_INPUT." + labelKey).toUpperCase(),
                    createControlButtonStyle(styleKey),
                    action);
            controlButtonTable.add(btn).size(178, 74);
            return btn;
        }

        private VisTextButton.VisTextButtonStyle createControlButtonStyle(String styleKey) {
            VisTextButton.VisTextButtonStyle s = new VisTextButton.VisTextButtonStyle();
            s.up = GU.getDrawable(styleKey);
            s.font = VisUI.getSkin().getFont("b-medium");
            return s;
        }

        private void updateInputMode() {
            if (inPredefinedInputMode) {
                inputCell.setActor(predefinedTable);
            } else {
                inputCell.setActor(numberInputTable);
            }
        }

        /**
         * Labels: values from 1000 up to below one million show as thousands, for example 500000
         * as "500K"; one million and above show as millions, for example 2000000 as "2M". The -1
         * key gets a backspace icon in place of its text.
         */
        private VisTextButton addPredefinedButton(long value) {
            String label;

            if (value >= 1000 && value < 1000 * 1000) {
                label = (value / 1000) + "K";
            } else if (value >= 1000 * 1000) {
                label = (value / (1000 * 1000)) + "M";
            } else if (value == 0) {
                label = "All";
            } else {
                label = String.valueOf(value);
            }

            VisTextButton btn = new VisTextButton(label, "btn_white_gray");
            if (value < 0) {
                btn.getLabelCell().setActor(new VisImage("ic_backspace")).fill(false);
            }

            // A preset adds to the current value, "All" sets the balance read at click time, and
            // the clear key sets 0. Every path goes through setInputValue, so a total above
            // maxValue is refused.
            GU.addClickCallback(btn, () -> {
                if (value >= 0) {
                    setInputValue(value == 0 ? GU.getCPlayer().getChipAvailableBalance() : inputValue + value);
                } else {
                    setInputValue(0);
                }
            });

            predefinedTable.add(btn).growX().uniformX();
            return btn;
        }

        private VisTextButton addNumberInputButton(String value) {
            VisTextButton btn = new VisTextButton(value, "btn_white_gray");
            if (value.isEmpty()) {
                btn.getLabelCell().setActor(new VisImage("ic_backspace")).fill(false);
            }

            // Digits are appended to the decimal text of the value: 12 with "000" becomes 12000.
            // Backspace drops the last digit, so 12 becomes 1, and a single digit becomes 0. A
            // leading 0 is absorbed, so 0 then 5 gives 5.
            GU.addClickCallback(btn, () -> {
                String current = String.valueOf(inputValue);
                if (!value.isEmpty()) {
                    setInputValue(Long.valueOf(current + value));
                } else {
                    if (current.length() > 1) {
                        setInputValue(Long.valueOf(current.substring(0, current.length() - 1)));
                    } else {
                        setInputValue(0);
                    }
                }
            });

            numberInputTable.add(btn).growX().uniformX();
            return btn;
        }

        public long getInputValue() {
            return inputValue;
        }

        /**
         * A value above maxValue leaves the input unchanged and shows a message naming the cap.
         * inputValueChanged runs in both cases.
         */
        protected void setInputValue(long v) {
            if (v <= maxValue) {
                inputValue = v;
            } else {
                String msg = StringUtil.replaceAll(GU.getString("BET_INPUT.MAX_AMOUNT_EXCEEDED"), "$maxValue$", StringUtil.formatMoney(maxValue));
                msg = StringUtil.replaceAll(msg, "$currency$", GU.getString("MONEY_UNIT." + currency));
                displayMessage(msg);
            }
            inputValueChanged();
        }

        protected abstract void inputValueChanged();

        protected abstract void inputCommitted();

        protected abstract void inputCancelled();

    }

    /**
     * Holds one slot's widgets and amounts. The outer dialog reads the public widgets directly and
     * reads the private amounts through its own access. myBetAmount drives the one-side rule and
     * myCommittedAmount drives the earnings display.
     */
    public static class HighLowBetRecord {

        public final VisImage playerCountImage;
        public final VisLabel playerCountLabel, totalBetAmountLabel, myBetAmountLabel;
        public final VisImage avatarImage, winLightImage;
        public final VisTextButton betButton;

        private long totalBetAmount, myBetAmount, myCommittedAmount, myRefundAmount;
        private final Drawable avatarDrawable;
        private int playerCount;

        public HighLowBetRecord(int type, int resultType, Drawable winLight) {
            playerCountImage = new VisImage("hl_bet_player");
            playerCountLabel = new VisLabel("", "b-medium");

            totalBetAmountLabel = new VisLabel("", "n-b-large-yellow");
            myBetAmountLabel = new VisLabel("", "large");

            // The starting avatar comes from the type and slot; set() later replaces it with the
            // drawable it is given.
            avatarDrawable = GU.getDrawable("hl_bet_avatar_" + type + "_" + resultType);
            avatarImage = new VisImage(avatarDrawable);

            winLightImage = new VisImage(winLight);
            winLightImage.setOrigin(Align.center);

            VisTextButton.VisTextButtonStyle betButtonStyle = new VisTextButton.VisTextButtonStyle();
            betButtonStyle.font = GU.getFont("medium");
            // Each slot's bet button gets its own pot image and a fixed 168 by 46 size.
            betButtonStyle.up = GU.getDrawable("hl_bet_pot_" + resultType);

            betButton = new VisTextButton(GU.getString("BET"), betButtonStyle) {
            };
            betButton.setSize(168, 46);
        }

        public void setMyBetAmount(long v) {
            this.myBetAmount = v;
            myBetAmountLabel.setText(StringUtil.formatMoney(myBetAmount));
        }

        /**
         * Only the stake label is refreshed; the committed and refunded amounts are stored without
         * any display.
         */
        public void setMyAmount(long myBetAmount, long myCommittedAmount, long myRefundAmount) {
            this.myBetAmount = myBetAmount;
            myBetAmountLabel.setText(StringUtil.formatMoney(myBetAmount));
            this.myCommittedAmount = myCommittedAmount;
            this.myRefundAmount = myRefundAmount;
        }

        public void increaseMyBetAmount(long v) {
            myBetAmount += v;
            myBetAmountLabel.setText(StringUtil.formatMoney(myBetAmount));
        }

        public void setBetButtonText(String text) {
            betButton.setText(text);
        }

        /**
         * The count is shown in parentheses, formatted as money.
         */
        public void setPlayerCount(int playerCount) {
            this.playerCount = playerCount;
            playerCountLabel.setText("(" + StringUtil.formatLongMoney(this.playerCount) + ")");
        }

        public void setTotalBetAmount(long totalBetAmount) {
            this.totalBetAmount = totalBetAmount;
            totalBetAmountLabel.setText(StringUtil.formatMoney(totalBetAmount));
        }

        /**
         * Replaces every amount at once. The stake label shows the committed amount, not
         * myBetAmount. The win light shrinks over 0.5 s and then hides. The avatar returns to
         * scale 1 and its actions are cleared, which stops any win pulse. The new avatar drawable
         * is applied immediately.
         */
        public void set(long totalBetAmount, long myBetAmount, long myCommittedAmount, long myRefundAmount, int playerCount,
                        byte phase, boolean nominated, Drawable avatarDrawable) {
            this.totalBetAmount = totalBetAmount;
            this.myBetAmount = myBetAmount;
            this.myCommittedAmount = myCommittedAmount;
            this.myRefundAmount = myRefundAmount;
            this.playerCount = playerCount;
            totalBetAmountLabel.setText(StringUtil.formatLongMoney(totalBetAmount));
            myBetAmountLabel.setText(StringUtil.formatLongMoney(myCommittedAmount));
            playerCountLabel.setText("(" + StringUtil.formatLongMoney(playerCount) + ")");

            winLightImage.addAction(Actions.sequence(
                    Actions.scaleTo(0, 0, 0.5f),
                    Actions.run(new Runnable() {
                        public void run() {
                            winLightImage.clearActions();
                            winLightImage.setVisible(false);
                        }
                    })));

            avatarImage.addAction(Actions.sequence(
                    Actions.scaleTo(1, 1, 0.5f),
                    Actions.run(new Runnable() {
                        public void run() {
                            avatarImage.setScale(1);
                            avatarImage.clearActions();
                        }
                    })));

            avatarImage.setDrawable(avatarDrawable);
        }

    }

}
