/*
 * Shows a multi-seat card table where players fold, check, call, open or raise around a shared
 * pot. Handlers registered in doCreateHandlers read each server message field by field in a fixed
 * order, then update a seat's cards, icon, colour, player balance or BetSlot. DIVIDE_CHIP moves
 * chips between the seat bet slots and potBetSlot. loadBoardData rebuilds the board from a full
 * snapshot and sets maxBetAmount and availableAmount, whose difference caps the raise dialog that
 * fillBoardState opens. matchFinished clears seat bets, loadMatchStartedData zeroes maxBetAmount,
 * and each state-button refresh closes any open raise dialog.
 */
package com.velvolor.game.core.playingcard.xito;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.core.Chip;
import com.velvolor.game.core.SlotResult;
import com.velvolor.game.core.State;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCTable;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.game.core.playingcard.CardUtil;
import com.velvolor.game.core.playingcard.poker.PokerBetDialog;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.Player;
import com.velvolor.game.ui.PlayerImpl;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Extends the generic card-table class of the same simple name, so the superclass has to be
 * written with its full package name.
 */
public class GameTable extends com.velvolor.game.core.playingcard.GameTable {

    /**
     * Pot chip stack. layoutUI places it at (GU.clientHW(), GU.clientHH()), and getBetSlot returns
     * it for any negative slot id, which is how DIVIDE_CHIP addresses the pot.
     */
    private BetSlot	potBetSlot;
    /**
     * availableAmount is the local player's usable amount from the last board snapshot, and
     * maxBetAmount is the highest total bet seen in the current match. fillBoardState subtracts
     * them, e.g. 1000 - 300 = 700, to get the largest raise the dialog may offer.
     */
    private int		availableAmount = 0, maxBetAmount = 0;

    public GameTable(String id, boolean replaying, Place place) {
        super(id, replaying, place);
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();
        // Created after super.createUI() so that ui exists. layoutUI uses potBetSlot without a
        // null check, so createUI has to run before it.
        potBetSlot = new BetSlot();
        ui.addActor(potBetSlot);
    }

    @Override
    public void layoutUI(boolean p_newSize) throws Exception {
        super.layoutUI(p_newSize);
        float cHW = GU.clientHW(), cHH = GU.clientHH(); //Client half width, half height
        potBetSlot.setPosition(cHW, cHH);
    }

    @Override
    public PCCardSlot createCardSlot(byte p_slotId) {
        // Every card slot made through this method is a XiToCardSlot, which the SHOW_PLAYER_CARD
        // handler relies on when it casts. The last flag follows isReplaying().
        return new XiToCardSlot(cs, p_slotId, true, isReplaying());
    }

    @Override
    public PCTableSlot createTableSlot(byte p_slotId) {
        // Each seat gets an anonymous subclass whose point-label update also moves the seat's bet
        // chips under its first card line: same x, with y lowered by cs.sHH + 28. getFirst()
        // requires the card slot to have at least one line.
        return new PCTableSlot(p_slotId, createCardSlot((byte)1)) {
            @Override
            public void updatePointLabelPosition() {
                super.updatePointLabelPosition();
                PCCardLine cardLine = getCardSlot().getLines().getFirst();
                setBetPosition(cardLine.getX(), cardLine.getY() - (GameTable.this.cs.sHH + 28));
            }
        };
    }

    @Override
    public void updateStateButton() {
        super.updateStateButton();

        // Runs before the guards below, so an open raise dialog is closed and RAISE is shown again
        // even when the UI or the seats are already gone.
        hideBetDialog();

        Map<String, Button> map = getStateButtonByCommandCode();
        if (map == null) return; //button cache is destroyed
        if (ui == null) return; //UI is destroyed
        //The slot is destroyed and table is not initialized yet
        if (getSlotByPlacement("b") == null) return;

        float cHW = GU.clientHW();		//Client width half-size

        // All buttons sit at y 49 with a step of w + wGap = 191. FOLD is at cHW - 191, OPEN, CALL
        // and CHECK share cHW, RAISE is at cHW + 191 and SPREAD at cHW + 382.
        final float w = 175, h = 66, wGap = 16;
        positionStateButton("OPEN",   cHW,		49.0f, w, h);
        positionStateButton("CALL",   cHW,		49.0f, w, h);
        positionStateButton("CHECK",  cHW,		49.0f, w, h);
        positionStateButton("FOLD",   cHW - (w + wGap),	49.0f, w, h);
        positionStateButton("SPREAD", cHW + 2 * (w + wGap),	49.0f, w, h);
        positionStateButton("RAISE",  cHW + (w + wGap),	49.0f, w, h);
    }

