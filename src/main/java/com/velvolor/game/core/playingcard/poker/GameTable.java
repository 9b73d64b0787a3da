/*
 * Client-side poker table view that adds a dealer marker, a pot bet slot, a deal cursor and a
 * buy-in button to the generic card table. Its socket handlers turn server events (revealed hands,
 * folds, raises, checks, community deals, chip transfers) into card and chip animations.
 * loadBoardData rebuilds the whole board from a snapshot, and fillBoardState opens a bet dialog
 * whose chosen amount is written into the outgoing state message. The fields rate, availableAmount
 * and maxBetAmount are filled by the handler and board-load paths and read when the bet limit is
 * computed. createUI must run before layoutUI, and doCreateHandlers must run before any betting so
 * that rate is set.
 */
package com.velvolor.game.core.playingcard.poker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.BetSlot;
import com.velvolor.game.core.BuyInDialog;
import com.velvolor.game.core.Chip;
import com.velvolor.game.core.SlotResult;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCTable;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.game.core.playingcard.CardUtil;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.DefaultResponseHandler;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.Player;
import com.velvolor.game.ui.PlayerImpl;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GameTable extends com.velvolor.game.core.playingcard.GameTable {
	private BetSlot potBetSlot;
	/**
	 * dealCursor is only moved through moveDealCursor, which animates it next to the dealer's
	 * seat.
	 */
	private VisImage dealer, dealCursor;
	
	private Button buyInButton;
	private PokerBetDialog betDialog;
	/**
	 * Last amount chosen in the bet dialog; it becomes the dialog's starting value next time,
	 * clamped between rate and the current limit.
	 */
	private long lastBetAmount;
	/**
	 * rate is the table bet amount truncated to int, captured in doCreateHandlers; availableAmount
	 * is the current player's allocated amount from the last board load.
	 */
	private int rate, availableAmount = 0;
	/**
	 * Highest total bet seen in the current match, raised by RAISE events and board loads and
	 * reset to 0 in loadMatchStartedData.
	 */
	private int maxBetAmount = 0;
	
	public GameTable(String id, boolean isReplay, Place place) {
		super(id, isReplay, place);
	}
	
	@Override
	public void createUI() throws Exception {
		super.createUI();
		
		dealer = new VisImage("dealer");
		dealer.setTouchable(Touchable.disabled);
		// Inserting at index 1 puts the dealer image low in the draw order, so actors added later
		// draw over it.
		ui.addActorAt(1, dealer);
		
		potBetSlot = new BetSlot();
		ui.addActor(potBetSlot);
		
		dealCursor = new VisImage(GU.getDrawable("deal_cursor"));
		dealCursor.setTouchable(Touchable.disabled);
		ui.addActor(dealCursor);
		
		// Buy in button
		buyInButton = UI.createImageButton("ic_buy_in", "btn_circle_blue", ()->{
			this.requestBuyIn();
		});
		ui.addActor(buyInButton);
	}
	
	protected void requestBuyIn() {
		// A null result means the dialog was cancelled, so nothing is sent; otherwise the amount
		// and an auto flag (1 or 0) go to the server.
		ArgCallback<BuyInDialog.Result> buyInCallback = ret -> {
			if(ret == null) return;
			
			OutboundMessage msg = new OutboundMessage("SET_BUY_IN_AMOUNT");
			msg.writeLong(ret.amount);
			msg.writeByte((byte) (ret.auto ? 1 : 0));

			GU.send(msg, new DefaultResponseHandler(), true, true);
		};
		
		findZone();
		
		CPlayer cplayer = GU.getCPlayer();
		long balance = cplayer.getCurrencyBalance();
		int rate = (int)cplayer.getTableBetAmount();
		// Limits example: rate 100 and entrance rate 10 give minBet 1000; a maxBet attribute of 50
		// gives 5000, capped by a balance of 3000 to 3000, and 3000 > 1000 shows the dialog. When
		// maxBuyIn is not above minBet, no dialog or message appears.
		long minBet = (long)(rate * GU.getCPlayer().getEntranceRate());
		long maxBuyIn = Math.min(StringUtil.parseInt(cplayer.getTableAttrs().get("maxBet")).intValue() * rate, balance);
		
		if(maxBuyIn>minBet) {
			BuyInDialog.prompt((byte) cplayer.getCurrency(), balance, minBet, maxBuyIn, rate, buyInCallback);
		}
	}
	
	@Override
	public void layoutUI(boolean reloadLang) throws Exception {
		super.layoutUI(reloadLang);
		
		float w = GU.clientHW(), h = GU.clientHH();
		
		// Positions are offsets from the screen centre, since w and h are the client half width
		// and half height.
		dealer.setPosition(w-6, h+232, Align.bottom);
		potBetSlot.setPosition(w, h+160);
		dealCursor.setPosition(w, h, Align.center);
		// The buy-in button shares the exit button's centre x, and its y is the exit button's
		// centre mirrored vertically (screen height minus that centre).
		buyInButton.setPosition(
				exitButton.getX()+exitButton.getWidth()/2, 
				GU.clientHeight() - (exitButton.getY()+exitButton.getHeight()/2), Align.center);
	}

	@Override
	public PCCardSlot createCardSlot(byte id) {
		return new PokerCardSlot(cs, id, false, isReplaying());
	}
	
	@Override
	public PCCardSlot createCenterCardSlot() {
		return this.createCardSlot((byte) 2);
	}
	
	@Override
	public PCTableSlot createTableSlot(byte id) {
		// Seat slots override label layout to also place their bet slot from the first card line:
		// the bottom seat sits sHH+44 above it, the lower side seats xsHH+44 above, and the top
		// seats xsHH+44 below with chips aligned right.
		return new PCTableSlot(id, this.createCardSlot((byte) 1)) {
			@Override
			public void updatePointLabelPosition() {
				super.updatePointLabelPosition();
				final PCCardLine firstLine = this.getCardSlot().getLines().getFirst();
				
				switch (this.getPlacement()) {
					case "b":
						this.setBetPosition(firstLine.getX(), firstLine.getY()+(GameTable.this.cs.sHH + 44));
						this.betSlot.chipAlign = Align.left;
						break;
					case "br":
					case "bl":
						this.setBetPosition(firstLine.getX(), firstLine.getY()+(GameTable.this.cs.xsHH + 44));
						this.betSlot.chipAlign = Align.left;
						break;
					case "tl":
					case "tr":
						this.setBetPosition(firstLine.getX(), firstLine.getY()-(GameTable.this.cs.xsHH + 44));
						this.betSlot.chipAlign = Align.right;
						break;
				}
			}
		};
	}
	
	@Override
	public void updateStateButton() {
		super.updateStateButton();
		
		// Hiding any open bet dialog first also makes the RAISE button visible again before
		// buttons are repositioned.
		hideBetDialog();
		
		// Nothing is laid out until the state buttons, the UI and the bottom seat all exist.
		if(getStateButtonByCommandCode() == null) return;
		if(ui == null) return;
		if(getSlotByPlacement("b") == null) return;
		
		final float w = GU.clientHW();
		final float bw = 175, bh = 66, bh2 = 49, cp = 16;
		
		// OPEN, CALL and CHECK share the centre spot because they are passed the same x. FOLD sits
		// one step (button width plus gap) left, RAISE one step right, SPREAD two steps right;
		// with w=640 that gives 449, 831 and 1022.
		this.positionStateButton("OPEN", w, bh2, bw, bh);
		this.positionStateButton("CALL", w, bh2, bw, bh);
		this.positionStateButton("CHECK", w, bh2, bw, bh);
		
		this.positionStateButton("FOLD", w-(bw+cp), bh2, bw, bh);
		this.positionStateButton("SPREAD", w+(bw+cp)+(bw+cp), bh2, bw, bh);
		this.positionStateButton("RAISE", w+(bw+cp), bh2, bw, bh);
	}
	
	@Override
	protected String[] getVisibleCommandCodes() {
		return new String[] {"FOLD", "CALL", "RAISE", "OPEN", "CHECK", "SPREAD"};
	}
	
	@Override
	public void doCreateHandlers() {
		// rate is read here, when handlers are created, and is later used as the minimum and step
		// base for bets.
		this.rate = (int) GU.getCPlayer().getTableBetAmount();
		
		super.doCreateHandlers();
		
		final AbstractWebSocketClient client = GU.getWebSocketClient();
		client.registerHandler("REQUEST_BUY_IN", (cmd, msg) -> requestBuyIn());
		
		client.registerHandler("SHOW_PLAYER_CARD", (cmd, msg) -> {
			GU.playSound("card_open");
			
			// Message layout: seat index, card ids, best-hand ids, a string, band card byte and
			// highlight flag; an unknown seat returns before the rest is read.
			PCTableSlot tableSlot = this.getSlot(msg.readByte());
			if(tableSlot == null) return;
			
			PokerCardSlot cs = (PokerCardSlot) tableSlot.getCardSlot();
			
			cs.setIcon(null, (byte) 1, false);
			final byte[] cardIds = CardUtil.svrIdsToIds(msg.readBytes());
			final byte[] bestIds = CardUtil.svrIdsToIds(msg.readBytes());
			// The string is read only to move the reader to the band byte.
			msg.readString();
			final byte bandCard = msg.readByte();
			final boolean highlight = msg.readByte() == 1;
			
			final PCCardLine cardLine = cs.getLines().getFirst();
			cardLine.setCardIds(cardIds, true, true);
			
			// After the card move plus 0.5s, all revealed cards are dimmed; with highlight on, the
			// community cards are dimmed too, and highlightCards then restores and lifts only the
			// best-hand cards while the hand line is enlarged for 3s.
			GU.schedule((Runnable) ()->{
				for(PCCard card : cardLine.getCards()) card.setColor(0.5f, 0.5f, 0.5f, 1);
				
				if(highlight && this.cs != null) {
					for(PCCard card : this.getCenterCardSlot().getCardLine((byte) 1).getCards()) card.setColor(0.5f, 0.5f, 0.5f, 1);
					this.highlightCards(cardLine, bestIds);
					
					float oldScale = cardLine.getScaleX();
					cardLine.addAction(Actions.sequence(
						Actions.scaleTo(this.cs.sScale, this.cs.sScale, 0.5f),
						Actions.delay(3f),
						Actions.scaleTo(oldScale, oldScale, 0.5f)
					));
					
					this.highlightCards(this.getCenterCardSlot().getCardLine((byte) 1), bestIds);
					
					// A band image appears only for a positive band byte; it grows from zero,
					// stays 4s, fades and removes itself.
					if(this.ui != null && bandCard > 0) {
						try {
							VisImage band = new VisImage("poker_band@" + bandCard);
							band.setOrigin(Align.center);
							band.setPosition(GU.clientHW(), GU.clientHH()-48, Align.center);
							band.addAction(Actions.sequence(
								Actions.scaleTo(0, 0),
								Actions.scaleTo(1, 1, 0.5f),
								Actions.delay(4),
								Actions.alpha(0, 0.5f),
								Actions.removeActor()
							));
							this.ui.addActor(band);
						} catch (Exception e) {
							GU.handleException(e);
						}
					}
				}
			}, PCTable.moveDuration+0.5f);
		});
		
		client.registerHandler("FOLD", (cmd, msg) -> {
			// The drop sound is scheduled before the seat lookup, so it plays even when the seat
			// index is unknown.
			GU.schedule((Runnable) ()->GU.playSound("card_drop"), 0.5f);
			
			PCTableSlot tableSlot = this.getSlot(msg.readByte());
			if(tableSlot == null) return;
			
			PCCardSlot cs = tableSlot.getCardSlot();
			// Folded cards animate toward the first community line, and the seat is drawn at half
			// opacity until DIVIDE_CHIP or a board load restores it.
			cs.animateFold(this.getCenterCardSlot().getLines().getFirst());
			cs.setIcon("fold", (byte) 0, true);
			tableSlot.setColor(new Color(1,1,1,0.5f));
		});
		
		client.registerHandler("RAISE", (cmd, msg) -> {
			// Message carries seat, icon name, total bet and raise delta. Example: a bet slot
			// holding 200 and a raise of 300 becomes 500, and the player's shown balance drops by
			// 300.
			byte slotIndex = msg.readByte();
			String icon = msg.readAscii();
			int betAmount = msg.readInt();
			int raise = msg.readInt();
			
			PCTableSlot tableSlot = this.getSlot(slotIndex);
			if(tableSlot == null) return;
			
			tableSlot.getCardSlot().setIcon(icon, (byte) 1, true);
			if(maxBetAmount<betAmount) maxBetAmount = betAmount;
			
			Player player = tableSlot.getPlayer();
			if(player!=null) player.increaseCurrentCurrencyBalance(-raise);
			
			tableSlot.betSlot.setBetAmount(tableSlot.betSlot.betAmount + raise, null);
		});
		
		client.registerHandler("CHECK", (cmd, msg) -> {
			PCTableSlot tableSlot = this.getSlot(msg.readByte());
			if(tableSlot == null) return;
			tableSlot.getCardSlot().setIcon("check", (byte) 1, true);
		});
		
		client.registerHandler("DEAL", (cmd, msg) -> {
			if(this.ui == null) return;
			GU.playSound("card_take");
			
			final PCCardLine line = this.getCenterCardSlot().getCardLine((byte) 1);
			final PCCardLine deckLine = this.getCenterCardSlot().getCardLine((byte) 0);
			
			float delay = 0f;
			
			Vector2 v2 = line.stageToLocalCoordinates(
				deckLine.localToStageCoordinates(new Vector2(0, 0))
			);
			
			final byte[] ids = CardUtil.svrIdsToIds(msg.readBytes());
			List<PCCard> newCards = new LinkedList<PCCard>();
			
			for(byte id : ids) {
				PCCard card = cs.createCard(id, false);
				line.addCard(card, -1, false);
				card.setPosition(v2.x, v2.y, Align.center);
				// Dividing by both parent scales makes the card appear at xxsScale on stage; for
				// example 0.3/(0.5*1.2) gives a local scale of 0.5.
				card.setScale(this.cs.xxsScale/(line.getScaleX()*centerCardSlot.getScaleX()));
				newCards.add(card);
			}
			
			// Targets are aligned without animation; existing cards slide at once, new cards start
			// 0.5s apart, and all new faces flip after the last start (three cards start at 0,
			// 0.5, 1.0 and flip at 1.5).
			line.alignElements(false);
			
			for(PCCard card : line.getCards()) {
				if(!newCards.contains(card)) card.animateReturn(PCTable.moveDuration);
			}
			
			for(PCCard card : newCards) {
				GU.schedule((Runnable) ()->card.animateReturn(PCTable.moveDuration), delay);
				delay+=0.5f;
			}
			
			GU.schedule((Runnable) ()->{
				for(PCCard card : newCards) card.changeFace(card.getId(), true, true);
			}, delay);
		});
		
		client.registerHandler("DIVIDE_CHIP", (cmd, msg) -> {
			// Every seat is made opaque and its attributes cleared before transfers are applied.
			for(PCTableSlot slot : this.getSlots()) {
				slot.setColor(new Color(1,1,1,1));
				slot.setAttr(null, null, null, null);
			}
			
			// Each transfer is source, target and amount; zero amounts and unknown seats are
			// skipped. The target receives the chips removed from the source, so they fly from the
			// source's stage position.
			byte count = msg.readByte();
			for(byte i=0; i<count; i++) {
				byte sourceIndex = msg.readByte();
				byte targetIndex = msg.readByte();
				long amount = msg.readLong();
				
				if(amount==0) continue;
				
				BetSlot source = getBetSlot(sourceIndex);
				BetSlot target = getBetSlot(targetIndex);
				if(source==null || target==null) 	continue;
				Vector2 position = source.localToStageCoordinates(new Vector2(0, 0));
					
				source.setBetAmount(source.betAmount-amount, null, position, 0f, 0.015f, null);
				LinkedList<Chip> sourceChips = source.lastChips;
				target.setBetAmount(target.betAmount+amount, sourceChips, position, null);
			}
		});
	}
	
	private BetSlot getBetSlot(byte id) {
		// Any negative index refers to the pot slot.
		if(id<0) return potBetSlot;
		PCTableSlot slot = this.getSlot(id);
		return slot == null ? null : slot.betSlot;
	}
	
	@Override
	public void destroyHandlers() {
		super.destroyHandlers();
		
		AbstractWebSocketClient client = GU.getWebSocketClient();
		if(client==null) return;
		client.unregisterHandler("REQUEST_BUY_IN");
		client.unregisterHandler("FOLD");
		client.unregisterHandler("RAISE");
		client.unregisterHandler("CHECK");
		client.unregisterHandler("DEAL");
		client.unregisterHandler("DIVIDE_CHIP");
	}
	
	@Override
	protected String translateStateCommand(String code) {
		// SPREAD has no case here, so it falls through to the parent's translation.
		switch (code) {
			case "FOLD" : return "FOLD_REQ";
			case "CALL" : return "CALL_REQ";
			case "RAISE" : return "RAISE_REQ";
			case "OPEN" : return "OPEN_REQ";
			case "CHECK" : return "CHECK_REQ";
		}
		
		return super.translateStateCommand(code);
	}
	
	@Override
	protected void matchFinished(InboundMessage msg, List<SlotResult> results, int potDelta, String caption, long nextMatchMs) {
		super.matchFinished(msg, results, potDelta, caption, nextMatchMs);
		
		// After the parent's result handling, every seat's bet is cleared with a 0.3s chip
		// animation.
		ArrayList<PCTableSlot> slots = this.getSlots();
		if(slots==null) return;
		
		for(PCTableSlot slot : slots) {
			slot.betSlot.setBetAmount(0, null, 0.3f, 0.015f);
		}
	}
	
	@Override
	public void loadBoardData(InboundMessage msg, boolean matchStarted) throws Exception {
		// Every seat is reset before reading: opaque, attributes and icons cleared, band name
		// cleared, bet zeroed. Non-bottom seats hide their cards while a match is playing and show
		// them otherwise.
		this.clearCards();
		
		final ArrayList<PCTableSlot> slots = this.getSlots();
		if(slots==null) return;
		
		for(PCTableSlot slot : slots) {
			slot.setColor(new Color(1,1,1,1));
			slot.setAttr(null, null, null, null);
			
			PCCardSlot cs = slot.getCardSlot();
			cs.setIcon(null, (byte) 0, true);
			if(!cs.getPlacement().equals("b")) {
				PCCardLine pcl = cs.getLines().getFirst();
				if(this.isPlaying()) this.applyHideState(cs.getPlacement(), pcl);
				else this.applyShowState(cs.getPlacement(), pcl);
			}
			((PokerCardSlot) cs).setBandName(null);
			
			slot.betSlot.setBetAmount(0, null, 0.3f, 0f);
		}
		
		List<PCTableSlot> activeSlots = new LinkedList<PCTableSlot>();
		byte currentPlayerSlotId = this.getCPlayerSlotId();
		
		int boardNumber = msg.readInt();
		byte playerCount = msg.readByte();
		long pot = 0;
		
		for(byte i=0; i<playerCount; i++) {
			PCTableSlot slot = this.getSlot(msg.readByte());
			
			if(slot != null) activeSlots.add(slot);
			
			PCCardSlot cs = slot==null ? this.getCenterCardSlot() :  slot.getCardSlot();
			
			byte numberOfCardLine = msg.readByte();
			for(byte j=0; j<numberOfCardLine; j++) {
				PCCardLine line = cs.getLines().get(cs==this.getCenterCardSlot() ? 1 : 0);

				byte numberOfCard = msg.readByte();
				
				byte cardCount = msg.readByte();
				// A negative count means explicit ids follow, opened for centre cards, before
				// match start, or for the closed-card id; otherwise count face-down placeholders
				// are added. An empty id list before the match starts dims the seat.
				if(cardCount<0) {
					final byte[] ids = CardUtil.svrIdsToIds(msg.readBytes());
					
					for(byte id : ids) {
						final boolean opened = cs==this.getCenterCardSlot() || !matchStarted || id==this.getClosedCardId();
						line.addCard(this.cs.createCard(id, opened), -1, false);
					}
					
					if(ids.length==0 && !matchStarted && slot != null) slot.setColor(new Color(1,1,1,0.5f));
				} else {
					for(byte k=0; k<cardCount; k++) line.addCard(this.cs.createCard(this.getClosedCardId(), true), -1, false);
				}
				
				line.alignElements(false);
			}
			
			int allocatedAmount = msg.readInt();
			int betAmount = msg.readInt();
			int raiseAmount = msg.readInt();
			// The pot collects each entry's raise amount while the seat shows the rest; a bet of
			// 500 with raise 300 shows 200 at the seat and adds 300 to the pot.
			pot += raiseAmount;
			
			if(maxBetAmount<betAmount) maxBetAmount = betAmount;
			
			if(slot != null) {
				slot.betSlot.setBetAmount(betAmount-raiseAmount, null);
				
				Player player = slot.getPlayer();
				// availableAmount changes only for the seat held by the current player.
				if(player != null && player.getPlayerId()==GU.getCPlayer().getId()) {
					availableAmount = allocatedAmount;
				}
			}
		}
		
		potBetSlot.setBetAmount(pot, null, 0, 0);
		
		byte gameRoundIndex = msg.readByte();
		byte gameRoundState = msg.readByte();
		byte dealerSlot = msg.readByte();
		
		// The cursor animates only when a match has started; otherwise it jumps.
		this.moveDealCursor(dealerSlot, matchStarted ? moveDuration : 0);
		
		float lastDelay = 0;
		
		// Deal replay: seat i starts at i*0.25s and each of its cards another 0.5s apart from the
		// deck origin, so seat 2's second card starts at 1.0s. Closed cards flip 0.5s after the
		// latest start.
		if(matchStarted) {
			for(byte i=0; i<activeSlots.size(); i++) {
				PCTableSlot slot = activeSlots.get(i);
				float delay = i*0.25f;
				int cardIndex = 0;
				
				Vector2 position = getCenterCardSlot().getCardLine((byte) 0).localToStageCoordinates(new Vector2(0, 0));
				
				for(PCCardLine line : slot.getCardSlot().getLines()) {
					Vector2 v2 = line.stageToLocalCoordinates(new Vector2(position.x, position.y));
					
					for(PCCard card : line.getCards()) {
						card.setPosition(v2.x, v2.y, Align.center);
						card.setScale(this.cs.xxsScale/(line.getScaleX()*slot.getScaleX()));
						
						float cardDelay = cardIndex*0.5f + delay;
						GU.schedule((Runnable) ()->card.animateReturn(PCTable.moveDuration), cardDelay);
						
						lastDelay = Math.max(cardDelay, lastDelay);
						cardIndex++;
					}
				}
			}
			
			// Community cards return to place immediately, without staggering.
			for(PCCardLine line : this.getCenterCardSlot().getLines())
				for(PCCard card : line.getCards())
					card.animateReturn(PCTable.moveDuration);
		} else {
			this.updateCardPosition(null, 0);
		}
		
		if(matchStarted) GU.schedule((Runnable) ()->{
			for(PCTableSlot slot : activeSlots) {
				for(PCCardLine line : slot.getCardSlot().getLines()) {
					for(PCCard card : line.getCards()) {
						if(!card.isOpen()) card.changeFace(card.getId(), true, true);
					}
				}
			}
		}, lastDelay+0.5f);
	}
	
	@Override
	protected void loadMatchStartedData(InboundMessage msg) throws Exception {
		// Cleared before the parent loads match data so the new match's bet limit starts from
		// zero.
		this.maxBetAmount = 0;
		super.loadMatchStartedData(msg);
	}
	
	@Override
	public void fillBoardState(OutboundMessage ret, Callback callback) {
		// The RAISE button stays hidden while the dialog is open. The limit is availableAmount
		// minus maxBetAmount; with 5000, 4000 and rate 200, 1000 ≥ 100 opens the dialog, while a
		// limit under rate/2 only alerts, without calling callback.
		hideBetDialog();
		
		Map<String, Button> stateButtons = getStateButtonByCommandCode();
		if(stateButtons==null) return;
		
		Actor raiseButton = stateButtons.get("RAISE");
		if(raiseButton!=null) raiseButton.setVisible(false);
		
		long leftPoint = availableAmount-maxBetAmount;
		
		if(leftPoint<rate/2) {
			GU.alert(GU.getString("MAX_BET_AMT_REACHED"), 0);
			return;
		}
		
		this.showBetDialog((VisTextButton) raiseButton, leftPoint, amount -> {
			// A null amount returns without closing the dialog or writing anything; otherwise the
			// amount is written as int and callback runs after the write.
			if(amount==null) return;
			hideBetDialog();
			
			this.lastBetAmount = amount;
			ret.writeInt(amount.intValue());
			
			if(callback!=null) callback.call();
		});
	}
	
	private void showBetDialog(VisTextButton raiseButton, long maxValue, ArgCallback<Long> callback) {
		if(ui==null) return;
		
		// Clamping to rate first and then to maxValue means the limit wins when it is below rate:
		// with rate 200 and limit 150 the start value is 150.
		if(lastBetAmount<rate) lastBetAmount = rate;
		if(lastBetAmount>maxValue) lastBetAmount = maxValue;
		
		betDialog = new PokerBetDialog(lastBetAmount, rate/2, maxValue, rate/2, callback);
		betDialog.show();
	}
	
	public void hideBetDialog() {
		// Restores the RAISE button and drops the dialog reference, so a later show creates a
		// fresh dialog.
		Map<String, Button> stateButtons = getStateButtonByCommandCode();
		if(stateButtons!=null) {
			Actor raiseButton = stateButtons.get("RAISE");
			if(raiseButton!=null) raiseButton.setVisible(true);
		}
		
		if(betDialog != null) {
			betDialog.hide();
			betDialog = null;
		}
	}
	
	@Override
	public Map<Byte, String> getSlotPlacementByIndex() {
		// Insertion order is kept: index 0 is the bottom seat, then bottom-right, top-right,
		// top-left and bottom-left.
		Map<Byte, String> map = new LinkedHashMap<Byte, String>();
		map.put((byte) 0, "b");
		map.put((byte) 1, "br");
		map.put((byte) 2, "tr");
		map.put((byte) 3, "tl");
		map.put((byte) 4, "bl");
		return map;
	}
	
	@Override
	public byte getNumberOfSlot() {
		return 5;
	}
	
	@Override
	public void applySlotPosition(PCTableSlot slot, String placement, boolean animated) {
		// Seats are placed relative to the screen centre; the bottom seat is moved left by the
		// expected player half width so it looks centred.
		float x = GU.clientHW(), y = GU.clientHH();
		
		switch (placement) {
			case "b": y -= 192; break;
			case "br":
			case "bl": y -= 128; break;
			case "tr":
			case "tl": y += 256; break;
		}
		
		switch (placement) {
			case "b": x -= PlayerImpl.expectedHW; break;
			case "tr": x += 400; break;
			case "br": x += 400+60; break;
			case "bl": x -= 400+60; break;
			case "tl": x -= 400; break;
		}
		
		slot.setPosition(x, y, animated);
	}
	
	@Override
	public float getCardTinyScale() {
		return 0.6f;
	}
	
	@Override
	public float getCardExtraTinyScale() {
		return 0.45f;
	}
	
	@Override
	public float getCardSmallScale() {
		return 0.8f;
	}
	
	public void moveDealCursor(byte slotIndex, float duration) {
		PCTableSlot slot = this.getSlot(slotIndex);
		if(slot == null) return;
		
		// The cursor is centred on a point 56 left and 40 below the seat's position.
		float x = slot.getX()-56;
		float y = slot.getY()-40;
		
		dealCursor.addAction(Actions.moveTo(x-dealCursor.getWidth()/2, y-dealCursor.getHeight()/2, duration));
	}
	
	@Override
	public void handleBalanceChange(byte slot, long balance, long starBalance, long holdBalance, long holdStarBalance) {
		// Seats show the hold balances; only when the seat belongs to the current player are that
		// player's main and hold balances also stored.
		PCTableSlot tableSlot = this.getSlot(slot);
		if(tableSlot == null) return;
		if(tableSlot.getPlayer() == null) return;
		
		tableSlot.getPlayer().setChipBalance(holdBalance);
		tableSlot.getPlayer().setStarBalance(holdStarBalance);
		
		if(tableSlot.getPlayer().getPlayerId()==GU.getCPlayer().getId()) {
			GU.getCPlayer().setChipBalance(balance);
			GU.getCPlayer().setStarBalance(starBalance);
			GU.getCPlayer().setChipHoldBalance(holdBalance);
			GU.getCPlayer().setStarHoldBalance(holdStarBalance);
		}
	}
	
	public void highlightCards(PCCardLine line, byte[] ids) {
		List<PCCard> cards = new LinkedList<PCCard>();
		
		// Matching is by card id; the inner break stops one card from being added twice when ids
		// has duplicates.
		for(PCCard card : line.getCards()) {
			for(byte id : ids) {
				if(id==card.getId()) {
					cards.add(card);
					break;
				}
			}
		}
		
		for(PCCard card : cards) {
			card.setColor(1,1,1,1);
			// Target coordinates are card centres, so half the drawable size is subtracted, and
			// the card rises 16 units over 0.2s.
			float y = card.targetY;
			card.addAction(Actions.moveTo(
				card.targetX-card.getDrawable().getMinWidth()/2,
				y-card.getDrawable().getMinHeight()/2 + 16,
				0.2f
			));
		}
	}
	
	@Override
	protected void debug(List<String> arguments) throws Exception {
		super.debug(arguments);
		
		final String commandCode = arguments.get(0);
		
		// Besides the parent's commands, "raise" opens a bet dialog and "setBandName" labels every
		// seat.
		switch (commandCode) {
			case "raise": debugRaise(arguments); break;
			case "setBandName": debugSetBandName(arguments); break;
		}
	}
	
	protected void debugSetBandName(List<String> arguments) {
		// Uses a built-in default name when no argument is given.
		String name = getArg(arguments, 1, "Mậu thầu A");
		for(PCTableSlot slot : this.getSlots()) {
			((PokerCardSlot) slot.getCardSlot()).setBandName(name);
		}
	}
	
	protected void debugRaise(List<String> arguments) {
		// Opens the dialog anchored on the buy-in button with a limit of 100000 and no callback.
		this.showBetDialog((VisTextButton) buyInButton, 100000, null);
	}
}
