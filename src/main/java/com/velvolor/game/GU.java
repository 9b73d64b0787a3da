/*
 * Holds one shared AbstractApp, set through setApp, and mostly forwards calls to it. Many
 * forwarders return a fixed fallback (a 1200x800 client, an empty string or null) when no app is
 * set, while others dereference app directly and need setApp first. It also keeps shared state of
 * its own: the current and visible Place, and a counted progress blocker with a single pending
 * timer task. It provides scene2d helpers: dialogs shown through Gdx.app.postRunnable, fade and
 * slide transitions, place switching built from closeAllWindow, showProgressBar, applyTransition
 * and hideProgressBar, drag and click listeners, nine-patch parsing and screen capture. navigate
 * and quickPlay resolve dotted place paths against currentPlace.
 */
package com.velvolor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.velvolor.dic.DicNode;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.drawable.DrawableFactory;
import com.velvolor.game.drawable.PlayerAvatarDrawableFactory;
import com.velvolor.game.drawable.SpineDrawable;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.ExclusiveDialog;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.game.ui.SpineActor;
import com.velvolor.game.ui.TextureCache;
import com.velvolor.util.Crypto;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Global Utility
 */
public class GU {
    /**
     * Table type codes. quickPlay stores the table type byte it reads from the server on the
     * CPlayer without checking it against these values.
     */
    public static final int TABLE_TYPE_NORMAL = 0;
    public static final int TABLE_TYPE_RESERVED = 1;
    public static final int TABLE_TYPE_PUBLIC = 2;

    /**
     * Currency codes. quickPlay stores the currency byte from the server response unchanged
     * through CPlayer.setCurrency.
     */
    public static final int CURRENCY_CHIP = 0;
    public static final int CURRENCY_STAR = 1;

    public static String imageUrl;
    public static String cdn;
    /**
     * currentPlace is the place navigate resolves paths against. silentChangePlace moves only this
     * field. changePlace moves both fields, and the currentVisiblePlace it replaces is the one
     * whose UI gets transitioned out.
     */
    public static Place currentPlace;
    public static Place currentVisiblePlace;
    /**
     * Stays null until setApp runs. Methods that test it for null fall back to fixed values;
     * methods that don't test it throw NullPointerException before then.
     */
    private static AbstractApp app;

    /**
     * Mode bytes given to navigate and to the CPlayer; quickPlay sets both its current and target
     * mode to MODE_PLAY.
     */
    public static final byte MODE_VIEW = 0;
    public static final byte MODE_PLAY = 1;

    /**
     * Alert ids are handed unchanged to app.alert along with the message.
     */
    public static final int ALERT_UNKNOWN               = -1;
    public static final int ALERT_GENERAL               = 0;
    public static final int ALERT_OUT_OF_MONEY          = 17;
    public static final int ALERT_REGISTRATION          = 18;
    public static final int ALERT_OUT_OF_SYNC           = 51;
    public static final int ALERT_ACCOUNT_ACTIVATION    = 52;
    public static final int ALERT_ACCOUNT_CREATION      = 53;

    /**
     * Linear filtering for both minification and magnification; captureActorTexture applies these
     * to the textures it creates.
     */
    public static final Texture.TextureFilter MIN_FILTER = Texture.TextureFilter.Linear;
    public static final Texture.TextureFilter MAG_FILTER = Texture.TextureFilter.Linear;

    /**
     * Replaces the single shared app. Every later call goes to whichever app was set last.
     */
    public static void setApp(AbstractApp app) {
        GU.app = app;
    }

    public static AbstractApp getApp() {
        return app;
    }

    public static Stage getStage() {
        return app.getStage();
    }

    public static TextField.OnscreenKeyboard getOnScreenKeyboard(VisTextField textField) {
        return app.getOnScreenKeyboard(textField);
    }

    public static String getProvider() {
        return app.getProvider();
    }

    public static String getImei() {
        return app.imei;
    }

    public static String getLocale() {
        return app.getLocale();
    }

    public static boolean isInDevMode() {
        return app.isInDevMode();
    }

    public static TextureAtlas getAtlas() {
        return app.getAtlas();
    }

    public static CPlayer getCPlayer() {
        return app.getCPlayer();
    }

    public static BitmapFont getFont(String name) {
        return app.getFont(name);
    }

    public static Drawable getDrawable(String name) {
        return app.getDrawable(name);
    }

    /**
     * Reports landscape when no app is set, which matches the 1200x800 fallback size returned
     * below.
     */
    public static boolean landscapeMode() {
        return app == null || app.landscapeMode();
    }

    public static float clientScale() {
        return app == null ? 1f : app.clientScale();
    }

    /**
     * Fallback size without an app is 1200x800. The half-size fallbacks in clientHW and clientHH
     * are 600 and 400, exactly half of these.
     */
    public static int clientWidth() {
        return app == null ? 1200 : app.clientWidth();
    }

    public static int clientHeight() {
        return app == null ? 800 : app.clientHeight();
    }

    public static int clientHW() {
        return app == null ? 600 : app.clientHW();
    }

    public static int clientHH() {
        return app == null ? 400 : app.clientHH();
    }

    /**
     * Returns an empty string before setApp, so checks such as getPlatform().equals("android")
     * stay false instead of throwing.
     */
    public static String getPlatform() {
        return app == null ? "" : app.getPlatform();
    }

    public static String getServerHttpURL() {
        return app.getServerHttpURL();
    }

