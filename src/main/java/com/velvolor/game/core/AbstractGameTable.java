package com.velvolor.game.core;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.Artist;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.Player;
import com.velvolor.game.ui.PlayerData;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A game table place: its seats (slots of type S), the players at the table, the server's state
 * with its command buttons, turns and countdowns, match start and finish, sitting down, standing
 * up and leaving, seat call-outs and emoticons. Subclasses add the board: they parse its part of
 * the table data in loadBoardData/loadSlotData and register their own pushes in doCreateHandlers.
 *
 * <p>Table protocol (b byte, s short, i int, l long, a ascii, S string, B byte array), each
 * message's fields in order. A player record is {l playerId; S fullName; b male (1); a avatar;
 * s avatarId; l chip; l star; l score; b level}. A seat record is {b slotId; player record
 * (an empty fullName makes the seat empty); b clientMode (0 watch, 1 play, 2 leave when the match
 * ends); a status drawable ("" none)}; the seat's score is shown on its point label. A state is
 * {a code ("" none); S status text; b n; n x {a command code; b 1 when the command carries the board's state}}.
 * <ul>
 * <li>GET_TABLE_DATA C-&gt;S, no fields. Reply: S tableName; l betAmount; b betAmtId; b k;
 * k x {a key; S value} (table attributes); l potAmount; b playing (1); b ownerSlotId (-1 none);
 * state; b turnSlotId (-1 the whole table); i turnMs (&lt;= 0 none); i matchMs; i matchCountdownMs
 * (&lt;= 0 none); S countdown caption; b n; n x player record (everyone at the table, seated or
 * watching); b m; m x seat record (every seat the table has); then the board data read by
 * loadBoardData (base: b n; n x {b slotId; the seat's part read by loadSlotData}).</li>
 * <li>GET_MATCH_REPLAY C-&gt;S (replaying tables, instead of GET_TABLE_DATA): a table id. Reply: as
 * GET_TABLE_DATA, then the moves read by loadReplayData.</li>
 * <li>CHANGE_CLIENT_MODE C-&gt;S: b mode (0 stand up, 1 sit down, 2 leave when the match ends).
 * Reply: no fields; the seats change through SLOT_CHANGED. A player still marked 2 when the match
 * ends is stood up and sent ENTER_PLACE with the path of the table's parent.</li>
 * <li>State commands C-&gt;S: the command is translateStateCommand(code), by default the code itself
 * (FIRE_CARD, PASS_TURN, SPREAD, DROP...); a command that carries the board's state has the fields
 * fillBoardState writes (none in this class), the others none. Reply: no fields; a failure's text goes
 * to handleStateError.</li>
 * <li>TABLE_PLAYER_ENTERED S-&gt;C: player record. TABLE_PLAYER_EXITED S-&gt;C: l playerId.</li>
 * <li>SLOT_CHANGED S-&gt;C: seat record (also how a seat's client mode and status change).</li>
 * <li>OWNER_CHANGED S-&gt;C: b ownerSlotId (-1 none).</li>
 * <li>TABLE_STATE S-&gt;C: state.</li>
 * <li>TURN S-&gt;C: b slotId (-1 the whole table); i turnMs; i matchMs (&lt;= 0 unchanged).</li>
 * <li>MATCH_COUNTDOWN S-&gt;C: i ms (&lt;= 0 hides it); S caption.</li>
 * <li>MATCH_STARTED S-&gt;C: the board data of the new match, as loadBoardData reads it.</li>
 * <li>MATCH_FINISHED S-&gt;C: b n; n x {b slotId; l earned; b grade (1 won, 0 draw, above 1 lost);
 * a status drawable ("" none)}; i potDelta; S next match countdown caption; l ms to the next
 * match (&lt;= 0 none).</li>
 * <li>PLAYER_ATTR S-&gt;C: b slotId (-1 the table); a key; S value; b icon index.</li>
 * <li>THROW_ITEM S-&gt;C: b fromSlotId; b toSlotId; b itemIndex (the broadcast of THROW_ITEM_REQ).</li>
 * <li>EMOTICON S-&gt;C (the broadcast of TableChatBox's EMOTICON request): b slotId; a emoticon.</li>
 * <li>CHAT.MSG lines of the table channel 3 also show as a call-out on the seat of the player named
 * as their sender.</li>
 * </ul>
 */
public abstract class AbstractGameTable<S extends AbstractTableSlot> extends Place {
    private static final byte CHAT_CHANNEL = 3;
    private static final String[] REPLAY_BUTTONS = {"buttonFBW", "buttonBW", "buttonPlay", "buttonFW", "buttonFFW",
            "buttonMatchInfo"};
    private static final String[] PUSHES = {"TABLE_PLAYER_ENTERED", "TABLE_PLAYER_EXITED", "SLOT_CHANGED",
            "OWNER_CHANGED", "TABLE_STATE", "TURN", "MATCH_COUNTDOWN", "MATCH_STARTED", "MATCH_FINISHED",
            "PLAYER_ATTR", "THROW_ITEM", "EMOTICON"};

    public Label tableStatusLabel, tableNameLabel, tableBetAmountLabel;
    public AnimatedNumberLabel potAmountLabel;

    protected State state;
    protected ArrayList<S> slots = new ArrayList<>();
    /** The seat shown at display index 0, the current player's seat once he sits. */
    protected byte anchorSlotId = 0;
    protected byte cPlayerSlotId = -1;
    protected byte ownerSlotId = -1;
    protected byte turnSlotId = -1;
    protected boolean playing;
    /** The recorded match of a replaying table, a ReplayData. */
    protected Object replayData;

    private final boolean replaying;
    private boolean continuousReplaying;
    private final TablePlayers tablePlayers = new TablePlayers();
    private ArgCallback<PlayerData> tablePlayerEnteredHandler;
    private ArgCallback<Long> tablePlayerExitedHandler;
    private Map<String, Button> stateButtonByCommandCode;
    private final RequestHandler pushHandler = this::handlePush;

    /**
     * A replaying table plays a recorded match back instead of joining the live table.
     */
    public AbstractGameTable(String id, boolean replaying, Place parent) {
        super(id, parent);
        this.replaying = replaying;
    }

    /** Upper bound of the seat ids. */
    public abstract byte getNumberOfSlot();

    public abstract S createTableSlot(byte id);

    /** Seat placement ("b", "tr"...) by display index, in index order. */
    public abstract Map<Byte, String> getSlotPlacementByIndex();

    /** Positions a seat for its placement. */
    public abstract void applySlotPosition(S slot, String placement, boolean animate);

    /** The commands that get a state button, when the state offers them. */
    protected String[] getVisibleCommandCodes() {
        return new String[0];
    }

    @Override
    public byte getChatChannel() {
        return CHAT_CHANNEL;
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();
        stateButtonByCommandCode = new HashMap<>();
        if (replaying) {
            Artist.prepareReplaying(this);
        }
    }

    @Override
    public void destroyUI() {
        super.destroyUI();
        stateButtonByCommandCode = null;
    }

    @Override
    protected void layoutUI(boolean isRoot) throws Exception {
        updateSlotPosition(false);
        updateStateButton();
        // The replay buttons stand in a row at the bottom centre.
        float x = GU.clientHW() - (REPLAY_BUTTONS.length - 1) * 48;
        for (String key : REPLAY_BUTTONS) {
            final Actor button = (Actor) data.get(key);
            if (button != null) {
                button.setPosition(x, 64, Align.center);
            }
            x += 96;
        }
    }

    /**
     * Registers the table's pushes, then loads the table, so nothing pushed meanwhile is missed.
     */
    @Override
    public void createHandlers() throws Exception {
        super.createHandlers();
        doCreateHandlers();
        load();
    }

    public void doCreateHandlers() {
        final AbstractWebSocketClient client = GU.getWebSocketClient();
        if (client == null) {
            return;
        }
        for (String push : PUSHES) {
            client.registerHandler(push, pushHandler);
        }
    }

    @Override
    public void destroyHandlers() {
        super.destroyHandlers();
        stopContinuousReplaying();
        final AbstractWebSocketClient client = GU.getWebSocketClient();
        if (client == null) {
            return;
        }
        for (String push : PUSHES) {
            client.unregisterHandler(push);
        }
    }

    /**
     * Asks for the whole table: seats, players, state, turn and board.
     */
    protected void load() throws Exception {
        final OutboundMessage request = new OutboundMessage(replaying ? "GET_MATCH_REPLAY" : "GET_TABLE_DATA");
        if (replaying) {
            request.writeAscii(getId());
        }
        GU.send(request, new ResponseProcessor() {
            @Override
            public void process(InboundMessage response) throws Exception {
                // A reply that comes after the table was left has nothing to fill.
                if (ui != null) {
                    loadTable(response);
                }
            }
        }, true, true);
    }

    private void loadTable(InboundMessage m) throws Exception {
        final CPlayer cp = GU.getCPlayer();
        tableNameLabel.setText(m.readString());
        cp.setTableBetAmount(m.readLong());
        cp.setTableBetAmtId(m.readByte());
        final Map<String, String> attrs = new LinkedHashMap<>();
        for (byte i = 0, n = m.readByte(); i < n; i++) {
            attrs.put(m.readAscii(), m.readString());
        }
        cp.setTableAttrs(attrs);
        tableBetAmountLabel.setText(StringUtil.formatMoney(cp.getTableBetAmount()));
        potAmountLabel.setValue(m.readLong());

        playing = m.readByte() == 1;
        ownerSlotId = m.readByte();
        final State newState = readState(m);
        final byte turnSlot = m.readByte();
        final int turnMs = m.readInt(), matchMs = m.readInt();
        final int countdownMs = m.readInt();
        final String countdownCaption = m.readString();

        tablePlayers.clear();
        for (byte i = 0, n = m.readByte(); i < n; i++) {
            final PlayerData pd = readPlayer(m);
            tablePlayers.put(pd.getPlayerId(), pd);
        }
        Artist.updateTablePlayerCount(this, tablePlayers.size());

        for (byte i = 0, n = m.readByte(); i < n; i++) {
            loadSeat(m);
        }
        updateCPlayerSlotId(false);
        ownerSlotIdChanged(false);
        updateSlotPosition(false);

        loadBoardData(m, false);
        if (replaying) {
            replayData = loadReplayData(m);
        }

        enterState(newState);
        turnSlotId = turnSlot;
        setTurn(turnSlot, turnMs, matchMs);
        if (countdownMs > 0) {
            Artist.showMatchCountdown(this, countdownMs, countdownCaption);
        }

        // A table entered to play starts watching (Place.requestEnter), so it sits down now.
        if (!replaying && cPlayerSlotId < 0 && cp.getTargetMode() == GU.MODE_PLAY
                && cp.getCurrentMode() != GU.MODE_PLAY) {
            changeClientMode(GU.MODE_PLAY, null, null);
        }
    }

    private State readState(InboundMessage m) throws Exception {
        final String code = m.readAscii();
        final String text = m.readString();
        final List<StateCommand> commands = new ArrayList<>();
        for (byte i = 0, n = m.readByte(); i < n; i++) {
            final StateCommand command = new StateCommand(m.readAscii());
            command.boardState = m.readByte() == 1;
            commands.add(command);
        }
        return code.isEmpty() ? null : new State(code, text, commands);
    }

    private PlayerData readPlayer(InboundMessage m) throws Exception {
        final PlayerData pd = new PlayerData();
        pd.setPlayerId(m.readLong());
        pd.setFullName(m.readString());
        pd.setMale(m.readByte() == 1);
        pd.setAvatar(m.readAscii());
        pd.setAvatarId(m.readShort());
        pd.setChipBalance(m.readLong());
        pd.setStarBalance(m.readLong());
        pd.setScore(m.readLong());
        pd.setLevel(m.readByte());
        return pd;
    }

    /**
     * Reads one seat record into its seat, creating the seat the first time its id comes.
     */
    private void loadSeat(InboundMessage m) throws Exception {
        final byte slotId = m.readByte();
        final PlayerData pd = readPlayer(m);
        final byte mode = m.readByte();
        final String status = m.readAscii();

        S slot = getSlot(slotId);
        if (slot == null) {
            addSlot(slotId);
            slot = getSlot(slotId);
            slot.setInviteMode(cPlayerSlotId >= 0);
            // Placed at once, so the seat is on the table before its player and status are set.
            updateSlotPosition(false);
        }
        final Player player = slot.updatePlayer(pd.getPlayerId(), pd.getFullName(), pd.isMale(), pd.getAvatar(),
                pd.getAvatarId(), pd.getScore(), pd.getLevel(), pd.getChipBalance(), pd.getStarBalance(),
                slotId == ownerSlotId);
        slot.getPointLabel().setText(player == null ? "" : StringUtil.formatShortMoney(pd.getScore()));
        slot.setClientMode(player == null ? null : mode);
        slot.setStatus(status.isEmpty() ? null : status, -1);
    }

    /**
     * Finds the current player's seat again. When it changed, the seats turn so that it (or the
     * last one he sat in) comes to display index 0, and empty seats switch between sit-down and
     * invite.
     */
    private void updateCPlayerSlotId(boolean animate) {
        byte slotId = -1;
        for (S slot : slots) {
            if (slot.getPlayer() != null && slot.getPlayer().getPlayerId() == GU.getCPlayer().getId()) {
                slotId = slot.getId();
            }
        }
        if (slotId == cPlayerSlotId) {
            return;
        }
        cPlayerSlotId = slotId;
        if (slotId >= 0) {
            anchorSlotId = slotId;
        }
        for (S slot : slots) {
            slot.setInviteMode(slotId >= 0);
        }
        updateSlotPosition(animate);
        updateStateButton();
    }

    protected void addSlot(byte id) {
        slots.add(createTableSlot(id));
    }

    /**
     * The seat with this id, or null.
     */
    public S getSlot(byte id) {
        for (S slot : slots) {
            if (slot.getId() == id) {
                return slot;
            }
        }
        return null;
    }

    public ArrayList<S> getSlots() {
        return slots;
    }

    public S getSlotByPlayerId(long playerId) {
        for (S slot : slots) {
            if (slot.getPlayer() != null && slot.getPlayer().getPlayerId() == playerId) {
                return slot;
            }
        }
        return null;
    }

    public S getSlotByPlacement(String placement) {
        for (S slot : slots) {
            if (placement.equals(slot.getPlacement())) {
                return slot;
            }
        }
        return null;
    }

    /**
     * The current player's seat id, below 0 while he only watches.
     */
    public byte getCPlayerSlotId() {
        return cPlayerSlotId;
    }

    /**
     * The table owner's seat id, below 0 when nobody owns the table.
     */
    public byte getOwnerSlotId() {
        return ownerSlotId;
    }

    public boolean currentPlayerIsTableOwner() {
        return ownerSlotId >= 0 && ownerSlotId == cPlayerSlotId;
    }

    /**
     * The display index of a seat: seats turn so that the anchor seat comes first.
     */
    protected byte getSlotIndex(byte slotId) {
        final int n = getNumberOfSlot();
        return (byte) ((slotId - anchorSlotId + n) % n);
    }

    /**
     * Places every seat by its display index. A seat whose index has no placement leaves the
     * table.
     */
    public void updateSlotPosition(boolean animate) {
        if (ui == null) {
            return;
        }
        final Map<Byte, String> placementByIndex = getSlotPlacementByIndex();
        for (S slot : slots) {
            String placement = placementByIndex.get(getSlotIndex(slot.getId()));
            if (placement == null) {
                placement = "";
            }
            applySlotPosition(slot, placement, animate);
            slot.setPlacement(placement);
            if (placement.isEmpty()) {
                slot.remove();
            } else if (slot.getParent() != ui) {
                // Just above the background, under the board and the buttons.
                ui.addActorAt(1, slot);
            }
        }
    }

    /**
     * Everyone at the table by player id, in arrival order. A class of its own, so that a raw
     * AbstractGameTable still gives typed players.
     */
    public static class TablePlayers extends LinkedHashMap<Long, PlayerData> {
    }

    public TablePlayers getTablePlayers() {
        return tablePlayers;
    }

    public void setTablePlayerEnteredHandler(ArgCallback<PlayerData> handler) {
        tablePlayerEnteredHandler = handler;
    }

    public void setTablePlayerExitedHandler(ArgCallback<Long> handler) {
        tablePlayerExitedHandler = handler;
    }

    public State getState() {
        return state;
    }

    public void enterState(State state) {
        this.state = state;
        if (tableStatusLabel != null) {
            tableStatusLabel.setText(state == null ? "" : state.text);
        }
        updateStateButton();
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isReplaying() {
        return replaying;
    }

    public boolean isCPlayerTurn() {
        return cPlayerSlotId >= 0 && turnSlotId == cPlayerSlotId;
    }

    /**
     * Shows a button for each visible command the state offers and removes the others. New buttons
     * stand in a row at the bottom centre until a subclass positions them.
     */
    public void updateStateButton() {
        if (ui == null || stateButtonByCommandCode == null) {
            return;
        }
        final String[] codes = getVisibleCommandCodes();
        float x = GU.clientHW() - (codes.length - 1) * 191 / 2f;
        for (String code : codes) {
            final StateCommand command = state == null ? null : state.getCommand(code);
            Button button = stateButtonByCommandCode.get(code);
            if (command == null) {
                if (button != null) {
                    button.remove();
                    stateButtonByCommandCode.remove(code);
                }
            } else if (button == null) {
                button = new VisTextButton(GU.getString("STATE_COMMAND." + code),
                        getStateButtonStyle(cPlayerSlotId, code));
                button.setSize(175, 66);
                button.setPosition(x, 120, Align.center);
                GU.addClickCallback(button, () -> fireStateCommand(command));
                stateButtonByCommandCode.put(code, button);
                ui.addActor(button);
            }
            x += 191;
        }
    }

    /**
     * The button style of a command; the artist chooses it per game.
     */
    public String getStateButtonStyle(byte slotId, String code) {
        return Artist.getStateButtonStyle(getCurrentGameId(), slotId, code);
    }

    /**
     * The shown state buttons by command code; null while the table has no UI.
     */
    public Map<String, Button> getStateButtonByCommandCode() {
        return stateButtonByCommandCode;
    }

    /**
     * Centres the command's button on (x, y), if it is shown.
     */
    public void positionStateButton(String code, float x, float y, float width, float height) {
        final Button button = stateButtonByCommandCode == null ? null : stateButtonByCommandCode.get(code);
        if (button != null) {
            button.setSize(width, height);
            button.setPosition(x, y, Align.center);
        }
    }

    public void positionStateButton(String[] codes, float x, float y, float width, float height) {
        for (String code : codes) {
            positionStateButton(code, x, y, width, height);
        }
    }

    /**
     * The request command a state command is sent as.
     */
    protected String translateStateCommand(String code) {
        return code;
    }

    /**
     * Writes the command's fields into the request, then sends it by calling send. Nothing is
     * added here.
     */
    public void fillBoardState(OutboundMessage request, Callback send) throws Exception {
        send.call();
    }

    public void fireStateCommand(StateCommand command) throws Exception {
        final OutboundMessage request = new OutboundMessage(translateStateCommand(command.code));
        final Callback send = () -> GU.send(request,
                (response, success, error) -> success || handleStateError(error), true, true);
        if (command.boardState) {
            fillBoardState(request, send);
        } else {
            send.call();
        }
    }

    /**
     * Shows a refused command's reason on the table.
     */
    public boolean handleStateError(String error) {
        displayNotification(error, 2000);
        return true;
    }

    /**
     * Asks the server to switch this client to watching (0), playing (1) or leaving when the match
     * ends (2).
     */
    public void changeClientMode(final byte mode, final Callback onSuccess, final Callback onFailure) throws Exception {
        final OutboundMessage request = new OutboundMessage("CHANGE_CLIENT_MODE");
        request.writeByte(mode);
        GU.send(request, (response, success, error) -> {
            final CPlayer cp = GU.getCPlayer();
            if (success) {
                cp.setCurrentMode(mode);
                if (onSuccess != null) {
                    onSuccess.call();
                }
            } else if (onFailure != null) {
                onFailure.call();
            }
            cp.setTargetMode(cp.getCurrentMode());
            return success;
        }, true, true);
    }

    /**
     * A seated player who leaves during a match is only marked as leaving, and leaves when it
     * ends; leaving again takes the mark back.
     */
    @Override
    public void close(Callback callback, boolean silent) throws Exception {
        if (!silent && playing && !replaying && cPlayerSlotId >= 0) {
            final AbstractTableSlot slot = getSlot(cPlayerSlotId);
            final boolean leaving = slot.clientMode != null && slot.clientMode == 2;
            changeClientMode(leaving ? GU.MODE_PLAY : (byte) 2, null, null);
            return;
        }
        super.close(callback, silent);
    }

    /**
     * Reads the board part of the table data or of MATCH_STARTED (matchStarted true): here the
     * seats' parts, one record per seat.
     */
    public void loadBoardData(InboundMessage message, boolean matchStarted) throws Exception {
        for (byte i = 0, n = message.readByte(); i < n; i++) {
            loadSlotData(getSlot(message.readByte()), message, matchStarted);
        }
    }

    /**
     * Reads a seat's part of the board; slot is null for a seat the table does not have, whose
     * fields must still be read.
     */
    protected void loadSlotData(S slot, InboundMessage message, boolean matchStarted) throws Exception {
    }

    public void matchStarted(InboundMessage message) throws Exception {
        playing = true;
        Artist.hideMatchCountdown(this);
        GU.playSound("start_match");
        for (S slot : slots) {
            slot.setStatus(null, 0);
        }
        loadMatchStartedData(message);
        updateStateButton();
    }

    protected void loadMatchStartedData(InboundMessage message) throws Exception {
        loadBoardData(message, true);
    }

    /**
     * Shows each seat's earnings (and status, where the game shows them), the current player's
     * grade, and the countdown to the next match.
     */
    protected void matchFinished(InboundMessage message, List<SlotResult> results, int potDelta, String caption,
            long nextMatchMs) {
        playing = false;
        turnSlotId = -1;
        for (S slot : slots) {
            slot.stopCountdown();
        }
        for (SlotResult result : results) {
            final S slot = getSlot(result.getSlotId());
            if (slot == null) {
                continue;
            }
            slot.animateEarned(result.getEarnValue());
            if (shouldShowPlayerStatusOnGameOver() && !result.getStatus().isEmpty()) {
                slot.setStatus(result.getStatus(), 5);
            }
            if (slot.getId() == cPlayerSlotId) {
                presentMyGrade(result.getGrade());
            }
        }
        if (nextMatchMs > 0) {
            Artist.showMatchCountdown(this, nextMatchMs, caption);
        }
        updateStateButton();
    }

    public boolean shouldShowPlayerStatusOnGameOver() {
        return true;
    }

    protected void presentMyGrade(byte grade) {
        GU.playSound(grade == 1 ? "win" : grade == 0 ? "draw" : "lost");
    }

    /**
     * Gives the turn ring to a seat (slotId below 0: to the whole table). Durations are in ms; 0 or
     * less starts nothing.
     */
    public void setTurn(byte slotId, long turnDuration, long matchDuration) {
        for (S slot : slots) {
            slot.stopCountdown();
        }
        if (turnDuration <= 0) {
            return;
        }
        if (slotId < 0) {
            setTableTurn(turnDuration, matchDuration);
            return;
        }
        final S slot = getSlot(slotId);
        if (slot != null) {
            slot.setTurnDuration(turnDuration);
            if (matchDuration > 0) {
                slot.setMatchDuration(matchDuration);
            }
        }
    }

    /**
     * A turn of the whole table (betting time and the like): every seated player gets the ring.
     */
    protected void setTableTurn(long turnDuration, long matchDuration) {
        for (S slot : slots) {
            if (slot.getPlayer() != null) {
                slot.setTurnDuration(turnDuration);
            }
        }
    }

    /**
     * Crowns the owner's player.
     */
    public void ownerSlotIdChanged(boolean showText) {
        for (S slot : slots) {
            if (slot.getPlayer() != null) {
                slot.getPlayer().setOwner(slot.getId() == ownerSlotId);
            }
        }
    }

    /**
     * Shows an attribute on a seat; slotId -1 shows the key's image in the middle of the table.
     */
    protected void setPlayerAttr(byte slotId, String key, String value, byte iconIndex) {
        if (slotId >= 0) {
            final S slot = getSlot(slotId);
            if (slot != null) {
                slot.setAttr(key, value, null, null);
            }
            return;
        }
        if (ui == null) {
            return;
        }
        final VisImage image = new VisImage(GU.getDrawable(key));
        image.setTouchable(Touchable.disabled);
        image.setOrigin(Align.center);
        image.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        image.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(1, 1, 0.5f), Actions.delay(3),
                Actions.alpha(0, 0.5f), Actions.removeActor()));
        ui.addActor(image);
    }

    /**
     * A message over the middle of the table for some seconds. The group is returned even when the
     * table has no UI.
     */
    public Group displayMessage(String text, String labelStyle, int seconds) {
        return showMessage(text, labelStyle, GU.clientHH(), seconds);
    }

    @Override
    public void displayNotification(String notification, float durationInMilis) {
        showMessage(notification, "medium", GU.clientHeight() - 140, durationInMilis / 1000);
    }

    private Group showMessage(String text, String labelStyle, float y, float seconds) {
        final Label.LabelStyle style = new Label.LabelStyle(VisUI.getSkin().get(labelStyle, Label.LabelStyle.class));
        style.background = GU.getDrawable("bg_headline");
        final VisLabel label = new VisLabel(text, style);
        label.setAlignment(Align.center);
        label.pack();
        label.setSize(label.getWidth() + 96, label.getHeight() + 16);
        label.setPosition(0, 0, Align.center);

        final Group message = new Group();
        message.setTouchable(Touchable.disabled);
        message.addActor(label);
        message.setPosition(GU.clientHW(), y);
        message.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1, 0.25f), Actions.delay(seconds),
                Actions.alpha(0, 0.5f), Actions.removeActor()));
        if (ui != null) {
            ui.addActor(message);
        }
        return message;
    }

    @Override
    public void handleBalanceChange(byte slotId, long chip, long star, long chipHold, long starHold) {
        final S slot = getSlot(slotId);
        if (slot == null || slot.getPlayer() == null) {
            return;
        }
        slot.getPlayer().setChipBalance(chip);
        slot.getPlayer().setStarBalance(star);
        if (slot.getId() == cPlayerSlotId) {
            GU.getCPlayer().setChipBalance(chip);
            GU.getCPlayer().setStarBalance(star);
            GU.getCPlayer().setChipHoldBalance(chipHold);
            GU.getCPlayer().setStarHoldBalance(starHold);
        }
    }

    /**
     * Table chat also shows as a call-out on the sender's seat.
     */
    @Override
    public void showBroadcastMessage(long id, String sender, String message, int channel, int jsFunctionIndex,
            String jsFunctionArgs) throws Exception {
        super.showBroadcastMessage(id, sender, message, channel, jsFunctionIndex, jsFunctionArgs);
        if (channel != CHAT_CHANNEL) {
            return;
        }
        for (S slot : slots) {
            if (slot.getPlayer() != null && slot.getPlayer().getFullName().equals(sender)) {
                GU.playSound("talk");
                slot.displayCallOut(App.filterBlackListedWords(message));
                return;
            }
        }
    }

    private void handlePush(String command, InboundMessage m) throws Exception {
        switch (command) {
            case "TABLE_PLAYER_ENTERED": {
                final PlayerData pd = readPlayer(m);
                tablePlayers.put(pd.getPlayerId(), pd);
                Artist.updateTablePlayerCount(this, tablePlayers.size());
                if (tablePlayerEnteredHandler != null) {
                    tablePlayerEnteredHandler.call(pd);
                }
                break;
            }
            case "TABLE_PLAYER_EXITED": {
                final long playerId = m.readLong();
                if (tablePlayers.remove(playerId) != null) {
                    GU.playSound("door_close");
                }
                Artist.updateTablePlayerCount(this, tablePlayers.size());
                if (tablePlayerExitedHandler != null) {
                    tablePlayerExitedHandler.call(playerId);
                }
                break;
            }
            case "SLOT_CHANGED":
                loadSeat(m);
                updateCPlayerSlotId(true);
                break;
            case "OWNER_CHANGED":
                ownerSlotId = m.readByte();
                ownerSlotIdChanged(true);
                break;
            case "TABLE_STATE":
                enterState(readState(m));
                break;
            case "TURN": {
                turnSlotId = m.readByte();
                final int turnMs = m.readInt(), matchMs = m.readInt();
                setTurn(turnSlotId, turnMs, matchMs);
                if (isCPlayerTurn()) {
                    GU.playSound("beep");
                }
                updateStateButton();
                break;
            }
            case "MATCH_COUNTDOWN": {
                final int ms = m.readInt();
                final String caption = m.readString();
                if (ms > 0) {
                    Artist.showMatchCountdown(this, ms, caption);
                } else {
                    Artist.hideMatchCountdown(this);
                }
                break;
            }
            case "MATCH_STARTED":
                matchStarted(m);
                break;
            case "MATCH_FINISHED": {
                final List<SlotResult> results = new ArrayList<>();
                for (byte i = 0, n = m.readByte(); i < n; i++) {
                    results.add(new SlotResult(m.readByte(), m.readLong(), m.readByte(), m.readAscii()));
                }
                final int potDelta = m.readInt();
                final String caption = m.readString();
                matchFinished(m, results, potDelta, caption, m.readLong());
                break;
            }
            case "PLAYER_ATTR":
                setPlayerAttr(m.readByte(), m.readAscii(), m.readString(), m.readByte());
                break;
            case "EMOTICON": {
                final S slot = getSlot(m.readByte());
                final String emoticon = m.readAscii();
                if (slot != null) {
                    slot.displayEmoticon(emoticon);
                }
                break;
            }
            case "THROW_ITEM": {
                final S from = getSlot(m.readByte());
                final S to = getSlot(m.readByte());
                final byte item = m.readByte();
                if (from != null) {
                    from.throwItem(to, item);
                }
                break;
            }
        }
    }

    /**
     * A recorded match: size() moves, of which the first turn + 1 are shown.
     */
    public abstract static class ReplayData {
        public int turn = -1;
        /** What replayShowMatchInfo shows. */
        public String info = "";

        public abstract int size();
    }

    /**
     * Reads the recorded moves after the table data of GET_MATCH_REPLAY; null when the game has
     * none.
     */
    protected ReplayData loadReplayData(InboundMessage message) throws Exception {
        return null;
    }

    /** Shows the move replayData.turn. */
    protected void replayDoForward(boolean instant) {
    }

    /** Takes back the move replayData.turn + 1. */
    protected void replayDoBackward(boolean instant) throws Exception {
    }

    /**
     * One move on, or every move left at once.
     */
    public void replayForward(boolean toEnd) {
        final ReplayData data = (ReplayData) replayData;
        while (data != null && data.turn + 1 < data.size()) {
            data.turn++;
            replayDoForward(toEnd);
            if (!toEnd) {
                break;
            }
        }
    }

    /**
     * One move back, or back to the start at once.
     */
    public void replayBackward(boolean toStart) throws Exception {
        final ReplayData data = (ReplayData) replayData;
        while (data != null && data.turn >= 0) {
            data.turn--;
            replayDoBackward(toStart);
            if (!toStart) {
                break;
            }
        }
    }

    /**
     * Plays a move a second until the last, then calls onEnd.
     */
    public void startContinuousReplaying(final Callback onEnd) {
        continuousReplaying = true;
        GU.schedule(new Callback() {
            @Override
            public void call() throws Exception {
                if (!continuousReplaying) {
                    return;
                }
                final ReplayData data = (ReplayData) replayData;
                if (data == null || data.turn + 1 >= data.size()) {
                    continuousReplaying = false;
                    if (onEnd != null) {
                        onEnd.call();
                    }
                    return;
                }
                replayForward(false);
                GU.schedule(this, 1);
            }
        }, 1);
    }

    public void stopContinuousReplaying() {
        continuousReplaying = false;
    }

    public boolean isContinuousReplaying() {
        return continuousReplaying;
    }

    /**
     * Jumps to the last move and says the match is over.
     */
    public void replayShowEnding() {
        replayForward(true);
        displayMessage(GU.getString("REPLAY.END"), "large", 3);
    }

    public void replayShowMatchInfo() {
        if (replayData != null) {
            GU.alert(((ReplayData) replayData).info, 0);
        }
    }
}
