package com.velvolor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.velvolor.dic.Dic;
import com.velvolor.dic.DicNode;
import com.velvolor.game.callback.ActivatePhoneCallback;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.BuyAvatarCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ChangePasswordCallback;
import com.velvolor.game.callback.CreateAccountCallback;
import com.velvolor.game.callback.FeedbackCallback;
import com.velvolor.game.callback.IMCallback;
import com.velvolor.game.callback.ListMerchantCallback;
import com.velvolor.game.callback.ListScratchCardCallback;
import com.velvolor.game.callback.MenuCallback;
import com.velvolor.game.callback.NotifyJackpotCallback;
import com.velvolor.game.callback.OpenCustomizedUriCallback;
import com.velvolor.game.callback.RefineProfileCallback;
import com.velvolor.game.callback.RegisterCallback;
import com.velvolor.game.callback.ResetPasswordCallback;
import com.velvolor.game.callback.ShowCPlayerProfileCallback;
import com.velvolor.game.callback.ShowConfirmNavigateCallback;
import com.velvolor.game.callback.ShowEventCallback;
import com.velvolor.game.callback.ShowHLCardCallback;
import com.velvolor.game.callback.ShowHighLowBetCallback;
import com.velvolor.game.callback.ShowJewelSlotCallback;
import com.velvolor.game.callback.ShowLoginCallback;
import com.velvolor.game.callback.ShowLuckyWheelCallback;
import com.velvolor.game.callback.ShowMarketCallback;
import com.velvolor.game.callback.ShowMiniPokerCallback;
import com.velvolor.game.callback.ShowMonkeySlotCallback;
import com.velvolor.game.callback.ShowProfileCallback;
import com.velvolor.game.callback.ShowRechargeCallback;
import com.velvolor.game.callback.ShowRemoteDataCallback;
import com.velvolor.game.callback.ShowTopPlayerCallback;
import com.velvolor.game.callback.ShowUIExampleCallback;
import com.velvolor.game.callback.ShowVIPCallback;
import com.velvolor.game.callback.ShowWithdrawCallback;
import com.velvolor.game.callback.TransferCallback;
import com.velvolor.game.core.Chip;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.Gate;
import com.velvolor.game.place.GiftCodeRechargePanel;
import com.velvolor.game.place.HighLowBetDialog;
import com.velvolor.game.place.IM;
import com.velvolor.game.place.Lobby;
import com.velvolor.game.place.LobbyImpl;
import com.velvolor.game.place.MiniGameContainer;
import com.velvolor.game.place.RechargeBySCPanel;
import com.velvolor.game.place.SelectLoginMethodDialog;
import com.velvolor.game.place.TransferPanel;
import com.velvolor.game.place.UrlPackageRechargePanel;
import com.velvolor.game.place.WithdrawBySCPanel;
import com.velvolor.game.place.WithdrawHistoryPanel;
import com.velvolor.game.place.WithdrawToBankPanel;
import com.velvolor.game.place.WithdrawToPhonePanel;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.CaptchaTable;
import com.velvolor.game.ui.ChatBox;
import com.velvolor.game.ui.DynamicTabbedPanel;
import com.velvolor.game.ui.FloatAccordion;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.game.ui.Shader;
import com.velvolor.game.ui.ShaderImpl;
import com.velvolor.game.ui.SpineActor;
import com.velvolor.game.ui.VHSkin;
import com.velvolor.util.Crypto;
import com.velvolor.util.StringEscapeUtil;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Abstract, so a platform subclass must be created; it overrides AbstractApp's lifecycle, login,
 * messaging and dialog hooks, and inherits fields such as ws, am, stage, locale and cPlayer.
 */
public abstract class App extends AbstractApp
{
	/**
	 * Credentials of the login now in progress; only loginByNickName sets the user name and
	 * password, so other methods leave the previous values in place. They reach the successLogin*
	 * fields only through onLoginSuccess, so a failed attempt never replaces what reconnect
	 * replays.
	 */
	protected String tryingLoginUserName;
	protected String tryingLoginPassword;
	protected String successLoginUserName;
	protected String successLoginPassword;
	/**
	 * Parsed app-data document; it stays null until loadAppConfig first succeeds and is replaced
	 * on each later successful load. getAssetUrl and the activation alert both check it for null.
	 */
	public static Dic appData;
	/**
	 * Set by loadAppConfig: a missing key gives false, while a present key is parsed with "true"
	 * passed to nvlEx as the fallback value.
	 */
	public static boolean allowAnonymousPlay;
	public static boolean allowLoginByDevice;
	public static boolean phoneVerificationRequired;
	/**
	 * Shared word list read by filterBlackListedWords; loadBlackListedWords clears it and refills
	 * it in place, so the same list object is kept.
	 */
	public static final LinkedList<String> blackListedWords = new LinkedList<>();

	/**
	 * Becomes true in render on the first frame where the asset manager reports everything loaded,
	 * so initAsset and the startup chain run only once.
	 */
	boolean loaded = false;
	/**
	 * Chat boxes keyed by channel type; broadcastMessage looks up channels of 100 and above here
	 * by casting the channel to a byte, so channel 100 finds the box registered under (byte) 100.
	 */
	private final Map<Byte, ChatBox> chatBoxByChannelType = new HashMap<>();
	/**
	 * Both start as LOGIN_TYPE_UNKNOWN, so reconnect falls back to anonymous login until some
	 * login has succeeded.
	 */
	protected int tryingLoginType = LOGIN_TYPE_UNKNOWN;
	protected int successLoginType = LOGIN_TYPE_UNKNOWN;
	/**
	 * These integers are written to the "login" preferences under "type" and read back on the next
	 * launch, so changing a value would make stored preferences select a different login method.
	 */
	public static final int LOGIN_TYPE_UNKNOWN = -1;
	public static final int LOGIN_TYPE_ANONYMOUS = 0;
	public static final int LOGIN_TYPE_PASSWORD = 1;

	public static final int LOGIN_TYPE_FACEBOOK = 2;
	public static final int LOGIN_TYPE_DEVICE_ID = 3;
	public static final int LOGIN_TYPE_GOOGLE = 4;

	@Override
	public String getReleaseCode()
	{
		// Joins getCode() and getVersion() with a hyphen; with this class's values that is the
		// code followed by "-5.0.3". The result is sent as appCode in the app-config request and
		// as the first field of LOGIN_EX.
		return getCode() + "-" + getVersion();
	}

	@Override
	public String[] getSupportedLocales()
	{
		// Order matters: initAsset falls back to the first entry, "km", when no saved locale
		// exists or the saved one is not listed here.
		return new String[] { "km", "en" };
	}

	@Override
	public String[] getServerDomainCandidates()
	{
		return new String[] { "client.game.example" };
	}

	/**
	 * Taken from the asset manager in initAsset under the keys that listPreloadAssets queues, and
	 * disposed in disposeAsset.
	 */
	public TextureAtlas deckAtlas;
	public TextureAtlas effectAtlas;

