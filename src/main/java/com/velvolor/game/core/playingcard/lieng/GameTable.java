/*
 * Runs a client-side card table with eight seats, covering seat layout, the player's betting
 * dialog and server events for shown cards, folds, raises, checks and chip splits. Three fields
 * track the round. loadBoardData sets firstRoundBetAmount and maxBetAmount from the board message,
 * and loadSlotData raises maxBetAmount to any larger seat bet. loadSlotData also takes
 * availableAmount from the current player's seat, and RAISE events keep raising the maximum.
 * fillBoardState lets the player bet up to availableAmount minus maxBetAmount and writes the
 * chosen amount into the outgoing request. Handlers are registered in doCreateHandlers, and FOLD,
 * RAISE, CHECK and DIVIDE_CHIP are unregistered in destroyHandlers.
 */
package com.velvolor.game.core.playingcard.lieng;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.State;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCCardSlot;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.game.core.playingcard.poker.PokerBetDialog;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.Player;
import com.velvolor.util.IntegerHolder;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameTable extends com.velvolor.game.core.playingcard.GameTable
{
	/**
	 * Read from the current player's table bet amount in doCreateHandlers; it is the minimum bet
	 * and the dialog step.
	 */
	public int rate;
	/**
	 * Holds the amount last chosen, so the next dialog opens on it, clamped into the allowed
	 * range.
	 */
	private long lastBetAmount = rate;
	private int maxBetAmount = 0;
	private int availableAmount = 0;
	/**
	 * RAISE events whose amount is not above this value get no raise or call icon.
	 */
	private int firstRoundBetAmount = 0;
	private final VisTextButton foldButton = new VisTextButton(GU.getString("FOLD_CARD"), "btn_red");
	private PokerBetDialog betDialog;

	public GameTable(String id, boolean replaying, Place place)
	{
		super(id, replaying, place);

		// The fold button sends FOLD, translated to FOLD_REQ, and sends any failure to
		// handleStateError.
		GU.addClickCallback(foldButton, new Callback() {
			@Override
			public void call() {
				GU.send(new OutboundMessage(translateStateCommand("FOLD")), new ResponseHandler() {
					@Override
					public boolean handle(InboundMessage resp, boolean success, String errs) {
						if (!success) return handleStateError(errs);
						return true;
					}
				}, true, true);
			}
		});
	}
	
	@Override
	public Map<Byte, String> getSlotPlacementByIndex() {
		// Seat indices run from bottom left across the bottom, up the right side, across the top
		// and down the left side.
		Map<Byte, String> map = new LinkedHashMap<>();
		map.put((byte) 0, "bl");
		map.put((byte) 1, "br");
		map.put((byte) 2, "rb");
		map.put((byte) 3, "rt");
		map.put((byte) 4, "tr");
		map.put((byte) 5, "tl");
		map.put((byte) 6, "lt");
		map.put((byte) 7, "lb");
		return map;
	}
	
	@Override
	public void applySlotPosition(PCTableSlot slot, String placement, boolean animate) {
		slot.setScale(0.9f);

		// Positions are offsets from the client centre; for example, "lt" sits 520 px left of it
		// and 148 px above it. Left and right seats mirror each other, and an unknown placement
		// lands on the centre.
		float x, y;
		switch (placement) {
			case "tl" -> {
				x = GU.clientHW() - 220;
				y = GU.clientHH() + 320;
			}
			case "tr" -> {
				x = GU.clientHW() + 220;
				y = GU.clientHH() + 320;
			}
			case "lt" -> {
				x = GU.clientHW() - 520;
				y = GU.clientHH() + 148;
			}
			case "lb" -> {
				x = GU.clientHW() - 520;
				y = GU.clientHH() - 96;
			}
			case "rt" -> {
				x = GU.clientHW() + 520;
				y = GU.clientHH() + 148;
			}
			case "rb" -> {
				x = GU.clientHW() + 520;
				y = GU.clientHH() - 96;
			}
			case "bl" -> {
				x = GU.clientHW() - 250;
				y = GU.clientHH() - 268;
			}
			case "br" -> {
				x = GU.clientHW() + 250;
				y = GU.clientHH() - 268;
			}
			default -> {
				x = GU.clientHW();
				y = GU.clientHH();
			}
		}

		slot.setPosition(x, y, animate);
	}

	@Override
	public byte getNumberOfSlot() {
		return 8;
	}

	@Override
	public PCCardSlot createCardSlot(byte numberOfLine)
	{
		return new LiengCardSlot(cs, numberOfLine, false, isReplaying());
	}

	@Override
	public PCTableSlot createTableSlot(byte id) {
		// Each seat has a single card line, and its bet is drawn 72 px below that line every time
		// the point label is placed.
		return new PCTableSlot(id, createCardSlot((byte) 1)) {
			@Override
			public void updatePointLabelPosition() {
				super.updatePointLabelPosition();

				PCCardSlot cs = this.getCardSlot();
				final PCCardLine line = cs.getLines().getFirst();

				this.setBetPosition(line.getX(), line.getY() - 72);
			}
		};
	}

	@Override
	protected void loadMatchStartedData(InboundMessage resp) throws Exception {
		// Cleared before the base class reads the match data, so bets from an earlier match do not
		// count as the current maximum.
		maxBetAmount = 0;
		super.loadMatchStartedData(resp);
	}

	@Override
	public void fillBoardState(OutboundMessage req, Callback callback) {
		// Any open dialog is closed first, and the RAISE button is hidden while choosing.
		hideBetDialog();

		Map<String, Button>  boardButtons = this.getStateButtonByCommandCode();
		if (boardButtons == null) return;

		Actor raiseBtn = boardButtons.get("RAISE");
		if (raiseBtn != null) {
			raiseBtn.setVisible(false);
		}

		// The amount still open is the player's limit minus the highest bet so far; for example,
		// 500 - 200 = 300. If that is below the rate, only an alert is shown and the callback
		// never runs.
		final int availableBetAmount = this.availableAmount - this.maxBetAmount;

		if (availableBetAmount < this.rate) {
			GU.alert(GU.getString("MAX_BET_AMT_REACHED"), 0);
			return;
		}

		showBetDialog(availableBetAmount, new ArgCallback<Long>() {
			@Override
			public void call(Long amount) throws Exception {
				// A null amount leaves the dialog open and writes nothing.
				if (amount == null) return;

				hideBetDialog();
				lastBetAmount = amount;
				// The amount is written into the request before the callback runs, so the callback
				// sees a complete message.
				req.writeInt(amount.intValue());
				if (callback != null) callback.call();
			}
		});
	}

	private void showBetDialog(long maxAmount, ArgCallback<Long> callback) {
		hideBetDialog();

		// Without a ui no dialog appears, so the callback is never called.
		if (ui == null) return;
		final int minBetAmount = this.rate;

		// The lower clamp runs first and the upper clamp second. For example, a last bet of 400
		// with a maximum of 300 opens at 300. If maxAmount were below the rate, the maximum would
		// win, but fillBoardState stops before that happens.
		if (lastBetAmount < minBetAmount) lastBetAmount = minBetAmount;
		if (lastBetAmount > maxAmount) lastBetAmount = maxAmount;

		betDialog = new PokerBetDialog(lastBetAmount, minBetAmount, maxAmount, this.rate, callback);
		betDialog.show();
	}

	public void hideBetDialog() {
		if (betDialog != null) {
			betDialog.hide();
			betDialog = null;
		}
	}

	@Override
	public void doCreateHandlers() {
		// The rate is refreshed every time handlers are created, before the base handlers are set
		// up.
		rate = (int) GU.getCPlayer().getTableBetAmount();

		super.doCreateHandlers();

		final AbstractWebSocketClient sc = GU.getWebSocketClient();

		sc.registerHandler("SHOW_PLAYER_CARD", new RequestHandler()
		{
			@Override
			public void handle(String cmd, InboundMessage resp) throws Exception
			{
				GU.playSound("card_open");

				// Fields are read in message order: slot, card ids, label and the shown flag. They
				// are read before any slot check, so the whole message is consumed.
				byte slotId = resp.readByte();
				byte[] cIds = svrIdsToIds(resp.readBytes());
				String label = resp.readString();
				boolean showing = (resp.readByte() == 1);

				final PCTableSlot slot = getSlot(slotId);
				if (slot == null) {
					return;
				}

				final PCCardSlot cs = slot.getCardSlot();
				if (cs == null) {
					return;
				}

				PCCardLine cl = cs.getLines().getFirst();

				if (showing) {
					applyShowState(slot.getPlacement(), cl);

					// When cards are shown, only other seats get their card ids set; the current
					// player's line keeps the cards it already has.
					if (slotId != getCPlayerSlotId()) {
						cl.setCardIds(cIds, true, true);
					}
				} else {
					applyHideState(slot.getPlacement(), cl);
					cl.setCardIds(cIds, true, true);
				}
				
				// Only the current player's hidden cards can be dragged; the drag handler is taken
				// off every other card.
				if (!showing && slotId == getCPlayerSlotId()) {
					for (PCCard card : cl.getCards()) {
						applyMouseHandlerOnCard(card);
					}
				} else {
					for (PCCard card : cl.getCards()) {
						removeMouseHandlerOnCard(card);
					}
				}

				if (label != null && !label.isEmpty()) {
					// The title label reports a fixed preferred size of 300 by 60 and is drawn at
					// 1.5 times font scale.
					VisLabel l = new VisLabel(label, "card_line_title") {
						@Override
						public float getPrefHeight() {
							return 60;
						}

						@Override
						public float getPrefWidth() {
							return 300;
						}
					};

					l.setAlignment(Align.center);
					l.setFontScale(1.5f);

					cl.setTitleY(0);
					cl.setTitle(l);
				}

				updateStateButton();
			}
		});

		sc.registerHandler("FOLD", new RequestHandler() {
			@Override
			public void handle(String cmd, final InboundMessage resp) throws Exception {
				// The sound is delayed by half a second, while the fold animation starts at once
				// toward the centre slot's first line.
				GU.schedule(new Runnable() {
					public void run() {
						GU.playSound("card_drop");
					}
				}, .5f);

				byte slotId = resp.readByte();

				final PCTableSlot playerSlot = getSlot(slotId);
				if (playerSlot == null) return;

				final PCCardSlot cs = playerSlot.getCardSlot();
				cs.animateFold(getCenterCardSlot().getLines().getFirst());

				cs.setIcon(null, (byte) 0, true);
			}
		});

		sc.registerHandler("RAISE", new RequestHandler() {
			@Override
			public void handle(String cmd, final InboundMessage resp) throws Exception {
				byte slotId = resp.readByte();
				// An ASCII field sits between the slot id and the amount; it is read only to skip
				// over it.
				resp.readAscii();
				int betAmt = resp.readInt();

				final PCTableSlot playerSlot = getSlot(slotId);
				if (playerSlot == null) return;

				PCCardSlot cs = playerSlot.getCardSlot();
				// For example, with a first-round bet of 100 and a maximum of 200, a bet of 300
				// shows "raise" and makes 300 the new maximum. A bet of 200 shows "call", and a
				// bet of 100 shows no icon. The bet amount is displayed in every case.
				if (betAmt > firstRoundBetAmount) {
					if (betAmt > maxBetAmount) {
						cs.setIcon("raise", (byte) 1, true);
						maxBetAmount = betAmt;
					} else {
						cs.setIcon("call", (byte) 1, true);
					}
				}

				playerSlot.betSlot.setBetAmount(betAmt, null);
			}
		});

		sc.registerHandler("CHECK", new RequestHandler() {
			@Override
			public void handle(String cmd, final InboundMessage resp) throws Exception {
				byte slotId = resp.readByte();

				final PCTableSlot playerSlot = getSlot(slotId);
				if (playerSlot == null) return;

				PCCardSlot cs = playerSlot.getCardSlot();
				cs.setIcon("check", (byte) 1, true);
			}
		});

		sc.registerHandler("DIVIDE_CHIP", new RequestHandler() {
			@Override
			public void handle(String cmd, final InboundMessage resp) throws Exception {
				final byte numberOfData = resp.readByte();

				final Map<PCTableSlot,IntegerHolder> winnerSlots = new LinkedHashMap<PCTableSlot, IntegerHolder>();
				final Map<PCTableSlot,IntegerHolder> loseSlots = new LinkedHashMap<PCTableSlot, IntegerHolder>();

				int winningTotal = 0;

				// Each entry is a slot id and a signed amount. Both are read even for unknown
				// slots, so the reads stay aligned. Positive amounts are winners, and zero or
				// negative amounts are losers.
				for (byte idx = 0; idx < numberOfData; idx++) {
					byte playerSlotId = resp.readByte();
					int chipAmt = resp.readInt();

					PCTableSlot playerSlot = getSlot(playerSlotId);
					if (playerSlot == null) continue;

					if (chipAmt > 0) {
						winnerSlots.put(playerSlot, new IntegerHolder(chipAmt));
						winningTotal += chipAmt;
					} else {
						loseSlots.put(playerSlot, new IntegerHolder(chipAmt));
					}
				}

				// With no winnings, no chips move.
				if (winningTotal <= 0) return;

				// Move each loser's chips to the winners in proportion to their winnings
				for (Map.Entry<PCTableSlot, IntegerHolder> losingSlotEntry : loseSlots.entrySet()) {
					int losingAmt = -losingSlotEntry.getValue().value;
					int i = 0;
					for (Map.Entry<PCTableSlot, IntegerHolder> winningSlotEntry : winnerSlots.entrySet()) {
						float rate = winningSlotEntry.getValue().value / (float) winningTotal;
						// The last winner takes whatever the loser still owes instead of a rounded
						// share, capped at what that winner is still owed. For example, winners of
						// 60 and 40 and a loser of -100 give 60 to the first winner and the
						// remaining 40 to the second.
						int winAmt = i == winnerSlots.size()-1 ? -losingSlotEntry.getValue().value : Math.round(rate * losingAmt);
						if (winAmt > winningSlotEntry.getValue().value) {
							winAmt = winningSlotEntry.getValue().value;
						}

						if (winAmt > 0) {
							winningSlotEntry.getValue().value -= winAmt;
							losingSlotEntry.getValue().value += winAmt;

							PCTableSlot loser = losingSlotEntry.getKey();
							PCTableSlot winner = winningSlotEntry.getKey();

							// The chips fly from the loser's bet slot, using its origin in stage
							// coordinates.
							Vector2 s = loser.betSlot.localToStageCoordinates(new Vector2(0,0));

							winner.betSlot.setBetAmount(winner.betSlot.betAmount + winAmt, s);
							loser.betSlot.setBetAmount(loser.betSlot.betAmount - winAmt, null, 0, 0);
						}
						i++;
					}
					// What this loser paid is no longer owed, so the next loser's shares are of
					// what the winners still have to collect.
					winningTotal -= losingAmt + losingSlotEntry.getValue().value;
				}
			}
		});
	}

	// Unregister other handler added
	@Override
	public void destroyHandlers() {
		super.destroyHandlers();

		// The client may be gone by teardown, so it is checked for null.
		final AbstractWebSocketClient sc = GU.getWebSocketClient();
		if(sc != null) {
			sc.unregisterHandler("FOLD");
			sc.unregisterHandler("RAISE");
			sc.unregisterHandler("CHECK");
			sc.unregisterHandler("DIVIDE_CHIP");
		}
	}

	@Override
	public void applyMouseHandlerOnCard(final PCCard card) {
		card.addListener(new InputListener() {

			// mp holds the touch point and cp the card centre, both in parent coordinates,
			// captured on touch down.
			private Vector2 mp = new Vector2();
			private Vector2 cp;

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// A drag starts only when the card is not flying and the state is "prepare".
				if (card.flying) return false;

				State state = getState();
				if (state == null || !state.code.equals("prepare")) return false;

				mp.x = x;
				mp.y = y;
				mp = card.localToParentCoordinates(mp);
				cp = new Vector2(card.getX() + card.getWidth()/2, card.getY() + card.getHeight()/2);

				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				State state = getState();
				if (state == null || !state.code.equals("prepare")) return;

				Vector2 p = new Vector2(x, y);
				p = card.localToParentCoordinates(p);

				// The card centre moves by the drag distance and is clamped to x from -240 to 240
				// and y from -64 to 192. For example, a centre at (0,0) touched at (10,10) and
				// dragged to (300,20) gives (290,10), which clamps to (240,10).
				p.x = p.x - mp.x + cp.x;
				p.y = p.y - mp.y + cp.y;
				p.x = Math.min(Math.max(p.x, -240), 240);
				p.y = Math.min(Math.max(p.y, -64), 192);

				card.setPosition(p.x, p.y, Align.center);
			}
		});
	}

	@Override
	public void applyShowState(String placement, PCCardLine cl) {
		cl.expand();
	}

	@Override
	public void applyHideState(String placement, PCCardLine cl) {
		cl.collapse();
	}

	@Override
	public void updateStateButton() {
		super.updateStateButton();
		if(ui == null) return;

		// Buttons are laid out only when a bottom-left seat exists.
		if(getSlotByPlacement("bl") == null) return;

		float ofsY = GU.clientHH()-344;

		// draw state buttons on the left
		foldButton.setSize(175, 66);
		foldButton.setPosition(GU.clientHW()-440, ofsY, Align.center);
		// Fold shows only for a seated player in a match that is being played, when the state is
		// not "viewTable".
		if(getCPlayerSlotId() >=0 && isPlaying() && state != null && !state.code.equals("viewTable")) {
			ui.addActor(foldButton);
		} else {
			foldButton.remove();
		}

		// draw state buttons on the right
		positionStateButton("OPEN", GU.clientHW()+440, ofsY, 175, 66);
		positionStateButton("CALL", GU.clientHW()+440, ofsY, 175, 66);
		positionStateButton("CHECK", GU.clientHW()+440, ofsY, 175, 66);

		ofsY += 66+16;
		positionStateButton("SPREAD", GU.clientHW()-440, ofsY, 175, 66);

		positionStateButton("RAISE", GU.clientHW()+440, ofsY, 175, 66);
	}

	@Override
	protected String[] getVisibleCommandCodes(){
		// FOLD is not listed; it has its own button, placed in updateStateButton.
		return new String[] {
			"CALL",
			"RAISE",
			"OPEN",
			"CHECK"
		};
	}

	@Override
	protected String translateStateCommand(String cmd) {
		switch (cmd) {
			case "OPEN":
				return "OPEN_REQ";
			case "FOLD":
				return "FOLD_REQ";
			case "CALL":
				return "CALL_REQ";
			case "RAISE":
				return "RAISE_REQ";
			case "CHECK":
				return "CHECK_REQ";
			default: {
				return super.translateStateCommand(cmd);
			}
		}
	}

	@Override
	public void loadBoardData(InboundMessage resp, boolean matchStarted) throws Exception {
		// Each seat's bet is reset to zero and its card-line title is cleared before the new board
		// is read.
		if (this.getSlots() != null) {
			for (PCTableSlot slot : this.getSlots()) {
				slot.betSlot.setBetAmount(0L, null, .3f, 0);

				PCCardLine line = slot.getCardSlot().getCardLine((byte) 0);
				if (line != null) {
					line.setTitle(null);
				}
			}
		}

		// The first-round bet comes before the base board data in the message and starts both the
		// maximum and the first-round bet at the same value.
		this.maxBetAmount = this.firstRoundBetAmount = resp.readInt();

		super.loadBoardData(resp, matchStarted);
	}

	@Override
	protected void loadSlotData(PCTableSlot slot, InboundMessage resp, boolean matchStarted) throws Exception {
		super.loadSlotData(slot, resp, matchStarted);
		// Both amounts are read before the null-slot check, so the message stays aligned for
		// missing seats.
		int roundBetAmt = resp.readInt();
		int betAmt = resp.readInt();

		if (slot == null) return;

		if (this.maxBetAmount < betAmt) this.maxBetAmount = betAmt;
		slot.betSlot.setBetAmount(betAmt, null);

		Player p = slot.getPlayer();
		// Only the current player's seat sets the amount that player can still bet.
		if (p != null && p.getPlayerId() == GU.getCPlayer().getId()) {
			this.availableAmount = roundBetAmt;
		}
	}

	@Override
	public void setTurn(byte slotIdx, long movePeriod, long matchPeriod){
		// Every occupied seat's countdown is stopped first, so at most the new turn is shown
		// counting.
		if (this.getSlots() != null) {
			for (PCTableSlot slot : this.getSlots()) {
				if (slot.getPlayer() != null) {
					slot.stopCountdown();
				}
			}
		}

		if (movePeriod > 0) {
			PCTableSlot slot = getSlot(slotIdx);
			if (slot != null && slot.getPlayer() != null) {
				slot.setTurnDuration(movePeriod);
				if (matchPeriod > 0) {
					slot.setMatchDuration(matchPeriod);
				}
			} else {
				if (this.getSlots() != null) {
					for (PCTableSlot _s : this.getSlots()) {
						if (_s.getPlayer() != null) {
							_s.setTurnDuration(movePeriod);
							if (matchPeriod > 0) {
								_s.setMatchDuration(matchPeriod);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean shouldShowPlayerStatusOnGameOver() {
		return false;
	}
}
