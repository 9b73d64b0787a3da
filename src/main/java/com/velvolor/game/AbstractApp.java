/*
 * Shared base for each platform's game front end. It fits a virtual client area to the window
 * within the minimum and maximum sizes, builds the Stage, frame buffer, assets and sound on the
 * first resize, and handles the back key, touches and the on-screen keyboard. It probes candidate
 * server domains, loads locale dictionaries from the bundle and then from the server, and logs in
 * over a web socket by nickname, Facebook, Google or device id; every route sends LOGIN_EX and
 * ends in onLoginSuccess, which fetches the profile, activates the device and opens the lobby.
 * After a socket opens, the app registers itself for server push messages and decodes each one in
 * handle, reading fields in the order the server writes them. Platform-specific work comes from
 * the abstract methods, and dispose clears the remembered stage size so that a later create and
 * resize build everything again.
 */
package com.velvolor.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.velvolor.dic.Dic;
import com.velvolor.dic.DicNode;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowConfirmNavigateCallback;
import com.velvolor.game.callback.UpdateStarLevelCallback;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.DefaultResponseHandler;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.Lobby;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.AppResizeAware;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.game.ui.ParticleEffectActor;
import com.velvolor.game.ui.PerspectiveGroup;
import com.velvolor.game.ui.PlayerData;
import com.velvolor.game.ui.TextureCache;
import com.velvolor.util.Crypto;
import com.velvolor.util.StreamUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base application listener and request handler; subclasses supply the platform services and the
 * size limits that resize depends on.
 */
public abstract class AbstractApp implements ApplicationListener, RequestHandler {
	public static String buildNumber;
	public boolean landscapeMode = true;
	public CommandTranslator commandTranslator;
	/**
	 * Virtual client width divided by the window pixel width, set on each resize that changes the
	 * size.
	 */
	public float clientScale;
	public int clientWidth;
	public int clientHeight;
	/**
	 * clientHW and clientHH are half of clientWidth and clientHeight, rounded, and they serve as
	 * the default camera centre.
	 */
	public int clientHW;
	public int clientHH;
	public Dic dic;
	public String locale;
	public ShapeRenderer sr;
	public CPlayer cPlayer;
	public AssetManager am;
	protected Screen screen;
	public FrameBuffer fbo;
	public TextureRegion fboRegion;
	public AbstractWebSocketClient ws;
	public SoundManager sound;
	public MusicManager music;
	public TextureCache tc;
	public DicNode lobbyConfig;
	public DicNode marketConfig;
	public LinkedList<String> visibleGames;
	public LinkedList<String> visibleProfileTabs;
	public boolean disposed = false;
	public String imei;
	/**
	 * Path and start time of the place now being shown; lastPlaceTime is a Long and is set only
	 * together with lastPlacePath.
	 */
	private String lastPlacePath;
	private Long lastPlaceTime;

	/**
	 * Logs how long the previous place was shown, then starts timing newPath. The first call only
	 * records. Example: entering a place at 1000 ms and calling again at 6000 ms logs pathStay
	 * with a value of 5000 and the previous path.
	 */
	public void logPlaceChange(String newPath) {
		long now = System.currentTimeMillis();

		if (lastPlacePath != null) {
			long duration = now - lastPlaceTime;
			Map<String, String> stringParams = new HashMap<>();
			stringParams.put("path", lastPlacePath);
			Map<String, Long> longParams = new HashMap<>();
			longParams.put("duration", duration);
			logAppEvent("pathStay", duration, stringParams, longParams);
		}

		lastPlacePath = newPath;
		lastPlaceTime = now;
	}

	/**
	 * Default for platforms without phone verification: it always throws, with a localized
	 * message.
	 */
	public PhoneVerifier getPhoneVerifier() throws Exception {
		throw new Exception(GU.getString("FunctionNotSupportedOnPlatforms"));
	}

	public abstract void loadUrlToByteArray(final String url, ArgCallback<byte[]> callback) throws Exception;

	public abstract void loadUrl(String url, ArgCallback<String> callback) throws Exception;

	/**
	 * Callbacks waiting on a domain probe that is in progress; it is null when no probe is
	 * running.
	 */
	private LinkedList<Runnable> activeDomainCallbacks = null;

	public abstract String[] getServerDomainCandidates();

	/**
	 * Height of the visible layout from the last onViewLayoutChange or resize; a value below
	 * lastStageHeight means something such as the keyboard covers part of the view.
	 */
	private float lastLayoutHeight = 0;
	/**
	 * Saved orientation code, read from the setting preferences in create and changed through
	 * setOrientation.
	 */
	private int orientation = 0;