	@Override
	public void create()
	{
		// Artist and Shader are installed before super.create() and cleared in dispose() after
		// super.dispose(), so they are present for the whole base lifecycle; cPlayer is created
		// only after the base setup.
		Artist.setInstance(createArtist());
		Shader.setInstance(createShader());
		super.create();
		cPlayer = new CPlayerImpl();
	}

	/**
	 * Factory hooks that subclasses can override to supply other Shader and Artist
	 * implementations.
	 */
	protected Shader.IShader createShader()
	{
		return new ShaderImpl();
	}

	protected Artist.IArtist createArtist()
	{
		return new ArtistImpl();
	}

	/**
	 * Fallback screen: used when any startup download returns null and when the websocket closes.
	 * The active domain is reset first, and the Gate opens with a fade once the loading screen is
	 * hidden.
	 */
	public void openGate()
	{
		resetActiveDomain();
		UI.hideLoadingScreen(() -> new Gate(null).open("fade", null, false));
	}

	/**
	 * Downloads newline-separated quick messages for the current locale, so "Hi\nGood game"
	 * becomes two entries in quotes. A null response sends the user to the gate and skips the
	 * callback, which stops the rest of the loading chain in loadRemoteLocale.
	 */
	private void loadQuickMessages(Callback callback) throws Exception {
		loadUrl(getServerHttpURL() + "/list_quick_messages.jsp?locale=" + GU.getLocale(), dataStr -> {
			if (dataStr == null) {
				openGate();
			} else {
				// Clearing first makes each successful load replace the list instead of appending
				// to it.
				quotes.clear();
				quotes.addAll(StringUtil.toStringVector(dataStr, "\n"));
				if (callback != null) {
					callback.call();
				}
			}
		});
	}

	/**
	 * Same pattern as loadQuickMessages, but fills the static blackListedWords list used by
	 * filterBlackListedWords. On failure the old list is kept and the gate opens.
	 */
	private void loadBlackListedWords(Callback callback) throws Exception {
		loadUrl(getServerHttpURL() + "/list_black_listed_words.jsp?locale=" + GU.getLocale(), dataStr -> {
			if (dataStr == null) {
				openGate();
			} else {
				blackListedWords.clear();
				blackListedWords.addAll(StringUtil.toStringVector(dataStr, "\n"));
				if (callback != null) {
					callback.call();
				}
			}
		});
	}

	/**
	 * Base URL of the app-data endpoint; loadAppConfig adds the query string.
	 */
	public String getAppDataUrl() {
		return getServerHttpURL() + "/get_app_data.jsp";
	}

	/**
	 * Builds the app-data query from carrier name, platform, provider and release code; only the
	 * carrier name is URL-escaped. On success it sets the three permission flags, publishes
	 * appData and saves any assetsUrl. The callback runs only after a successful parse, so
	 * loadingCompleted never runs on a failed download.
	 */
	protected void loadAppConfig(Callback callback) throws Exception
	{
		String url = getAppDataUrl()
				+ "?cn=" + StringEscapeUtil.escapeUrl(getCarrierName());
		url += "&platform=" + GU.getApp().getPlatform();
		url += "&provider=" + GU.getApp().getProvider();
		url += "&appCode=" + GU.getApp().getReleaseCode();

		loadUrl(url, dataStr -> {
			if (dataStr == null) {
				openGate();
				return;
			}
			// This local shadows the static field; the static appData is assigned only after all
			// three flags are set, so readers never see a new document next to old flags.
			Dic appData = new Dic(new StringReader(dataStr));
			DicNode node = appData.getChild("AllowAnonymousPlay");
			if (node != null) {
				allowAnonymousPlay = Boolean.parseBoolean(StringUtil.nvlEx(node.getValue(), "true"));
			} else {
				allowAnonymousPlay = false;
			}
			node = appData.getChild("AllowLoginByDevice");
			if (node != null) {
				allowLoginByDevice = Boolean.parseBoolean(StringUtil.nvlEx(node.getValue(), "true"));
			} else {
				allowLoginByDevice = false;
			}
			node = appData.getChild("PhoneVerificationRequired");
			if (node != null) {
				phoneVerificationRequired = Boolean.parseBoolean(StringUtil.nvlEx(node.getValue(), "true"));
			} else {
				phoneVerificationRequired = false;
			}
			App.appData = appData;
			String assetsUrl = appData.getString("assetsUrl");
			// Only a non-empty assetsUrl is saved, so an empty or missing value keeps any URL
			// saved by an earlier run.
			if (assetsUrl != null && !assetsUrl.isEmpty()) {
				Preferences pref = Gdx.app.getPreferences("setting");
				pref.putString("assetsUrl", assetsUrl);
				pref.flush();
			}

			if (callback != null) {
				callback.call();
			}
		});
	}

	@Override
	public String getAssetUrl() {
		// Lookup order is the saved preference, then the loaded appData, then the superclass
		// default. Because the preference is saved, a later launch can use the server's asset URL
		// before appData has been downloaded again.
		String assetsUrl = Gdx.app.getPreferences("setting").getString("assetsUrl", null);
		if (assetsUrl != null && !assetsUrl.isEmpty()) {
			return assetsUrl;
		} else if (appData != null) {
			assetsUrl = appData.getString("assetsUrl");
			if (assetsUrl != null && !assetsUrl.isEmpty()) {
				return assetsUrl;
			}
		}

		return super.getAssetUrl();
	}

	@Override
	public void dispose()
	{
		// cPlayer is cleared before super.dispose() runs, and the Shader and Artist instances are
		// removed only after it.
		cPlayer = null;
		super.dispose();
		Shader.setInstance(null);
		Artist.setInstance(null);
	}

	@Override
	public void closeWsClient() {
		// Progress bars are hidden even when no websocket client exists; an existing client is
		// paused and then closed.
		GU.hideAllProgressBar();
		if (ws != null) {
			ws.pause();
			ws.close();
		}
	}

	@Override
	public Map<String, Class> listPreloadAssets() {
		// Adds the two atlases to the base preload list; initAsset fetches them back with am.get
		// under the same names, so the keys must match.
		Map<String, Class> assets = super.listPreloadAssets();
		assets.put("deck.atlas", TextureAtlas.class);
		assets.put("effect.atlas", TextureAtlas.class);
		return assets;
	}

	public void initAsset() {
		try {
			// A failure to load the command table asks the app to exit, but the rest of this
			// method still runs in this call.
			commandTranslator = new CommandTranslator("CommandCode.txt");
		} catch (Exception e) {
			e.printStackTrace();
			Gdx.app.exit();
		}

		// Keeps the saved locale only if it is in getSupportedLocales(); for example a saved "fr"
		// is discarded and "km" is used. changeLocale is called with false as its second argument.
		Preferences pref = Gdx.app.getPreferences("setting");
		String locale = pref.getString("locale", null);
		if (locale != null) {
			boolean found = false;
			for (String sup: getSupportedLocales()) {
				if (sup.equals(locale)) {
					found = true;
					break;
				}
			}
			if (!found) {
				locale = null;
			}
		}
		if (locale == null) {
			locale = getSupportedLocales()[0];
		}
		changeLocale(locale, false);

		// The skin is built from skin/ui.atlas and loaded into VisUI here, so VisUI widgets such
		// as the text fields in prompt and promptCaptcha depend on this having run.
		TextureAtlas atlas = am.get("skin/ui.atlas", TextureAtlas.class);
		VHSkin skin = new VHSkin(atlas);
		skin.init();
		VisUI.load(skin);
		Chip.init(getAtlas());
		deckAtlas = am.get("deck.atlas", TextureAtlas.class);
		effectAtlas = am.get("effect.atlas", TextureAtlas.class);
	}