    @Override
    protected String[] getVisibleCommandCodes() {
        // SPREAD is not mapped by translateStateCommand, so its request code comes from the
        // superclass.
        return new String[]{"FOLD", "CALL", "RAISE", "OPEN", "CHECK", "SPREAD"};
    }

    //*****************************************************
    // Game Commands
    //*****************************************************

    @Override
    public void doCreateHandlers() {
        // Taken from the current player's table bet amount and truncated to int. It becomes the
        // minimum raise checked in fillBoardState and the floor for lastBetAmount in
        // showBetDialog.
        rate = (int)GU.getCPlayer().getTableBetAmount();
        super.doCreateHandlers();

        AbstractWebSocketClient webSock = GU.getWebSocketClient();
        // The message holds a slot id byte, the server card id bytes, then a band byte. The local
        // byte named rate shadows the field rate and only selects the band image.
        webSock.registerHandler("SHOW_PLAYER_CARD", new RequestHandler() {
            public void handle(String p_action, InboundMessage rData) throws Exception {
                GU.playSound("card_open");

                byte slotId = rData.readByte();
                PCTableSlot tSlot = getSlot(slotId);
                if (tSlot == null) return;
                XiToCardSlot cSlot = (XiToCardSlot)tSlot.getCardSlot();

                //Clear the icon image
                cSlot.setIcon(null, (byte)0, true);

                byte[] svrCIds = rData.readBytes();
                // Server card ids are converted by CardUtil before being placed, the same
                // conversion loadBoardData applies.
                byte[] cIds = CardUtil.svrIdsToIds(svrCIds);

                byte rate = rData.readByte();

                PCCardLine cLine = cSlot.getLines().getFirst();
                cLine.setCardIds(cIds, true, true);

                // A positive band value shows the image "poker_band@" + value, e.g. 3 gives
                // "poker_band@3". Zero or a negative value shows no image.
                if (rate > 0) {
                    VisImage img = new VisImage("poker_band@" + rate);
                    img.setOrigin(Align.center);
                    img.setPosition(GU.clientHW(), GU.clientHH() - 48, Align.center);
                    // With the origin centred, the image grows from scale 0 to 1 in 0.5 s, stays 4
                    // s, fades out in 0.5 s and is then removed, about 5 s in all.
                    img.addAction(
                        Actions.sequence(
                            Actions.scaleTo(0,0),
                            Actions.scaleTo(1,1,0.5f),
                            Actions.delay(4f),
                            Actions.alpha(0,0.5f),
                            Actions.removeActor()
                        )
                    );
                    // The image becomes the line's title at title y 0, replacing the -(cs.hh - 1)
                    // that XiToCardSlot sets.
                    cLine.setTitleY(0);
                    cLine.setTitle(img);
                }
            }
        });

        // The drop sound is scheduled before the slot lookup, so it plays half a second later even
        // when the slot id is unknown.
        webSock.registerHandler("FOLD", new RequestHandler() {
            public void handle(String p_action, InboundMessage rData) throws Exception {
                //Play the drop sound after a short delay
                GU.schedule(
            		new Runnable() {
            			@Override
            			public void run() {
                            GU.playSound("card_drop");
            			}
            		},
            		0.5f
            	);

                byte slotId = rData.readByte();
                PCTableSlot sSlot = getSlot(slotId);
                if (sSlot == null) return;
                PCCardSlot cSlot = sSlot.getCardSlot();
                //Animate the cards of the player
                cSlot.animateFold(getCenterCardSlot().getLines().getFirst());
                //Show the player icon
                cSlot.setIcon("fold", (byte)0, true);
                //Fade the slot, its color is restored when the board is reset
                sSlot.setColor(new Color(1f, 1f, 1f, 0.5f));
            }
        });

        /* Show the raise of a player and add it to the player's bet */
        webSock.registerHandler("RAISE", new RequestHandler() {
            // Fields are read in this order: slot id, icon name, new total bet, and the amount
            // taken from the player. All four are read before the slot lookup, so an unknown slot
            // still consumes the whole message.
            public void handle(String p_action, InboundMessage rData) throws Exception {
                byte slotId = rData.readByte();
                String iconName = rData.readAscii();
                int   totalBetAmount = rData.readInt();
                int   deductedAmount = rData.readInt();

                PCTableSlot sSlot = getSlot(slotId);
                if (sSlot == null) return;

                PCCardSlot cSlot = sSlot.getCardSlot();
                //Set the player icon
                cSlot.setIcon(iconName, (byte)1, true);

                // maxBetAmount only grows here. It is reset in loadMatchStartedData and replaced
                // in loadBoardData.
                if (totalBetAmount > maxBetAmount) maxBetAmount = totalBetAmount;

                Player player = sSlot.getPlayer();
                // Only the deducted part is charged and added to the seat bet. For example, a seat
                // showing 100 that raises with 50 deducted shows 150, and its player's balance
                // drops by 50.
                if (player != null) player.increaseCurrentCurrencyBalance(-deductedAmount);
                //Add 'raise' amount to the previous bet
                sSlot.betSlot.setBetAmount(sSlot.betSlot.betAmount + deductedAmount, null);
            }
        });

        webSock.registerHandler("CHECK", new RequestHandler() {
            public void handle(String p_action, InboundMessage rData) throws Exception {
                byte slotId = rData.readByte();
                PCTableSlot sSlot = getSlot(slotId);
                if (sSlot == null) return;
                // Uses the same second argument 1 as RAISE, while FOLD and the resets pass 0.
                sSlot.getCardSlot().setIcon("check", (byte)1, true);
            }
        });

        // The message holds a transfer count byte, then for each transfer a from byte, a to byte
        // and a long amount.
        webSock.registerHandler("DIVIDE_CHIP", new RequestHandler() {
            @Override
            public void handle(String p_action, InboundMessage rData) throws Exception {
            	//Reset the tableslot attributes
                for (PCTableSlot sSlot : getSlots()) {
            		// Full opacity undoes the 0.5 alpha that FOLD sets.
            		sSlot.setColor(new Color(1f, 1f, 1f, 1f));
                    sSlot.setAttr(null, null, null, null);
            	}

                byte size = rData.readByte();	//Count of chip transfers

                // All three fields are read before the zero check, so skipped transfers keep the
                // stream aligned.
                for (byte a = 0; a < size; a += 1) {
                    byte from = rData.readByte();
                    byte to = rData.readByte();
                    long amount = rData.readLong();
                    if (amount != 0) {
                        BetSlot source = getBetSlot(from), target = getBetSlot(to);	//BetSlot of the first and end of the animation

                        // An id that maps to no bet slot drops only that transfer.
                        if ((source == null) || (target == null)) continue;
                        Vector2 loc = source.localToStageCoordinates(new Vector2(0, 0));

                        // The source is reduced first so that source.lastChips holds the chips to
                        // move, and target then animates them from the source's stage position
                        // loc. For from 2, to -1 and amount 100, seat 2's bet drops by 100 and the
                        // pot rises by 100.
                        source.setBetAmount(source.betAmount - amount, null, loc, 0f, 0.015f, null);
                        LinkedList<Chip> movedChips = source.lastChips;
                        target.setBetAmount(target.betAmount + amount, movedChips, loc, null);
                    }
                }
            }
        });
    }

