/*
 * Models one node in a tree of screens, where each place knows its id and its parent, and moves
 * the player between those places. Opening a place runs on the render thread: the visible place's
 * handlers are removed, this place's scene2d group is rebuilt and laid out, and control passes to
 * GU.changePlace. Closing a place first asks the server to move to the parent, then either
 * rebuilds the parent's UI and plays the opposite transition, or closes upward through parents
 * that have no UI. Dotted-path navigation builds ids by walking the parent chain and enters
 * children one segment at a time. Chat counts, ribbon messages and debug commands all use the ui
 * group, which must exist (createUI, then resizeUI) before they run.
 */
package com.velvolor.game.place;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.Artist;
import com.velvolor.game.DataReloadable;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.Room;
import com.velvolor.game.core.Zone;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.IChatBox;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class Place {
	/**
	 * Per-UI scratch storage: destroyUI clears it, so entries last only as long as the current UI.
	 */
	public final Map data = new HashMap();

	private final String id;
	private final Place parent;
	/**
	 * Kept from doOpen so that doClose can play GU.getOppositeTransition of it when returning to
	 * the parent.
	 */
	public String transition;
	public Group ui;
	public IChatBox chatBox;
	public Button chatButton, exitButton, menuButton;
	/**
	 * Raised by showBroadcastMessage while the chat box is not on stage, and shown by
	 * updateChatUnreadCount.
	 */
	public int chatUnreadCount = 0;
	
	public Place(String id, Place parent) {
		super();
		this.id = id;
		this.parent = parent;
	}

	/**
	 * The chat box is created only once, using the subclass's getChatChannel, and is reused on
	 * later calls; destroyUI does not reset it.
	 */
	public void showChatBox() throws Exception {
		if (chatBox == null) {
			chatBox = Artist.createPlaceChatBox(this, getChatChannel());
		}
		chatBox.show();
	}
	public void createUI() throws Exception {
		Artist.createPlaceUI(this);
	}
	
	/**
	 * The previous exitButton and ui must both be non-null here, because the old button is
	 * detached before the new one is added to ui.
	 */
	public void setExitButton(final Button exitButton) {
		this.exitButton.remove();
		this.exitButton = exitButton;
		
		ui.addActor(exitButton);
	}
	public void setMenuButton(final Button menuButton) {
		this.menuButton.remove();
		this.menuButton = menuButton;
		
		ui.addActor(menuButton);
	}
	
	/**
	 * Does nothing without a chatButton; otherwise it expects a "chatUnreadCount" label inside the
	 * button and hides that label at zero.
	 */
	public void updateChatUnreadCount() {
		if (chatButton == null) {
			return;
		}
		
		VisLabel unreadCountLabel = chatButton.findActor("chatUnreadCount");
		unreadCountLabel.setText(String.valueOf(chatUnreadCount));
		unreadCountLabel.setVisible(chatUnreadCount > 0);
		// Blinks three times, each time 0.3 s down to alpha 0.25 and 0.3 s back, for 1.8 s in
		// total.
		chatButton.addAction(repeat(3, sequence(alpha(0.25f, 0.3f), alpha(1, 0.3f))));
	}
	
	/**
	 * Detaches the whole group and drops the button references, so createUI must run again before
	 * resizeUI or the setters are used.
	 */
	public void destroyUI() {
		Artist.destroyPlaceBgImage(this);
		
		if (ui != null) {
			ui.remove();
			ui = null;
		}

		exitButton = null;
		menuButton = null;
		chatButton = null;
		
		data.clear();
	}
	
	/**
	 * Returns early if ui is null. Otherwise the group fills the client area, centred on its
	 * midpoint.
	 */
	public void resizeUI(boolean isRoot) throws Exception {
		if (ui == null) {
			return;
		}
		
		ui.setSize(GU.clientWidth(), GU.clientHeight());
		ui.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		
		// Only a root place gets the background, inserted at child index 0 so it draws behind
		// everything else. The image is created once and then reused.
		if (isRoot) {
			if (bgImage == null) {
				bgImage = Artist.createPlaceBgImage(this);
			}
			ui.addActorAt(0, bgImage);
		}
		
		// Subclass layout runs between Artist's shared layout and finishing steps, so it sees the
		// common parts already placed.
		Artist.layoutPlace(this);
		layoutUI(isRoot);
		Artist.finishLayoutPlace(this);
	}
	
	public void createHandlers() throws Exception {
		Artist.createPlaceHandlers(this);
	}
	public void destroyHandlers() {
		Artist.destroyPlaceHandlers(this);
	}
	
	/**
	 * Posted with Gdx.app.postRunnable, so the place opens on the render thread on a later frame,
	 * and callback runs only then. Exceptions go to GU.handleException instead of reaching the
	 * caller.
	 */
	public void open(final String transition, final Callback callback, final boolean silent) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					doOpen(transition, callback, silent);
				} catch (Exception ex) {
					GU.handleException(ex);
				}
			}
		});
	}
	/**
	 * Does nothing until VisUI is loaded.
	 */
	protected void doOpen(final String transition, final Callback callback, final boolean silent) throws Exception {
		if (!VisUI.isLoaded()) {
			return;
		}
		
		// Silent mode only switches the current place and runs the callback: no UI is built and no
		// handlers are attached.
		if (silent) {
			GU.silentChangePlace(this);
			this.transition = transition;
			if (callback != null) {
				callback.call();
			}
		} else {
			// The previous place's handlers are removed before this UI is built, so input never
			// reaches both places.
			if (GU.currentVisiblePlace != null) {
				GU.currentVisiblePlace.destroyHandlers();
			}
			
			if (ui != null) {
				destroyUI();
			}
			
			createUI();
			resizeUI(true);
			createHandlers();
			
			this.transition = transition;
			GU.changePlace(this, transition, callback);
		}
	}
	
	public String getId() {
		return id;
	}

	public Place getParent() {
		return parent;
	}

	public Group getUI() {
		return ui;
	}

	/**
	 * Starts off screen at x = -width, slides to the centre in 0.5 s, stays 3 s, slides out
	 * right in 0.5 s, then removes itself. ui must not be null.
	 */
	public void showRibbonMessage(String message) {
		Label messageLabel = new VisLabel(message, VisUI.getSkin().get("ribbon", Label.LabelStyle.class));
		messageLabel.setAlignment(Align.center);
		// Pads the text by 128 px in width and 24 px in height; for example, a 200 px label
		// becomes 328 px and is centred at clientHW - 164.
		messageLabel.setSize(messageLabel.getWidth() + 128, messageLabel.getHeight() + 24);
		messageLabel.setOrigin(Align.center);
		messageLabel.setPosition(-messageLabel.getWidth(), GU.clientHH());
		messageLabel.addAction(sequence(moveTo(GU.clientHW() -messageLabel.getWidth()/2, GU.clientHH(), 0.5f), delay(3), moveTo(GU.clientWidth(), GU.clientHH(), 0.5f), removeActor()));
		ui.addActor(messageLabel);
	}
	
	/**
	 * Places with no id, offline places and silent closes skip the server. Every other close sends
	 * ENTER_PARENT_PLACE first and continues in its reply.
	 */
	public void close(final Callback callback, final boolean silent) throws Exception {
		final String id = getId();
		
		if (id == null || id.isEmpty() || silent || isOfflinePlace()) {
			doClose(callback, silent);
		} else {
			requestEnterParent(new Callback() {
				@Override
				public void call() throws Exception {
					doClose(callback, silent);
				}
			});
		}
	}
	/**
	 * A place without a parent is the root, so closing it exits the application.
	 */
	public void doClose(final Callback callback, final boolean silent) throws Exception {
		if (getParent() == null) {
			Gdx.app.exit();
			
			return;
		}
		
		if (silent) {
			GU.silentChangePlace(getParent());
			if (callback != null) {
				callback.call();
			}
			
			return;
		}

		destroyHandlers();
		
		// Runs after the transition to the parent, so this place's UI is destroyed only once it is
		// off screen.
		Callback c = new Callback() {
			@Override
			public void call() throws Exception {
				destroyUI();
				if (callback != null) {
					callback.call();
				}
			}
		};
		
		// A parent without UI is closed in turn through close(c, false), which may send its own
		// parent request. This repeats up the chain until a place with UI is reached.
		if (!getParent().hasUI()) {
			getParent().close(c, false);
		} else {
			try {
				getParent().destroyUI();
				getParent().createUI();
				getParent().resizeUI(true);
			} catch (Exception ex) {
				// A failed rebuild is reported, and the parent's handlers are still attached.
				GU.handleException(ex);
			}
			
			getParent().createHandlers();

			final String transToParent = GU.getOppositeTransition(transition);
			GU.changePlace(getParent(), transToParent, c);
			
			GU.presentInterstitialAd();
		}
	}
	protected boolean isOfflinePlace() {
		return false;
	}
	
	/**
	 * Falls back when args is null or too short; for example, ["showRibbonMessage"] with index 1
	 * gives defValue.
	 */
	protected String getArg(final List<String> args, final int index, final String defValue) {
		return args == null || index >= args.size() ? defValue : args.get(index);
	}
	
	/**
	 * When the chat box is on stage, a message on another channel is dropped with no blink; a
	 * negative channel is shown on any channel. When the chat box is not on stage, the message
	 * only raises the unread count.
	 */
	public void showBroadcastMessage(final long id, final String sender, String message, int channel, int jsFunctionIndex, String jsFunctionArgs) throws Exception {
		if (chatBox != null && chatBox.hasParent()) {
			if (channel >= 0 && chatBox.getCurrentChannelType() != channel) {
				return;
			}
			chatBox.addLine(id, sender, message, false, true);
		} else {
			chatUnreadCount++;
			updateChatUnreadCount();			
		}
		
		if (chatButton != null) {
			chatButton.addAction(repeat(3, sequence(alpha(0.25f, 0.3f), alpha(1, 0.3f))));
		}
	}
	
	/**
	 * Lets an empty debug input replay the last non-empty batch.
	 */
	private List<String> lastDebugCommands;
	/**
	 * Splits the input on "||" into commands and splits each command into args, where args[0]
	 * names the action; for example, "a||b" runs two commands.
	 */
	public void processDebugCommand(final String command) throws Exception {
		List<String> commands = StringUtil.toStringVector(command, "||");
		
		if (commands.isEmpty()) {
			commands = lastDebugCommands;
		} else {
			lastDebugCommands = commands;
		}
		
		if (commands == null || commands.isEmpty()) {
			return;
		}
		
		for (final String cs : commands) {
			List<String> args = StringUtil.toStringVector(cs);
			if (!args.isEmpty()) {
				debug(args);
			}
		}
	}
	
	/**
	 * Names that match no case are ignored; subclasses can override this method to add commands.
	 */
	protected void debug(final List<String> args) throws Exception {
		final String cmd = args.get(0);
		
		switch (cmd) {
		case "showRibbonMessage":
			debugShowRibbonMessage(args);
			break;
		case "displayNotification":
			debugDisplayNotification(args);
			break;
		}
	}
	protected void debugShowRibbonMessage(final List<String> args) {
		showRibbonMessage(getArg(args, 1, "Rồi dập dìu, mùa xuân theo én về, mùa bình thường"));
	}
	/**
	 * The base displayNotification does nothing, so this command shows nothing unless a subclass
	 * overrides it.
	 */
	protected void debugDisplayNotification(final List<String> args) {
		displayNotification(getArg(args, 1, "Rồi dập dìu, mùa xuân theo én về, mùa bình thường"), 640);
	}
	
	public void reload() {
		try {
			// Iterates over a copy, so changes to instanceByClass during reloadData do not affect
			// the loop.
			List<NakedDialog> dialogs = new ArrayList<>(NakedDialog.instanceByClass.values());
			for (NakedDialog dialog : dialogs) {
				if (dialog instanceof DataReloadable) {
					((DataReloadable) dialog).reloadData();
				}
			}
		} catch (Exception ex) {
			GU.handleException(ex);
		}
		
		// Without a socket, only the dialogs are reloaded.
		if (GU.getWebSocketClient() == null) {
			return;
		}
		
		GU.send(new OutboundMessage("GET_LAST_PATH"), new ResponseProcessor() {
			@Override
			public void process(final InboundMessage response) throws Exception {
				String path = response.readAscii();
				String args = response.readString();
				
				// path below the lobby, used only to count its depth
				String relativePath = path;
				// Trace: "Lobby.Z.R" becomes ".Z.R", then "Z.R", which gives two tokens and goes
				// to GU.navigate. "Lobby.Z" gives one token and rebuilds the current place
				// instead.
				if (relativePath.indexOf("Lobby") == 0) {
					relativePath = relativePath.substring("Lobby".length());
				}
				
				if (relativePath.indexOf(".") == 0) {
					relativePath = relativePath.substring(1);
				}
				
				final String[] tokens = StringUtil.toStringArray(relativePath, ".");
				
				if (tokens.length < 2) {
					Place p = GU.currentPlace;
					if (p.ui != null) {
						p.destroyUI();
					}
					
					p.createUI();
					p.resizeUI(true);
					p.createHandlers();
					final Group ui = p.getUI();
					if (ui == null) {
						return;
					}
					// Index 0 puts the rebuilt place behind anything already on the stage root,
					// such as open dialogs.
					GU.getStage().getRoot().addActorAt(0, ui);
					
					return;
				}
				
				// The full, unstripped path is passed to navigate, together with the player's
				// current mode.
				GU.navigate(path, args, GU.getCPlayer().getCurrentMode(), null);
			}
		}, true, true);
	}
	
	/**
	 * The child is opened with "left" and the same silent flag, so a silent enter neither contacts
	 * the server nor builds UI.
	 */
	public void enterChild(final String childPlaceId, final String args, final byte mode, final Callback callback, final boolean silent) throws Exception {
		if (silent) {
			final Place child = createChildPlace(childPlaceId);
			child.open("left", callback, silent);
		} else {
			requestEnterChild(childPlaceId, args, mode, new Callback() {
				@Override
				public void call() throws Exception {
					final Place child = createChildPlace(childPlaceId);
					child.open("left", callback, silent);
				}
			});
		}
	}

	/**
	 * Prefixes this place's path; for example, path "L.Z" with "R.T" gives "L.Z.R.T", while an
	 * empty path yields relativePath alone. The server is asked first, and the local walk follows
	 * in the reply.
	 */
	public void gotoPlace(final String relativePath, final String args, final byte mode, final Callback callback) throws Exception {
		String absolutePath = getPathAsString(0);
		if (!absolutePath.isEmpty()) {
			absolutePath += ".";
		}
		absolutePath += relativePath;
		
		requestEnterPlace(absolutePath, args, mode, new Callback() {
			@Override
			public void call() throws Exception {
				silentGotoPlace(relativePath, callback);
			}
		});
	}
	/**
	 * This place must be the current place or one of its ancestors; if it is neither, the method
	 * returns without calling callback.
	 */
	public void silentGotoPlace(final String relativePath, final Callback callback) throws Exception {
		Place p = GU.currentPlace;

		if (p != this) {
			// Holds the places from the current one up to, but not including, this one, innermost
			// first, so the deepest place is closed first.
			final LinkedList<Place> popList = new LinkedList<>();
			
			while (p != null) {
				if (p == this) {
					break;
				}
				
				popList.add(p);
				
				p = p.getParent();
			}
			
			if (p != this) {
				return;
			}

			for (final Place place : popList) {
				place.close(null, true);
			}
		}
		
		// An empty path reopens this place visibly.
		if (relativePath == null || relativePath.isEmpty()) {
			open("left", callback, false);
			
			return;
		}

		// Trace for "A.B": A is entered silently, and its callback runs after A becomes
		// GU.currentPlace, then recurses with "B", which is opened visibly with "left".
		final int i = relativePath.indexOf(".");
		if (i >= 0) {
			final String childPlaceId = relativePath.substring(0, i);
			final String remainder = relativePath.substring(i + 1);
			GU.currentPlace.enterChild(childPlaceId, "", (byte) 1, new Callback() {
				@Override
				public void call() throws Exception {
					GU.currentPlace.silentGotoPlace(remainder, callback);
				}
			}, true);
			
			return;
		}
		
		// The base createChildPlace returns null, so this step needs a subclass that builds
		// children.
		Place nextPlace = GU.currentPlace.createChildPlace(relativePath);
		nextPlace.open("left", callback, false);
	}
	
	public void requestEnterPlace(final String absolutePath, final String args, final byte mode, final Callback callback) throws Exception {
		requestEnter("ENTER_PATH_PLACE", absolutePath, args, mode, callback);
	}
	public void requestEnterChild(final String childPlaceId, final String args, final byte mode, final Callback callback) throws Exception {
		requestEnter("ENTER_CHILD_PLACE", childPlaceId, args, mode, callback);
	}
	public void requestEnterSibling(final String siblingPlaceId, final String args, final byte mode, final Callback callback) throws Exception {
		requestEnter("ENTER_SIBLING_PLACE", siblingPlaceId, args, mode, callback);
	}
	/**
	 * The parent request sends an empty target and mode 0.
	 */
	public void requestEnterParent(final Callback callback) throws Exception {
		final OutboundMessage request = new OutboundMessage("ENTER_PARENT_PLACE");
		request.writeString("");
		requestEnter((byte) 0, request, callback);
	}
	
	/**
	 * Message layout: command, ASCII target, string args, then the mode byte appended by
	 * requestEnter.
	 */
	private void requestEnter(final String command, final String target, final String args, final byte mode, final Callback callback) throws Exception {
		final OutboundMessage request = new OutboundMessage(command);
		request.writeAscii(target);
		request.writeString(args);
		
		requestEnter(mode, request, callback);
	}
	
	/**
	 * The player's current mode is reset to 0 and the target mode is stored before sending. The
	 * callback runs only after the reply arrives.
	 */
	public void requestEnter(final byte mode, final OutboundMessage request, final Callback callback) throws Exception {
		GU.getCPlayer().setCurrentMode((byte) 0);
		GU.getCPlayer().setTargetMode(mode);
		request.writeByte(GU.getCPlayer().getCurrentMode());
		
		GU.send(request, new ResponseProcessor() {
			@Override
			public void process(final InboundMessage response) throws Exception {
				GU.getCPlayer().setCurrency(response.readByte());
				// The short is in tenths; for example, 25 becomes 2.5.
				GU.getCPlayer().setEntranceRate(((double) response.readShort()) / 10);
				
				if (callback != null) {
					callback.call();
				}
			}
		}, false, true);
	}

	/**
	 * Joins ids root-first with dots; for the chain R, Z, T, fromIndex 0 gives "R.Z.T", 1 gives
	 * "Z.T", and 3 gives "".
	 */
	public String getPathAsString(final int fromIndex) {
		final List<Place> path = getPath(fromIndex);
		final StringBuilder builder = new StringBuilder();
		for (int i = 0; i < path.size(); i++) {
			if (i > 0) {
				builder.append('.');
			}
			
			builder.append(path.get(i).getId());
		}
		
		return builder.toString();
	}
	/**
	 * Builds the root-first chain by walking parents, then copies it from fromIndex. A negative
	 * fromIndex makes list.get throw.
	 */
	public List<Place> getPath(final int fromIndex) {
		final LinkedList list = new LinkedList();
		Place p = this;
		while (p != null) {
			list.addFirst(p);
			
			p = p.getParent();
		}
		
		final LinkedList sub = new LinkedList();
		for (int i = fromIndex; i < list.size(); i++) {
			sub.add(list.get(i));
		}
		
		return sub;
	}
	
	/**
	 * Each find method returns the nearest place of its type, starting with this place itself, or
	 * null when none is found up to the root.
	 */
	public Lobby findLobby() {
		Place p = this;
		while (p != null) {
			if (p instanceof Lobby) {
				return (Lobby) p;
			}
			
			p = p.getParent();
		}

		return null;
	}
	public Zone findZone() {
		Place p = this;
		while (p != null) {
			if (p instanceof Zone) {
				return (Zone) p;
			}
			
			p = p.getParent();
		}

		return null;
	}
	public Room findRoom() {
		Place p = this;
		while (p != null) {
			if (p instanceof Room) {
				return (Room) p;
			}
			
			p = p.getParent();
		}

		return null;
	}
	public com.velvolor.game.core.AbstractGameTable findTable() {
		Place p = this;
		while (p != null) {
			if (p instanceof AbstractGameTable) {
				return (AbstractGameTable) p;
			}
			
			p = p.getParent();
		}

		return null;
	}
	
	public void pushHeadLine(final String headLine, final String headLineId) {
		System.out.println("HEADLINE: " + headLine);
	}

	/**
	 * Returns the enclosing zone's id, or "" when there is no zone.
	 */
	public String getCurrentGameId() {
		final Zone zone = findZone();
		if (zone != null) {
			return zone.getId();
		}

		return "";
	}
	
	public String getMusicName() {
		return "bg_music";
	}
	public String getLogPath() {
		return getPathAsString(0);
	}
	
	/**
	 * Hooks below are empty or default in the base class, for subclasses to override.
	 */
	public void handleBalanceChange(byte type, long deltaChip, long deltaStar, long deltaChipHold, long deltaStarHold) {
	}
	public void inactivate() {
	}
	public void reactivate() {
	}
	/**
	 * doClose closes upward through parents that return false here instead of showing them.
	 */
	public boolean hasUI() {
		return true;
	}
	public Place createChildPlace(final String childPlaceId) {
		return null;
	}
	public void showMenu() {
		Artist.showPlaceMenu(this);
	}
	public void displayNotification(String notification, float durationInMilis) {
	}
	/**
	 * Used to create the chat box on first showChatBox.
	 */
	public abstract byte getChatChannel();
	/**
	 * Created lazily by resizeUI for root places and kept across UI rebuilds.
	 */
	public Image bgImage;
	/**
	 * Called by resizeUI with the same isRoot flag.
	 */
	protected abstract void layoutUI(boolean isRoot) throws Exception;
}
