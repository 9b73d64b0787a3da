/*
 * Shows the jackpot pot amounts of four mini-games at a chosen bet amount, with a promotion badge
 * on each game, inside a floating accordion panel. When the panel opens (updateState with state
 * 1), it requests the pots from the server, builds the game list from the reply and fills the pot
 * labels. When it closes, the content scales down and is removed. The bet buttons save the chosen
 * amount to preferences and request pots and promotions again. While every ancestor of the list is
 * visible, a repeating action on the list does the same every 30 seconds. Pot labels are found by
 * an actor name built from the game code, and promotion labels through a map keyed by game code.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.dic.DicNode;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowHLCardCallback;
import com.velvolor.game.callback.ShowJewelSlotCallback;
import com.velvolor.game.callback.ShowMiniPokerCallback;
import com.velvolor.game.callback.ShowMonkeySlotCallback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.FloatAccordion;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class JackpotContainer extends FloatAccordion {

    /**
     * Time in milliseconds when the last pot request was sent. The periodic refresh skips a tick
     * if this is under 10 seconds old, so a bet-button click just before a tick suppresses that
     * tick's request.
     */
    private long lastRetrievePotAmountTime;
    /**
     * Bet amount whose pots are shown. fillPotValue uses it as the key into the server reply.
     * createGameList sets it from preferences, and each bet button overwrites it.
     */
    private int currentAmount;
    /**
     * Filled by addJackpot with one entry per game code and read by retrievePromotion. Each
     * label's parent is the rotated badge group, and that group is what gets shown or hidden.
     */
    private Map<String,Label> promotionRateLabelByGameCode;

    public JackpotContainer() {
        super("jackpot");
    }

    public int getCurrency() {
        return 0;
    }

    @Override
    public String getIconName() {
        // Uses the "JackpotContainerIcon" lobby setting when the config exists and the value is
        // non-empty; otherwise it falls back to the inherited icon.
        DicNode lobbyConfig = GU.getApp().lobbyConfig;
        String iconName = lobbyConfig == null ? null : lobbyConfig.getString("JackpotContainerIcon");
        return iconName != null && !iconName.isEmpty() ? iconName : super.getIconName();
    }

    @Override
    public Group createContent() {
        // Starts empty; updateState puts the game list table into it each time the panel opens.
        return new Group();
    }

    /**
     * Builds one row of bet buttons followed by the four game rows. The map needs at least one
     * key: if the saved bet amount is missing from it, the first key is taken, and
     * iterator().next() on an empty key set throws NoSuchElementException.
     */
    public Table createGameList(Map<Integer, Map<String, Long>> potsByBetAmount) {
        Table table = new VisTable().background("bg_" + key).pad(26, 18, 18, 18);

        ButtonGroup<Button> buttons = new ButtonGroup<>();
        // Defaults to 100. If the reply has no pots for the saved amount, the first key is used
        // instead. With the LinkedHashMap built in retrievePotAmount, that is the first bet amount
        // in reply order.
        currentAmount = getPreferences().getInteger("betAmount", 100);
        if (!potsByBetAmount.containsKey(currentAmount)) {
            currentAmount = potsByBetAmount.keySet().iterator().next();
        }

        table.setTouchable(Touchable.enabled);
        table.defaults().space(6);

        for (Integer amount : potsByBetAmount.keySet()) {
            // Amounts of 1000 or more are shown in thousands using integer division, so 500 gives
            // "500", 5000 gives "5K" and 1500 gives "1K".
            String caption = amount < 1000 ? amount + "" : amount / 1000 + "K";
            addBetAmountButton(amount, caption, currentAmount, table, buttons);
        }

        table.row();

        VisTable potTable = new VisTable();
        // A fresh map per built list, so retrievePromotion only updates the labels of the current
        // list.
        promotionRateLabelByGameCode = new HashMap<>();
        addJackpot(potTable, "monkey_slot", new ShowMonkeySlotCallback());
        addJackpot(potTable, "mini_poker", new ShowMiniPokerCallback());
        addJackpot(potTable, "hl_card", new ShowHLCardCallback());
        addJackpot(potTable, "jewel_slot", new ShowJewelSlotCallback());
        // colspan(3) lets the game rows span the columns of the bet-button row above.
        table.add(potTable).padTop(8).colspan(3);

        table.pack();

        // Transform is needed for the table's origin and scale to apply to its children; the top
        // origin anchors it below the panel header.
        table.setTransform(true);
        table.setOrigin(Align.top);
        table.setPosition(0, -50, Align.top);
        // Periodically refresh the pot values while the list is visible on screen
        table.addAction(Actions.forever(Actions.sequence(Actions.delay(30), Actions.run(() -> {
            // Throttle: the tick is skipped if any pot request (including one from a bet click)
            // went out in the last 10 seconds.
            if (System.currentTimeMillis() - lastRetrievePotAmountTime < 10000) return;
            // Walks from the list up through every ancestor and stops at the first hidden one, so
            // a closed or hidden panel sends no requests.
            for (Actor a = table; a != null; a = a.getParent()) {
                if (!a.isVisible()) return;
            }
            // Animation stays on here, so timed updates count up to the new pot values, whereas
            // bet clicks jump straight to them.
            retrievePotAmount(pots -> fillPotValue(pots, true));
            retrievePromotion();
        }))));

        return table;
    }

    /**
     * Each button gets its own style: purple when up, cyan when checked. Clicking saves the amount
     * and flushes preferences so it survives restarts, then reloads pots without animation and
     * reloads promotions. The libGDX ButtonGroup keeps only one button checked at a time.
     */
    private void addBetAmountButton(int betAmount, String text, int currentAmount, Table owner, ButtonGroup<Button> buttons) {
        VisTextButton.VisTextButtonStyle buttonStyle = new VisTextButton.VisTextButtonStyle();
        buttonStyle.font = VisUI.getSkin().getFont("medium");
        buttonStyle.up = GU.getDrawable("btn_purple");
        buttonStyle.checked = GU.getDrawable("btn_cyan");
        VisTextButton button = new VisTextButton(text, buttonStyle);
        GU.addClickCallback(button, () -> {
            this.currentAmount = betAmount;
            Preferences p = getPreferences();
            p.putInteger("betAmount", this.currentAmount);
            p.flush();
            retrievePotAmount(potsByBetAmount -> fillPotValue(potsByBetAmount, false));
            retrievePromotion();
        });
        // Pre-checks the button matching the amount chosen in createGameList.
        if (currentAmount == betAmount) {
            button.setChecked(true);
        }
        // Cell height comes from the up drawable's minimum height, so the buttons keep their image
        // height while growing horizontally.
        owner.add(button).height(buttonStyle.up.getMinHeight()).growX();
        buttons.add(button);
    }

    /**
     * Adds one clickable game row: icon, name, pot label, a hidden promotion badge and a separator
     * line. Clicking the row first closes the panel (state 0, updateState(false), so the URI
     * branch is skipped), then runs the game's callback.
     */
    private void addJackpot(Table owner, String code, Callback callback) {
        Table table = new Table();
        GU.addClickCallback(table, () -> {
            this.state = 0;
            updateState(false);
            callback.call();
        });

        VisImage icon = new VisImage("ic_" + code);
        AnimatedNumberLabel potLabel = new AnimatedNumberLabel(0L, "n-b-medium-yellow");
        potLabel.getAnimatedNumber().setFormatLongMoney(true);
        VisLabel nameLabel = new VisLabel(GU.getString("ZONENAME." + code), "medium");

        Table labelTable = new Table();
        labelTable.add(nameLabel).expandX().left().row();
        labelTable.add(potLabel).padTop(-4).expandX().left();

        table.add(icon).padRight(12).expandX();
        table.add(labelTable).width(164).row();

        // The badge group is rotated 45 degrees while its background is counter-rotated by -45, so
        // the background stays upright while the rate label appears tilted. The whole badge is
        // drawn at half scale over the row's top-left area.
        Group promotionContainer = new Group();
        promotionContainer.setRotation(45);
        VisImage promotionBg = new VisImage("bg_slot_event");
        promotionBg.setOrigin(Align.center);
        promotionBg.setPosition(0, 0, Align.center);
        promotionBg.setRotation(-45);
        promotionContainer.addActor(promotionBg);
        VisLabel promotionRateLabel = new VisLabel("", "n-b-x-large-yellow");
        promotionRateLabel.setAlignment(Align.center);
        promotionRateLabel.setSize(64, 32);
        promotionRateLabel.setPosition(-4, 26, Align.center);
        // Registering the label here is what lets retrievePromotion show this badge and set its
        // rate text.
        promotionRateLabelByGameCode.put(code, promotionRateLabel);
        promotionContainer.addActor(promotionRateLabel);
        promotionContainer.setScale(.5f);
        promotionContainer.setPosition(20, 50, Align.center);
        promotionContainer.setVisible(false);
        table.addActor(promotionContainer);

        // Must match the lookup in fillPotValue; for example "mini_poker" becomes
        // "MINI_POKER_POT_VALUE".
        potLabel.setName(code.toUpperCase() + "_POT_VALUE");
        owner.add(table).pad(8).growX().row();

        Drawable hLine = GU.getDrawable("horz_line_purple");
        // A bottom pad of 2 minus the line's height makes the cell occupy 2 units in total; for
        // example, a 4-unit line gets -2 padding, so the next row overlaps it.
        owner.add(new VisImage(hLine)).padBottom(2 - hLine.getMinHeight()).growX().row();
    }

    /**
     * Sends GET_AVAILABLE_POT with a single zero byte. The reply holds a byte game count, then for
     * each game an ASCII code, a byte entry count and entries of int bet amount plus long pot.
     * These are regrouped by bet amount, in first-seen order: monkey_slot {100:5000, 1000:60000}
     * and mini_poker {100:7000} become {100:{monkey_slot:5000, mini_poker:7000},
     * 1000:{monkey_slot:60000}}.
     */
    private synchronized void retrievePotAmount(ArgCallback<Map<Integer, Map<String, Long>>> callback) {
        try {
            OutboundMessage message = new OutboundMessage("GET_AVAILABLE_POT");
            message.writeByte((byte) 0);
            GU.send(message, new ResponseProcessor() {
                @Override
                public void process(InboundMessage response) throws Exception {
                    Map<Integer, Map<String, Long>> potsByBetAmount = new LinkedHashMap<>();

                    int gameCount = response.readByte();
                    for (int i = 0; i < gameCount; i++) {
                        String code = response.readAscii();
                        int entryCount = response.readByte();
                        for (int j = 0; j < entryCount; j++) {
                            int betAmount = response.readInt();
                            long pot = response.readLong();

                            Map<String, Long> potsByCode = potsByBetAmount.get(betAmount);
                            if (potsByCode == null) {
                                potsByCode = new LinkedHashMap<>();
                                potsByBetAmount.put(betAmount, potsByCode);
                            }
                            potsByCode.put(code, pot);
                        }
                    }

                    if (callback != null) {
                        callback.call(potsByBetAmount);
                    }
                }
            }, false, false);
            // Stamped when the request is sent, not when the reply arrives, so the throttle in
            // createGameList counts from the send.
            lastRetrievePotAmountTime = System.currentTimeMillis();
        } catch (Exception ex) {
            GU.handleException(ex);
        }
    }

    private synchronized void fillPotValue(Map<Integer, Map<String, Long>> potsByBetAmount, boolean animable) {
        // Shows only the pots for currentAmount. If the reply has no entry for it, the labels keep
        // their previous values.
        Map<String, Long> potsByCode = potsByBetAmount.get(currentAmount);
        if (potsByCode == null) return;

        for (Map.Entry<String, Long> entry : potsByCode.entrySet()) {
            String code = entry.getKey();
            // Group.findActor searches all descendants of the content group. Codes with no
            // matching label, such as games not in the list, are skipped.
            AnimatedNumberLabel potLabel = content.findActor(code.toUpperCase() + "_POT_VALUE");
            long pot = entry.getValue();
            if (potLabel != null) {
                potLabel.setValue(pot);
                // Without animation the label jumps straight to the new value; on a bet switch,
                // for example, it shows the other amount's pot at once.
                if (!animable) {
                    potLabel.finishAnimation();
                }
            }
        }
    }

    /**
     * Sends GET_AVAILABLE_PROMOTION. The reply holds a byte count, then pairs of ASCII game code
     * and ASCII rate text. Codes that have no registered label are ignored.
     */
    private synchronized void retrievePromotion() {
        try {
            GU.send(new OutboundMessage("GET_AVAILABLE_PROMOTION"), new ResponseProcessor() {
                        @Override
                        public void process(InboundMessage inboundMessage) throws Exception {
                            // Every badge is hidden first, so a game left out of the latest reply
                            // loses its badge.
                            for (Label label : promotionRateLabelByGameCode.values()) {
                                label.getParent().setVisible(false);
                            }

                            int count = inboundMessage.readByte();
                            for (int i = 0; i < count; i++) {
                                String code = inboundMessage.readAscii();
                                String rate = inboundMessage.readAscii();
                                Label rateLabel = promotionRateLabelByGameCode.get(code);
                                if (rateLabel != null) {
                                    rateLabel.getParent().setVisible(true);
                                    rateLabel.setText(rate);
                                }
                            }
                            // In dev mode the monkey_slot badge is forced visible with "x3",
                            // whatever the server sent.
                            if (GU.isInDevMode()) {
                                Label rateLabel = promotionRateLabelByGameCode.get("monkey_slot");
                                if (rateLabel != null) {
                                    rateLabel.getParent().setVisible(true);
                                    rateLabel.setText("x3");
                                }
                            }
                        }
                    },
                    false
                    , false);
        } catch (Exception ex) {
            GU.handleException(ex);
        }
    }

    /**
     * Opening (state 1) builds the list only inside the pot-reply callback, so the list appears
     * once the server answers. Closing (state 0) scales the content to zero over 0.3 seconds, then
     * removes it. Other state values do nothing here.
     */
    @Override
    public void updateState(boolean bubbleClicked) {
        DicNode lobbyConfig = GU.getApp().lobbyConfig;
        String uri = lobbyConfig == null ? null : lobbyConfig.getString("JackpotContainerUri");
        // When a URI is configured and bubbleClicked is true, the URI is opened instead of toggling
        // the panel, and state handling is skipped.
        if (bubbleClicked && uri != null && !uri.isEmpty()) {
            try {
                GU.getApp().openCustomizedURI(uri);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }

        if (state == 1) {
            retrievePotAmount(potsByBetAmount -> {
                Table listTable = createGameList(potsByBetAmount);
                // Overrides the -50 offset set in createGameList, so the list sits at -52 below
                // the top.
                listTable.setPosition(0, -52, Align.top);
                listTable.setTransform(true);
                // Clearing the old list and its running actions ensures only one list and one
                // scale action live in the content group.
                content.clear();
                content.clearActions();
                content.addActor(listTable);
                content.setScale(0f);
                content.addAction(Actions.scaleTo(1, 1, 0.3f));
                // Index 0 makes the content draw beneath the panel's other children.
                addActorAt(0, content);
                // Moves the panel to the horizontal center of the screen, 140 units below the top,
                // over the same 0.3 seconds as the scale-in.
                addAction(Actions.moveTo(GU.clientHW(), GU.clientHeight() - 140, 0.3f));
                fillPotValue(potsByBetAmount, false);
                retrievePromotion();
            });
        } else if (state == 0) {
            content.addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.3f), Actions.removeActor()));
            applyCloseState(0.3f);
        }
    }

    @Override
    public void applyInitPosition(float duration) {
        // Centers the panel at x 150 and 160 below the top: with width 100, height 80 and a client
        // height of 720, it moves to (100, 520).
        addAction(Actions.moveTo(150 - getWidth() / 2, GU.clientHeight() - 160 - getHeight() / 2, duration));
    }

    public static FloatAccordionFactory getJackpotFactory() {
        // The constructor reference serves as the factory, so each call creates a new panel.
        return JackpotContainer::new;
    }

}