    /**
     * Maps a slot id from DIVIDE_CHIP to its bet slot. Any negative id gives the pot, an id with
     * no seat gives null, and any other id gives that seat's betSlot.
     */
    private BetSlot getBetSlot(byte p_slotId) {
        if (p_slotId < 0) return potBetSlot;
        PCTableSlot tSlot = getSlot(p_slotId);
        return tSlot == null ? null : tSlot.betSlot;
    }

    @Override
    public void destroyHandlers() {
        super.destroyHandlers();
        AbstractWebSocketClient websock = GU.getWebSocketClient();
        // Handlers are only unregistered while a client exists. With no client the method returns
        // after the superclass cleanup.
        if (websock == null) return;

        websock.unregisterHandler("FOLD");
        websock.unregisterHandler("RAISE");
        websock.unregisterHandler("CHECK");
        websock.unregisterHandler("DIVIDE_CHIP");
    }

    @Override
    protected String translateStateCommand(String p_cmdCode) {
        // Maps five button codes to server request codes by appending _REQ. Any other code, such
        // as SPREAD, is left to the superclass.
        switch (p_cmdCode) {
            case "FOLD":   return "FOLD_REQ";
            case "CALL":   return "CALL_REQ";
            case "RAISE":  return "RAISE_REQ";
            case "CHECK":  return "CHECK_REQ";
            case "OPEN":   return "OPEN_REQ";
        }
        return super.translateStateCommand(p_cmdCode);
    }