    /**
     * Every getString overload returns an empty string when no app is set, so UI text built before
     * startup comes out blank rather than failing.
     */
    public static String getString(String key) {
        return app == null ? "" : app.getString(key);
    }

    public static String getString(Exception e) {
        return app == null ? "" : app.getString(e);
    }

    public static String getString(String key, String arg) {
        return app == null ? "" : app.getString(key, arg);
    }

    public static String getString(String key, String arg1, String arg2) {
        return app == null ? "" : app.getString(key, arg1, arg2);
    }

    public static void hideKeyboard() {
        if (app != null) app.hideKeyboard();
    }

    public static void updateKeyboardFocusPosition() {
        if (app != null) app.updateKeyboardFocusPosition();
    }

    public static TextInputHelper getTextInputHelper() {
        return app.getTextInputHelper();
    }

    public static SoundManager getSoundManager() {
        return app.sound;
    }

    public static MusicManager getMusicManager() {
        return app.music;
    }

    public static ConnectivityHelper getConnectivityHelper() {
        return app.getConnectivityHelper();
    }

    public static FacebookAuthenticator getFacebookAuthenticator() {
        return app.getFacebookAuthenticator();
    }

    public static GoogleAuthenticator getGoogleAuthenticator() {
        return app.getGoogleAuthenticator();
    }

    public static GalleryChooser getGalleryChooser() {
        return app.getGalleryChooser();
    }

    /**
     * Returns null before setApp, so callers must handle a missing Crypto.
     */
    public static Crypto getCrypto() {
        return app == null ? null : app.getCrypto();
    }

    public static Actor createDynamicPanel(DicNode panelDic, String[] categoryIds, int depth) throws Exception {
        return app.createDynamicPanel(panelDic, categoryIds, depth);
    }

    public static void submit(Runnable r) {
        app.submit(r);
    }

    public static Actor showAnimation(String name, Callback callback) {
        return app.showAnimation(name, callback);
    }

    public static Actor showAnimation(String name, Callback callback, TextureAtlas atlas) {
        return app.showAnimation(name, callback, atlas);
    }

    public static Actor showAnimation(String name, Float duration, Callback callback) {
        return app.showAnimation(name, duration, callback);
    }

    public static Actor showAnimation(String name, Float duration, Callback callback, TextureAtlas atlas) {
        return app.showAnimation(name, duration, callback, atlas);
    }

    public static Actor createAnimation(String name, Float duration, Callback callback, TextureAtlas atlas) {
        return app.createAnimation(name, duration, callback, atlas);
    }

    public static void loadUrl(final String url, ArgCallback<String> callback) throws Exception {
        app.loadUrl(url, callback);
    }

    public static void loadUrlToByteArray(final String url, ArgCallback<byte[]> callback) throws Exception {
        app.loadUrlToByteArray(url, callback);
    }

    /**
     * With no app set, the throwable is dropped silently. Many callbacks in this class route their
     * exceptions here.
     */
    public static void handleException(Throwable t) {
        if (app != null) {
            app.handleException(t);
        }
    }

    public static void setOrientation(int orientation) {
        if (app != null) {
            app.setOrientation(orientation);
        }
    }

    /**
     * Without an app the fallback is the integer 2, passed back as is.
     */
    public static int getOrientation() {
        return app == null ? 2 : app.getOrientation();
    }

    /**
     * With no app set, the original stream is returned unwrapped and the json argument is ignored.
     */
    public static InputStream createInternalInputStream(InputStream old, String json) {
        if (app == null)
            return old;

        return app.createInternalInputStream(old, json);
    }

    /**
     * Showing is posted to the render thread with postRunnable, so the dialog appears on a later
     * frame and the caller gets the instance back at once. Exceptions thrown by show are not
     * caught in this overload; the NakedDialog and ExclusiveDialog overloads send them to
     * handleException.
     */
    public static VisDialog showDialog(final VisDialog dlg) {
        Gdx.app.postRunnable(() -> dlg.show(GU.getStage()));
        return dlg;
    }

    public static NakedDialog showDialog(final NakedDialog dlg) {
        Gdx.app.postRunnable(() -> {
            try {
                dlg.show(GU.getStage());
            } catch (Exception e) {
                GU.handleException(e);
            }
        });
        return dlg;
    }

    public static ExclusiveDialog showDialog(final ExclusiveDialog dlg) {
        Gdx.app.postRunnable(() -> {
            try {
                dlg.show(GU.getStage());
            } catch (Exception e) {
                handleException(e);
            }
        });
        return dlg;
    }

    /**
     * Counts showProgressBar calls not yet matched by hideProgressBar. All calls share one blocker
     * actor and one pending timer task, and a new show cancels the previous task.
     */
    private static int progressCount = 0;
    private static Timer.Task progressTask;
    private static Actor progressBlocker;

    /**
     * Synchronized so the counter and both fields change as one step when calls come from
     * different threads. Example: two calls with timeout 0 raise the count to 2, but only the
     * second 5-second task survives. When it fires, the count drops to 1, so the blocker stays
     * until one more hideProgressBar.
     */
    public static synchronized void showProgressBar(float timeout) {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        progressCount++;
        // The blocker is created only once and is added on top of the stage root. Later shows
        // reuse it while the count stays above zero.
        if (progressBlocker == null) {
            progressBlocker = Artist.createProgressBlocker();
            getStage().getRoot().addActor(progressBlocker);
        }
        // A positive timeout hands expiry to app.onProgressTimeout, which does not by itself
        // decrement the count here. Zero or a negative timeout instead schedules one automatic
        // hideProgressBar after 5 seconds.
        if (timeout > 0) {
            progressTask = GU.schedule((Runnable) () -> app.onProgressTimeout(), timeout);
        } else {
            progressTask = GU.schedule((Runnable) GU::hideProgressBar, 5);
        }
    }