	@Override
	protected void loadRemoteLocale(String locale) {
		super.loadRemoteLocale(locale);
		try {
			loadQuickMessages(() -> loadBlackListedWords(() -> loadAppConfig(null)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void disposeAsset() {
		// Each resource is disposed only if it was loaded or assigned, so this can run before
		// initAsset has loaded anything.
		if (VisUI.isLoaded()) {
			VisUI.dispose();
		}
		if (deckAtlas != null) {
			deckAtlas.dispose();
		}
		if (effectAtlas != null) {
			effectAtlas.dispose();
		}
		super.disposeAsset();
	}

	@Override
	public void showLoadingScreen() {
		UI.showLoadingScreen();
	}

	@Override
	public void render()
	{
		// Nothing is drawn until the base class has created the stage.
		if(stage == null) return;

		if(!loaded)
		{
			// am.update() loads a bit more each frame and returns true only when the queue is
			// empty; progress is still reported on that final frame.
			if(am.update()) {
				// initialize asset
				initAsset();

				// start connection
				determineActiveDomain(()-> {
					try {
						// loadingCompleted is passed as the callback, so login starts only after
						// the app config has loaded and its flags are set.
						loadAppConfig(this::loadingCompleted);
					} catch (Exception e) {
						e.printStackTrace();
					}
				});
				loaded = true;
			}
			UI.updateLoadingProgress(am.getProgress());
		}
		// An active screen does its own rendering; without one the buffers are cleared and the
		// stage is updated and drawn directly.
		if(screen != null)
		{
			screen.render(Gdx.graphics.getDeltaTime());
		}
		else
		{
			Graphics g = Gdx.graphics;
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
			stage.act(g.getDeltaTime());
			stage.draw();
		}
	}

	/**
	 * Picks the stored login method and starts it. Device-ID login is the default only when the
	 * server allows it, the platform is "android" or "ios", and the "loginByDeviceAllowed" setting
	 * is not turned off; otherwise the default is UNKNOWN, which leads to anonymous login. The
	 * stored type is reset to UNKNOWN before each attempt. onLoginSuccess writes it back, so an
	 * attempt that never succeeds is not repeated on the next launch.
	 */
	protected void loadingCompleted() throws Exception {
		String platform = GU.getApp().getPlatform();
		int defaultLoginType;
		if (allowLoginByDevice
				&& (platform.equalsIgnoreCase("android") || platform.equalsIgnoreCase("ios"))
				&& getPref("setting", "loginByDeviceAllowed", "true").equalsIgnoreCase("true")) {
			defaultLoginType = LOGIN_TYPE_DEVICE_ID;
		} else {
			defaultLoginType = LOGIN_TYPE_UNKNOWN;
		}
		Preferences pref = Gdx.app.getPreferences("login");
		int loginType = pref.getInteger("type", defaultLoginType);
		// Anonymous login is the fallback: it is passed to each login method and called directly
		// when no stored method applies.
		Callback callback = ()-> ((App) GU.getApp()).loginAnonymous();
		if (loginType == LOGIN_TYPE_FACEBOOK) {
			pref.putInteger("type", LOGIN_TYPE_UNKNOWN);
			pref.flush();
			GU.getApp().loginByFacebook(callback);
		} else if (loginType == LOGIN_TYPE_GOOGLE) {
			pref.putInteger("type", LOGIN_TYPE_UNKNOWN);
			pref.flush();
			GU.getApp().loginByGoogle(callback);
		} else if (loginType == LOGIN_TYPE_DEVICE_ID) {
			pref.putInteger("type", LOGIN_TYPE_UNKNOWN);
			pref.flush();
			GU.getApp().loginByDeviceId(callback);
		} else if (loginType == LOGIN_TYPE_PASSWORD && pref.getBoolean("rememberMe", false)) {
			pref.putInteger("type", LOGIN_TYPE_UNKNOWN);
			pref.flush();
			Crypto crypto = GU.getCrypto();
			if (crypto != null) {
				GU.getApp().loginByNickName(
						crypto.decrypt(pref.getString("nickName")),
						crypto.decrypt(pref.getString("password")), callback);
			} else {
				callback.call();
			}
		} else {
			callback.call();
		}
	}

	@Override
	public void openLobby(String place, String arg, boolean refineProfile)
	{
		UI.hideLoadingScreen(() -> {
			Lobby lobby = new LobbyImpl(null);
			lobby.open("fade", ()-> {
				onLobbyOpened(lobby, place, arg, refineProfile);
				MiniGameContainer container = FloatAccordion.getInstance(MiniGameContainer.class);
				if (container != null) {
					container.refreshContent();
				}
				// show menu
				if (!isLocaleSet()) {
					Preferences pref = Gdx.app.getPreferences("setting");
					pref.putString("locale", locale);
					pref.flush();
					lobby.showMenu();
				}
			}, false);
		});
	}

	/**
	 * Decides what to show after the lobby opens, in priority order: an explicit place, then
	 * profile refinement, then a pending targetUrl, then the lucky wheel, then the lobby config's
	 * "LobbyOpenUri". The stored app deep link is handled only in the last group and only for
	 * non-anonymous players.
	 */
	protected void onLobbyOpened(Lobby lobby, String place, String arg, boolean refineProfile) throws Exception {
		if (place != null && !place.isEmpty()) {
			GU.navigate(place, arg, GU.MODE_PLAY, null);
		} else if (refineProfile) {
			new RefineProfileCallback().call();
		} else {
			if (CPlayer.targetUrl != null && !CPlayer.targetUrl.isEmpty()) {
				openCustomizedURI(CPlayer.targetUrl);
				// targetUrl is cleared after opening, and the lucky-wheel flag is cleared after
				// showing, so each appears once.
				CPlayer.targetUrl = null;
			} else if (cPlayer.shouldShowLuckyWheel()) {
				new ShowLuckyWheelCallback().call();
				cPlayer.setShowLuckyWheel(false);
			} else {
				String customUrl = null;
				DicNode lobbyConfig = GU.getApp().lobbyConfig;
				if (lobbyConfig != null) {
					customUrl = lobbyConfig.getString("LobbyOpenUri");
				}
				if (customUrl != null && !customUrl.isEmpty()) {
					GU.schedule(new OpenCustomizedUriCallback(customUrl), 0.3f);
				}
			}
			if (!isLoggedInAnonymous()) {
				Preferences pref = Gdx.app.getPreferences("setting");
				// The deep link is removed and flushed before it is opened, so it is used only
				// once even if opening it fails. Like the lobby URI, it is opened after a 0.3
				// second delay.
				String deepLink = pref.getString("appDeepLink", "");
				pref.remove("appDeepLink");
				pref.flush();
				if (deepLink != null && !deepLink.isEmpty()) {
					GU.schedule(new OpenCustomizedUriCallback(deepLink), 0.3f);
				}
			}
		}
	}

	@Override
	public void onWebSocketClosed()
	{
		// After a disconnect the domain is worked out again before the gate opens.
		determineActiveDomain(()-> {
			GU.hideAllProgressBar();
			openGate();
		});
	}

	@Override
	public void onWebSocketOpened(AbstractWebSocketClient wsClient)
	{
		// Each command name registered here must match a case in handle(), which receives these
		// messages.
		super.onWebSocketOpened(wsClient);
		wsClient.registerHandler("HL_BET.START", this);
		wsClient.registerHandler("HL_BET.CREATED", this);
		wsClient.registerHandler("HL_BET.COMMITTED", this);
		wsClient.registerHandler("HL_BET.DICE", this);
		wsClient.registerHandler("HL_BET.RESULT", this);
		wsClient.registerHandler("NOTIFY_JACKPOT", this);
		wsClient.registerHandler("SHOW_LUCKY_WHEEL", this);
		wsClient.registerHandler("UPDATE_VERIFY_STATE", this);
	}

	@Override
	public void broadcastMessage(String from, String message, long time, int channel, int flags, String extra) throws Exception
	{
		// Channels 100 and above go only to registered chat boxes, and a message for an
		// unregistered channel is dropped; lower channels go to the base handler.
		if (channel >= 100) {
			ChatBox chatBox = chatBoxByChannelType.get((byte) channel);
			if (chatBox != null) {
				chatBox.addLine(time, from, message, false, true);
			}
		} else {
			super.broadcastMessage(from, message, time, channel, flags, extra);
		}
	}

	@Override
	public void handle(String command, InboundMessage inMsg) throws Exception {
		// The base handler sees every command first; this switch then handles the commands
		// registered in onWebSocketOpened.
		super.handle(command, inMsg);
		switch (command) {
			case "HL_BET.START": {
				// Fields must be read in the server's order, including ones not passed on, because
				// each read moves through the message. timeoutSec is in seconds, so 15 becomes
				// 15000 ms; aniTime arrives in milliseconds, so 1500 becomes 1.5 seconds.
				byte type = inMsg.readByte();
				byte playerPos = inMsg.readByte();
				byte timeoutSec = inMsg.readByte();
				long bettingId = inMsg.readLong();
				String prevBettingId = inMsg.readAscii();
				float aniTime = inMsg.readShort() / 1000f;

				HighLowBetDialog dialog = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);

				// Only a dialog showing the same bet type is reset, but the mini-game countdown
				// restarts either way.
				if (dialog != null && type == dialog.getType()) {
					dialog.reset(bettingId, prevBettingId, timeoutSec * 1000, aniTime);
				}

				MiniGameContainer miniGameContainer = FloatAccordion.getInstance(MiniGameContainer.class);
				if (miniGameContainer != null) {
					miniGameContainer.restartCountdown(timeoutSec * 1000);
				}
				break;
			}
			case "HL_BET.DICE": {
				// The dice results are count-prefixed: diceCount bytes follow, then the id, name
				// and win flag. The dialog receives the first three results.
				byte type = inMsg.readByte();
				byte bettingPos = inMsg.readByte();
				byte playerPos = inMsg.readByte();
				byte diceCount = inMsg.readByte();
				byte[] diceResults = new byte[diceCount];
				for (byte i = 0; i < diceCount; i++) {
					diceResults[i] = inMsg.readByte();
				}
				long id = inMsg.readLong();
				String name = inMsg.readAscii();
				byte win = inMsg.readByte();
				HighLowBetDialog dialog = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);

				if (dialog!=null && dialog.getType() == type) {
					dialog.dice(id, name, win, diceResults[0], diceResults[1], diceResults[2],true);
				}
				break;
			}
			case "HL_BET.RESULT": {
				byte type = inMsg.readByte();
				byte playerPos = inMsg.readByte();
				byte win = inMsg.readByte();

				HighLowBetDialog dialog = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);

				if (dialog != null && type == dialog.getType()) {
					dialog.result(win);
				}
				break;
			}
			case "HL_BET.COMMITTED": {
				byte type = inMsg.readByte();
				byte playerPos = inMsg.readByte();

				// betCount pairs follow, each a bet amount and a won amount, and pair i belongs to
				// dialog record i.
				byte betCount = inMsg.readByte();
				long[] betAmounts = new long[betCount];
				long[] wonAmounts = new long[betCount];

				for (byte i = 0; i < betCount; i++) {
					betAmounts[i] = inMsg.readLong();
					wonAmounts[i] = inMsg.readLong();
				}

				HighLowBetDialog dialog = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);
				if (dialog != null && type == dialog.getType()) {
					for (byte i = 0; i < betCount; i++) {
						HighLowBetDialog.HighLowBetRecord record = dialog.getRecord(i);
						record.setMyAmount(betAmounts[i], betAmounts[i], wonAmounts[i]);
						if (wonAmounts[i] > 0) {
							// The win animation targets the centre of the record's total label; a
							// label at x 100 with width 80 gives toX 140.
							float toX = record.totalBetAmountLabel.getWidth() / 2 + record.totalBetAmountLabel.getX();
							float toY = record.totalBetAmountLabel.getHeight() / 2 + record.totalBetAmountLabel.getY();
							dialog.animateEarned("+" + StringUtil.formatMoney(wonAmounts[i]), toX, toY);
						}
						dialog.equalizeBetAmount();
					}
				}
				break;
			}
			case "HL_BET.CREATED": {
				// chosenValue is used as the record index. Totals and player counts update for
				// everyone's bets, but only a bet whose playerId matches the current player raises
				// that player's own amount and shows the success message.
				byte type = inMsg.readByte();
				byte playerPos = inMsg.readByte();
				long playerId = inMsg.readLong();
				byte chosenValue = inMsg.readByte();
				long betAmount = inMsg.readLong();
				long totalBetAmount =inMsg.readLong();
				int playerCount = inMsg.readInt();

				HighLowBetDialog dialog = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);
				if (dialog != null && dialog.getType() == type) {
					HighLowBetDialog.HighLowBetRecord record = dialog.getRecord(chosenValue);
					record.setTotalBetAmount(totalBetAmount);
					record.setPlayerCount(playerCount);

					if (playerId == GU.getCPlayer().getId()) {
						record.increaseMyBetAmount(betAmount);
						dialog.displayMessage(GU.getString("HL_BET.BET_SUCCESS"));
					}
				}
				break;
			}
			case "NOTIFY_JACKPOT": {
				// All jackpot fields are read in wire order and passed straight to
				// NotifyJackpotCallback, which shows the notice.
				String gameCode = inMsg.readAscii();
				byte currency = inMsg.readByte();
				int betAmount = inMsg.readInt();
				String playerName = inMsg.readString();
				long winAmount = inMsg.readLong();
				byte type = inMsg.readByte();

				new NotifyJackpotCallback(gameCode, currency, betAmount, playerName, winAmount, type).call();
				break;
			}
			case "SHOW_LUCKY_WHEEL": {
				new ShowLuckyWheelCallback().call();
				break;
			}
			case "UPDATE_VERIFY_STATE": {
				// Any positive byte counts as verified; the phone number is read after the flag.
				int isVerifiedInt = inMsg.readByte();
				boolean isVerified = isVerifiedInt > 0;
				cPlayer.setVerified(isVerified);
				String phoneNumber = inMsg.readAscii();
				break;
			}
		}
	}

	@Override
	public void resume() {
		super.resume();
		// After resuming, the mini-game container, if present, is asked to update its countdown.
		MiniGameContainer miniGameContainer = FloatAccordion.getInstance(MiniGameContainer.class);
		if (miniGameContainer != null) {
			miniGameContainer.updateCountdown();
		}
	}

	@Override
	public void notifyIMReceived(long from, String fromName, String text) throws Exception {
		// Instant messages reach the IM panel only while it exists; otherwise nothing here stores
		// them.
		IM im = IM.instance;
		if (im != null) {
			im.messageReceived(from, fromName, text);
		}
	}

	@Override
	public void openCustomizedURI(String uri) throws Exception
	{
		if (uri.startsWith("vh://")) {
			String action = uri.substring(5);
			if (action.equalsIgnoreCase("activatePhone")) {
				new ActivatePhoneCallback(null).call();
			} else if (action.equalsIgnoreCase("sendInstallInvitation")) {
				GU.getApp().sendInstallInvitation();
			} else if (action.startsWith("shareContent")) {
				// "shareContent/abc" shares "abc"; with no slash the whole remainder is passed on.
				String s = action.substring("shareContent".length());
				String args = s.startsWith("/") ? s.substring(1) : s;
				GU.getApp().shareContent(args);
			} else if (action.equalsIgnoreCase("buyAvatar")) {
				new BuyAvatarCallback().call();
			} else if (action.equalsIgnoreCase("changePassword")) {
				new ChangePasswordCallback().call();
			} else if (action.equalsIgnoreCase("feedBack")) {
				new FeedbackCallback().call();
			} else if (action.equalsIgnoreCase("showHighLowBet")) {
				new ShowHighLowBetCallback().call();
			} else if (action.equalsIgnoreCase("showOddEvenBet")) {
				// The odd-even action opens the same high-low bet dialog.
				new ShowHighLowBetCallback().call();
			} else if (action.equalsIgnoreCase("im")) {
				new IMCallback(null).call();
			} else if (action.equalsIgnoreCase("listScratchCard")) {
				new ListScratchCardCallback(null, (byte) 20).call();
			} else if (action.equalsIgnoreCase("showMiniPoker")) {
				new ShowMiniPokerCallback().call();
			} else if (action.equalsIgnoreCase("showHLCard")) {
				new ShowHLCardCallback().call();
			} else if (action.equalsIgnoreCase("showLuckyWheel")) {
				new ShowLuckyWheelCallback().call();
			} else if (action.equalsIgnoreCase("register")) {
				new RegisterCallback().call();
			} else if (action.equalsIgnoreCase("refineProfile")) {
				new RefineProfileCallback().call();
			} else if (action.equalsIgnoreCase("resetPassword")) {
				new ResetPasswordCallback(GU.getCPlayer().getNickName()).call();
			} else if (action.equalsIgnoreCase("showJewelSlot")) {
				new ShowJewelSlotCallback().call();
			} else if (action.startsWith("listData")) {
				String suffix = action.substring("listData".length());
				String dataType = suffix.startsWith("/") ? suffix.substring(1) : suffix;
				new ShowRemoteDataCallback(dataType).call();
			} else if (action.startsWith("showCPlayerProfile")) {
				String suffix = action.substring("showCPlayerProfile".length());
				if (suffix.startsWith("/")) {
					suffix = suffix.substring(1);
				}
				if (suffix.isEmpty()) {
					suffix = "PROFILE";
				}
				new ShowCPlayerProfileCallback(suffix).call();
			} else if (action.equalsIgnoreCase("showProfile")) {
				new ShowProfileCallback(GU.getCPlayer().getId()).call();
			} else if (action.equalsIgnoreCase("showEvent")) {
				new ShowEventCallback(null, null).call();
			} else if (action.equalsIgnoreCase("showLogin")) {
				new ShowLoginCallback().call();
			} else if (action.equalsIgnoreCase("showMarket")) {
				new ShowMarketCallback(null).call();
			} else if (action.equalsIgnoreCase("showMonkeySlot")) {
				new ShowMonkeySlotCallback().call();
			} else if (action.startsWith("showRecharge")) {
				String suffix = action.substring("showRecharge".length());
				String args = suffix.startsWith("/") ? suffix.substring(1) : suffix;
				new ShowRechargeCallback(StringUtil.toStringArray(args, ",")).call();
			} else if (action.startsWith("showNotification")) {
				new IMCallback(null).call();
			} else if (action.startsWith("showCreateAccountDialog")) {
				new CreateAccountCallback().call();
			} else if (action.startsWith("showWithdraw")) {
				String suffix = action.substring("showWithdraw".length());
				String args = suffix.startsWith("/") ? suffix.substring(1) : suffix;
				new ShowWithdrawCallback(StringUtil.toStringArray(args, ",")).call();
			} else if (action.equalsIgnoreCase("showListMerchant")) {
				String title = GU.getString("TRANSFER");
				// The merchant list opens with the translated "TRANSFER" title, and picking a nick
				// name starts a transfer to it with id 0.
				new ListMerchantCallback(title, nickName -> new TransferCallback(0L, nickName).call()).call();
			} else if (action.equalsIgnoreCase("showTopPlayer")) {
				new ShowTopPlayerCallback().call();
			} else if (action.equalsIgnoreCase("showUIExample")) {
				new ShowUIExampleCallback().call();
			} else if (action.equalsIgnoreCase("showVIP")) {
				new ShowVIPCallback().call();
			} else if (action.startsWith("showTransfer")) { // vh://showTransfer/id,name
				String s = action.substring("showTransfer".length());
				s = s.startsWith("/") ? s.substring(1) : s;
				String[] args = StringUtil.toStringArray(s, ",");
				// "showTransfer/42,bob" gives id 42 and nick name "bob"; with no arguments both
				// are null, and a non-numeric id throws NumberFormatException.
				Long toId = args.length > 0 ? Long.valueOf(args[0]) : null;
				String toNickName = args.length > 1 ? args[1] : null;
				new TransferCallback(toId, toNickName).call();
			} else if (action.startsWith("confirmNavigate")) {
				String s = action.substring("confirmNavigate".length());
				// The arguments are positional: url, message, positive caption, negative caption,
				// remaining duration, background url and force flag. "confirmNavigate/Lobby,x" gives
				// url "Lobby" and message "x". Missing trailing arguments become null, 0 or false.
				String[] args = StringUtil.toStringArray(
						s.startsWith("/") ? s.substring(1) : s, ",");
				String url = args[0];
				String message = args.length > 1 ? args[1] : null;
				String positiveCaption = args.length > 2 ? args[2] : null;
				String negativeCaption = args.length > 3 ? args[3] : null;
				long remainDuration = args.length > 4 ? Long.parseLong(args[4]) : 0;
				String bgUrl = args.length > 5 ? args[5] : null;
				boolean force = args.length > 6 && Boolean.parseBoolean(args[6]);
				new ShowConfirmNavigateCallback(
						url, message, positiveCaption, negativeCaption, remainDuration, bgUrl, force).call();
			} else if (action.equalsIgnoreCase("menu")) {
				new MenuCallback().call();
			} else if (action.startsWith("updateLocalAsset/")) {
				String suffix = action.substring("updateLocalAsset".length());
				if (suffix.startsWith("/")) {
					suffix = suffix.substring(1);
				}
				GU.getApp().updateLocalAssets(suffix, null);
			} else if (action.startsWith("openWebView")) {
				String suffix = action.substring("openWebView".length());
				if (suffix.startsWith("/")) suffix = suffix.substring(1);
				// width is in percentage in format <number of digit>/<URL> OR URL
				// 70/http://google.com ==> window width = 70% of app width
				float windowWidth = 0f;
				float windowHeight = 0f;
				// The first numeric segment sets the width and a second sets the height, both as
				// fractions: a suffix of 70/80/ followed by an http URL gives 0.7 and 0.8. "70/"
				// followed by the URL leaves the height at 0, and a bare URL leaves both at 0.
				if (!suffix.startsWith("http")) {
					int k = suffix.indexOf('/');
					if (k >= 0) {
						windowWidth = Float.parseFloat(suffix.substring(0, k)) / 100f;
						suffix = suffix.substring(k + 1);
					}
				}
				if (!suffix.startsWith("http")) {
					int k = suffix.indexOf('/');
					if (k >= 0) {
						windowHeight = Float.parseFloat(suffix.substring(0, k)) / 100f;
						suffix = suffix.substring(k + 1);
					}
				}
				GU.openWebView(suffix, windowWidth, windowHeight);
			} else if (action.startsWith("logAppEvent")){
				// "logAppEvent/purchase,9.5" logs event "purchase" with value 9.5; a missing value
				// logs 0, and an empty event name logs nothing.
				String suffix = action.substring("logAppEvent".length());
				String[] args = StringUtil.toStringArray(
						suffix.startsWith("/") ? suffix.substring(1) : suffix, ",");
				String ev = args.length > 0 ? args[0] : "";
				String value = args.length > 1 ? args[1] : "";
				if (ev != null && !ev.isEmpty()) {
					logAppEvent(ev, value != null && !value.isEmpty() ? Double.parseDouble(value) : 0);
				}
			} else if (action.startsWith("Lobby")) {
				// The whole action, such as "Lobby/x", is passed as the place to navigate to, in
				// view mode.
				GU.navigate(action, "", GU.MODE_VIEW, null);
			}
		} else {
			Gdx.net.openURI(uri);
		}
	}

	@Override
	public AppDialog alert(final String message, final int type)
	{
		// Registration alerts show the login-method dialog and ignore the message. Other types get
		// an "ALERT" dialog whose buttons depend on the type, with the message passed through
		// stripUserContent first.
		AppDialog dialog;
		if (type == GU.ALERT_REGISTRATION) {
			dialog = new SelectLoginMethodDialog();
		} else {
			dialog = new AppDialog(GU.getString("ALERT"), true) {
				@Override
				protected void createUI(Table root) {
					String strippedMessage = StringUtil.stripUserContent(message);
					switch (type) {
						case GU.ALERT_OUT_OF_MONEY:
							addButton("RECHARGE", 1, new ShowRechargeCallback(null));
							addButton("CANCEL", 0, null);
							break;
						case GU.ALERT_OUT_OF_SYNC:
							addButton("YES", 1, () -> {
								if (GU.currentPlace != null) {
									GU.currentPlace.reload();
								}
							});
							addButton("NO", 0, null);
							// Out-of-sync alerts put the stripped message into the translated
							// template at "$content$", and choosing YES reloads the current place
							// if there is one.
							strippedMessage = StringUtil.replaceAll(
									GU.getString("OUT_OF_SYNC_ALERT"), "$content$", strippedMessage);
							break;
						case GU.ALERT_ACCOUNT_ACTIVATION:
							Button button = addButton("ACTIVATE_PHONE", 1, new ActivatePhoneCallback(null));
							Cell<Button> cell = getButtonsTable().getCell(button);
							// The activation alert has a single, enlarged button, with a bonus tag
							// taken from "ActivationBonus" once appData has loaded.
							cell.size(420.00003f, 92.4f);
							if (App.appData != null) {
								UI.addBonusTag(button, App.appData.getString("ActivationBonus"));
							}
							break;
						case GU.ALERT_ACCOUNT_CREATION:
							addButton("CREATE_ACCOUNT", 1, new CreateAccountCallback());
							addButton("CANCEL", 0, null);
							break;
						default:
								addButton("OK", 1, null);
					}
					Artist.addDialogMessage(root, strippedMessage, "default");
				}
			};
		}
		GU.showDialog(dialog);
		return dialog;
	}

	@Override
	public AppDialog confirm(String message, String yesCaption, String noCaption, Callback callback) {
		// Two-button form; choosing the no button runs no callback.
		return confirm(message, yesCaption, noCaption, callback, null);
	}

	@Override
	public AppDialog confirm(String message, String yesCaption, String noCaption, Callback yesCallback, Callback noCallback)
	{
		// The yes button is added with index 1 and the no button with index 0; the message is
		// stripped of user content and shown in the "m-medium" style.
		AppDialog dialog = new AppDialog(GU.getString("CONFIRM"), true) {
			@Override
			protected void createUI(Table root) {
				addButton(yesCaption, 1, yesCallback);
				addButton(noCaption, 0, noCallback);
				Artist.addDialogMessage(root, StringUtil.stripUserContent(message), "m-medium");
			}
		};
		GU.showDialog(dialog);
		return dialog;
	}

	@Override
	public void prompt(final String message, final String def, final boolean pwd, final ArgCallback<String> callback) {
		GU.showDialog(new AppDialog(message, true) {
			private final VisTextField field = new VisTextField(def);
			@Override
			protected void setStage(Stage stage) {
				super.setStage(stage);
				// Focus is requested through postRunnable once the dialog has a stage, so it runs
				// on a later frame after the field has been added. Removal, when stage is null,
				// requests nothing.
				if (stage != null) {
					Gdx.app.postRunnable(field::focusField);
				}
			}

			@Override
			protected void createUI(Table table) {
				if (pwd) {
					field.setPasswordCharacter('*');
					field.setPasswordMode(true);
				}
				table.add(field).size(350f, 66f).pad(8f);
				addButton("OK", 1, () -> callback.call(field.getText().trim()));
				addButton("CANCEL", 0, null);
			}
		});
	}

	@Override
	public void promptCaptcha(final String message, final ArgCallback<CaptchaResult> callback) {
		GU.showDialog(new AppDialog(message, true) {
			private final FormValidator validator = new FormValidator(null);
			private final CaptchaTable captchaTable = new CaptchaTable(validator);

			@Override
			protected void setStage(Stage stage) {
				super.setStage(stage);
				if (stage != null) {
					Gdx.app.postRunnable(() -> captchaTable.getCaptchaField().focusField());
				}
			}

			@Override
			protected void createUI(Table table) {
				table.add(captchaTable).size(210.00002f, 66f);
				addButton("OK", 1, () -> callback.call(captchaTable.getResult()));
				addButton("CANCEL", 0, null);
			}
		});
	}

	/**
	 * Registering a type that is already present replaces its chat box, and after unregistering,
	 * broadcasts on that channel are dropped.
	 */
	public void unregisterChatBox(byte type) {
		chatBoxByChannelType.remove(type);
	}

	public void registerChatBox(byte type, ChatBox cb) {
		chatBoxByChannelType.put(type, cb);
	}

	public int getSuccessLoginType() {
		return successLoginType;
	}

	@Override
	public void onLoginSuccess(InboundMessage inMsg) throws Exception {
		super.onLoginSuccess(inMsg);
		successLoginType = tryingLoginType;
		successLoginUserName = tryingLoginUserName;
		successLoginPassword = tryingLoginPassword;
		Preferences pref = Gdx.app.getPreferences("login");
		CPlayer cPlayer = GU.getCPlayer();
		// This applies to device-ID players with a VIP level above 0 and no password. They get
		// alert type 53, which has CREATE_ACCOUNT and CANCEL buttons, 5 seconds after login. The
		// profile arrives after this call, so its values are checked when the alert is due.
		if (successLoginType == LOGIN_TYPE_DEVICE_ID) {
			// The prompt is scheduled only when more than 12 hours (43,200,000 ms) have passed
			// since the saved login time. The time defaults to now when nothing is stored, so a
			// first login never schedules it.
			long lastLogin = pref.getLong("lastLogin", System.currentTimeMillis());
			if (System.currentTimeMillis() - lastLogin > 12 * 60 * 60 * 1000) {
				GU.schedule((Runnable) () -> {
					if (!cPlayer.isPasswordCreated() && cPlayer.getVipLevelId() > 0) {
						GU.alert(GU.getString("ACCOUNT_CREATION_PROMPT"), GU.ALERT_ACCOUNT_CREATION);
					}
				}, 5f);
			}
		}
		pref.putInteger("type", successLoginType);
		pref.putLong("lastLogin", System.currentTimeMillis());
		pref.flush();
		if (!isLoggedInAnonymous()) {
			Map<String, String> params = new HashMap<>();
			switch (successLoginType) {
				case LOGIN_TYPE_UNKNOWN:
					params.put("type", "unknown");
					break;
				case LOGIN_TYPE_ANONYMOUS:
					params.put("type", "anonymous");
					break;
				case LOGIN_TYPE_PASSWORD:
					params.put("type", "password");
					break;
				case LOGIN_TYPE_FACEBOOK:
					params.put("type", "facebook");
					break;
				case LOGIN_TYPE_DEVICE_ID:
					params.put("type", "deviceId");
					break;
				case LOGIN_TYPE_GOOGLE:
					params.put("type", "google");
			}
			logAppEvent("loginSuccess", 1.0, params, null);
		}
	}

	@Override
	public void loginByNickName(final String nickName, final String password, final Callback callback) throws Exception {
		tryingLoginType = LOGIN_TYPE_PASSWORD;
		tryingLoginUserName = nickName;
		tryingLoginPassword = password;
		super.loginByNickName(nickName, password, callback);
	}

	@Override
	public void loginByFacebook(Callback callback) {
		tryingLoginType = LOGIN_TYPE_FACEBOOK;
		super.loginByFacebook(callback);
	}

	@Override
	public void loginByGoogle(Callback callback) {
		tryingLoginType = LOGIN_TYPE_GOOGLE;
		super.loginByGoogle(callback);
	}

	@Override
	public void loginByDeviceId(Callback callback) throws Exception {
		tryingLoginType = LOGIN_TYPE_DEVICE_ID;
		super.loginByDeviceId(callback);
	}

	/**
	 * Replaces any open connection with a new websocket client and sends LOGIN_EX. It carries
	 * release code, locale, the byte -1, provider, IMEI (empty when null), build number, carrier
	 * name and invite sender, in that order. The first lambda stores the new client in ws. A
	 * failed response closes the client, and a successful one goes through onLoginSuccess.
	 */
	public void loginAnonymous() throws Exception {
		tryingLoginType = LOGIN_TYPE_ANONYMOUS;
		closeWsClient();
		createWebSocketClient(webSocketClient -> ws = webSocketClient, wsClient -> {
			OutboundMessage outMsg = new OutboundMessage("LOGIN_EX");
			outMsg.writeAscii(getReleaseCode());
			outMsg.writeAscii(locale);
			outMsg.writeByte((byte) -1);
			outMsg.writeAscii(getProvider());
			outMsg.writeAscii(imei == null ? "" : imei);
			outMsg.writeAscii(buildNumber);
			outMsg.writeAscii(getCarrierName());
			outMsg.writeAscii(getInstallInvitationSender());

			wsClient.send(outMsg, (response, success, error) -> {
				if (!success) {
					closeWsClient();
					return false;
				} else {
					onLoginSuccess(response);
					return true;
				}
			}, false, true);
		});
	}

	/**
	 * Based on the last successful login, so while a new attempt is pending it still describes the
	 * previous session.
	 */
	public boolean isLoggedInAnonymous() {
		return successLoginType == LOGIN_TYPE_ANONYMOUS;
	}

	/**
	 * Repeats the last successful login method with no callback; UNKNOWN and ANONYMOUS both go to
	 * anonymous login. Password login reuses the credentials that onLoginSuccess saved.
	 */
	public void reconnect() throws Exception {
		switch (successLoginType) {
			case LOGIN_TYPE_PASSWORD:
				loginByNickName(successLoginUserName, successLoginPassword, null);
				break;
			case LOGIN_TYPE_FACEBOOK:
				loginByFacebook(null);
				break;
			case LOGIN_TYPE_DEVICE_ID:
				loginByDeviceId(null);
				break;
			case LOGIN_TYPE_GOOGLE:
				loginByGoogle(null);
				break;
			default:
				loginAnonymous();
		}
	}

	/**
	 * Sends GET_GAME_GUIDE with the guide id and passes the string read from the response to the
	 * callback.
	 */
	public static void retrieveGameGuide(String id, ArgCallback<String> callback) throws Exception {
		OutboundMessage outMsg = new OutboundMessage("GET_GAME_GUIDE");
		outMsg.writeAscii(id);
		GU.send(outMsg, new ResponseProcessor() {
			public void process(InboundMessage inMsg) throws Exception {
				String content = inMsg.readString();
				callback.call(content);
			}
		}, true, true);
	}

	@Override
	public Actor showAnimation(String name, Callback callback) {
		return showAnimation(name, null, callback);
	}

	@Override
	public Actor showAnimation(String name, Float duration, final Callback callback) {
		if (!Gdx.files.internal("anim/" + name + ".json").exists()) {
			return null;
		}
		// This method loads its own atlas and disposes it when the animation completes, along with
		// removing the actor.
		final TextureAtlas atlas = new TextureAtlas("anim/" + name + ".atlas");
		final SpineActor actor = GU.createSpineActor(atlas, "anim/" + name + ".json");
		actor.setTouchable(Touchable.disabled);
		AnimationState.TrackEntry entry = actor.getAnimationState().setAnimation(0, actor.getSkeleton().getData().getAnimations().get(0), false);
		if (duration != null) {
			entry.setTimeScale(entry.getAnimation().getDuration() / duration);
		}
		actor.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		entry.setListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				super.complete(entry);
				actor.remove();
				atlas.dispose();
				if (callback != null) {
					try {
						callback.call();
					} catch (Exception e) {
						GU.handleException(e);
					}
				}
			}
		});
		GU.getStage().addActor(actor);
		return actor;
	}

	@Override
	public Actor showAnimation(String name, Callback callback, TextureAtlas atlas) {
		return showAnimation(name, null, callback, atlas);
	}

	@Override
	public Actor showAnimation(String name, Float duration, final Callback callback, TextureAtlas atlas) {
		Actor actor = createAnimation(name, duration, callback, atlas);
		if (actor != null) {
			GU.getStage().addActor(actor);
		}
		return actor;
	}

	@Override
	public Actor createAnimation(String name, Float duration, Callback callback, TextureAtlas atlas) {
		if (!Gdx.files.internal("anim/" + name + ".json").exists()) {
			return null;
		}
		final SpineActor actor = GU.createSpineActor(atlas, "anim/" + name + ".json");
		actor.setTouchable(Touchable.disabled);
		AnimationState.TrackEntry entry = actor.getAnimationState().setAnimation(0, actor.getSkeleton().getData().getAnimations().get(0), false);
		if (duration != null) {
			entry.setTimeScale(entry.getAnimation().getDuration() / duration);
		}
		actor.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		entry.setListener(new AnimationState.AnimationStateAdapter() {
			@Override
			public void complete(AnimationState.TrackEntry entry) {
				super.complete(entry);
				actor.remove();
				if (callback != null) {
					try {
						callback.call();
					} catch (Exception e) {
						GU.handleException(e);
					}
				}
			}
		});
		return actor;
	}

	@Override
	public Actor createDynamicPanel(DicNode panelDic, String[] categoryIds, int depth) throws Exception {
		if (panelDic != null) {
			String type = panelDic.getString("Type");
			switch (type) {
				case "WithdrawHistory":
					String currency = panelDic.getString("Currency");
					// A "STAR" currency, in any case, gives history mode 1; every other currency
					// gives 0.
					return new WithdrawHistoryPanel(currency.equalsIgnoreCase("STAR") ? 1 : 0);
				case "WithdrawBySC":
					return new WithdrawBySCPanel();
				case "RechargeBySC":
					return new RechargeBySCPanel();
				case "RechargeByUrl":
					return new UrlPackageRechargePanel(panelDic.getString("ChannelCode"), panelDic.getString("PackageTemplate"), categoryIds, depth);
				case "GiftCodeRecharge":
					return new GiftCodeRechargePanel();
				case "WithdrawToBank":
					return new WithdrawToBankPanel(panelDic.getString("ChannelCode"));
				case "WithdrawToPhone":
					return new WithdrawToPhonePanel(panelDic.getString("ChannelCode"));
				case "Transfer":
					TransferPanel panel = new TransferPanel();
					// The recipient is the category id at the current depth: ids
					// ["transfer","bob"] at depth 1 preset "bob". Without one, the panel opens
					// with no recipient.
					String toNickName = categoryIds != null && depth < categoryIds.length ? categoryIds[depth]:null;
					if (toNickName != null) {
						panel.setRecipient(toNickName);
					}
					return panel;
				case "Tabbed":
					return new DynamicTabbedPanel(panelDic, categoryIds, depth);
			}
		}
		return new Actor();
	}

	/**
	 * Filters against the shared list downloaded by loadBlackListedWords.
	 */
	public static String filterBlackListedWords(String input) {
		return filterBlackListedWords(input, blackListedWords);
	}

	/**
	 * Masks case-insensitive whole-word matches with one '*' per character, applying each word to
	 * the output of the previous word. A match stays when an ASCII letter a–z touches either side,
	 * so with "bad", "Bad badge bad." becomes "*** badge ***.". Digits and non-ASCII letters do
	 * not protect a match, so "bad1" becomes "***1". Text that is kept is copied from the input,
	 * so its original case is preserved.
	 */
	public static String filterBlackListedWords(String input, LinkedList<String> blackListedWords) {
		for(String word: blackListedWords)
		{
			if(word == null || word.isEmpty()) continue;

			String lowerWord =  word.toLowerCase();
			StringBuilder stars = new StringBuilder();
			for(int k= 0; k < lowerWord.length(); k++)
			{
				stars.append("*");
			}
			int idx = 0;
			String lowerInput = input.toLowerCase();
			StringBuilder result = new StringBuilder();
			int from = 0;
			while (idx >= 0 && idx < lowerInput.length()) {
				idx = lowerInput.indexOf(lowerWord, from);
				if (idx >= 0) {
					result.append(input, from, idx);
					// from always moves past the match, so the loop ends once indexOf returns -1 or
					// the scan reaches the end of the string.
					from = idx + lowerWord.length();

					// only whole words are masked
					if (idx > 0 && lowerInput.charAt(idx-1) >= 'a' && lowerInput.charAt(idx-1) <= 'z') {
						result.append(input, idx, from);
					}
					else if (from < lowerInput.length() &&
							lowerInput.charAt(from) >= 'a' &&
							lowerInput.charAt(from) <= 'z') {
						result.append(input, idx, from);
					}
					else {
						result.append(stars);
					}
					idx = from;
				}
			}
			// Copies whatever follows the last match; if nothing matched, from is still 0 and the
			// input is kept as it is.
			result.append(input.substring(from));
			input = result.toString();
		}
		return input;
	}

	@Override
	public int getAllowedOrientation() {
		return 2;
	}

	@Override
	public String getCode() {
		return "lengbear999";
	}

	@Override
	public int getMaxH() {
		return 960;
	}

	@Override
	public int getMaxW() {
		return 1920;
	}

	@Override
	public int getMinH() {
		return 800;
	}

	@Override
	public int getMinW() {
		return 1200;
	}

	@Override
	public String getVersion() {
		return "5.0.3";
	}

	@Override
	public boolean isInDevMode() {
		return false;
	}
}