    @Override
    protected void matchFinished(InboundMessage rData, List<SlotResult> results, int potDelta, String caption, long nextMatchMs) {
    	super.matchFinished(rData, results, potDelta, caption, nextMatchMs);

        ArrayList<PCTableSlot> slots = getSlots();
        if (slots == null) return;
    	//Clear the bet amounts of all slots
        for (PCTableSlot sSlot: slots) {
            // Runs after the superclass has handled the results and clears every seat's bet
            // display to zero.
            sSlot.betSlot.setBetAmount(0, null, 0.3f, 0.015f);
        }
    }

    //*****************************************************
    // Board-State Methods
    //*****************************************************

    //Reset all slots, then load the cards and bets of each slot
    @Override
    public void loadBoardData(InboundMessage rData, boolean p_animateCards) throws Exception {
    	clearCards(); //Erase all card sprite in the table

        ArrayList<PCTableSlot> slots = getSlots();
        if (slots == null) return;
        // Every seat is reset before loading: opaque colour, cleared attributes, cleared icon and
        // line-0 title, and a zero bet.
        for (PCTableSlot sSlot: slots) {
            sSlot.setColor(new Color(1f, 1f, 1f, 1f));
            sSlot.setAttr(null, null, null, null);

            PCCardSlot cSlot = sSlot.getCardSlot();
            cSlot.setIcon(null, (byte)0, true);
            cSlot.getCardLine((byte)0).setTitle(null);

            sSlot.betSlot.setBetAmount(0, null, 0.3f, 0);

            // Seat "b" skips applyHideState and applyShowState. Both are empty in this class, so
            // the branch below has no effect here.
            if (cSlot.getPlacement().equals("b")) continue; //This CS does not need the following settings

            PCCardLine cLine = cSlot.getLines().getFirst();

        	if (isPlaying()) applyHideState(cSlot.getPlacement(), cLine);
        	else       applyShowState(cSlot.getPlacement(), cLine);
    	}

        //Load The Board State
        List<PCTableSlot> occupiedSlots = new LinkedList<>();
		// The snapshot holds an int max bet and a byte card-slot count. Each card slot then has a
		// slot id and a line count, and each line has an assigned id and a card count, plus card
		// ids when the count is negative. Each slot ends with three ints: usable, bet and paid
		// amounts. Reads must follow this order exactly.
		maxBetAmount = rData.readInt();
        byte cardSlotCount = rData.readByte();
        long potBetAmount = 0;

        for (byte a = 0; a < cardSlotCount; a += 1) {

            byte slotId = rData.readByte();
            PCTableSlot tSlot = getSlot(slotId);
            // Only real seats are collected, for the fly-in and flip steps at the end.
            if (tSlot != null) occupiedSlots.add(tSlot);

            PCCardSlot cSlot = (tSlot == null) ? getCenterCardSlot() : tSlot.getCardSlot();

            byte lineCount = rData.readByte();

            //Get specific card line to add cards. Cards of the center card slot go to its second line
            int lineIdx = cSlot == getCenterCardSlot() ? 1 : 0;
            PCCardLine cLine = cSlot.getLines().get(lineIdx);

            for (byte l = 0; l < lineCount; l += 1) {
                // The server value is lowered by one, so 1 becomes 0, the only value for which the
                // local player's cards get mouse handlers.
                byte assignedSlotId = (byte)(rData.readByte() - 1);
                byte svrCardCount = rData.readByte();
                // A negative count means a list of card ids follows. Otherwise the count is the
                // number of closed cards, e.g. 3 creates three cards with getClosedCardId().
                if (svrCardCount < 0) { //Card ids are sent

                    for (byte cId: CardUtil.svrIdsToIds(rData.readBytes())) {
                        boolean open = true;
                        //Cards of the centerCS are not animated
                        if ((cSlot != getCenterCardSlot()) && p_animateCards && (cId != getClosedCardId())) open = false;

                        // Seat cards that will be animated and are not closed are created with
                        // open false and turned face up at the end of this method.
                        PCCard card = cs.createCard(cId, open);
                        cLine.addCard(card, -1, false);

                        // Handlers are attached only when cPlayerSlotId is not negative, this slot
                        // is that seat, and the line's assigned id is 0.
                        if ((cPlayerSlotId >= 0) && (slotId == cPlayerSlotId) && (assignedSlotId == 0)) {
                            applyMouseHandlerOnCard(card);
                        }
                    }
                } else {
                    for (byte c = 0; c < svrCardCount; c += 1) {
                        PCCard card = cs.createCard(getClosedCardId(), true);
                        cLine.addCard(card, -1, false);

                        if ((cPlayerSlotId >= 0) && (slotId == cPlayerSlotId) && (assignedSlotId == 0)) {
                            applyMouseHandlerOnCard(card);
                        }
                    }
                }
                cLine.alignElements(false);
            }

            //***Load the bet amounts of the player***
            int usableAmount = rData.readInt();
            int betAmount = rData.readInt();
            int paidAmount = rData.readInt();
            // The seat shows bet minus paid, and the pot sums every paid amount. For example, bet
            // 200 and paid 150 leave 50 at the seat and add 150 to the pot.
            potBetAmount += paidAmount;

            // maxBetAmount ends as the larger of the value sent first and every slot's bet.
            if (maxBetAmount < betAmount) maxBetAmount = betAmount;

            if (tSlot != null) {
                BetSlot bSlot = tSlot.betSlot;
                bSlot.setBetAmount(betAmount - paidAmount, null);
                Player player = tSlot.getPlayer();
                // availableAmount changes only for the local player's seat and otherwise keeps its
                // earlier value.
                if ((player != null) && (player.getPlayerId() == GU.getCPlayer().getId())) {
                    availableAmount = usableAmount;
                }
            }
        }

        potBetSlot.setBetAmount(potBetAmount, null, 0, 0);

        //Change the scale of the initialized cards and change the position to table center
        if (p_animateCards) {
            // Cards start at the point (GU.clientHW(), GU.clientHH()) converted to line
            // coordinates. Their scale is cs.sScale divided by the line's scale, so their on-stage
            // scale is cs.sScale. updateCardPosition then moves them into place over
            // PCTable.moveDuration.
            for (int a = 0; a < occupiedSlots.size(); a += 1) {
                for (PCCardLine cLine: occupiedSlots.get(a).getCardSlot().getLines()) {
                    //***Position the cards before the animation***
                    Vector2 loc = cLine.stageToLocalCoordinates(new Vector2(GU.clientHW(), GU.clientHH()));
                    for (PCCard c: cLine.getCards()) {
                        c.setPosition(loc.x, loc.y, Align.center);
                        c.setScale(cs.sScale / cLine.getScaleX());
                    }
                }
            }
        }

        updateCardPosition(null, p_animateCards ? PCTable.moveDuration : 0);

        // Without animation every card was created open or closed as sent, so nothing needs
        // flipping.
        if (p_animateCards == false) return; //No need

        //Open the cards that were created closed
        for (PCTableSlot sSlot: occupiedSlots) {
            for (PCCardLine cLine: sSlot.getCardSlot().getLines()) {
                for (PCCard card: cLine.getCards()) {
                    if (card.isOpen()) continue;
                    // Turns face up only the cards created with open false above, keeping their
                    // ids.
                    card.changeFace(card.getId(), true, true);
                }
            }
        }

    }