	/**
	 * Time each player was last invited, in milliseconds. Insertion order decides eviction, so
	 * once more than 100 players are stored the earliest added is dropped, and that player can
	 * then be invited again at once. Putting a key that already exists does not move it in the
	 * order.
	 */
	private final HashMap<Long, Long> invitationTimeByPlayerId = new LinkedHashMap<Long, Long>() {

		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, Long> eldest) {
			return size() > 100;
		}

	};
	private final int INVITE_WAIT_DURATION = 60;
	private final int inviteWaitDuration;
	/**
	 * Invitations that arrive before this time are ignored; a refused invitation sets it five
	 * minutes ahead.
	 */
	private long nextInvitationAskTime = 0;

	/**
	 * When the layout height differs from the stage height and a text field has focus, the camera
	 * is moved so the field sits above the covered area; otherwise the camera goes back to the
	 * default centre.
	 */
	public synchronized void updateKeyboardFocusPosition() {
		final Actor actor = stage.getKeyboardFocus();
		// Both text field classes are checked because either kind can hold keyboard focus.
		if (lastLayoutHeight != lastStageHeight && (actor instanceof VisTextField || actor instanceof TextField)) {
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					// Example, landscape with clientHeight 720, clientHH 360 and lastLayoutHeight
					// 400, field at stage y 100: viewY = 100 - 320 + (360 - 128) = 12.
					float viewY = actor.localToStageCoordinates(new Vector2(0, 0)).y;
					viewY = viewY - (AbstractApp.this.clientHeight - lastLayoutHeight) + (AbstractApp.this.clientHH - (landscapeMode ? 128 : 160));
					// With a height of 720 from this call, maxPullUp is 320, so viewY is clamped
					// to [40, 360] and the 12 above becomes 40. The camera never rises above the
					// default centre.
					int maxPullUp = (int) (GU.clientHeight() - lastLayoutHeight);
					viewY = Math.min(Math.max(viewY, AbstractApp.this.clientHH - maxPullUp), AbstractApp.this.clientHH);
					stage.getViewport().getCamera().position.y = viewY;
					stage.getViewport().getCamera().update();
				}

			});
		} else {
			// Resets any earlier pull-up once the full height is visible again or no text field
			// has focus.
			stage.getViewport().getCamera().position.y = clientHH;
			stage.getViewport().getCamera().update();
		}
	}

	/**
	 * Platform hook for changes to the visible layout size. It only records the height before the
	 * stage exists, and the next resize overwrites that value anyway.
	 */
	public void onViewLayoutChange(int layoutWidth, int layoutHeight) {
		lastLayoutHeight = layoutHeight;

		if (stage == null) {
			return;
		}

		updateKeyboardFocusPosition();
	}

	@Override
	public void create() {
		// create can run again after dispose, so the flag is reset. GU gets the app before the
		// saved orientation (default 0) is read into the field and applied.
		disposed = false;
		GU.setApp(this);
		orientation = Gdx.app.getPreferences("setting").getInteger("orientation", 0);
		if (getOrientationHelper() != null) {
			getOrientationHelper().setOrientation(orientation);
		}
	}

	/**
	 * screen.resize runs on every call. The rest runs only when the size changed and the app is
	 * not disposed: a new frame buffer, a new client area, then either the first stage setup or a
	 * relayout of the existing stage.
	 */
	@Override
	public void resize(int width, int height) {
		if (screen != null) {
			screen.resize(width, height);
		}

		// Calls with the same size stop here. dispose sets the stored size to 0 so that a fresh
		// start never matches.
		if (width == lastStageWidth && height == lastStageHeight) {
			return;
		}
		if (disposed) {
			return;
		}
		// The old frame buffer is disposed to release its GL resources before one of the new
		// window size replaces it.
		if (fbo != null) {
			fbo.dispose();
		}

		fbo = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
		fbo.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		fboRegion = new TextureRegion(fbo.getColorBufferTexture(), 0, 0, width, height);
		// Flipped vertically because the colour texture of a frame buffer is stored bottom-up, so
		// drawing the region shows it upright.
		fboRegion.flip(false, true);

		if (stage != null) {
			stage.getViewport().getCamera().position.y = clientHH;
			stage.getViewport().getCamera().update();
			hideKeyboard();
		}

		// Kept so the relayout below can tell whether the orientation flipped.
		boolean oldLandscape = landscapeMode;
		lastStageWidth = width;
		lastStageHeight = height;
		lastLayoutHeight = height;
		int minW = getMinW();
		int minH = getMinH();
		float minWH = (float) minW / minH;
		// 2 forces landscape, 0 lets the screen shape decide
		if (getAllowedOrientation() == 2 || getAllowedOrientation() == 0 && width > height) {
			// Example with minW 1280 and minH 720 on a 2340x1080 window: 2.17 >= 1.78, so
			// clientHeight = 720 and clientWidth = 720*2340/1080 = 1560, capped by getMaxW. A
			// 1024x768 window instead gives clientWidth 1280 and clientHeight 960, capped by
			// getMaxH.
			if ((float) width / height >= minWH) {
				clientHeight = minH;
				clientWidth = clientHeight * width / height;
				if (clientWidth < minW) {
					clientWidth = minW;
				} else if (clientWidth > getMaxW()) {
					clientWidth = getMaxW();
				}
			} else {
				clientWidth = minW;
				clientHeight = clientWidth * height / width;

				if (clientHeight < minH) {
					clientHeight = minH;
				} else if (clientHeight > getMaxH()) {
					clientHeight = getMaxH();
				}
			}
			landscapeMode = true;
		} else {
			// Portrait swaps the roles of the limits: the short side starts from minH or minW and
			// the long side is clamped to the W limits. Any orientation value other than 0 or 2
			// lands here. Example: 1080x2340 gives clientWidth 720 and clientHeight 1560.
			if ((float) height / width >= minWH) {
				clientWidth = minH;
				clientHeight = clientWidth * height / width;

				if (clientHeight < minW) {
					clientHeight = minW;
				} else if (clientHeight > getMaxW()) {
					clientHeight = getMaxW();
				}
			} else if (height > 0) {
				clientHeight = minW;
				clientWidth = clientHeight * width / height;
				if (clientWidth < minH) {
					clientWidth = minH;
				} else if (clientWidth > getMaxH()) {
					clientWidth = getMaxH();
				}
			}
			landscapeMode = false;
		}

		// Example: 1560x720 gives clientHW 780 and clientHH 360; clientScale for a 2340-pixel
		// window is 1560/2340 = 0.667.
		clientHW = Math.round((float) clientWidth / 2);
		clientHH = Math.round((float) clientHeight / 2);
		clientScale = (float) clientWidth / width;

		// The first resize builds the stage and shared services, so stage, am, sr, sound and music
		// stay null until then.
		if (stage == null) {
			final Batch batch = new PolygonSpriteBatch();
			// The stage owns its batch and disposes it along with itself.
			stage = new Stage(new FitViewport(clientWidth, clientHeight), batch) {
				private Actor downActor;

				@Override
				public void dispose() {
					super.dispose();
					batch.dispose();
				}

				@Override
				public boolean touchDown(int screenX, int screenY, int pointer, int button) {
					// The actor under the finger is recorded before the stage handles the event,
					// so the touchUp check can compare it with the focus that results.
					Vector2 touchPos = screenToStageCoordinates(new Vector2(screenX, screenY));
					downActor = stage.hit(touchPos.x, touchPos.y, true);
					handleTouchDown(touchPos, downActor);
					return super.touchDown(screenX, screenY, pointer, button);
				}

				@Override
				public boolean touchUp(int screenX, int screenY, int pointer, int button) {
					// Any touch release keeps the socket connection alive.
					if (ws != null) {
						ws.keepAlive();
					}

					// The deferred check hides the keyboard unless the touch started on the actor
					// that now has focus and that actor is a text field, so tapping into a field
					// keeps the keyboard while tapping elsewhere closes it.
					GU.schedule(new Runnable() {

						@Override
						public void run() {
                            Actor focus = stage.getKeyboardFocus();
                            if (downActor != focus || (!(focus instanceof VisTextField) && !(focus instanceof TextField))) {
								hideKeyboard();
							}
							downActor = null;
						}
					}, 0.1f);
					return super.touchUp(screenX, screenY, pointer, button);
				}

				@Override
				public boolean keyDown(int keyCode) {
					try {
						// Back first tries to close the last window; only when that returns false
						// does the current place close. Errors go to handleException, and the
						// stage still receives the key.
						if (keyCode == Input.Keys.BACK) {
							if (!GU.closeLastWindow() && GU.currentPlace != null) {
								GU.currentPlace.close(null, false);
							}
						}
					} catch (Exception ex) {
						handleException(ex);
					}
					return super.keyDown(keyCode);
				}

				@Override
				public boolean keyUp(int keyCode) {
					// Back was handled on key down; its key up would also close the focused window below.
					return keyCode == Input.Keys.BACK || super.keyUp(keyCode);
				}

			};

			// Shown before the preload assets are queued, so the progress display is up while they
			// load.
			showLoadingScreen();

			// load only queues each asset; the assets are read when the manager is updated
			// elsewhere.
			am = new AssetManager();
			for (Map.Entry<String, Class> en : listPreloadAssets().entrySet()) {
				am.load(en.getKey(), en.getValue());
			}

			sr = new ShapeRenderer();
			sound = createSoundManager();
			music = createMusicManager();
			Gdx.input.setInputProcessor(stage);
			// Catching back keeps the system from acting on it, so keyDown above decides what back
			// does.
			Gdx.input.setCatchKey(Input.Keys.BACK, true);
		} else {
			// update with true recentres the camera on the new world size.
			stage.getViewport().setWorldSize(clientWidth, clientHeight);
			stage.getViewport().update(width, height, true);
			// Each active perspective group recomputes its camera for the new viewport.
			for (PerspectiveGroup eff : PerspectiveGroup.activePerspectiveGroups) {
				eff.updateCamera();
			}

			// The flag passed to resizeUI and resize is true only when the landscape mode changed.
			try {
				if (GU.currentPlace != null) {
					GU.currentPlace.resizeUI(oldLandscape != landscapeMode);
				}
				// Top-level actors that are not AppResizeAware are simply recentred on the client
				// area.
				for (Actor child : stage.getRoot().getChildren()) {
					if (child instanceof AppResizeAware) {
						((AppResizeAware) child).resize(oldLandscape != landscapeMode);
					} else {
						child.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
					}
				}
			} catch (Exception ex) {
				handleException(ex);
			}
		}
	}

	/**
	 * Walks up from the touched actor. If no Window or actor named blocker is on that path, each
	 * NakedDialog that does not contain the touched actor is inactivated. A touch on empty space
	 * gives a null actor and inactivates nothing.
	 */
	protected void handleTouchDown(Vector2 touchPos, Actor visualActor) {
		Actor a = visualActor;
		boolean acceptHit = false;
		while (a != null) {
			if (a instanceof Window || "blocker".equals(a.getName())) {
				acceptHit = true;
				break;
			}
			a = a.getParent();
		}

		if (!acceptHit) {
			for (NakedDialog dlg : NakedDialog.instanceByClass.values()) {
				if (visualActor != null && !visualActor.isDescendantOf(dlg)) {
					dlg.inactivate();
				}
			}
		}
	}

	public void showLoadingScreen() {
		GU.showProgressBar(0);
	}

	/**
	 * Subclasses extend this map; the LinkedHashMap keeps the order in which assets are queued.
	 */
	public Map<String, Class> listPreloadAssets() {
		Map<String, Class> assets = new LinkedHashMap<>();
		assets.put("skin/ui.atlas", TextureAtlas.class);
		return assets;
	}

	public void disposeAsset() {
		am.dispose();
		am = null;
	}

	/**
	 * Releases resources roughly in reverse order of creation, then marks the app disposed so that
	 * later resize calls do nothing.
	 */
	@Override
	public void dispose() {
		if (screen != null) {
			screen.hide();
		}
		if (fbo != null) {
			fbo.dispose();
			fbo = null;
		}
		if (stage != null) {
			stage.dispose();
			stage = null;
		}
		closeWsClient();
		if (tc != null) {
			tc.dispose();
		}
		// Zeroing the stored size means the first resize after the next create cannot match it and
		// skip setup.
		lastStageWidth = 0;
		lastStageHeight = 0;
		if (sound != null) {
			sound.dispose();
		}
		if (music != null) {
			music.dispose();
		}
		if (sr != null) {
			sr.dispose();
		}
		disposeAsset();
		disposed = true;
		GU.setApp(null);
		// Clears both place references so nothing set up for this instance remains after dispose.
		GU.currentPlace = GU.currentVisiblePlace = null;
	}

	/**
	 * Pauses and then closes the current socket client; the field still points to it until a login
	 * stores a new one.
	 */
	public void closeWsClient() {
		GU.hideAllProgressBar();
		if (ws != null) {
			ws.pause();
			ws.close();
		}
	}

	/**
	 * True only when a locale is saved and appears in getSupportedLocales; an unsaved or
	 * unsupported value gives false.
	 */
	public boolean isLocaleSet() {
		String currentLocale = Gdx.app.getPreferences("setting").getString("locale", null);
		if (currentLocale == null) {
			return false;
		}
		String[] supportedLocales = getSupportedLocales();
		for (String supported : supportedLocales) {
			if (currentLocale.equals(supported)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false if locale equals the current one or the bundled file fails to load. locale
	 * must not be null, because equals is called on it before the try block.
	 */
	public boolean changeLocale(final String locale, boolean sendChangeLocaleRequest) {
		if (locale.equals(this.locale)) {
			return false;
		}
		InputStream in = null;
		try {
			in = Gdx.files.internal("locales/" + locale + ".txt").read();
			dic = new Dic(in);
			this.locale = locale;
			// Only when asked does it save the choice and tell the server with CHANGE_LOCALE; the
			// preference is written only if it differs.
			if (sendChangeLocaleRequest) {
				Preferences prefs = Gdx.app.getPreferences("setting");
				if (!prefs.contains("locale") || !locale.equals(prefs.getString("locale"))) {
					prefs.putString("locale", locale);
					prefs.flush();
				}

				if (ws != null) {
					OutboundMessage msg = new OutboundMessage("CHANGE_LOCALE");
					msg.writeAscii(locale);
					ws.send(msg, new DefaultResponseHandler(), true, true);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			StreamUtil.safeClose(in);
		}

		// The remote copy is fetched only after a domain has been chosen, because its URL is built
		// from the active domain.
		try {
			determineActiveDomain(new Runnable() {
				@Override
				public void run() {
					loadRemoteLocale(locale);
				}
			});

			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Replaces the dictionary with the server's file when bytes arrive; null data keeps the
	 * bundled one, and errors are printed.
	 */
	protected void loadRemoteLocale(final String locale) {
		try {
			loadUrlToByteArray(getServerHttpURL() + "/locales/" + locale + ".txt"
					, new ArgCallback<byte[]>() {
						@Override
						public void call(byte[] data) throws Exception {
							if (data != null) {
								dic = new Dic(new ByteArrayInputStream(data));
							}
						}
					});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only the first device id is stored; later calls leave it unchanged.
	 */
	public void markActivated(long deviceId) {
		Preferences prefs = Gdx.app.getPreferences("setting");
		if (!prefs.contains("deviceId")) {
			prefs.putLong("deviceId", deviceId);
			prefs.flush();
		}
	}

	public abstract Actor showAnimation(String name, Callback callback, TextureAtlas atlas);

	public abstract Actor showAnimation(String name, Float duration, Callback callback, TextureAtlas atlas);

	public abstract Actor showAnimation(String name, Callback callback);

	public abstract Actor showAnimation(String name, Float duration, Callback callback);

	public abstract Actor createAnimation(String name, Float duration, Callback callback, TextureAtlas atlas);

	public abstract Actor createDynamicPanel(DicNode panelDic, String[] categoryIds, int depth) throws Exception;

	public abstract void onWebSocketClosed();

	/**
	 * The default does nothing and does not call the callback; platforms that update assets
	 * override it.
	 */
	public void updateLocalAssets(final String version, final Callback callback) {
	}

	/**
	 * Plays the queued animations one after another: each one's completion callback starts the
	 * next, and an empty queue ends the chain.
	 */
	private void showAnimations(final LinkedList<String> eventQueue) {
		String animName = eventQueue.pollFirst();
		if (animName == null) {
			return;
		}
		GU.showAnimation(animName, new Callback() {
			@Override
			public void call() {
				showAnimations(eventQueue);
			}
		});
	}

	public static final LinkedList<String> quotes = new LinkedList<>();

	/**
	 * Shown only when a place is current; otherwise the message is dropped.
	 */
	public void broadcastMessage(String from, String message, long time, int channel, int flags, String extra) throws Exception {
		if (GU.currentPlace != null) {
			GU.currentPlace.showBroadcastMessage(time, from, message, channel, flags, extra);
		}
	}

	/**
	 * Decodes a pushed server message by name. Each case reads fields in the exact order the
	 * server writes them, so reads must not be reordered or skipped. Names with no case fall to
	 * default and are ignored.
	 */
	@Override
	public void handle(String name, InboundMessage data) throws Exception {
		switch (name) {
			case "INVITE": {
				// Muted invitations return before any field is read.
				if (nextInvitationAskTime >= System.currentTimeMillis()) {
					break;
				}
				GU.playSound("ready");
				String inviterName = data.readString();
				String gameId = String.valueOf(data.readByte());
				short tableId = data.readShort();
				String tableName = data.readString();
				byte tableFlag1 = data.readByte();
				byte tableFlag2 = data.readByte();
				String placePath = data.readAscii();
				int tableValue = data.readInt();
				long tableAmount = data.readLong();
				byte playerCount = data.readByte();
				List<PlayerData> players = new LinkedList<>();
				for (int i = 0; i < playerCount; i++) {
					PlayerData player = new PlayerData();
					player.setPlayerId(data.readLong());
					player.setFullName(data.readString());
					player.setAvatar(data.readAscii());
					player.setAvatarId(data.readShort());
					player.setChipBalance(data.readLong());
					player.setStarBalance(data.readLong());
					player.setScore(data.readLong());
					player.setLevel(data.readByte());
					players.add(player);
				}
				byte propertyCount = data.readByte();
				Map<String, String> properties = new LinkedHashMap<>();
				for (int i = 0; i < propertyCount; i++) {
					properties.put(data.readAscii(), data.readString());
				}
				byte tableFlag3 = data.readByte();
				// The dialog is shown only when the current place can find a lobby; otherwise the
				// invitation is read and dropped.
				Place currentPlace = GU.currentPlace;
				Lobby lobby = currentPlace != null ? currentPlace.findLobby() : null;
				if (lobby != null) {
					lobby.showTableDialog(placePath, gameId, tableId, tableFlag1, tableFlag2, tableValue, tableFlag3, tableAmount,
							players, properties, false, tableName, inviterName + " " + GU.getString("INVITE_YOU"), "REFUSE_INVITATION",
							new Callback() {
								@Override
								public void call() throws Exception {
									// refusing mutes further invitations for five minutes
									nextInvitationAskTime = System.currentTimeMillis() + 300000L;
								}
							});
				}
				break;
			}
			case "CHAT.MSG": {
				byte channel = data.readByte();
				String from = data.readString();
				String message = data.readString();
				String extra = data.readAscii();
				byte flags = data.readByte();
				// The final long is read last, after the flags, because arguments are
				// evaluated left to right.
				broadcastMessage(from, message, data.readLong(), channel, flags, extra);
				break;
			}
			// Arguments are read left to right: sender id, sender name, message.
			case "PM.CREATE":
				notifyIMReceived(data.readLong(), data.readString(), data.readString());
				break;
			case "RELOAD": {
				Place currentPlace = GU.currentPlace;
				if (currentPlace != null) {
					currentPlace.reload();
				}
				break;
			}
			case "PM.UNREAD":
				GU.getCPlayer().setMailUnreadCount(data.readInt());
				break;
			case "NAVIGATE":
				GU.openCustomizedURI(data.readAscii());
				break;
			case "ANIMATE_CHIP_EXPLOSION": {
				data.readLong();
				playSound("chip_moving");
				ParticleEffectActor effectActor = new ParticleEffectActor("effects/spray_chip.p", GU.getAtlas());
				effectActor.getEffect().setPosition(GU.clientHW(), GU.clientHH());
				GU.getStage().addActor(effectActor);
				break;
			}
			case "HEADLINE.CREATE": {
				String headline = data.readString();
				String headlineType = data.readAscii();
				// With no current place this returns, which ends handling the same way break does.
				if (GU.currentPlace == null) {
					return;
				}
				GU.currentPlace.pushHeadLine(headline, headlineType);
				break;
			}
			// The first ASCII field is read and discarded; the second is the path to navigate to.
			case "ENTER_PLACE": {
				data.readAscii();
				GU.navigate(data.readAscii(), "", GU.MODE_PLAY, null);
				break;
			}
			case "SHOW_ANIMATION": {
				LinkedList<String> animations = new LinkedList<>();
				// count is a signed byte, so a value above 127 is negative and the loop adds no
				// names.
				byte count = data.readByte();
				for (byte i = 0; i < count; i++) {
					animations.add(data.readAscii());
				}
				showAnimations(animations);
				break;
			}
			case "CONFIRM_NAVIGATE": {
				String url = data.readAscii();
				String message = data.readString();
				long remainDuration = 0L;
				boolean force = false;
				String positiveCaption;
				String negativeCaption;
				String bgUrl;
				// The trailing options are optional. If any of them is missing, the two captions
				// and bgUrl become null, but remainDuration and force keep whatever was read
				// before the failure.
				try {
					positiveCaption = data.readAscii();
					negativeCaption = data.readAscii();
					remainDuration = data.readLong();
					bgUrl = data.readAscii();
					force = data.readByte() == 1;
				} catch (Exception ex) {
					positiveCaption = null;
					negativeCaption = null;
					bgUrl = null;
				}
				new ShowConfirmNavigateCallback(url, message, positiveCaption, negativeCaption, remainDuration, bgUrl, force).call();
				break;
			}
			case "PUT_LOCAL_STORAGE":
				savePref(data.readAscii(), data.readAscii(), data.readAscii());
				break;
			case "GET_LOCAL_STORAGE": {
				String pref = getPref(data.readAscii(), data.readAscii());
				// The reply is built from the incoming message. A status byte of 0 and the stored
				// value follow, sent as raw bytes instead of through a response handler.
				OutboundMessage reply = new OutboundMessage(data);
				reply.writeByte((byte) 0);
				reply.writeAscii(pref);
				ws.sendData(reply.toByteArray(GU.getCommandTranslator()));
				break;
			}
			case "ALERT": {
				final String content = data.readString();
				final byte type = data.readByte();
				GU.schedule(new Runnable() {
					@Override
					public void run() {
						GU.alert(content, type);
					}
				}, 0.1f);
				// The content is also printed, next to the deferred alert.
				System.out.println("ALERT: " + content);
				break;
			}
			case "RIBBON_MESSAGE": {
				String ribbon = data.readString();
				Place currentPlace = GU.currentPlace;
				if (currentPlace != null) {
					currentPlace.showRibbonMessage(ribbon);
				}
				break;
			}
			// Same layout as CHAT.MSG without the channel byte; -1 is passed as the channel.
			case "BROADCAST": {
				String from = data.readString();
				String message = data.readString();
				String extra = data.readAscii();
				byte flags = data.readByte();
				broadcastMessage(from, message, data.readLong(), -1, flags, extra);
				break;
			}
			case "BALANCE_CHANGED": {
				byte target = data.readByte();
				long chipBalance = data.readLong();
				long starBalance = data.readLong();
				long chipHoldBalance = data.readLong();
				long starHoldBalance = data.readLong();
				// A negative target updates the local player's four balances directly; any other
				// target is left to the current place.
				if (target < 0) {
					GU.getCPlayer().setChipBalance(chipBalance);
					GU.getCPlayer().setStarBalance(starBalance);
					GU.getCPlayer().setChipHoldBalance(chipHoldBalance);
					GU.getCPlayer().setStarHoldBalance(starHoldBalance);
					break;
				}
				Place currentPlace = GU.currentPlace;
				if (currentPlace != null) {
					currentPlace.handleBalanceChange(target, chipBalance, starBalance, chipHoldBalance, starHoldBalance);
				}
				break;
			}
			// Reads two bytes and then a string, in that order.
			case "UPDATE_LEVEL":
				new UpdateStarLevelCallback(data.readByte(), data.readByte(), data.readString()).call();
				break;
			default:
				break;
		}
	}

	public abstract FacebookAuthenticator getFacebookAuthenticator();

	public abstract GoogleAuthenticator getGoogleAuthenticator();

	/**
	 * Needs the managers made during the first resize; before that, sound and music are null.
	 */
	public void playSound(String value) {
		sound.playSound(value);
	}

	public void playMusic(String value) {
		music.setActiveMusicName(value);
	}

	public abstract ConnectivityHelper getConnectivityHelper();

	public abstract String getCode();

	public abstract String getVersion();

	public abstract void shareScreen() throws Exception;

	public abstract void logAppEvent(String eventName, double valueToSum, Map<String, String> stringParams, Map<String, Long> intParams);

	public abstract void logAppEvent(String eventName, double valueToSum);

	public abstract void logAppEvent(String eventName);

	public abstract void submit(Runnable r);

	public abstract void logExceptionToServer(Throwable t);

	public abstract void presentInterstitialAd();

	public abstract String getCarrierName();

	public abstract void promptCaptcha(String message, ArgCallback<CaptchaResult> callback);

	public abstract void prompt(String message, String defaultValue, boolean password, ArgCallback<String> callback);

	public abstract void uploadAvatar(final boolean cameraOrGallery, Callback callback);

	public abstract void openLobby(String path, String password, boolean shouldRefineProfile);

	public abstract void openWebView(String url, float widthRatio, float heightRatio);

	public abstract AppDialog alert(String message, int type);

	public abstract AppDialog confirm(String message, String okText, String cancelText, Callback okCallback);

	public abstract AppDialog confirm(String message, String okText, String cancelText, Callback okCallback, Callback cancelCallback);

	public abstract void openCustomizedURI(String path) throws Exception;

	public void sendInstallInvitation() throws Exception {
	}

	public abstract void notifyIMReceived(long senderId, String senderName, String message) throws Exception;

	public abstract boolean isInDevMode();

	public abstract String getReleaseCode();

	public InputStream createInternalInputStream(InputStream is, String path) {
		return is;
	}

	/**
	 * Default of 0 lets resize choose the orientation from the window shape; platforms override it
	 * to fix one.
	 */
	public int getAllowedOrientation() {
		return 0;
	}

	public abstract TextInputHelper getTextInputHelper();

	public abstract TextField.OnscreenKeyboard getOnScreenKeyboard(VisTextField textField);

	public abstract OrientationHelper getOrientationHelper();

	public abstract GalleryChooser getGalleryChooser();

	/**
	 * Does nothing before the stage exists, which includes the resize that first creates it.
	 */
	public void hideKeyboard() {
		if (stage == null) {
			return;
		}
		Gdx.input.setOnscreenKeyboardVisible(false);
	}

	public AbstractApp() {
		inviteWaitDuration = INVITE_WAIT_DURATION;
	}

	public Stage stage;

	public abstract String getPlatform();

	public abstract int getMinW();

	public abstract int getMinH();

	public abstract int getMaxW();

	public abstract int getMaxH();

	/**
	 * Only the found flag is cleared; the last domain stays in use for URLs until a new probe
	 * succeeds.
	 */
	protected void resetActiveDomain() {
		activeDomainFound = false;
	}

	private String activeDomain = null;
	private boolean activeDomainFound = false;

	/**
	 * Runs doneCallback once a domain is known. A cached result runs it at once, a probe in
	 * progress queues it, and otherwise this starts a probe from the first candidate.
	 */
	protected synchronized void determineActiveDomain(final Runnable doneCallback) {
		if (activeDomainFound) {
			if (doneCallback != null) {
				doneCallback.run();
			}
			return;
		}
		// Later callers join the waiting list instead of starting a second probe.
		if (activeDomainCallbacks != null) {
			activeDomainCallbacks.add(doneCallback);
			return;
		}

		activeDomainCallbacks = new LinkedList<>();
		activeDomainCallbacks.add(doneCallback);
		determineActiveDomain(getServerDomainCandidates(), 0, 0, new Runnable() {

			@Override
			public void run() {
				// The list is detached before the callbacks run, so any call to
				// determineActiveDomain from a callback sees no probe in progress. Null entries
				// are skipped.
				LinkedList<Runnable> callbacks = activeDomainCallbacks;
				activeDomainCallbacks = null;
				for (Runnable r : callbacks) {
					if (r != null) {
						r.run();
					}
				}
			}
		});
	}

	/**
	 * Probes candidates in a ring starting at candidateIndex and stops when it comes back to
	 * beginCandidateIndex. Example with three candidates starting at 0: 0 fails, 1 fails, 2 fails,
	 * the next index wraps to 0, and cb runs without a domain found.
	 */
	protected void determineActiveDomain(final String[] candidates, final int candidateIndex, final int beginCandidateIndex, final Runnable cb) {
		// With no candidates, cb runs at once and the domain stays unset.
		if (candidates == null || candidates.length <= 0) {
			cb.run();
			return;
		}

		final String candidate = candidates[candidateIndex];
		String testUrl = (isServerUseSSL() ? "https" : "http") + "://" + candidate + "/status.jsp";
		try {
			loadUrl(testUrl, new ArgCallback<String>() {
				@Override
				public void call(String body) {
					// A candidate is live only if its status body, trimmed, equals ALIVE ignoring
					// case; a null or empty body counts as a failure.
					if (body == null || body.isEmpty() || !"ALIVE".equalsIgnoreCase(body.trim())) {
						int nextIndex = candidateIndex + 1;
						if (nextIndex >= candidates.length) {
							nextIndex = 0;
						}
						if (nextIndex == beginCandidateIndex) {
							cb.run();
							return;
						}
						determineActiveDomain(candidates, nextIndex, beginCandidateIndex, cb);
						return;
					}
					System.out.println("Using domain: " + candidate);
					// The chosen domain is stored and flagged before cb runs, so the callbacks can
					// build URLs from it.
					activeDomain = candidate;
					activeDomainFound = true;
					cb.run();
				}
			});
		} catch (Exception ex) {
			// A failure to start the request moves to the next candidate under the same ring rule
			// as a bad response.
			ex.printStackTrace();
			int nextIndex = candidateIndex + 1;
			if (nextIndex >= candidates.length) {
				nextIndex = 0;
			}
			if (nextIndex == beginCandidateIndex) {
				cb.run();
				return;
			}
			determineActiveDomain(candidates, nextIndex, beginCandidateIndex, cb);
		}
	}

	/**
	 * Null until a probe succeeds, so the URL builders below depend on determineActiveDomain
	 * having completed.
	 */
	public String getServerDomain() {
		return activeDomain;
	}

	public String getServerHost() {
		return getServerDomain();
	}

	public boolean isServerUseSSL() {
		return true;
	}

	/**
	 * Builds the socket URL from the wss or ws scheme, the host and /ws/gameServer.
	 */
	public String getServerURL() {
		return (isServerUseSSL() ? "wss" : "ws") + "://" + getServerHost() + "/ws/gameServer";
	}

	public String getServerHttpURL() {
		return (isServerUseSSL() ? "https" : "http") + "://" + getServerDomain();
	}

	public String getAssetUrl() {
		return getServerHttpURL() + "/assets.zip";
	}

	public abstract Crypto getCrypto();

	/**
	 * Release code, a fixed middle part, then the platform name, separated by spaces.
	 */
	public String getUserAgent() {
		return getReleaseCode() + " gdx websocket " + getPlatform();
	}

	public String getInstallInvitationSender() throws Exception {
		return "";
	}

	public abstract String getProvider();

	public abstract String[] getSupportedLocales();

	public abstract void createWebSocketClient(ArgCallback<AbstractWebSocketClient> creationCallback, ArgCallback<AbstractWebSocketClient> clientCreatedCallback) throws Exception;

	public void shareContent(String content) throws Exception {
	}

	/**
	 * Hides the old screen, shows the new one and sizes it to the current window; passing null
	 * leaves no screen.
	 */
	public void setScreen(Screen scr) {
		if (screen != null) {
			screen.hide();
		}
		screen = scr;
		if (screen != null) {
			screen.show();
			screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		}
	}

	public Screen getScreen() {
		return screen;
	}

	/**
	 * The screen is paused first, then the socket client and the current place are inactivated.
	 */
	@Override
	public void pause() {
		if (screen != null) {
			screen.pause();
		}
		if (ws != null) {
			ws.inactivate();
		}
		if (GU.currentPlace != null) {
			GU.currentPlace.inactivate();
		}
	}

	/**
	 * Resumes in the same order as pause, then reloads every open dialog that supports it.
	 */
	@Override
	public void resume() {
		if (screen != null) {
			screen.resume();
		}
		if (ws != null) {
			ws.reactivate();
		}
		if (GU.currentPlace != null) {
			GU.currentPlace.reactivate();
		}
		try {
			// The loop runs over a copy, so changes to the dialog map during reloadData do not
			// affect it.
			ArrayList<NakedDialog> nakedCopy = new ArrayList<>(NakedDialog.instanceByClass.values());
			for (NakedDialog dlg : nakedCopy) {
				if (dlg instanceof DataReloadable) {
					((DataReloadable) dlg).reloadData();
				}
			}
		} catch (Exception ex) {
			handleException(ex);
		}
	}

	/**
	 * key names the preferences store and subKey the entry; each save is flushed at once.
	 */
	public static void savePref(String key, String subKey, String value) {
		Preferences prefs = Gdx.app.getPreferences(key);
		prefs.putString(subKey, value);
		prefs.flush();
	}

	public static String getPref(String key, String subKey) {
		return getPref(key, subKey, null);
	}

	/**
	 * Returns defaultValue only when the entry is absent; a stored empty string is returned as is.
	 */
	public static String getPref(String key, String subKey, String defaultValue) {
		Preferences prefs = Gdx.app.getPreferences(key);
		if (prefs.contains(subKey)) {
			return prefs.getString(subKey);
		}
		return defaultValue;
	}

	/**
	 * Reads the login reply in server order: player id, CDN base, path, path password, refine
	 * flag, verified flag, visible games, profile tabs, market config, lobby config. With no
	 * player object, nothing is read.
	 */
	public void onLoginSuccess(final InboundMessage logonRes) throws Exception {
		if (cPlayer == null) {
			return;
		}
		cPlayer.setId(logonRes.readLong());
		GU.cdn = logonRes.readAscii();
		// A CDN value starting with // gets http: in front, and an empty or missing one falls back
		// to the server host with its scheme.
		if (GU.cdn != null && !GU.cdn.isEmpty()) {
			if (GU.cdn.startsWith("//")) {
				GU.cdn = "http:" + GU.cdn;
			}
		} else {
			GU.cdn = (isServerUseSSL() ? "https" : "http") + "://" + getServerHost();
		}
		GU.imageUrl = GU.cdn + "/com/velvolor/game/images";
		final String currentPath = logonRes.readString();
		final String currentPathPassword = logonRes.readString();
		final boolean shouldRefineProfile = logonRes.readByte() == 1;
		cPlayer.setVerified(logonRes.readByte() > 0);
		visibleGames = new LinkedList<>(Arrays.asList(logonRes.readAsciiArray()));
		visibleProfileTabs = new LinkedList<>(Arrays.asList(logonRes.readAsciiArray()));
		marketConfig = new Dic(new StringReader(logonRes.readString()));
		lobbyConfig = new Dic(new StringReader(logonRes.readString()));

		// Requests the player's own profile with a 0 byte and an empty string. The reply fills the
		// player, then the device is activated and the lobby opened, in that order.
		OutboundMessage msg = new OutboundMessage("PLAYER_PROFILE");
		msg.writeLong(cPlayer.getId());
		msg.writeByte((byte) 0);
		msg.writeAscii("");
		ws.send(msg, new ResponseProcessor() {
			@Override
			public void process(InboundMessage profile) throws Exception {
				cPlayer.setNickName(profile.readAscii());
				cPlayer.setFullName(profile.readString());
				cPlayer.setAvatarId(profile.readShort());
				cPlayer.setMale(profile.readByte() == 1);
				cPlayer.setChipBalance(profile.readLong());
				cPlayer.setStarBalance(profile.readLong());
				cPlayer.setChipHoldBalance(profile.readLong());
				cPlayer.setStarHoldBalance(profile.readLong());
				cPlayer.setVipPoint(profile.readLong());
				cPlayer.setVipLevelCode(profile.readAscii());
				cPlayer.setVipLevelId(profile.readByte());
				cPlayer.setPasswordCreated(profile.readByte() == 1);
				cPlayer.setLocal(profile.readByte() == 1);
				activateDevice();
				openLobby(currentPath, currentPathPassword, shouldRefineProfile);
			}
		}, false, true);
	}

	/**
	 * A stored device id is sent with flag 1. A new device sends flag 0 with the provider, the
	 * device identifier and an encrypted value built from that identifier and the player id.
	 */
	public void activateDevice() throws Exception {
		OutboundMessage msg = new OutboundMessage("ACTIVATE");
		final Preferences prefs = Gdx.app.getPreferences("setting");
		final boolean activated = prefs.contains("deviceId");
		if (activated) {
			msg.writeByte((byte) 1);
			msg.writeLong(prefs.getLong("deviceId"));
		} else {
			msg.writeByte((byte) 0);
			msg.writeAscii(getProvider());
			msg.writeAscii(imei == null ? "" : imei);
			msg.writeAscii(getCrypto().encrypt(imei + getCPlayer().getId()));
		}

		ws.send(msg, new ResponseHandler() {
			@Override
			public boolean handle(InboundMessage message, boolean success, String payload) throws Exception {
				if (!activated) {
					// A new device stores the id the server returns on success. Only the first one
					// is kept.
					if (success) {
						markActivated(message.readLong());
					}
					return success;
				}

				// A known device whose activation fails drops its stored id and retries after one
				// second; the retry goes down the new-device path because the id is gone.
				if (!success) {
					Preferences prefs = Gdx.app.getPreferences("setting");
					prefs.remove("deviceId");
					prefs.flush();
					GU.schedule(new Callback() {
						@Override
						public void call() throws Exception {
							activateDevice();
						}
					}, 1f);
				}
				return success;
			}
		}, false, true);
	}

	/**
	 * Closes any old socket, then asks the platform for a new client. The first callback stores
	 * the client before the second one sends LOGIN_EX.
	 */
	public void loginByNickName(final String nickName, final String password, final Callback failCallback) throws Exception {
		closeWsClient();

		createWebSocketClient(new ArgCallback<AbstractWebSocketClient>() {
			@Override
			public void call(AbstractWebSocketClient client) {
				ws = client;
			}
		}, new ArgCallback<AbstractWebSocketClient>() {
			@Override
			public void call(AbstractWebSocketClient client) throws Exception {
				OutboundMessage msg = new OutboundMessage("LOGIN_EX");
				msg.writeAscii(getReleaseCode());
				msg.writeAscii(locale);
				// Each login route shares the release code and locale head; this byte picks the
				// credential layout that follows.
				msg.writeByte((byte) 0); /*Nickname*/
				msg.writeAscii(nickName);
				msg.writeString(password);
				msg.writeByte((byte) (1));
				msg.writeAscii(getProvider());
				msg.writeAscii(imei == null ? "" : imei);
				msg.writeAscii(buildNumber);
				msg.writeAscii(getCarrierName());
				msg.writeAscii(getInstallInvitationSender());

				client.send(msg, new ResponseHandler() {
					@Override
					public boolean handle(InboundMessage logonRes, boolean success, String error) throws Exception {
						// On failure the socket is closed and failCallback runs; on success the
						// shared onLoginSuccess takes over.
						if (!success) {
							closeWsClient();
							if (failCallback != null) {
								failCallback.call();
							}
							return false;
						}
						onLoginSuccess(logonRes);
						return true;
					}
				}, false, true);
			}
		});
	}

	/**
	 * Fails early through failCallback when the network is known to be down or no Facebook
	 * authenticator exists; otherwise it shows progress and starts the platform login.
	 */
	public void loginByFacebook(final Callback failCallback) {
		if (getConnectivityHelper() != null && !getConnectivityHelper().isNetworkConnected()) {
			if (failCallback != null) {
				try {
					failCallback.call();
				} catch (Exception ex) {
					GU.handleException(ex);
				}
			}
			GU.notifyNetworkUnreached();
			return;
		}

		if (getFacebookAuthenticator() == null) {
			if (failCallback != null) {
				try {
					failCallback.call();
				} catch (Exception ex) {
					GU.handleException(ex);
				}
			}
			return;
		}

		GU.showProgressBar(0);
		FacebookAuthenticatorCallback callback = new FacebookAuthenticatorCallback() {
			@Override
			public void onSuccess(final String accessToken) {
				try {
					completeFacebookLogin(accessToken);
					// An empty token has already been handled as a logout in
					// completeFacebookLogin; this also reports it as a failure.
					if (accessToken == null || accessToken.isEmpty()) {
						try {
							if (failCallback != null) {
								failCallback.call();
							}
						} catch (Exception ex) {
							GU.handleException(ex);
						}
					}
				} catch (Exception ex) {
					GU.alert(dic.getString("CONNECT_FAIL") + ": " + ex, 0);
				}
			}
		};

		if (getFacebookAuthenticator() != null) {
			getFacebookAuthenticator().login(callback);
		}
	}

	/**
	 * Hides the progress display. An empty token logs out of Facebook and stops; otherwise it
	 * opens a new socket and sends the token with login mode 12.
	 */
	private void completeFacebookLogin(final String accessToken) throws Exception {
		GU.hideProgressBar();
		if (accessToken == null || accessToken.isEmpty()) {
			if (getFacebookAuthenticator() != null) {
				getFacebookAuthenticator().logout();
			}
			return;
		}

		closeWsClient();
		createWebSocketClient(new ArgCallback<AbstractWebSocketClient>() {
			@Override
			public void call(AbstractWebSocketClient client) {
				ws = client;
			}
		}, new ArgCallback<AbstractWebSocketClient>() {
			@Override
			public void call(AbstractWebSocketClient client) throws Exception {
				// The send is skipped when the app lookup returns null, which is the state dispose
				// leaves.
				if (GU.getApp() == null) {
					return;
				}

				OutboundMessage msg = new OutboundMessage("LOGIN_EX");
				msg.writeAscii(getReleaseCode());
				msg.writeAscii(locale);
				msg.writeByte((byte) 12); /*Facebook*/

				msg.writeLongAscii(accessToken);
				msg.writeByte((byte) (1));
				msg.writeAscii(getProvider());
				msg.writeAscii(imei == null ? "" : imei);
				msg.writeAscii(buildNumber);
				msg.writeAscii(getCarrierName());
				msg.writeAscii(getInstallInvitationSender());

				client.send(msg, new ResponseHandler() {
					@Override
					public boolean handle(InboundMessage logonRes, boolean success, String error) throws Exception {
						return handleFbLoginSuccess(logonRes, success);
					}
				}, false, true);
			}
		});
	}

	/**
	 * Overridable result step for Facebook login. Failure only closes the socket and does not call
	 * failCallback.
	 */
	protected boolean handleFbLoginSuccess(InboundMessage logonRes, boolean success) throws Exception {
		if (!success) {
			closeWsClient();
			return false;
		}
		onLoginSuccess(logonRes);
		return true;
	}

	/**
	 * Same early checks as loginByFacebook. A null id in the result counts as failure and also
	 * logs out of Google.
	 */
	public void loginByGoogle(final Callback failCallback) {
		if (getConnectivityHelper() != null && !getConnectivityHelper().isNetworkConnected()) {
			if (failCallback != null) {
				try {
					failCallback.call();
				} catch (Exception ex) {
					GU.handleException(ex);
				}
			}
			GU.notifyNetworkUnreached();
			return;
		}

		if (getGoogleAuthenticator() == null) {
			if (failCallback != null) {
				try {
					failCallback.call();
				} catch (Exception ex) {
					GU.handleException(ex);
				}
			}
			return;
		}

		GU.showProgressBar(0);
		GoogleAuthenticatorCallback callback = new GoogleAuthenticatorCallback() {

			@Override
			public void onSuccess(final String id, final String nickname, final String displayName, final String gender,
								  final String birthday, final String photo, final String aboutMe, final String email,
								  final String scope, final String accessToken) {
				GU.hideProgressBar();
				if (id == null) {
					try {
						if (failCallback != null) {
							failCallback.call();
						}
					} catch (Exception ex) {
						GU.handleException(ex);
					}

					if (getGoogleAuthenticator() != null) {
						getGoogleAuthenticator().logout();
					}
					return;
				}
				try {
					closeWsClient();
					createWebSocketClient(new ArgCallback<AbstractWebSocketClient>() {
						@Override
						public void call(AbstractWebSocketClient client) {
							ws = client;
						}
					}, new ArgCallback<AbstractWebSocketClient>() {
						@Override
						public void call(AbstractWebSocketClient client) throws Exception {
							OutboundMessage msg = new OutboundMessage("LOGIN_EX");
							msg.writeAscii(getReleaseCode());
							msg.writeAscii(locale);
							// Mode 11 sends the Google profile fields and then the token, in the
							// order the server expects.
							msg.writeByte((byte) 11); /*Google*/

							msg.writeAscii(id);
							msg.writeString(nickname);
							msg.writeString(displayName);
							msg.writeAscii(gender);
							msg.writeAscii(birthday);
							msg.writeAscii(photo);
							msg.writeString(aboutMe);
							msg.writeAscii(email);
							msg.writeAscii(scope);
							msg.writeLongAscii(accessToken);
							msg.writeByte((byte) (1));
							msg.writeAscii(getProvider());
							msg.writeAscii(imei == null ? "" : imei);
							msg.writeAscii(buildNumber);
							msg.writeAscii(getCarrierName());
							msg.writeAscii(getInstallInvitationSender());

							client.send(msg, new ResponseHandler() {
								@Override
								public boolean handle(InboundMessage logonRes, boolean success, String error) throws Exception {
									if (!success) {
										closeWsClient();
										return false;
									}
									onLoginSuccess(logonRes);
									return true;
								}
							}, false, true);
						}
					});
				} catch (Exception ex) {
					GU.alert(dic.getString("CONNECT_FAIL"), 0);
				}
			}
		};

		if (getGoogleAuthenticator() != null) {
			getGoogleAuthenticator().login(callback);
		}
	}

	/**
	 * Mode 21 carries no credential beyond the common tail of provider, device identifier, build
	 * number, carrier and invitation sender.
	 */
	public void loginByDeviceId(final Callback failCallback) throws Exception {
		closeWsClient();
		createWebSocketClient(new ArgCallback<AbstractWebSocketClient>() {
			@Override
			public void call(AbstractWebSocketClient client) {
				ws = client;
			}
		}, new ArgCallback<AbstractWebSocketClient>() {
			@Override
			public void call(AbstractWebSocketClient client) throws Exception {
				OutboundMessage msg = new OutboundMessage("LOGIN_EX");
				msg.writeAscii(getReleaseCode());
				msg.writeAscii(locale);
				msg.writeByte((byte) 21); /*Device ID*/
				msg.writeByte((byte) (1));
				msg.writeAscii(getProvider());
				msg.writeAscii(imei == null ? "" : imei);
				msg.writeAscii(buildNumber);
				msg.writeAscii(getCarrierName());
				msg.writeAscii(getInstallInvitationSender());

				client.send(msg, new ResponseHandler() {
					@Override
					public boolean handle(InboundMessage logonRes, boolean success, String error) throws Exception {
						if (!success) {
							closeWsClient();
							if (failCallback != null) {
								failCallback.call();
							}
							return false;
						}
						onLoginSuccess(logonRes);
						return true;
					}
				}, false, true);
			}
		});
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * Ignores an unchanged value. Otherwise it applies the new orientation through the helper and
	 * saves it only when the stored value differs.
	 */
	public void setOrientation(int newValue) {
		if (orientation == newValue) {
			return;
		}
		orientation = newValue;
		if (getOrientationHelper() != null) {
			getOrientationHelper().setOrientation(orientation);
		}
		Preferences prefs = Gdx.app.getPreferences("setting");
		if (!prefs.contains("orientation") || prefs.getInteger("orientation") != orientation) {
			prefs.putInteger("orientation", orientation);
			prefs.flush();
		}
	}

	/**
	 * Seconds left before the player may be invited again, or -1 if never invited or 60 seconds
	 * have passed.
	 */
	public int getInvitationRemainSeconds(long playerId) {
		long now = System.currentTimeMillis();
		Long lastInviteTime = invitationTimeByPlayerId.get(playerId);
		if (lastInviteTime != null) {
			// Integer division truncates: an invitation 14.9 seconds ago counts as 14 and returns
			// 46.
			int duration = (int) ((now - lastInviteTime) / 1000);
			if (duration < INVITE_WAIT_DURATION) {
				return INVITE_WAIT_DURATION - duration;
			}
		}
		return -1;
	}

	/**
	 * Does nothing while the wait runs. The time is stored only once the server replies, so a
	 * failed request leaves the player free to invite again.
	 */
	public void sendInvitation(final long playerId) throws Exception {
		if (getInvitationRemainSeconds(playerId) > 0) {
			return;
		}
		OutboundMessage msg = new OutboundMessage("INVITE_REQ");
		msg.writeLong(playerId);
		ws.send(msg, new ResponseProcessor() {
			@Override
			public void process(InboundMessage data) {
				invitationTimeByPlayerId.put(playerId, System.currentTimeMillis());
				GU.alert(AbstractApp.this.dic.getString("INVITATION_SENT"), 0);
			}
		}, true, true);
	}

	/**
	 * Takes up to 50 players who are not waiting, in list order, so the count fits in the signed
	 * byte written below.
	 */
	public void sendInvitation(List<Long> playerIdList) throws Exception {
		LinkedList<Long> suitablePlayerIds = new LinkedList<>();
		for (long playerId : playerIdList) {
			if (getInvitationRemainSeconds(playerId) > 0) {
				continue;
			}
			suitablePlayerIds.add(playerId);
			if (suitablePlayerIds.size() >= 50) {
				break;
			}
		}
		if (suitablePlayerIds.isEmpty()) {
			return;
		}
		OutboundMessage msg = new OutboundMessage("INVITE_REQ");
		// A player id of -1 marks the list form, followed by the count and the ids.
		msg.writeLong(-1);
		msg.writeByte((byte) suitablePlayerIds.size());
		for (long playerId : suitablePlayerIds) {
			msg.writeLong(playerId);
		}

		ws.send(msg, new ResponseProcessor() {
			@Override
			public void process(InboundMessage data) {
				for (long playerId : suitablePlayerIds) {
					invitationTimeByPlayerId.put(playerId, System.currentTimeMillis());
				}
				GU.alert(AbstractApp.this.dic.getString("INVITATION_SENT"), 0);
			}
		}, true, true);
	}

	/**
	 * Routes each listed server push name to handle on this app.
	 */
	public void onWebSocketOpened(final AbstractWebSocketClient client) {
		client.registerHandler("PONG", this);
		client.registerHandler("ALERT", this);
		client.registerHandler("PM.UNREAD", this);
		client.registerHandler("PM.CREATE", this);
		client.registerHandler("RIBBON_MESSAGE", this);
		client.registerHandler("BALANCE_CHANGED", this);
		client.registerHandler("BROADCAST", this);
		client.registerHandler("CHAT.MSG", this);
		client.registerHandler("INVITE", this);
		client.registerHandler("ENTER_PLACE", this);
		client.registerHandler("RELOAD", this);
		client.registerHandler("NAVIGATE", this);
		client.registerHandler("CONFIRM_NAVIGATE", this);
		client.registerHandler("ACHM_ACHIEVED", this);
		client.registerHandler("UPDATE_LEVEL", this);
		client.registerHandler("HEADLINE.CREATE", this);
		client.registerHandler("ANIMATE_CHIP_EXPLOSION", this);
		client.registerHandler("GET_LOCAL_STORAGE", this);
		client.registerHandler("PUT_LOCAL_STORAGE", this);
		client.registerHandler("SHOW_ANIMATION", this);
	}

	/**
	 * Default accepts every message as handled; platforms override it to act on debug commands.
	 */
	public boolean processDebugCommand(String message) {
		return true;
	}

	/**
	 * Atlas of the loaded VisUI skin, which must be loaded before any call.
	 */
	public TextureAtlas getAtlas() {
		return VisUI.getSkin().getAtlas();
	}

	public String getString(String key) {
		return dic.getString(key);
	}

	public String getString(Exception ex) {
		return dic.getString(ex);
	}

	public String getString(String key, String arg1) {
		return dic.getString(key, arg1);
	}

	public String getString(String key, String arg1, String arg2) {
		return dic.getString(key, arg1, arg2);
	}

	public CommandTranslator getCommandTranslator() {
		return commandTranslator;
	}

	public AbstractWebSocketClient getWebSocketClient() {
		return ws;
	}

	public ShapeRenderer getShapeRenderer() {
		return sr;
	}

	public CPlayer getCPlayer() {
		return cPlayer;
	}

	public boolean landscapeMode() {
		return landscapeMode;
	}

	public int clientWidth() {
		return clientWidth;
	}

	public int clientHeight() {
		return clientHeight;
	}

	public int clientHW() {
		return clientHW;
	}

	public int clientHH() {
		return clientHH;
	}

	public float clientScale() {
		return clientScale;
	}

	public String getLocale() {
		return locale;
	}

	public Stage getStage() {
		return stage;
	}

	public Drawable getDrawable(String name) {
		return VisUI.getSkin().getDrawable(name);
	}

	public BitmapFont getFont(String name) {
		return VisUI.getSkin().getFont(name);
	}

	/**
	 * Window size from the last resize that was not skipped; both are zeroed by dispose.
	 */
	public int lastStageWidth, lastStageHeight;


	public static Texture loadInternalTexture(String path) {
		return loadInternalTexture(path, "png");
	}

	/**
	 * Loads img/<path>.<ext> from internal files and sets the shared filters; the caller owns and
	 * disposes the texture.
	 */
	public static Texture loadInternalTexture(String path, String ext) {
		Texture texture = new Texture(Gdx.files.internal("img/" + path + "." + ext));
		texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
		return texture;
	}

	/**
	 * Prints the error, tries to alert its message, and logs it to the server; an alert failure is
	 * caught so the log still happens.
	 */
	public void handleException(Throwable ex) {
		ex.printStackTrace();
		try {
			GU.alert(ex.getMessage(), 0);
		} catch (Exception alertEx) {
			alertEx.printStackTrace();
		}
		logExceptionToServer(ex);
	}

	/**
	 * The socket client must exist, because it is closed without a null check.
	 */
	public void onProgressTimeout() {
		Gdx.app.log("APP", "Progress timedout => Close ws connection");
		ws.close();
	}

	/**
	 * Factory hooks called once, when the first resize builds the stage; override them to provide
	 * platform managers.
	 */
	public MusicManager createMusicManager() {
		return new MusicManager();
	}

	public SoundManager createSoundManager() {
		return new SoundManager();
	}

}
