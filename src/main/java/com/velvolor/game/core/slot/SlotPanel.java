package com.velvolor.game.core.slot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowRechargeCallback;
import com.velvolor.game.callback.ShowSelectBetLineCallback;
import com.velvolor.game.callback.ShowSlotChestStoreCallback;
import com.velvolor.game.core.DigitalCountdown;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.ui.AnimatedNumberButton;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.RemoteDataListPanel;
import com.velvolor.game.ui.RemoteDataPanel;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the slot mini-games: a machine of reels, the bet lines beside it, bet amounts, spin,
 * auto and quick spin, the pot, promotions and (where the layout has them) balance, chests,
 * free spins, total bet and total win. Children are laid out around the panel's origin, which its
 * dialog puts at the centre. Subclasses supply the widgets and their layout; the art a panel owns
 * is looked up by getDrawable (here "&lt;code&gt;_&lt;name&gt;" in the app skin).
 * <p>
 * Protocol (a = ascii, b = byte, i = int, l = long, B = bytes; "code" is getCode()):
 * <ul>
 * <li>SLOT_GAME.GET_SLOT_DATA, sent before the dialog shows: a code. Reply: b n, n x i betAmount;
 * b m, m x {b lineId, B rows (one row per reel, 0 = top)}; b c, c x i chestItemRate (ten-thousandths
 * of the bet); n x {i freeSpins, i chests} (what the player holds at each bet, in bet order).</li>
 * <li>SLOT_GAME.SPIN: a code, b currency, i betAmount, B lineIds (the chosen lines). Reply: b r,
 * r x B symbols (the reel's rows, top first, 0 to getNumOfSprite() - 1); B winningLineIds; l totalWin;
 * b winType (0 none, 1 win, 2 big win, 3 jackpot); i freeSpins, i chests (left at this bet).
 * The stake and the win reach the balance through BALANCE_CHANGED.</li>
 * <li>SLOT_GAME.GET_POT_AMOUNT: a code, i betAmount, b currency. Reply: l pot.</li>
 * <li>SLOT_GAME.GET_PROMOTION: a code. Reply: l serverNowMs, b n, n x {l startMs, l durationMs, a title}.</li>
 * <li>SLOT_GAME.OPEN_CHEST, LIST_JACKPOT, LIST_HISTORY and GET_GAME_GUIDE: see
 * ShowSlotChestStoreCallback, ShowSlotRemoteDataCallback and App.retrieveGameGuide.</li>
 * </ul>
 */
public abstract class SlotPanel extends Group {
    public static final int WIN_NONE = 0;
    public static final int WIN_NORMAL = 1;
    public static final int WIN_BIG = 2;
    public static final int WIN_JACKPOT = 3;

    /** A prize a chest can hold, worth rate times the bet. */
    public static class ChestItem {
        public final float rate;

        public ChestItem(float rate) {
            this.rate = rate;
        }
    }

    protected final String code;
    public final SlotMachine slotMachine;
    public final AnimatedNumberLabel potAmountLabel;
    public AnimatedNumberLabel totalBetLabel;
    public AnimatedNumberLabel totalWinLabel;
    public AnimatedNumberLabel remainSpinLabel;
    public AnimatedNumberLabel remainChestLabel;
    public AnimatedNumberButton availableBalanceButton;
    public Button chestButton;
    public Button selectBetLineButton;
    public Button autoSpinCheckBox;
    public Button quickSpinCheckBox;
    public Button spinButton;
    public Button[] betAmountButtons;
    public Table promotionContainer;
    public Promotion currentPromotion;

    private final ButtonGroup<Button> betAmountButtonGroup = new ButtonGroup<>();
    private final TreeMap<Integer, BetLine> betLineById = new TreeMap<>();
    private int[] betAmountValues;
    private ChestItem[] chestItems;
    private int[] freeSpins;
    private int[] chests;
    private int betIndex = -1;
    private boolean spinning;
    private List<Promotion> promotions = new LinkedList<>();

    public SlotPanel(String code) {
        this.code = code;
        slotMachine = createSlotMachine();
        addToRoot(slotMachine, false);
        potAmountLabel = new AnimatedNumberLabel(0, createPotAmountLabelStyle());
        potAmountLabel.setAlignment(Align.center);
        addToRoot(potAmountLabel, false);
        totalBetLabel = addIfAny(createTotalBetLabel(), false);
        totalWinLabel = addIfAny(createTotalWinLabel(), false);
        remainSpinLabel = addIfAny(createRemainSpinLabel(), false);
        remainChestLabel = createRemainChestLabel();
        chestButton = addIfAny(createChestButton(remainChestLabel), true);
        availableBalanceButton = addIfAny(createAvailableBalanceButton(), true);
        selectBetLineButton = addIfAny(createSelectBetLineButton(), true);
        autoSpinCheckBox = addIfAny(createAutoSpinCheckBox(), true);
        quickSpinCheckBox = addIfAny(createQuickSpinCheckBox(), true);
        spinButton = addIfAny(createSpinButton(), true);
        GU.addClickCallback(spinButton, this::spin);
        // Checking auto spin starts spinning; unchecking it lets the running spin be the last.
        GU.addClickCallback(autoSpinCheckBox, () -> {
            if (autoSpinCheckBox.isChecked()) {
                spin();
            }
        });
        addFunctionButtons();
    }

    private <T extends Actor> T addIfAny(T actor, boolean touchable) {
        if (actor != null) {
            addToRoot(actor, touchable);
        }
        return actor;
    }

    public String getCode() {
        return code;
    }

    public int getCurrency() {
        return GU.CURRENCY_CHIP;
    }

    public int getBetAmountIndex() {
        return betAmountButtonGroup.getCheckedIndex();
    }

    public int getBetAmount() {
        return betAmountValues[getBetAmountIndex()];
    }

    public ChestItem[] getChestItems() {
        return chestItems;
    }

    public Map<Integer, BetLine> getBetLineById() {
        return betLineById;
    }

    /**
     * Preferences are kept per slot code: the chosen bet ("betAmount") and lines ("line.&lt;id&gt;").
     */
    public Preferences getPreferences() {
        return Gdx.app.getPreferences(getCode());
    }

    public Drawable getDrawable(String name) {
        return GU.getDrawable(getCode() + "_" + name);
    }

    /**
     * A looping Spine drawable from anim/&lt;code&gt;_&lt;name&gt;.json on the effect atlas, or null
     * when the panel has no such animation.
     */
    public Drawable getSpineDrawable(String name) {
        String path = "anim/" + getCode() + "_" + name + ".json";
        return Gdx.files.internal(path).exists() ? GU.createSpineDrawable(((App) GU.getApp()).effectAtlas, path) : null;
    }

    /**
     * Actors added with touchable false are display-only.
     */
    public void addToRoot(Actor actor, boolean touchable) {
        addActor(actor);
        if (!touchable) {
            actor.setTouchable(Touchable.disabled);
        }
    }

    //<editor-fold desc="data and spin">

    /**
     * Requests SLOT_GAME.GET_SLOT_DATA, builds the bet amount and bet line buttons from the reply and
     * then runs onLoaded (the dialog shows itself there).
     */
    public void loadSlotData(Callback onLoaded) {
        OutboundMessage msg = new OutboundMessage("SLOT_GAME.GET_SLOT_DATA");
        msg.writeAscii(getCode());
        GU.send(msg, (res, success, error) -> {
            if (!success) {
                return false;
            }
            betAmountValues = new int[res.readByte()];
            for (int i = 0; i < betAmountValues.length; i++) {
                betAmountValues[i] = res.readInt();
            }
            VisTextButton.VisTextButtonStyle lineStyle = new VisTextButton.VisTextButtonStyle();
            lineStyle.up = getDrawable("line");
            lineStyle.checked = getDrawable("line_ck");
            lineStyle.font = GU.getFont("small");
            byte lineCount = res.readByte();
            for (int i = 0; i < lineCount; i++) {
                int id = res.readByte();
                VisTextButton button = new VisTextButton(String.valueOf(id), lineStyle);
                button.setChecked(BetLine.loadState(this, id));
                BetLine betLine = new BetLine(id, res.readBytes(), button);
                button.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        betLine.saveState(SlotPanel.this);
                        updateTotalBet();
                    }
                });
                betLineById.put(id, betLine);
                addToRoot(button, true);
            }
            chestItems = new ChestItem[res.readByte()];
            for (int i = 0; i < chestItems.length; i++) {
                chestItems[i] = new ChestItem(res.readInt() / 10000f);
            }
            freeSpins = new int[betAmountValues.length];
            chests = new int[betAmountValues.length];
            for (int i = 0; i < betAmountValues.length; i++) {
                freeSpins[i] = res.readInt();
                chests[i] = res.readInt();
            }
            createBetAmountButtons();
            retrievePromotion();
            // The pot is refreshed every 5 seconds while the panel is on stage.
            addAction(Actions.forever(Actions.sequence(Actions.delay(5), Actions.run(this::retrievePotAmount))));
            onLoaded.call();
            return true;
        }, true, true);
    }

    private void createBetAmountButtons() {
        VisTextButton.VisTextButtonStyle style = createBetAmountButtonStyle();
        int savedAmount = getPreferences().getInteger("betAmount", betAmountValues[0]);
        betAmountButtons = new Button[betAmountValues.length];
        for (int i = 0; i < betAmountButtons.length; i++) {
            Button button = createBetAmountButton(style, i);
            // The group keeps one button checked: the first until the saved bet is found.
            betAmountButtonGroup.add(button);
            if (betAmountValues[i] == savedAmount) {
                button.setChecked(true);
            }
            GU.addClickCallback(button, this::betAmountChanged);
            addToRoot(button, true);
            betAmountButtons[i] = button;
        }
        betAmountChanged();
    }

    /**
     * Saves the chosen bet and shows what the player holds at it.
     */
    private void betAmountChanged() {
        // The chest store lowers remainChestLabel directly, so the count is read back from it.
        if (betIndex >= 0 && remainChestLabel != null) {
            chests[betIndex] = (int) remainChestLabel.getValue();
        }
        betIndex = getBetAmountIndex();
        Preferences preferences = getPreferences();
        preferences.putInteger("betAmount", getBetAmount());
        preferences.flush();
        if (remainChestLabel != null) {
            remainChestLabel.setValue(chests[betIndex]);
        }
        if (remainSpinLabel != null) {
            remainSpinLabel.setValue(freeSpins[betIndex]);
        }
        updateTotalBet();
        retrievePotAmount();
    }

    private byte[] getSelectedLineIds() {
        List<Byte> ids = new ArrayList<>();
        for (BetLine betLine : betLineById.values()) {
            if (betLine.button.isChecked()) {
                ids.add((byte) betLine.id);
            }
        }
        byte[] result = new byte[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    private void updateTotalBet() {
        if (totalBetLabel != null) {
            totalBetLabel.setValue((long) getBetAmount() * getSelectedLineIds().length);
        }
    }

    /**
     * Spins once on the chosen lines. With no line chosen the line dialog opens instead; without
     * free spins the total bet must be available.
     */
    public void spin() throws Exception {
        if (spinning) {
            return;
        }
        byte[] lineIds = getSelectedLineIds();
        if (lineIds.length == 0) {
            autoSpinCheckBox.setChecked(false);
            new ShowSelectBetLineCallback(this).call();
            return;
        }
        if (freeSpins[betIndex] <= 0 && GU.getCPlayer().getChipAvailableBalance() < (long) getBetAmount() * lineIds.length) {
            autoSpinCheckBox.setChecked(false);
            displayMessage(StringUtil.replaceAll(GU.getString("SLOT.BALANCE_NOT_ENOUGH"), "$currency$",
                    GU.getString("MONEY_UNIT." + getCurrency())), VisUI.getSkin().get("large", Label.LabelStyle.class), 3);
            return;
        }
        setSpinning(true);
        OutboundMessage msg = new OutboundMessage("SLOT_GAME.SPIN");
        msg.writeAscii(getCode());
        msg.writeByte((byte) getCurrency());
        msg.writeInt(getBetAmount());
        msg.writeBytes(lineIds);
        GU.playSound("slot_spin");
        // Not checked for duplicates: a request dropped as one would leave the panel spinning.
        GU.send(msg, (res, success, error) -> {
            if (!success) {
                autoSpinCheckBox.setChecked(false);
                setSpinning(false);
                return false;
            }
            byte[][] reels = new byte[res.readByte()][];
            for (int r = 0; r < reels.length; r++) {
                reels[r] = res.readBytes();
            }
            byte[] winningLineIds = res.readBytes();
            long totalWin = res.readLong();
            byte winType = res.readByte();
            int freeSpinsLeft = res.readInt();
            int chestsLeft = res.readInt();
            float duration;
            if (quickSpinCheckBox.isChecked()) {
                slotMachine.setSymbols(reels);
                duration = .2f;
            } else {
                duration = animateSpin(reels);
            }
            addAction(Actions.sequence(Actions.delay(duration), Actions.run(
                    () -> showResult(winningLineIds, totalWin, winType, freeSpinsLeft, chestsLeft))));
            return true;
        }, true, false);
    }

    private void showResult(byte[] winningLineIds, long totalWin, byte winType, int freeSpinsLeft, int chestsLeft) {
        freeSpins[betIndex] = freeSpinsLeft;
        chests[betIndex] = chestsLeft;
        if (remainSpinLabel != null) {
            remainSpinLabel.setValue(freeSpinsLeft);
        }
        if (remainChestLabel != null) {
            remainChestLabel.setValue(chestsLeft);
        }
        if (totalWinLabel != null) {
            totalWinLabel.setValue(totalWin);
        }
        for (byte id : winningLineIds) {
            slotMachine.highlight(betLineById.get((int) id).lineIds);
        }
        float pause = .5f;
        if (winType >= WIN_BIG) {
            showWinAnimation(winType == WIN_JACKPOT ? "jackpot" : "big_win", totalWin);
            pause = 3;
        } else if (totalWin > 0) {
            GU.playSound("slot_win");
            displayMessage("+" + StringUtil.formatMoney(totalWin), VisUI.getSkin().get("n-b-x-large-yellow", Label.LabelStyle.class), 1.5f);
            pause = 1.5f;
        }
        setSpinning(false);
        retrievePotAmount();
        if (autoSpinCheckBox.isChecked()) {
            addAction(Actions.sequence(Actions.delay(pause), Actions.run(() -> {
                try {
                    spin();
                } catch (Exception e) {
                    GU.handleException(e);
                }
            })));
        }
    }

    private void setSpinning(boolean spinning) {
        this.spinning = spinning;
        setButtonEnabled(spinButton, !spinning);
        setButtonEnabled(selectBetLineButton, !spinning);
        for (Button button : betAmountButtons) {
            setButtonEnabled(button, !spinning);
        }
    }

    private void setButtonEnabled(Button button, boolean enabled) {
        button.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        button.setDisabled(!enabled);
    }

    /**
     * Shows a win scene: the Spine animation &lt;getEffectNamePrefix()&gt;&lt;scene&gt; on the effect
     * atlas over a plate with the amount, placed by positionWinAnimation, for 3 seconds.
     */
    protected void showWinAnimation(String scene, long amount) {
        VisTable effectBg = new VisTable();
        effectBg.setBackground(getMessageBg());
        effectBg.add(new VisLabel("+" + StringUtil.formatMoney(amount), "n-b-x-large-yellow")).pad(4, 24, 4, 24);
        effectBg.pack();
        Group group = new Group();
        Actor effect = GU.createAnimation(getEffectNamePrefix() + scene, 3f, group::remove, ((App) GU.getApp()).effectAtlas);
        if (effect == null) {
            effect = new Actor();
            group.addAction(Actions.sequence(Actions.delay(3), Actions.removeActor()));
        }
        group.addActor(effect);
        group.addActor(effectBg);
        positionWinAnimation(scene, effectBg, effect);
        addToRoot(group, false);
        GU.playSound("slot_win");
    }

    /**
     * The message grows for a quarter of the duration, holds for half, then fades while doubling.
     */
    public void displayMessage(String msg, Label.LabelStyle style, float duration) {
        VisLabel label = new VisLabel(msg, style);
        label.setAlignment(Align.center);
        label.setPosition(0, 0, Align.center);
        Image bg = new Image(getMessageBg());
        bg.setSize(Math.max(label.getWidth() * 1.2f, bg.getWidth()), label.getHeight() + 16);
        bg.setPosition(0, 0, Align.center);
        Group group = new Group();
        group.addActor(bg);
        group.addActor(label);
        setMessagePosition(group);
        addToRoot(group, false);
        group.addAction(Actions.sequence(Actions.scaleTo(0, 0),
                Actions.scaleTo(1, 1, duration / 4),
                Actions.delay(duration / 2),
                Actions.parallel(Actions.alpha(0, duration / 4), Actions.scaleTo(2, 2, duration / 4)),
                Actions.removeActor()));
    }

    /**
     * A copy, so callers may resize it.
     */
    public Drawable getMessageBg() {
        return VisUI.getSkin().newDrawable("bg_headline");
    }

    /**
     * Messages are centred on the machine by default.
     */
    public void setMessagePosition(Group msgGroup) {
        msgGroup.setPosition(slotMachine.getX(Align.center), slotMachine.getY(Align.center), Align.center);
    }

    /**
     * How far the amount plate of a win scene sits from its usual place: lower under the larger
     * jackpot animation.
     */
    public float getEffectBgDeltaY(String scene) {
        return "jackpot".equals(scene) ? -40 : 0;
    }

    public void retrievePotAmount() {
        OutboundMessage msg = new OutboundMessage("SLOT_GAME.GET_POT_AMOUNT");
        msg.writeAscii(getCode());
        msg.writeInt(getBetAmount());
        msg.writeByte((byte) getCurrency());
        GU.send(msg, (res, success, error) -> {
            if (success) {
                potAmountLabel.setValue(res.readLong());
            }
            return success;
        }, false, false);
    }
    //</editor-fold>

    //<editor-fold desc="layout and widgets">

    /**
     * Places the bet line buttons beside the machine, the lower half of the ids on its left and the
     * rest on its right, each side stacked around the machine's middle, and the promotion box.
     * Subclasses place the rest, after this call.
     */
    public void layoutUI() throws Exception {
        List<BetLine> lines = new ArrayList<>(betLineById.values());
        int leftCount = (lines.size() + 1) / 2;
        float centerX = slotMachine.getX(Align.center);
        float centerY = slotMachine.getY(Align.center) + getLineButtonDeltaY();
        for (int i = 0; i < lines.size(); i++) {
            Button button = lines.get(i).button;
            boolean left = i < leftCount;
            int count = left ? leftCount : lines.size() - leftCount;
            int index = left ? i : i - leftCount;
            float x = centerX + (left ? -1 : 1) * (slotMachine.getWidth() / 2 + getLineButtonHPad() + button.getWidth() / 2);
            float y = centerY + ((count - 1) / 2f - index) * (button.getHeight() + getLineButtonVPad());
            button.setPosition(x, y, Align.center);
        }
        if (promotionContainer != null) {
            layoutPromotion();
        }
    }

    /**
     * By default the machine is getReelCount() x getLineCount() cells, centred on the origin.
     */
    public SlotMachine createSlotMachine() {
        SlotMachine machine = new SlotMachine(this);
        machine.setSize(getReelCount() * getMachineHSpace(), getLineCount() * getMachineVSpace());
        machine.setPosition(0, 0, Align.center);
        return machine;
    }

    public Button createSelectBetLineButton() {
        return UI.createTextButton(GU.getString("SLOT.SELECT_LINE"), createSelectBetLineButtonStyle(), new ShowSelectBetLineCallback(this));
    }

    protected VisTextButton createBetAmountButton(VisTextButton.VisTextButtonStyle style, int idx) {
        return new VisTextButton(StringUtil.formatShortMoney(betAmountValues[idx]).toUpperCase(), style);
    }

    /**
     * Named "cplayerChipBalance" so that balance changes reach it; a click opens the recharge.
     */
    public AnimatedNumberButton createAvailableBalanceButton() {
        AnimatedNumberButton button = new AnimatedNumberButton(GU.getCPlayer().getChipBalance(), createAvailableBalanceButtonStyle());
        button.setName("cplayerChipBalance");
        GU.addClickCallback(button, new ShowRechargeCallback(null));
        return button;
    }

    public AnimatedNumberLabel createRemainChestLabel() {
        return createNumberLabel(createRemainChestLabelStyle());
    }

    public AnimatedNumberLabel createRemainSpinLabel() {
        return createNumberLabel(createRemainSpinLabelStyle());
    }

    public AnimatedNumberLabel createTotalBetLabel() {
        return createNumberLabel(createTotalBetLabelStyle());
    }

    public AnimatedNumberLabel createTotalWinLabel() {
        return createNumberLabel(createTotalWinLabelStyle());
    }

    private AnimatedNumberLabel createNumberLabel(Label.LabelStyle style) {
        AnimatedNumberLabel label = new AnimatedNumberLabel(0, style);
        label.setAlignment(Align.center);
        return label;
    }

    /**
     * The chest button shows the remaining chests and opens the chest store.
     */
    public Button createChestButton(Label label) {
        Button button = new Button(createChestButtonStyle());
        button.add(label).expand().bottom();
        button.pack();
        GU.addClickCallback(button, new ShowSlotChestStoreCallback(this));
        return button;
    }

    public BetLineButton createBetLineDialogButton(BetLine betLine) {
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = GU.getDrawable("box");
        return new BetLineButton(this, betLine, style, "small", 0x666666ff, 0xffd200ff, 0x999999ff, 0xffffffff);
    }

    public int getLineButtonDeltaY() {
        return 0;
    }

    //</editor-fold>

    //<editor-fold desc="popups">

    public Window.WindowStyle createPopupDialogStyle() {
        Window.WindowStyle style = new Window.WindowStyle(VisUI.getSkin().get(Window.WindowStyle.class));
        style.background = GU.getDrawable("dialog_bg");
        return style;
    }

    /**
     * Gives a popup of this panel its close button.
     */
    public void formatPopupDialog(AppDialog dialog) {
        addPopupCloseButton(dialog, UI.createImageButton("close", dialog::hide));
    }

    protected Cell addPopupCloseButton(AppDialog dialog, VisImageButton closeButton) {
        return dialog.getTitleTable().add(closeButton).padRight(-dialog.getPadRight());
    }

    /**
     * A button with the text of the key text; the callback decides whether the popup closes.
     */
    public Cell addPopupDialogButton(AppDialog dialog, String text, Callback callback) {
        return dialog.getButtonsTable().add(UI.createTextButton(GU.getString(text).toUpperCase(),
                createSelectBetLineButtonStyle(), callback)).minWidth(UI.CONTROL_WIDTH);
    }

    /** The history and jackpot lists keep their own styles unless a panel returns one. */
    public Label.LabelStyle createHeaderLabelStyle() {
        return null;
    }

    public Label.LabelStyle createCellLabelStyle(Object[] vals, int rowNum, RemoteDataPanel.Column col, int colNum) {
        return null;
    }

    /** Hooks run before the list's header row, each data row and the dialog; the base adds nothing. */
    public void prepareHeaderRow(RemoteDataListPanel panel) {
    }

    public void prepareDataRow(RemoteDataListPanel panel, Object[] rowData, int rowIndex) {
    }

    public void prepareDataPanel(RemoteDataListPanel panel) {
    }

    //</editor-fold>

    //<editor-fold desc="promotion">

    public void retrievePromotion() {
        OutboundMessage msg = new OutboundMessage("SLOT_GAME.GET_PROMOTION");
        msg.writeAscii(getCode());
        GU.send(msg, (res, success, error) -> {
            if (!success) {
                return false;
            }
            // Server time minus local time, to turn server times into local ones.
            long serverTimeOffset = res.readLong() - System.currentTimeMillis();
            List<Promotion> list = new LinkedList<>();
            byte count = res.readByte();
            for (int i = 0; i < count; i++) {
                Date start = new Date(res.readLong());
                long duration = res.readLong();
                list.add(new Promotion(start, serverTimeOffset, duration, res.readAscii()));
            }
            promotions = list;
            currentPromotion = getCurrentPromotion();
            presentCurrentPromotion();
            return true;
        }, false, true);
    }

    /**
     * The first promotion, in list order, that has not expired, or null.
     */
    public Promotion getCurrentPromotion() {
        long now = System.currentTimeMillis();
        for (Promotion promotion : promotions) {
            promotion.lastState = promotion.computeState(now);
            if (promotion.lastState != Promotion.STATE_EXPIRED) {
                return promotion;
            }
        }
        return null;
    }

    /**
     * Rebuilds the promotion box: the title, then the start date in red while coming, or the time
     * left in green, pulsing, while running.
     */
    public void presentCurrentPromotion() {
        if (promotionContainer != null) {
            promotionContainer.remove();
            promotionContainer = null;
        }
        if (currentPromotion == null) {
            return;
        }
        boolean coming = currentPromotion.lastState == Promotion.STATE_COMMING;
        promotionContainer = new VisTable();
        promotionContainer.pad(4, 8, 4, 8).background(GU.tint("box", Color.BLACK));
        promotionContainer.add(new VisLabel(currentPromotion.title, "n-b-x-large-yellow")).height(36).padTop(-36).row();
        promotionContainer.add(new VisLabel(GU.getString(coming ? "SLOT.EVENT.COMING" : "SLOT.EVENT.LEFT"), "small",
                coming ? Color.RED : Color.GREEN)).height(22).row();
        VisLabel timeLabel = new VisLabel("", "small");
        timeLabel.setAlignment(Align.center);
        timeLabel.setSize(96, 22);
        if (coming) {
            timeLabel.setText(StringUtil.formatDate(currentPromotion.startTime, "dd/MM HH:mm"));
            promotionContainer.add(timeLabel).height(22);
        } else {
            DigitalCountdown countdown = new DigitalCountdown(currentPromotion.localEndTime - System.currentTimeMillis(), null, timeLabel);
            countdown.setShowHour(true);
            promotionContainer.add(countdown).size(96, 22);
            promotionContainer.setTransform(true);
            promotionContainer.setOrigin(Align.bottom);
            promotionContainer.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.25f),
                    Actions.scaleTo(1f, 1f, 0.25f), Actions.delay(2.5f))));
        }
        promotionContainer.pack();
        addToRoot(promotionContainer, false);
        layoutPromotion();
    }

    /**
     * Follows the promotion's state: the next one replaces an expired one, and a state change
     * rebuilds the box.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (currentPromotion != null) {
            int state = currentPromotion.computeState(System.currentTimeMillis());
            if (state == Promotion.STATE_EXPIRED) {
                currentPromotion = getCurrentPromotion();
                presentCurrentPromotion();
            } else if (state != currentPromotion.lastState) {
                currentPromotion.lastState = state;
                presentCurrentPromotion();
            }
        }
    }

    //</editor-fold>

    //<editor-fold desc="supplied by the layouts">

    public abstract int getReelCount();

    public abstract int getLineCount();

    /** The number of distinct reel symbols ("symbol@0" up). */
    public abstract int getNumOfSprite();

    public abstract float getMachineHSpace();

    public abstract float getMachineVSpace();

    public abstract int getLineButtonHPad();

    public abstract int getLineButtonVPad();

    /**
     * Starts the reels towards the given rows (reels[reel][row]) and returns the seconds until they
     * have stopped.
     */
    protected abstract float animateSpin(byte[][] reels);

    public abstract String getEffectNamePrefix();

    public abstract void positionWinAnimation(String scene, Table effectBg, Actor effect);

    protected abstract void layoutPromotion();

    /** Adds the function buttons (history, jackpot list, help...). */
    public abstract void addFunctionButtons();

    public abstract Button createAutoSpinCheckBox();

    public abstract Button createQuickSpinCheckBox();

    public abstract Button createSpinButton();

    public abstract VisTextButton.VisTextButtonStyle createBetAmountButtonStyle();

    protected abstract VisTextButton.VisTextButtonStyle createSelectBetLineButtonStyle();

    public abstract VisTextButton.VisTextButtonStyle createAvailableBalanceButtonStyle();

    public abstract Label.LabelStyle createPotAmountLabelStyle();

    public abstract Label.LabelStyle createTotalBetLabelStyle();

    public abstract Label.LabelStyle createTotalWinLabelStyle();

    protected abstract Label.LabelStyle createRemainSpinLabelStyle();

    protected abstract Label.LabelStyle createRemainChestLabelStyle();

    protected abstract Button.ButtonStyle createChestButtonStyle();

    //</editor-fold>
}