    @Override
    protected void loadMatchStartedData(InboundMessage message) throws Exception {
 		 // Cleared before the superclass reads the match start, so the raise cap in fillBoardState
 		 // starts from the new match's bets.
 		 maxBetAmount = 0;
		 super.loadMatchStartedData(message);
	}

    /**
     * rate is the minimum raise, and lastBetAmount is the last confirmed raise, reused as the
     * dialog's starting value. betDialog is the open dialog, or null.
     */
    private int  rate;
    private long lastBetAmount;
    private PokerBetDialog betDialog;

    @Override
    public void fillBoardState(final OutboundMessage req, final Callback p_callback) throws Exception {
        // With no state, or in state "prepare", the superclass fills the request. Otherwise a
        // raise amount is asked for and written before p_callback runs.
        State aState = getState();
        if ((aState == null) || aState.code.equals("prepare")) {
            super.fillBoardState(req, p_callback);
    	} else {
            hideBetDialog();

            Map<String, Button> map = getStateButtonByCommandCode();
            if (map == null) return; //The UI is already destroyed
            Actor btn = map.get("RAISE");
            // RAISE stays hidden while the dialog is up, and hideBetDialog shows it again.
            if (btn != null) btn.setVisible(false);

            //Set the maximum bet amount
            long maxBetAmt = availableAmount - maxBetAmount;

            // With availableAmount 1000 and maxBetAmount 300 the cap is 700. If the cap is below
            // rate, e.g. 40 against 50, an alert shows and p_callback is not called.
            if (maxBetAmt < rate) {
                GU.alert(GU.getString("MAX_BET_AMT_REACHED"), 0);
                return;
            }

            showBetDialog((VisTextButton)btn, maxBetAmt, new ArgCallback<Long>() {
                @Override
                public void call(Long p_arg) throws Exception {
                    if (p_arg == null) return; //The dialog is cancelled
                    hideBetDialog();

                    lastBetAmount = p_arg;
                    // The amount is appended to the request as an int and kept in lastBetAmount
                    // before p_callback runs. A cancelled dialog writes nothing, and p_callback is
                    // not called.
                    req.writeInt(p_arg.intValue());

                    if (p_callback != null) p_callback.call();
                }
             });
        }
    }