    /**
     * Never lets the count go below zero, so extra calls are harmless. The task is cancelled and
     * the blocker removed only once the count reaches zero.
     */
    public static synchronized void hideProgressBar() {
        if (progressCount > 0) {
            progressCount--;
        }
        if (progressCount <= 0) {
            if (progressTask != null) {
                progressTask.cancel();
                progressTask = null;
            }
            if (progressBlocker != null) {
                progressBlocker.remove();
                progressBlocker = null;
            }
        }
    }

    /**
     * Clears everything whatever the count is. Use it when matching hide calls may never arrive.
     */
    public static synchronized void hideAllProgressBar() {
        progressCount = 0;
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
        if (progressBlocker != null) {
            progressBlocker.remove();
            progressBlocker = null;
        }
    }

    /**
     * The delay is in seconds. Exceptions from the Runnable are not caught here, unlike in the
     * Callback overload below.
     */
    public static Timer.Task schedule(final Runnable r, float delay) {
        return Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                r.run();
            }
        }, delay);
    }

    /**
     * Exceptions thrown by the callback are caught and passed to handleException, so a failing
     * task does not propagate out of the Timer.
     */
    public static Timer.Task schedule(final Callback callback, float delay) {
        return Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                try {
                    callback.call();
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }
        }, delay);
    }

    /**
     * Draws the outline as four separate thick lines, counterclockwise from the bottom-left
     * corner. The renderer must already be begun, for example by beginShape.
     */
    public static void drawThickRect(ShapeRenderer shapeRenderer, float x, float y, float width, float height, float thickness) {
        shapeRenderer.rectLine(x, y, x + width, y, thickness);
        shapeRenderer.rectLine(x + width, y, x + width, y + height, thickness);
        shapeRenderer.rectLine(x + width, y + height, x, y + height, thickness);
        shapeRenderer.rectLine(x, y + height, x, y, thickness);
    }

    /**
     * The batch must be ended before the ShapeRenderer can draw. The batch's projection and
     * transform matrices are copied so shapes line up with actors drawn in the same coordinates.
     * Alpha blending is enabled for translucent colors. Always pair this with endShape, which
     * restarts the batch.
     */
    public static ShapeRenderer beginShape(Batch batch, ShapeRenderer.ShapeType shapeType) {
        batch.end();
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        ShapeRenderer shapeRenderer = app.getShapeRenderer();
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
        shapeRenderer.begin(shapeType);
        return shapeRenderer;
    }

    /**
     * Ends the shared renderer, turns blending off and restarts the batch, so the drawing code
     * after it can keep using the batch.
     */
    public static void endShape(Batch batch) {
        app.getShapeRenderer().end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        batch.begin();
    }

    /**
     * Returns without any dialog when the app has no ConnectivityHelper. The dialog offers a
     * network-settings button, plus a Wi-Fi button on the "android" platform.
     */
    public static void notifyNetworkUnreached() {
        if (getConnectivityHelper() == null) return;
        showDialog(new AppDialog(getString("NETWORK_DIALOG"), true) {
            protected void createUI(Table container) {
                if (GU.getPlatform().equals("android")) {
                    addButton("NETWORK_DIALOG.TURN_ON_WIFI", 1, () -> GU.getConnectivityHelper().turnOnWifi());
                }
                addButton("NETWORK_DIALOG.OPEN_NETWORK_SETTING", 1, () -> GU.getConnectivityHelper().openNetworkSetting());
                Artist.addDialogMessage(container, GU.getString("NETWORK_DIALOG.MESSAGE"), "default");
            }
        });
    }

    public static CommandTranslator getCommandTranslator() {
        return app.getCommandTranslator();
    }

    public static AppDialog alert(String msg, int alertId) {
        return app.alert(msg, alertId);
    }

    public static AppDialog confirm(String msg, String okBtn, String cancelBtn, Callback onOk) {
        return app.confirm(msg, okBtn, cancelBtn, onOk);
    }

    public static AppDialog confirm(String msg, String okBtn, String cancelBtn, Callback onOk, Callback onCancel) {
        return app.confirm(msg, okBtn, cancelBtn, onOk, onCancel);
    }

    public static void prompt(String prompt, String defaultValue, boolean password, ArgCallback<String> callback) {
        app.prompt(prompt, defaultValue, password, callback);
    }

    public static void promptCaptcha(String prompt, ArgCallback<CaptchaResult> callback) {
        app.promptCaptcha(prompt, callback);
    }

    public static AbstractWebSocketClient getWebSocketClient() {
        return app.getWebSocketClient();
    }

    public static void createWebSocketClient(ArgCallback<AbstractWebSocketClient> onOpen, ArgCallback<AbstractWebSocketClient> onFailed) throws Exception {
        app.createWebSocketClient(onOpen, onFailed);
    }

    public static void onWebSocketClosed() {
        app.onWebSocketClosed();
    }

    public static void onWebSocketOpened(AbstractWebSocketClient socketClient) {
        app.onWebSocketOpened(socketClient);
    }

    /**
     * With no client the request is dropped quietly and the handler is never called.
     */
    public static void send(OutboundMessage request, ResponseHandler handler, boolean reconnectIfNeeded, boolean checkDuplication) {
        AbstractWebSocketClient client = getWebSocketClient();
        if (client != null) {
            client.send(request, handler, reconnectIfNeeded, checkDuplication);
        }
    }

    /**
     * The boolean here means checkDuplication, not reconnectIfNeeded as in the other overload, and
     * the last argument is a wait limit in seconds.
     */
    public static void send(OutboundMessage request, ResponseHandler handler, boolean checkDuplication, float maximumWaitSeconds) {
        AbstractWebSocketClient client = getWebSocketClient();
        if (client != null) {
            client.send(request, handler, checkDuplication, maximumWaitSeconds);
        }
    }

    public static void playSound(String sfxName) {
        if (app != null) {
            app.playSound(sfxName);
        }
    }

    public static void playMusic(String bgmName) {
        if (app != null) {
            app.playMusic(bgmName);
        }
    }

    /**
     * Returns null when no app is set. The image-creating helpers below likewise return null, and
     * changeExternalImage does nothing, without an app.
     */
    public static TextureRegion getInternalDrawable(String drawableId) {
        return app == null ? null : app.tc.getInternal(drawableId);
    }

    public static void getExternalDrawable(String url, TextureCache.TextureCallback callback, int width, int height, boolean corrupted) {
        app.tc.getExternal(url, callback, width, height, corrupted);
    }

    public static void changeExternalImage(Image image, String url, DrawableFactory f, int width, int height, boolean corrupted) {
        if (app != null) {
            app.tc.changeExternalImage(image, url, f, width, height, corrupted);
        }
    }

    public static Image createExternalImage(String url, DrawableFactory f, int width, int height) {
        return app == null ? null : app.tc.createExternalImage(url, f, width, height);
    }

    public static Image createExternalImage(String url, DrawableFactory f, int width, int height, boolean corrupted) {
        return app == null ? null : app.tc.createExternalImage(url, f, width, height, corrupted);
    }

    public static Image createExternalImage(String url, DrawableFactory f, int widthCap, int heightCap, int width, int height, boolean corrupted) {
        return app == null ? null : app.tc.createExternalImage(url, f, widthCap, heightCap, width, height, corrupted);
    }

    public static void presentInterstitialAd() {
        if (app != null) {
            app.presentInterstitialAd();
        }
    }

    /**
     * Falls back to "avatar@0" only when the lookup throws. A null returned for an unknown index
     * is passed back as is.
     */
    public static Drawable getAvatarDrawable(int index) {
        try {
            return getDrawable("avatar@" + index);
        } catch (Exception e) {
            return getDrawable("avatar@0");
        }
    }

    /**
     * Wraps the avatar for this index, or avatar 0 as a fallback, with the given background,
     * outline and style.
     */
    public static Drawable createAvatarDrawable(int index, Drawable background, Drawable outline, int style) {
        return new PlayerAvatarDrawableFactory(background, outline, style).create(getAvatarDrawable(index));
    }

    /**
     * Reads the skeleton JSON synchronously from internal files, resolving attachments from the
     * atlas, and builds a separate Skeleton and AnimationState from that data. The actor is sized
     * to the skeleton data's bounds. No animation is set, so the caller must start one.
     */
    public static SpineActor createSpineActor(TextureAtlas atlas, String url) {
        SpineActor a = new SpineActor();
        a.setRenderer(new SkeletonRenderer());
        SkeletonData skeletonData = new SkeletonJson(atlas).readSkeletonData(Gdx.files.internal(url));
        a.setSkeleton(new Skeleton(skeletonData));
        a.setAnimationState(new AnimationState(new AnimationStateData(skeletonData)));
        a.setWidth(skeletonData.getWidth());
        a.setHeight(skeletonData.getHeight());
        return a;
    }

    /**
     * Same as the two-argument form, then sets the actor's alignment.
     */
    public static SpineActor createSpineActor(TextureAtlas atlas, String json, int align) {
        SpineActor a = createSpineActor(atlas, json);
        a.setAlign(align);
        return a;
    }

    /**
     * Defaults to centered alignment, and the next overload defaults to looping.
     */
    public static SpineDrawable createSpineDrawable(TextureAtlas atlas, String url) {
        return createSpineDrawable(atlas, url, Align.center);
    }

    public static SpineDrawable createSpineDrawable(TextureAtlas atlas, String url, int align) {
        return createSpineDrawable(atlas, url, align, true);
    }

    /**
     * Builds the drawable from a fresh renderer, skeleton and animation state, the same way
     * createSpineActor builds its actor.
     */
    public static SpineDrawable createSpineDrawable(TextureAtlas atlas, String url, int align, boolean loop) {
        SkeletonData skeletonData = new SkeletonJson(atlas).readSkeletonData(Gdx.files.internal(url));
        SpineDrawable drawable = new SpineDrawable(
                new SkeletonRenderer(),
                new Skeleton(skeletonData),
                new AnimationState(new AnimationStateData(skeletonData))
        );
        drawable.setAlign(align);
        // When looping, the skeleton's first animation starts on track 0 and repeats. The skeleton
        // data must then contain at least one animation, or get(0) fails.
        if (loop) {
            drawable.getState().setAnimation(0, drawable.getSkeleton().getData().getAnimations().get(0), true);
        }
        return drawable;
    }

    /**
     * Maps each slide direction to its reverse. Any other value, including "fade", gives "fade".
     * The argument must be non-null, because a switch on a null String throws.
     */
    public static String getOppositeTransition(String s) {
        switch (s) {
            case "left":
                return "right";

            case "right":
                return "left";

            case "top":
                return "bottom";

            case "bottom":
                return "top";
        }
        return "fade";
    }

    /**
     * Runs a fade or slide on the actor and calls callback once the animation finishes. "in" means
     * the actor is entering: a fade entering goes from alpha 0 to 1, and one leaving goes from 1
     * to 0.
     */
    public static void applyTransition(Actor a, String transitionStyle, boolean in, float duration, final Callback callback) {
        // Returning true finishes this action after one call. callback must not be null; any
        // exception it throws goes to handleException.
        Action onEnd = new Action() {
            public boolean act(float delta) {
                try {
                    callback.call();
                } catch (Exception e) {
                    GU.handleException(e);
                }
                return true;
            }
        };
        // Actions.action takes a pooled SequenceAction, so the fade or move runs first and onEnd
        // runs only after it completes.
        SequenceAction action = Actions.action(SequenceAction.class);
        if (transitionStyle.equals("fade")) {
            // a.getColor() is the actor's own Color, so setting c.a changes the actor at once. 1 -
            // c.a is the target alpha: 1 when entering, 0 when leaving.
            Color c = a.getColor();
            c.a = in ? 0 : 1;
            a.setColor(c.r, c.g, c.b, c.a);
            action.addAction(Actions.alpha(1 - c.a, duration));
            action.addAction(onEnd);
            a.addAction(action);
        } else {
            // Entering starts one screen away and ends at (0,0); leaving starts at (0,0) and ends
            // one screen away. Example: "left" entering on a 1200-wide client moves x from 1200 to
            // 0. An unknown style leaves both at (0,0), so the move is just a delay before callback.
            Vector2 end = new Vector2(0, 0), start = new Vector2(0, 0);
            switch (transitionStyle) {
                case "left":
                    if (in) start.x = clientWidth();
                    else end.x = -clientWidth();
                    break;

                case "right":
                    if (in) start.x = -clientWidth();
                    else end.x = clientWidth();
                    break;

                case "bottom":
                    if (in) start.y = -clientHeight();
                    else end.y = clientHeight();
                    break;

                case "top":
                    if (in) start.y = clientHeight();
                    else end.y = -clientHeight();
                    break;
            }
            // The start position is applied immediately, so an entering actor jumps off screen
            // before the first frame of the move.
            a.setPosition(start.x, start.y);
            // sineIn starts slowly and speeds up toward the end position.
            action.addAction(Actions.moveTo(end.x, end.y, duration, Interpolation.sineIn));
            action.addAction(onEnd);
            a.addAction(action);
        }
    }

    /**
     * Scans the stage root's direct children from the topmost (last) down and hides only the first
     * VisDialog or ExclusiveDialog it finds. Returns false when none is open. Dialogs nested
     * inside other groups are not seen.
     */
    public static boolean closeLastWindow() {
        GU.hideKeyboard();
        SnapshotArray<Actor> elements = GU.getStage().getRoot().getChildren();
        // Searching backward picks the dialog drawn on top.
        for (int i = elements.size - 1; i >= 0; i--) {
            Actor actor = elements.get(i);
            if (actor instanceof VisDialog) {
                ((VisDialog) actor).hide();
                return true;
            } else if (actor instanceof ExclusiveDialog) {
                ((ExclusiveDialog) actor).hide();
                return true;
            }
        }

        return false;
    }

    /**
     * NakedDialogs are closed through their class registry. Root-level Windows are removed at
     * once, without any hide animation, and ExclusiveDialogs are hidden. A VisDialog is a Window,
     * so open VisDialogs are removed rather than hidden.
     */
    public static void closeAllWindow() {
        hideKeyboard();

        // iterate over a copy, since hiding a dialog may change the map
        for (NakedDialog dlg : new ArrayList<>(NakedDialog.instanceByClass.values())) {
            dlg.hide();
        }
        // Targets are collected first and handled afterwards so that removing or hiding them does
        // not change the child list while it is being iterated.
        LinkedList<Window> windows = new LinkedList<>();
        LinkedList<ExclusiveDialog> exclusiveDialogs = new LinkedList<>();
        for (Actor actor : GU.getStage().getRoot().getChildren()) {
            if (actor instanceof Window) {
                windows.add((Window) actor);
            } else if (actor instanceof ExclusiveDialog) {
                exclusiveDialogs.add((ExclusiveDialog) actor);
            }
        }
        for (Window actor : windows) {
            actor.remove();
        }
        for (ExclusiveDialog actor : exclusiveDialogs) {
            actor.hide();
        }
    }

    /**
     * Changes only the logical place. No UI, music or transition changes, and currentVisiblePlace
     * keeps pointing at the old place.
     */
    public static void silentChangePlace(Place place) {
        currentPlace = place;
    }

    /**
     * Example with "fade" and an old place: windows close, the progress blocker appears, and the
     * old place's handlers are destroyed. The old UI fades out in 0.5s and is destroyed, then the
     * new UI is added and fades in. Finally the blocker is released and callback runs. With a
     * slide style, both transitions run at the same time.
     */
    public static void changePlace(final Place next, final String transition, final Callback callback) {
        GU.closeAllWindow();
        // The app's screen is cleared before the place switch.
        if (GU.getApp() != null) GU.getApp().setScreen(null);
        final Place old = currentVisiblePlace;
        currentPlace = next;
        currentVisiblePlace = next;
        if (GU.getApp() != null) GU.getApp().logPlaceChange(next.getLogPath());
        // Only "fade" runs the two transitions one after the other. Every other style shows the
        // next place right away, alongside the outgoing slide.
        final boolean immediate = !"fade".equals(transition);

        // Blocks input for the transition. It is matched by the hideProgressBar in the entering
        // transition's callback, or by the 5-second automatic hide if that never runs.
        GU.showProgressBar(0);
        Callback showNextScreen = () -> {
            Group ui = next.getUI();
            // A place without UI returns early, so no music or transition starts and callback
            // never runs. The blocker then clears only through the 5-second timer.
            if (ui == null) return;
            // Inserting at index 0 keeps the new UI under the other root children, such as dialogs
            // and the progress blocker.
            GU.getStage().getRoot().addActorAt(0, ui);
            GU.playMusic(next.getMusicName());
            GU.applyTransition(ui, transition, true, .5f, () -> {
                GU.hideProgressBar();
                if (callback != null) {
                    callback.call();
                }
            });
        };

        // With no previous place there is nothing to transition out, so the next place is shown
        // immediately whatever the style.
        if (immediate || old == null) {
            try {
                showNextScreen.call();
            } catch (Exception e) {
                GU.handleException(e);
            }
        }
         // The old place's handlers are destroyed before its UI leaves. Its UI is destroyed only
         // after the outgoing transition ends.
         if (old != null) {
             old.destroyHandlers();
             if (old.getUI() != null) {
                 // Exceptions thrown inside this callback, including from showNextScreen, are
                 // caught by applyTransition's end action and sent to handleException.
                 GU.applyTransition(old.getUI(), transition, false, .5f, () -> {
                     old.destroyUI();
                     if (!immediate) {
                         showNextScreen.call();
                     }
                 });
             } else if (!immediate) {
                 try {
                     showNextScreen.call();
                 } catch (Exception e) {
                     GU.handleException(e);
                 }
             }
         }
    }

    public static void openCustomizedURI(String url) throws Exception {
        if (app != null) {
            app.openCustomizedURI(url);
        }
    }

    public static void openWebView(String url, float widthRatio, float heightRatio) {
        if (app != null) {
            app.openWebView(url, widthRatio, heightRatio);
        }
    }

    /**
     * Dragging moves window by the distance the pointer has moved in stage coordinates since
     * touch-down. Stage coordinates stay fixed while the element moves with the window. Example: a
     * press at (100,50) with the window at (300,200), then a drag to (130,40), puts the window at
     * (330,190).
     */
    public static void applyDragHandler(final Actor element, final Actor window, final Runnable startCallback, final Runnable movingCallback) {
        element.addListener(new InputListener() {
            Vector2 input;
            Vector2 initialPosition;

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the left button records a start point. Other buttons still return true,
                // which captures the drag, and run startCallback, but move the window only if an
                // earlier left press left a start point behind.
                if (button == Input.Buttons.LEFT) {
                    input = element.localToStageCoordinates(new Vector2(x, y));
                    initialPosition = new Vector2(window.getX(), window.getY());
                }
                if (startCallback != null) startCallback.run();
                return true;
            }

            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                Vector2 current = element.localToStageCoordinates(new Vector2(x, y));
                // Until a left press has set initialPosition, drags are ignored and movingCallback
                // is not run.
                if (window != null && initialPosition != null && current != null) {
                    window.setPosition(
                            initialPosition.x + (current.x - input.x),
                            initialPosition.y + (current.y - input.y)
                    );
                    if (movingCallback != null) movingCallback.run();
                }
            }
        });
    }

    /**
     * A null callback is allowed and makes the click do nothing. Exceptions thrown by the callback
     * go to handleException.
     */
    public static void addClickCallback(final Actor a, final Callback callback) {
        a.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {
                    if (callback != null) callback.call();
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }
        });
    }

    /**
     * Calls clicked directly on each ClickListener, with a null event at (0,0). This skips touch
     * handling and disabled checks, and listeners that read the event receive null.
     */
    public static void performClick(Actor a) {
        Array<EventListener> listeners = a.getListeners();
        for (int i = 0; i < listeners.size; i++) {
            if (listeners.get(i) instanceof ClickListener) {
                ((ClickListener) listeners.get(i)).clicked(null, 0, 0);
            }
        }
    }

    /**
     * Applies 9-patch and padding rules to an image similarly to what the SDK libraries do when they create
     * NinePatchRegions with the same image.
     */
    public static NinePatch loadImageAsNinePatch(Texture image) {
        // The region leaves out the one-pixel marker border on every side, so the patch covers
        // only the image content.
        TextureRegion region = new TextureRegion(image, 1, 1, image.getWidth() - 2, image.getHeight() - 2);
        // The pixmap is read from the texture data, which must be able to prepare again; it is
        // disposed once all markers are counted.
        image.getTextureData().prepare();
        Pixmap pixmap = image.getTextureData().consumePixmap();
        int border = 0;
        for (int i = 1; i < image.getWidth() - 1; i++) {
            // getPixel returns RGBA8888, so the low byte is alpha, and fully transparent pixels
            // count as border. Example: on a 10-wide image whose top row is transparent at x=1..2
            // and x=7..8 but opaque from 3 to 6, left is 2, and right, scanning down from x=8, is
            // also 2.
            if ((pixmap.getPixel(i, 0) & 0xff) == 0) border++;
            else break;
        }
        int left = border;
        border = 0;
        for (int i = image.getWidth() - 2; i >= 1; i--) {
            if ((pixmap.getPixel(i, 0) & 0xff) == 0) border++;
            else break;
        }
        int right = border;
        border = 0;
        // The left column sets the top and bottom fixed sizes. Pixmap y grows downward, so
        // counting from y=1 measures from the top of the image.
        for (int i = 1; i < image.getHeight() - 1; i++) {
            if ((pixmap.getPixel(0, i) & 0xff) == 0) border++;
            else break;
        }
        int top = border;
        border = 0;
        for (int i = image.getHeight() - 2; i >= 1; i--) {
            if ((pixmap.getPixel(0, i) & 0xff) == 0) border++;
            else break;
        }
        int bottom = border;
        border = 0;
        // The bottom row sets the content padding for left and right, counted the same way as the
        // stretch markers.
        for (int i = 1; i < image.getWidth() - 1; i++) {
            if ((pixmap.getPixel(i, image.getHeight() - 1) & 0xff) == 0) border++;
            else break;
        }
        int padLeft = border;
        border = 0;
        for (int i = image.getWidth() - 2; i >= 1; i--) {
            if ((pixmap.getPixel(i, image.getHeight() - 1) & 0xff) == 0) border++;
            else break;
        }
        int padRight = border;
        border = 0;
        // The right column sets the top and bottom padding.
        for (int i = 1; i < image.getHeight() - 1; i++) {
            if ((pixmap.getPixel(image.getWidth() - 1, i) & 0xff) == 0) border++;
            else break;
        }
        int padTop = border;
        border = 0;
        for (int i = image.getHeight() - 2; i >= 1; i--) {
            if ((pixmap.getPixel(image.getWidth() - 1, i) & 0xff) == 0) border++;
            else break;
        }
        int padBottom = border;
        // A row or column with no marker counts every inner pixel. An image without padding
        // markers therefore gets padding equal to its full inner width or height.
        pixmap.dispose();
        // The stretch sizes go in as left, right, top, bottom, which is the order NinePatch
        // expects.
        NinePatch patch = new NinePatch(region, left, right, top, bottom);
        patch.setPadding(padLeft, padRight, padTop, padBottom);
        return patch;
    }

    /**
     * Depth-first search over the whole tree. Each matching actor is added, but its own children
     * are not searched. Actors with null names never match, and name must be non-null.
     */
    public static void findActors(Group root, String name, List<Actor> out) {
        for (Actor actor : root.getChildren()) {
            String actorName = actor.getName();
            // Groups that do not match are searched recursively, so the output order follows the
            // tree order.
            if (name.equals(actorName)) {
                out.add(actor);
            } else if (actor instanceof Group) {
                GU.findActors((Group) actor, name, out);
            }
        }
    }

    /**
     * Copies the actor's area from the current framebuffer, so call it after the actor has been
     * drawn in this frame. min and abs normalize the corners, because the y axis flips between
     * stage and screen coordinates. The returned texture is new and owned by the caller.
     */
    public static TextureRegion captureActorTexture(Actor a) {
        Vector2 start = a.localToScreenCoordinates(new Vector2(0, 0));
        Vector2 end = a.localToScreenCoordinates(new Vector2(a.getWidth(), a.getHeight()));
        Viewport viewport = GU.getStage().getViewport();
        // Twice the viewport's screen Y offset is added to the lower edge. For example, an offset
        // of 40 shifts the read rectangle up by 80 pixels.
        float fix = viewport.getScreenY();
        Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(
                Math.round(Math.min(start.x, end.x)),
                Math.round(Math.min(start.y, end.y) + fix * 2),
                Math.round(Math.abs(end.x - start.x)),
                Math.round(Math.abs(end.y - start.y))
        );
        Texture texture = new Texture(pixmap);
        pixmap.dispose();

        texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
        TextureRegion region = new TextureRegion(texture);
        // Framebuffer rows come bottom-up, so the region is flipped vertically to display the
        // right way up.
        region.flip(false, true);
        return region;
    }

    /**
     * Uses the same rectangle as captureActorTexture, with values truncated instead of rounded,
     * and tests whether it lies entirely inside the viewport's screen area.
     */
    public static boolean isFullyVisible(Actor a) {
        Vector2 start = a.localToScreenCoordinates(new Vector2(0, 0));
        Vector2 end = a.localToScreenCoordinates(new Vector2(a.getWidth(), a.getHeight()));
        Viewport viewport = GU.getStage().getViewport();
        float fix = viewport.getScreenY();

        int x = (int) Math.min(start.x, end.x);
        int y = (int) (Math.min(start.y, end.y) + fix * 2);
        int width = (int) Math.abs(end.x - start.x);
        int height = (int) Math.abs(end.y - start.y);

        return x >= viewport.getScreenX() && y >= viewport.getScreenY() &&
                x + width <= viewport.getScreenX() + viewport.getScreenWidth() &&
                y + height <= viewport.getScreenY() + viewport.getScreenHeight();
    }

    /**
     * The string overloads look up the drawable by name and then apply the matching tint overload.
     */
    public static Drawable tint(String drawable, int rgba) {
        return tint(getDrawable(drawable), rgba);
    }

    public static Drawable tint(String drawable, Color tint) {
        return tint(getDrawable(drawable), tint);
    }

    /**
     * The int is read as RGBA8888 by new Color(int); for example, 0xff0000ff is opaque red. Only
     * nine-patch and texture-region drawables get a tinted drawable back. Any other kind is
     * returned untinted.
     */
    public static Drawable tint(Drawable drawable, int rgba) {
        if (drawable instanceof NinePatchDrawable) {
            return ((NinePatchDrawable) drawable).tint(new Color(rgba));
        } else if (drawable instanceof TextureRegionDrawable) {
            return ((TextureRegionDrawable) drawable).tint(new Color(rgba));
        }
        return drawable;
    }

    public static Drawable tint(Drawable drawable, Color tint) {
        if (drawable instanceof NinePatchDrawable) {
            return ((NinePatchDrawable) drawable).tint(tint);
        } else if (drawable instanceof TextureRegionDrawable) {
            return ((TextureRegionDrawable) drawable).tint(tint);
        }
        return drawable;
    }

    /**
     * Returns quietly for null or empty paths. currentPlace must be set.
     */
    public static void navigate(String fullPath, String tid, byte mode, Callback onSuccess) throws Exception {
        if (fullPath == null || fullPath.isEmpty()) return;

        // A "Lobby." prefix is added when missing, so index 0 of both lists is the lobby and
        // matching starts at index 1.
        List<String> targets = StringUtil.toStringVector((fullPath.startsWith("Lobby.") ? fullPath : "Lobby." + fullPath), ".");
        List<Place> places = GU.currentPlace.getPath(0);
        int i;
        // Stops at the first segment that differs from the current path. Example: at Lobby.A.B,
        // the target "A.C.D" splits to [Lobby,A,C,D] and stops at i=2, because C is not B.
        for (i = 1; i < targets.size() && i < places.size() && targets.get(i).equals(places.get(i).getId()); i++) ;
        // Leaves only when the target is exactly the current place. A target that is an ancestor,
        // such as "A" while at Lobby.A.B, goes on with an empty remainder and calls gotoPlace("")
        // on A.
        if (places.size() == targets.size() && i >= targets.size()) return;
        StringBuilder sb = new StringBuilder();
        for (int j = i; j < targets.size(); j++) {
            if (sb.length() > 0) sb.append(".");
            sb.append(targets.get(j));
        }

        // Continues from the deepest shared place, places[i-1], with the remaining segments. In
        // the example above, A receives "C.D".
        Place startFrom = places.get(i - 1);
        startFrom.gotoPlace(sb.toString(), tid, mode, onSuccess);
    }

    /**
     * The request writes subLobbyId, chipSetId, lobbyId and a star flag (1 or 0), in that order.
     * It is sent with reconnect and duplicate checking both on, and the response handler fills the
     * CPlayer's table fields before navigating in play mode.
     */
    public static void quickPlay(String lobbyId, String subLobbyId, byte chipSetId, boolean star) throws Exception {
        OutboundMessage request = new OutboundMessage("QUICK_PLAY");
        request.writeAscii(subLobbyId);
        request.writeByte(chipSetId);
        request.writeAscii(lobbyId);
        request.writeByte((byte) (star ? 1 : 0));
        // On failure the handler returns false without reading the response or changing the
        // CPlayer.
        GU.send(request, (response, success, error) -> {
            if (!success) {
                return false;
            }
            String path = response.readAscii();
            // This string is read only to move past it in the response, and its value is not used.
            response.readString();

            // The count is a signed byte. A negative value reads no attributes, and a
            // LinkedHashMap keeps the attributes in the order received.
            byte numberOfAttrs = response.readByte();
            Map<String, String> attrs = new LinkedHashMap<>();
            for (byte i = 0; i < numberOfAttrs; i++) {
                attrs.put(response.readAscii(), response.readString());
            }
            byte tableType = response.readByte();
            byte tableBetAmtId = response.readByte();
            // The bet amount comes in as an int and is stored as a long.
            long tableBetAmt = response.readInt();
            byte currency = response.readByte();
            CPlayer cp = GU.getCPlayer();
            cp.setCurrency(currency);
            cp.setTableAttrs(attrs);
            cp.setTableType(tableType);
            cp.setTableBetAmtId(tableBetAmtId);
            cp.setTableBetAmount(tableBetAmt);
            cp.setCurrentMode(GU.MODE_PLAY);
            cp.setTargetMode(GU.MODE_PLAY);
            GU.navigate(path, "", GU.MODE_PLAY, null);
            return true;
        }, true, true);
    }

    /**
     * Replaces each $...$ placeholder with the current player's data or the locale. Every
     * occurrence is replaced, one key after another. A CPlayer must exist unless the text is null
     * or empty.
     */
    public static String replaceCPlayerData(String text) {
        // Null or empty text is returned unchanged, and in that case the CPlayer is not read.
        if (text == null || text.isEmpty()) return text;
        CPlayer cp = GU.getCPlayer();

        text = StringUtil.replaceAll(text, "$playerId$", String.valueOf(cp.getId()));
        text = StringUtil.replaceAll(text, "$playerNickName$", cp.getNickName());
        text = StringUtil.replaceAll(text, "$playerFullName$", cp.getFullName());
        text = StringUtil.replaceAll(text, "$playerChipBalance$", String.valueOf(cp.getChipBalance()));
        text = StringUtil.replaceAll(text, "$playerStarBalance$", String.valueOf(cp.getStarBalance()));
        text = StringUtil.replaceAll(text, "$playerChipAvailableBalance$", String.valueOf(cp.getChipAvailableBalance()));
        text = StringUtil.replaceAll(text, "$playerStarAvailableBalance$", String.valueOf(cp.getStarAvailableBalance()));
        text = StringUtil.replaceAll(text, "$locale$", GU.getLocale());

        return text;
    }
}
