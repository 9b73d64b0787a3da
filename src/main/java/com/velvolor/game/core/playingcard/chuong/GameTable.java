/*
 * Runs a betting card table with eight seats, a shared pot and per-seat side bets. It builds extra
 * buttons and places them as offsets from the screen centre. enterState and ownerSlotIdChanged add
 * and remove those buttons as the table state and the owner seat change. Player input becomes BET
 * messages sent through GU.send: type 0 is a seat or pot bet and type 1 is a side bet over a list
 * of seats. Handlers registered in doCreateHandlers update chips and cards from server broadcasts,
 * and getBetSlot resolves their slot ids. createUI must run before layoutUI and enterState,
 * because both use the buttons and pot slot it creates.
 */
package com.velvolor.game.core.playingcard.chuong;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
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
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.DefaultResponseHandler;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.Player;
import com.velvolor.util.IntegerHolder;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GameTable extends com.velvolor.game.core.playingcard.GameTable
{
	/**
	 * Base bet unit, read from the current player's table bet amount. Button labels, side-bet
	 * amounts and the bet dialog's limits are all multiples of it.
	 */
	public int rate;

	/**
	 * Shows the pot chips; getBetSlot returns it for bet type 0 with a negative slot id.
	 */
	private BetSlot potBetSlot;

	private Button potBetButton, seizeButton, unseizeButton, acceptAllSideBetButton, sideBetAllButton, sideBetAllButtonX2;

	/**
	 * Amount of the last dialog bet, offered as the starting value next time; it is clamped into
	 * the range rate..maxBet before each dialog is shown.
	 */
	private long lastBetAmount = rate;
	private ChuongBetDialog betDialog;
	/**
	 * Code of the previous non-viewTable state seen by enterState, used to tell when the table has
	 * just entered "bet".
	 */
	private String lastStateCode;

	public GameTable(String id, boolean replaying, Place place) {
		super(id, replaying, place);
	}

	@Override
	public void createUI() throws Exception {
		super.createUI();
		// Read before the buttons are built, since their labels and sent amounts use it.
		rate = (int) GU.getCPlayer().getTableBetAmount();

		potBetSlot = new BetSlot();
		ui.addActor(potBetSlot);

		// Sends one pot bet of rate to slot -1 and removes the button once the server accepts, so
		// it can be pressed only once per betting phase; enterState adds it again on the next
		// "bet" state.
		potBetButton = UI.createTextButton(StringUtil.formatShortMoney(rate), "btn_coin_stack", () -> {
			sendBet((byte) -1, rate, () -> {
				potBetButton.remove();
			});
		});

		seizeButton = UI.createTextButton(GU.getString("CHUONG.SIEZE"), "btn_yellow", () -> {
			GU.send(new OutboundMessage("GRAB"), new DefaultResponseHandler(), true, true);
		});

		unseizeButton = UI.createTextButton(GU.getString("CHUONG.UNSIEZE"), "btn_yellow", () -> {
			GU.send(new OutboundMessage("REMOVE"), new DefaultResponseHandler(), true, true);
		});

		// When checked, clicks every side-bet button that is attached to a seat and still has
		// actions, which are the buttons HIT type 1 set pulsing. Later offers are accepted inside
		// the HIT handler itself.
		acceptAllSideBetButton = UI.createTextButton(GU.getString("CHUONG.ACCEPT_ALL_SIDE_BET"), "btn_toggle", () -> {
			if (acceptAllSideBetButton.isChecked()) {
				List<PCTableSlot> slots = getSlots();
				if (slots == null) return;
				for (PCTableSlot slot : slots) {
					ChuongCardSlot cardSlot = (ChuongCardSlot) slot.getCardSlot();
					if (cardSlot.sideBetButton.getParent() != null && !cardSlot.sideBetButton.getActions().isEmpty())
						GU.performClick(cardSlot.sideBetButton);
					if (cardSlot.sideBetButtonX2.getParent() != null && !cardSlot.sideBetButtonX2.getActions().isEmpty())
						GU.performClick(cardSlot.sideBetButtonX2);
				}
			}
		});

		String sideBetAllText = GU.getString("CHUONG.SIDE_BET_ALL");
		// Collects every seat whose single side-bet button is shown, takes both buttons off those
		// seats, and sends one side bet of rate covering all of them. Nothing is sent when no seat
		// qualifies.
		sideBetAllButton = UI.createTextButton(sideBetAllText + "\n" + rate, "btn_green", () -> {
			List<Byte> slotIds = new LinkedList<>();
			for (PCTableSlot slot : slots) {
				ChuongCardSlot cardSlot = (ChuongCardSlot) slot.getCardSlot();
				if (cardSlot.sideBetButton.getParent() != null) {
					slotIds.add(slot.getId());
					cardSlot.removeSideBetButtons();
				}
			}
			if (!slotIds.isEmpty()) {
				sendSideBet(slotIds, rate, null);
			}
		});

		// Same as the single button, but it checks the X2 button and sends rate * 2, e.g. 200 when
		// rate is 100.
		sideBetAllButtonX2 = UI.createTextButton(sideBetAllText + "\n" + (rate * 2), "btn_green", () -> {
			List<PCTableSlot> slots = getSlots();
			if (slots == null) return;
			List<Byte> slotIds = new LinkedList<>();
			for (PCTableSlot slot : slots) {
				ChuongCardSlot cardSlot = (ChuongCardSlot) slot.getCardSlot();
				if (cardSlot.sideBetButtonX2.getParent() != null) {
					slotIds.add(slot.getId());
					cardSlot.removeSideBetButtons();
				}
			}
			if (!slotIds.isEmpty()) {
				sendSideBet(slotIds, rate * 2, null);
			}
		});

		// 175 by 66 matches the size given to the OPEN state button in updateStateButton.
		seizeButton.setSize(175, 66);
		unseizeButton.setSize(175, 66);
		acceptAllSideBetButton.setSize(175, 66);
		sideBetAllButton.setSize(175, 66);
		sideBetAllButtonX2.setSize(175, 66);
	}

	@Override
	public void layoutUI(boolean firstTime) throws Exception {
		super.layoutUI(firstTime);

		// Seize and unseize share one spot because enterState and ownerSlotIdChanged add at most
		// one of them.
		potBetSlot.setPosition(GU.clientHW(), GU.clientHH() - 24);
		potBetButton.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		seizeButton.setPosition(GU.clientHW(), GU.clientHH() - 120, Align.center);
		unseizeButton.setPosition(GU.clientHW(), GU.clientHH() - 120, Align.center);
		// The same y as the OPEN button in updateStateButton; the accept-all toggle also shares
		// that button's x offset of -440.
		float rightButtonY = GU.clientHH() - 344;

		acceptAllSideBetButton.setPosition(GU.clientHW() - 440, rightButtonY, Align.center);
		sideBetAllButton.setPosition(GU.clientHW() + 440, rightButtonY, Align.center);
		// Stacks the X2 button above the single one: 66 height plus a 16 gap puts its centre 82
		// higher.
		sideBetAllButtonX2.setPosition(GU.clientHW() + 440, rightButtonY + sideBetAllButton.getHeight() + 16, Align.center);
	}

	@Override
	public PCCardSlot createCardSlot(final byte cardRow) {
		// Every card slot is a ChuongCardSlot, which the casts in the handlers and in enterState
		// rely on.
		return new ChuongCardSlot(this, cs, cardRow, false, isReplaying());
	}

	@Override
	public PCTableSlot createTableSlot(byte i) {
		// Each seat gets a card slot with row value 1, and the override keeps the seat's bet
		// display 72 units below its first card line whenever the point label moves.
		return new PCTableSlot(i, createCardSlot((byte) 1)) {
			@Override
			public void updatePointLabelPosition() {
				super.updatePointLabelPosition();
				PCCardLine cardLine = getCardSlot().getLines().getFirst();
				setBetPosition(cardLine.getX(), cardLine.getY() - 72);
			}
		};
	}

	/**
	 * The table attribute "maxBet" is a count of rate units, defaulting to 10; a seated player is
	 * also capped at half their balance in units. Example: rate 100, balance 5000, attribute 10
	 * gives min(10, 25) = 10 units, so maxBet is 1000. With a balance of 150, the cap is 0.75,
	 * which truncates to 0, and the alert is shown instead of the dialog.
	 */
	private void requestBetInput(final byte slotId) {
		PCTableSlot tableSlot = getSlotByPlayerId(GU.getCPlayer().getId());
		Player player = tableSlot == null ? null : tableSlot.getPlayer();
		final int maxBetAmt;
		String strMaxBet = GU.getCPlayer().getTableAttrs().get("maxBet");
		if (strMaxBet == null) {
			maxBetAmt = 10;
		}
		else {
			maxBetAmt = StringUtil.parseInt(strMaxBet);
		}
		final int betAmt;
		if (player == null) {
			betAmt = maxBetAmt;
		}
		else {
			// The float result is cast to int, which drops the fraction.
			betAmt = Math.min(maxBetAmt, (int) (player.getCurrentCurrencyBalance() * 0.5f / rate));
		}
		if (betAmt <= 0) {
			GU.alert(GU.getString("MAX_BET_AMT_REACHED"), 0);
			return;
		}
		long maxBet = betAmt * rate;
		// Keeps the remembered amount within rate..maxBet; showBetDialog applies the same clamp
		// again.
		if (lastBetAmount < rate) {
			lastBetAmount = rate;
		}
		if (lastBetAmount > maxBet) {
			lastBetAmount = maxBet;
		}
		showBetDialog(maxBet, new ArgCallback<Long>()
		{
			@Override
			public void call(Long value) throws Exception {
				// Stored before the send, so the next dialog starts at this value even if the
				// server rejects the bet.
				lastBetAmount = value;
				sendBet(slotId, value, () -> {
					hideBetDialog();
				});
			}
		});
	}

	/**
	 * Message body: bet type byte 0, the target slot id (-1 means the pot) and the amount as a
	 * long. The callback runs only when the response status is true, and the handler returns that
	 * status.
	 */
	public void sendBet(final byte betSlotId, final long amount, final Callback successCallback) throws Exception {
		OutboundMessage bet = new OutboundMessage("BET");
		bet.writeByte((byte) 0);
		bet.writeByte(betSlotId);
		bet.writeLong(amount);

		GU.send(bet, new ResponseHandler()
		{
			@Override
			public boolean handle(InboundMessage response, boolean status, String msg) throws Exception {
				if (status) {
					if (successCallback != null) successCallback.call();
				}
				return status;
			}
		}, false, true);
	}

	/**
	 * Message body: bet type byte 1, the amount, then the number of seats as one byte followed by
	 * each seat id. The same amount applies to every listed seat.
	 */
	public void sendSideBet(List<Byte> slotIds, final long amount, final Callback successCallback) throws Exception {
		OutboundMessage bet = new OutboundMessage("BET");
		bet.writeByte((byte) 1);
		bet.writeLong(amount);
		bet.writeByte((byte) slotIds.size());
		for (byte slotId : slotIds) {
			bet.writeByte(slotId);
		}
		GU.send(bet, new ResponseHandler()
		{
			@Override
			public boolean handle(InboundMessage response, boolean status, String msg) throws Exception {
				if (status) {
					if (successCallback != null) successCallback.call();
				}
				return status;
			}
		}, false, true);
	}

	/**
	 * Closes any open dialog first so at most one exists, and shows nothing while ui is null.
	 * lastBetAmount is the dialog's start value and maxBet its top; rate fills the other two
	 * arguments.
	 */
	private void showBetDialog(long maxBet, final ArgCallback<Long> c) {
		hideBetDialog();
		if (ui == null) return;
		if (lastBetAmount < rate)
			lastBetAmount = rate;
		if (lastBetAmount > maxBet)
			lastBetAmount = maxBet;
		betDialog = new ChuongBetDialog(lastBetAmount, rate, maxBet, rate, c);
		betDialog.show();
	}

	/**
	 * Does nothing when no dialog is open; clearing the field lets showBetDialog and state changes
	 * call this freely.
	 */
	public void hideBetDialog() {
		if (betDialog != null) {
			betDialog.hide();
			betDialog = null;
		}
	}

	@Override
	public void doCreateHandlers() {
		// Refreshes rate before the base class registers its handlers, so the handlers below use
		// the current table amount.
		rate = (int) GU.getCPlayer().getTableBetAmount();
		super.doCreateHandlers();

		AbstractWebSocketClient client = GU.getWebSocketClient();

		//=================================================================
		// Setup for HIT broadcast command
		//=================================================================
		client.registerHandler("HIT", new RequestHandler()
		{
			@Override
			public void handle(String funcCode, InboundMessage data) throws Exception {
				// Payload: bet type, target seat id, player seat id and amount. Zero amounts and
				// unknown seats are dropped, and pos (the target seat's stage origin) is where the
				// chips come from.
				final byte betType = data.readByte();
				byte betSlotId = data.readByte();
				final byte playerSlotId = data.readByte();
				final long amount = data.readLong();
				final PCTableSlot tableSlot = getSlot(betSlotId);
				if (amount == 0) return;
				if (tableSlot == null) return;
				final Vector2 pos = tableSlot.localToStageCoordinates(new Vector2(0, 0));
				switch (betType) {
					// A main bet adds the amount to the player's bet slot, or to the pot when the
					// player seat id is negative.
					case 0:
						BetSlot betSlot = getBetSlot((byte) 0, playerSlotId);
						if (betSlot == null)
							return;
						betSlot.setBetAmount(betSlot.betAmount + amount, pos);
						break;
					// A side bet offered to the current player on tableSlot: an amount equal to
					// rate picks the single button, and any other amount picks X2. With the toggle
					// on it is accepted at once. Otherwise both buttons are shown, and the
					// matching one pulses between scale 1.0 and 1.5 every 0.6 s until its actions
					// are cleared.
					case 1:
						if (playerSlotId == getCPlayerSlotId()) {
							ChuongCardSlot cardSlot = (ChuongCardSlot) tableSlot.getCardSlot();
							if (acceptAllSideBetButton.isChecked()) {
								GU.performClick(amount == rate ? cardSlot.sideBetButton : cardSlot.sideBetButtonX2);
							}
							else {
								cardSlot.sideBetButton.clearActions();
								cardSlot.sideBetButtonX2.clearActions();
								cardSlot.addActor(cardSlot.sideBetButton);
								cardSlot.addActor(cardSlot.sideBetButtonX2);
								RepeatAction repeat = Actions.forever(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.3f), Actions.scaleTo(1.0f, 1.0f, 0.3f)));
								Button btn = amount == rate ? cardSlot.sideBetButton : cardSlot.sideBetButtonX2;
								btn.addAction(repeat);
							}
						}
						break;
					// A side bet taken by the current player: both buttons go away, and the
					// side-bet slot first shows the amount arriving from the player's own seat,
					// then twice the amount arriving from the target seat. Example: 100 is shown
					// as 100, then 200.
					case 2:
						if (playerSlotId == getCPlayerSlotId()) {
							ChuongCardSlot cardSlot = (ChuongCardSlot) tableSlot.getCardSlot();
							cardSlot.sideBetButton.clearActions();
							cardSlot.sideBetButtonX2.clearActions();
							cardSlot.sideBetButton.remove();
							cardSlot.sideBetButtonX2.remove();
							//side bet returns to my account and rivals account
							final Vector2 me = getSlot(playerSlotId).localToStageCoordinates(new Vector2(0, 0));
							cardSlot.sideBetSlot.setBetAmount(amount, me);
							cardSlot.sideBetSlot.setBetAmount(amount * 2, pos);
						}
						break;
				}
			}
		});

		//=================================================================
		// Setup for SPREAD broadcast command
		//=================================================================
		client.registerHandler("SPREAD", new RequestHandler()
		{
			@Override
			public void handle(String funcCode, InboundMessage data) throws Exception {
				final byte cardCount = data.readByte();
				byte slotCount = data.readByte();
				final List<PCTableSlot> playerSlots = new LinkedList<>();
				for (int i = 0; i < slotCount; i++) {
					byte slotId = data.readByte();
					PCTableSlot playerSlot = getSlot(slotId);
					if (playerSlot != null) {
						playerSlots.add(playerSlot);
						PCCardLine cardLine = playerSlot.getCardSlot().getCardLine((byte) 0);
						for (int j = 0; j < cardCount; j++) {
							PCCard card = cs.createCard(getClosedCardId(), true);
							if (cardLine != null) {
								cardLine.addCard(card, -1, false);
							}
						}
					}
				}

				// Per-seat counters that determineNextCard reads and updates on every pass of the
				// deal loop.
				final Map<PCTableSlot, IntegerHolder> counts = new HashMap<>();
				final Map<PCTableSlot, IntegerHolder> addedCounts = new HashMap<>();
				for (PCTableSlot playerSlot : playerSlots) {
					counts.put(playerSlot, new IntegerHolder(0));
					addedCounts.put(playerSlot, new IntegerHolder(0));
				}

				final PCCardLine cardLine = getCenterCardSlot().getCardLine((byte) 0);
				final Vector2 p1 = cardLine.localToStageCoordinates(new Vector2(0, 0));
				float delay = 0;
				boolean finished;
				// Round-robin deal: each pass takes at most one card per seat, moves it onto the
				// centre line's stage position and schedules its return 0.07 s after the previous
				// card. Example: three seats with two cards each start at 0, 0.07 … 0.35, leaving
				// delay at 0.42. The loop ends on a pass where no seat yields a card.
				do {
					finished = true;
					for (final PCTableSlot playerSlot : playerSlots) {
						PCCard card = determineNextCard(playerSlot, counts, addedCounts);
						if (card == null) continue;
						finished = false; //still got cards to spread

						final PCCardLine pcl = (PCCardLine) card.getParent();
						final Vector2 p2 = pcl.stageToLocalCoordinates(new Vector2(p1.x, p1.y));
						card.setPosition(p2.x, p2.y, Align.center);
						// The scale ratio keeps the card the same on-screen size as the centre
						// cards while it starts from there.
						card.setScale(cardLine.getScaleX() / pcl.getScaleX());

						GU.schedule(new Runnable()
						{
							@Override
							public void run() {
								card.animateReturn(PCTable.moveDuration);
							}
						}, delay);
						delay += 0.07f;
					}
				} while (!finished);

				// Animate cards in center slot back into place
				for (PCCardLine line : getCenterCardSlot().getLines()) {
					for (PCCard card : line.getCards()) {
						card.animateReturn(PCTable.moveDuration);
					}
				}

				// Runs once the last card's return has been scheduled, turning every closed card
				// face up with its own id and refreshing each line's card visibility.
				GU.schedule(new Runnable()
				{
					@Override
					public void run() {
						for (PCTableSlot playerSlot : playerSlots) {
							for (PCCardLine line : playerSlot.getCardSlot().getLines()) {
								for (PCCard card : line.getCards()) {
									if (!card.isOpen()) {
										card.changeFace(card.getId(), true, true);
									}
								}
								line.updateCardVisibility(true);
							}
						}
					}
				}, delay);
			} //handle
		});

		//=================================================================
		// Setup for SHOW_PLAYER_CARD broadcast command
		//=================================================================
		client.registerHandler("SHOW_PLAYER_CARD", new RequestHandler()
		{
			@Override
			public void handle(String funcCode, InboundMessage data) throws Exception {
				// Payload: seat id, server card ids (converted by svrIdsToIds), a title name and
				// an expanded flag where byte 1 means true.
				GU.playSound("card_open");
				byte slotId = data.readByte();
				byte[] svrCardIds = data.readBytes();
				String name = data.readString();
				boolean expanded = data.readByte() == 1;

				byte[] cardIds = svrIdsToIds(svrCardIds);

				PCTableSlot tableSlot = getSlot(slotId);
				if (tableSlot == null) return;
				if (tableSlot.getCardSlot() == null) return;
				PCCardLine cardLine = tableSlot.getCardSlot().getLines().getFirst();
				// An expanded line keeps the current player's own card ids as they are; a
				// collapsed line always takes the new ids.
				if (expanded) {
					applyShowState(tableSlot.getPlacement(), cardLine);
					if (slotId != getCPlayerSlotId()) {
						cardLine.setCardIds(cardIds, true, true);
					}
				}
				else {
					applyHideState(tableSlot.getPlacement(), cardLine);
					cardLine.setCardIds(cardIds, true, true);
				}
				// Only the current player's own collapsed line stays draggable; every other line
				// loses the drag listener.
				if (expanded || slotId != getCPlayerSlotId()) {
					for (PCCard card : cardLine.getCards())
						removeMouseHandlerOnCard(card);
				}
				else {
					for (PCCard card : cardLine.getCards())
						applyMouseHandlerOnCard(card);
				}
				// A null or empty name leaves the existing title; otherwise a label with a fixed
				// 300 by 60 preferred size replaces it.
				if (name != null && !name.isEmpty()) {
					VisLabel label = new VisLabel(name, "card_line_title") {
						@Override
						public float getPrefHeight() {
							return 60;
						}

						@Override
						public float getPrefWidth() {
							return 300;
						}
					};
					label.setAlignment(Align.center);
					label.setFontScale(1.5f);
					cardLine.setTitleY(0);
					cardLine.setTitle(label);
				}
				updateStateButton();
			}
		});

		//=================================================================
		// Setup for DIVIDE_CHIP broadcast command
		//=================================================================
		client.registerHandler("DIVIDE_CHIP", new RequestHandler()
		{
			@Override
			public void handle(String funcCode, InboundMessage data) throws Exception {
				// Payload: bet type, then a count of transfers, each with a source seat, a target
				// seat and an amount. Transfers whose target resolves to no bet slot are skipped
				// after being read. The source loses the amount and hands its last chips to the
				// target; chips fly from it only when it exists and differs from the target.
				// Example: pot 500, then 200 from -1 to seat 2, leaves the pot at 300.
				final byte betType = data.readByte();
				byte count = data.readByte();
				for (byte i = 0; i < count; i++) {
					byte fromSlotId = data.readByte();
					byte toSlotId = data.readByte();
					long amount = data.readLong();

					final BetSlot fromBetSlot = getBetSlot(betType, fromSlotId);
					BetSlot toBetSlot = getBetSlot(betType, toSlotId);
					if (toBetSlot == null) continue;
					Vector2 fromPos = null;
					if (fromBetSlot != null && fromBetSlot != toBetSlot)
						fromPos = fromBetSlot.localToStageCoordinates(new Vector2(0, 0));
					LinkedList<Chip> chips = null;
					if (fromBetSlot != null) {
						fromBetSlot.setBetAmount(fromBetSlot.betAmount - amount, fromPos, 0, 0);
						chips = fromBetSlot.lastChips;
					}
					toBetSlot.setBetAmount(toBetSlot.betAmount + amount, chips, fromPos, null);
				}
			}
		});
	}

	@Override
	public void applyMouseHandlerOnCard(final PCCard card) {
		card.addListener(new InputListener()
		{
			// mp holds the touch point in parent coordinates at touch-down, and cp holds the card
			// centre at that moment.
			private Vector2 cp, mp = new Vector2();

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (card.flying)
					return false;
				State state = getState();
				if (state != null && state.code.equals("prepare")) {
					mp.x = x;
					mp.y = y;
					mp = card.localToParentCoordinates(mp);
					cp = new Vector2(card.getX() + card.getWidth() / 2, card.getY() + card.getHeight() / 2);
					return true;
				}
				return false;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				State state = getState();
				if (state != null && state.code.equals("prepare")) {
					Vector2 coordinates = new Vector2(x, y);
					Vector2 point = card.localToParentCoordinates(coordinates);
					// The new centre is the starting centre plus the pointer's movement, clamped
					// to -240..240 on x and -64..192 on y. Example: a centre at 0 dragged 300 to
					// the right stops at 240.
					float cardX = point.x - mp.x + cp.x;
					float cardY = point.y - mp.y + cp.y;
					cardX = Math.min(Math.max(cardX, -240), 240);
					cardY = Math.min(Math.max(cardY, -64), 192);
					card.setPosition(cardX, cardY, Align.center);
				}
			}
		});
	}

	@Override
	public void applyShowState(String placement, PCCardLine cardLine) {
		// The placement argument is not used here: showing always expands the line.
		cardLine.expand();
	}

	@Override
	public void applyHideState(String placement, PCCardLine cardLine) {
		cardLine.collapse();
	}

	/**
	 * A negative slot id means the pot for type 0 and null for any other type. Otherwise type 0
	 * gives the seat's bet slot and any other type gives its ChuongCardSlot side-bet slot.
	 */
	private BetSlot getBetSlot(byte betType, byte slotId) {
		BetSlot betSlot;
		if (slotId < 0) {
			if (betType == 0)
				betSlot = potBetSlot;
			else
				betSlot = null;
		}
		else {
			PCTableSlot tableSlot = getSlot(slotId);
			betSlot = betType == 0 ? tableSlot.betSlot : ((ChuongCardSlot) tableSlot.getCardSlot()).sideBetSlot;
		}
		return betSlot;
	}

	@Override
	public void destroyHandlers() {
		super.destroyHandlers();

		// Unregistering is skipped when no client exists.
		AbstractWebSocketClient client = GU.getWebSocketClient();
		if (client != null) {
			client.unregisterHandler("HIT");
			client.unregisterHandler("SPREAD");
			client.unregisterHandler("DIVIDE_CHIP");
		}
	}

	@Override
	public void updateStateButton() {
		super.updateStateButton();

		if (ui == null) {
			return;
		}
		// The "bl" seat's existence is taken as the sign that seats have been created.
		PCTableSlot tableSlot = getSlotByPlacement("bl");
		if (tableSlot == null) {
			return; // PCTableSlot has not been created yet
		}

		// Put button at bottom left corner of board
		float y = GU.clientHH() - 344;
		positionStateButton("OPEN", GU.clientHW() - 440, y, 175, 66);
	}

	@Override
	protected String[] getVisibleCommandCodes() {
		return new String[]{"OPEN"};
	}

	@Override
	public void enterState(State state) {
		super.enterState(state);

		Group ui = this.ui;
		if (ui == null) return;
		// With no state, or in "viewTable", the seize button shows when there is no owner and the
		// unseize button when the current player owns the table. Every other state removes both.
		if (state == null || state.code.equals("viewTable")) {
			if (getOwnerSlotId() < 0) {
				ui.addActor(seizeButton);
			}
			else if (getOwnerSlotId() == getCPlayerSlotId()) {
				ui.addActor(unseizeButton);
			}
		}
		else {
			seizeButton.remove();
			unseizeButton.remove();
			// In "bet", a non-owner at an owned table gets the bet dialog only when the previous
			// recorded state differs; a null lastStateCode opens nothing. Every other seated
			// non-owner seat gets both side-bet buttons with no pulse.
			if (state.code.equals("bet")) {
				ui.addActor(potBetButton);
				ui.addActor(acceptAllSideBetButton);
				ui.addActor(sideBetAllButton);
				ui.addActor(sideBetAllButtonX2);
				if (getOwnerSlotId() >= 0 && getCPlayerSlotId() != getOwnerSlotId()) {
					if (lastStateCode != null && !lastStateCode.equals(state.code)) { //State just changed to betting
						requestBetInput(getCPlayerSlotId());
					}
					if (getSlots() != null) {
						for (PCTableSlot slot : getSlots()) {
							if (slot.getPlayer() != null && slot.getId() != getOwnerSlotId() && slot.getId() != getCPlayerSlotId()) {
								ChuongCardSlot cardSlot = (ChuongCardSlot) slot.getCardSlot();
								cardSlot.sideBetButton.clearActions();
								cardSlot.sideBetButtonX2.clearActions();
								cardSlot.addActor(cardSlot.sideBetButton);
								cardSlot.addActor(cardSlot.sideBetButtonX2);
							}
						}
					}
				}
			}
			else {
				// Leaving betting closes the dialog and removes every betting button, including
				// each seat's side-bet buttons.
				hideBetDialog();
				potBetButton.remove();
				acceptAllSideBetButton.remove();
				sideBetAllButton.remove();
				sideBetAllButtonX2.remove();
				if (getSlots() != null) {
					for (PCTableSlot slot : getSlots()) {
						ChuongCardSlot cardSlot = (ChuongCardSlot) slot.getCardSlot();
						cardSlot.sideBetButton.remove();
						cardSlot.sideBetButtonX2.remove();
					}
				}
			}
			// Recorded only for states other than viewTable, so entering viewTable does not change
			// it.
			lastStateCode = state.code;
		}
	}

	@Override
	public void loadBoardData(InboundMessage data, boolean matchStarted) throws Exception {
		// Clears every seat's chips, side bets and line titles, plus the pot, before the base
		// class reads the board, so no display from the previous match remains.
		if (getSlots() != null) {
			for (PCTableSlot slot : getSlots()) {
				slot.betSlot.setBetAmount(0, null, 0.3f, 0);
				ChuongCardSlot cardSlot = (ChuongCardSlot) slot.getCardSlot();
				PCCardLine cardLine = cardSlot.getCardLine((byte) 0);
				if (cardLine != null) cardLine.setTitle(null);
				cardSlot.sideBetSlot.setBetAmount(0, null, 0, 0);
			}
			potBetSlot.setBetAmount(0, null);
		}

		super.loadBoardData(data, matchStarted);

		byte cPlayerSlotId = getCPlayerSlotId();
		long cPlayerBets = 0;
		long potAmount = 0;
		// After the base data comes a count of seat id and bet pairs; the pot shows their sum,
		// e.g. 100 and 300 give 400.
		byte count = data.readByte();
		for (byte i = 0; i < count; i++) {
			byte slotId = data.readByte();
			long bet = data.readLong();
			potAmount += bet;
			if (slotId == cPlayerSlotId)
				cPlayerBets += bet;
		}
		potBetSlot.setBetAmount(potAmount, null, 0, 0);
	}

	@Override
	protected void loadSlotData(PCTableSlot tableSlot, InboundMessage data, boolean matchStarted) throws Exception {
		super.loadSlotData(tableSlot, data, matchStarted);

		// After the base slot data: main bets, where each id byte is skipped and the amounts are
		// summed onto the seat, then side bets, which are read and discarded to keep the stream
		// aligned.
		long betAmount = 0;
		byte numBets = data.readByte();
		for (byte b = 0; b < numBets; b++) {
			data.readByte();
			betAmount += data.readLong();
		}
		if (tableSlot != null)
			tableSlot.betSlot.setBetAmount(betAmount, null, 0, 0);

		byte numSideBets = data.readByte();
		for (byte b = 0; b < numSideBets; b++) {
			data.readByte();
			data.readLong();
		}
	}

	/**
	 * All countdowns stop first. With turnDuration <= 0 nothing restarts.
	 */
	@Override
	public void setTurn(byte slotId, long turnDuration, long matchDuration) {
		if (getSlots() != null) {
			for (PCTableSlot slot : getSlots()) {
				if (slot.getPlayer() != null) {
					slot.stopCountdown();
				}
			}
		}
		if (turnDuration > 0) {
			PCTableSlot slot = getSlot(slotId);
			// A slot without a player gives the timer to every seated non-owner. matchDuration is applied
			// only when positive.
			if (slot == null || slot.getPlayer() == null) {
				if (getSlots() != null) {
					for (PCTableSlot sl : getSlots()) {
						if (sl.getPlayer() != null && !sl.getPlayer().isOwner()) {
							sl.setTurnDuration(turnDuration);
							if (matchDuration > 0)
								sl.setMatchDuration(matchDuration);
						}
					}
				}
			}
			else {
				slot.setTurnDuration(turnDuration);
				if (matchDuration > 0)
					slot.setMatchDuration(matchDuration);
			}
		}
	}

	@Override
	public Map<Byte, String> getSlotPlacementByIndex() {
		// Index-to-placement pairs in pairs of two: bottom, right, top, then left. The
		// LinkedHashMap keeps them in index order 0 to 7.
		Map<Byte, String> placements = new LinkedHashMap<>();
		placements.put((byte) 0, "bl");
		placements.put((byte) 1, "br");
		placements.put((byte) 2, "rb");
		placements.put((byte) 3, "rt");
		placements.put((byte) 4, "tr");
		placements.put((byte) 5, "tl");
		placements.put((byte) 6, "lt");
		placements.put((byte) 7, "lb");
		return placements;
	}

	@Override
	public byte getNumberOfSlot() {
		// Matches the eight placements returned by getSlotPlacementByIndex.
		return 8;
	}

	@Override
	public void ownerSlotIdChanged(boolean showText) {
		super.ownerSlotIdChanged(showText);
		if (showText) {
			// Picks the NO_OWNER or OWNER_CHANGED text from whether there is an owner, shows it
			// with the "large" style and argument 5, and moves it 88 units down.
			Group message = displayMessage(GU.getString("CHUONG." + (getOwnerSlotId() < 0 ? "NO_OWNER" : "OWNER_CHANGED")), "large", 5);
			message.setY(message.getY() - 88);
		}
		Group ui = this.ui;
		if (ui == null) return;
		// Both buttons are removed first so that re-adding leaves only the one that matches the
		// new owner.
		seizeButton.remove();
		unseizeButton.remove();
		if (getOwnerSlotId() < 0) {
			ui.addActor(seizeButton);
		}
		else if (getOwnerSlotId() == getCPlayerSlotId()) {
			ui.addActor(unseizeButton);
		}
	}

	@Override
	public void applySlotPosition(PCTableSlot slot, String placement, boolean animate) {
		// Seats sit symmetrically about the centre x. Example: "rb" lands at centre x + 520 and
		// centre y - 96, while an unknown placement falls back to the screen centre.
		slot.setScale(0.9f);
		float x = switch (placement) {
			case "bl" -> GU.clientHW() - 250;
			case "br" -> GU.clientHW() + 250;
			case "rt", "rb" -> GU.clientHW() + 520;
			case "tl" -> GU.clientHW() - 220;
			case "tr" -> GU.clientHW() + 220;
			case "lt", "lb" -> GU.clientHW() - 520;
			default -> GU.clientHW();
		};
		float y = switch (placement) {
			case "bl", "br" -> GU.clientHH() - 268;
			case "lt", "rt" -> GU.clientHH() + 148;
			case "rb", "lb" -> GU.clientHH() - 96;
			case "tl", "tr" -> GU.clientHH() + 320;
			default -> GU.clientHH();
		};
		slot.setPosition(x, y, animate);
	}

	@Override
	protected void matchFinished(InboundMessage data, List<SlotResult> results, int potDelta, String caption, long nextMatchMs) {
		super.matchFinished(data, results, potDelta, caption, nextMatchMs);
		// The pot label grows by potDelta after the base handling.
		potAmountLabel.setValue(potAmountLabel.getValue() + potDelta);
	}

	@Override
	public boolean shouldShowPlayerStatusOnGameOver() {
		// Always false, so the base class's player-status display on game over is turned off for
		// this table.
		return false;
	}
}