    private void showBetDialog(VisTextButton p_button, long p_maxBetAmt, ArgCallback<Long> p_eventHandler) {
        // Without ui no dialog opens and betDialog keeps its value.
        if (ui == null) return; //The UI is already destroyed

        //Keep last input amount if it is still valid
        if (lastBetAmount < rate) lastBetAmount = rate;
        // Together with the line above, this clamps the start value into [rate, p_maxBetAmt]. With
        // rate 50 and cap 700, 20 becomes 50 and 900 becomes 700. fillBoardState has already
        // checked that the cap is at least rate.
        if (lastBetAmount > p_maxBetAmt) lastBetAmount = p_maxBetAmt;

        betDialog = new PokerBetDialog(lastBetAmount, rate, p_maxBetAmt, rate, p_eventHandler);
    	betDialog.show();
    }
    /**
     * Can be called at any time. It re-shows RAISE whenever the button map exists, and hides and
     * drops the dialog only if one is open.
     */
    public void hideBetDialog() {
    	Map<String, Button> map = getStateButtonByCommandCode();
		if (map != null) {
			Actor btn = map.get("RAISE");
			if (btn != null) btn.setVisible(true);
    	}
    	
        if (betDialog != null) {
        	betDialog.hide();
        	betDialog = null;
        }
    }

    //*****************************************************
    // Move actor methods
    //*****************************************************

    @Override
    public void applyHideState(String p_placement, PCCardLine p_cLine) {}
    /**
     * Both state overrides are empty, so the isPlaying() branch in loadBoardData does nothing for
     * this table.
     */
    @Override
    public void applyShowState(String p_placement, PCCardLine p_cLine) {}

    //Set player slot position
    @Override
	public void applySlotPosition(PCTableSlot p_slot, String p_slotPlacement, boolean p_wide) {
        // Placements other than b, l, t and r leave the slot at (0, 0).
        float x = 0;
        float y = 0;
        
        // In landscape, b and t sit 200 to either side of GU.clientHW(), at bottom and top. l and
        // r are mirrored at GU.clientHW() ± (560 - expectedHW - 16), with y at GU.clientHH().
        if (GU.landscapeMode()) {
        	switch (p_slotPlacement) {
            	case "b": 
                    x = GU.clientHW() - 200;
                    y = PlayerImpl.expectedHH + 32;
             	    break;
            	case "l":
                    x = GU.clientHW() - (560 - PlayerImpl.expectedHW - 16);
            	    y = GU.clientHH();
                    break;
        		case "t": 
                    x = GU.clientHW() + 200;
                    y = GU.clientHeight() - PlayerImpl.expectedHH - 16;
        			break;
        		case "r": 
                    x = GU.clientHW() + (560 - PlayerImpl.expectedHW - 16);
            	    y = GU.clientHH();
                    break;
                }
        } else {
        	// In portrait, b and t are on GU.clientHW(), and l and r are 220 to either side,
        	// expectedHH + 80 above GU.clientHH(). t sits 480 - expectedHH - 16 above
        	// GU.clientHH().
        	switch (p_slotPlacement) {
            	case "b": 
                    x = GU.clientHW();
                    y = PlayerImpl.expectedHH + 88;
             	    break;
            	case "l":
                    x = GU.clientHW() - 220;
            	    y = GU.clientHH() + PlayerImpl.expectedHH + 80;
                    break;
        		case "t": 
                    x = GU.clientHW();
                    y = GU.clientHH() + (480 - PlayerImpl.expectedHH - 16);
        			break;
        		case "r": 
                    x = GU.clientHW() + 220;
            	    y = GU.clientHH() + PlayerImpl.expectedHH + 80;
                    break;
                }
        }
        
        // Align.bottom | Align.left makes (x, y) the slot's bottom-left corner.
        p_slot.setPosition(x, y, Align.bottom | Align.left);
    }


}
