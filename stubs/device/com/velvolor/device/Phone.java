package com.velvolor.device;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.velvolor.game.GU;
import com.velvolor.game.android.AndroidLauncher;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;

/**
 * Device stand-in: the phone itself. It launches AndroidLauncher as Android would, plays the GL
 * thread's part (creates the surface, draws frames, which runs the app's queued runnables), and reads
 * back what the screen shows as text.
 */
public final class Phone {

    public static final int WIDTH = 1600, HEIGHT = 900;
    public static ActivityController<AndroidLauncher> controller;

    private Phone() {
    }

    /** Launches the game's activity and creates its surface: the app's create() and resize() run. */
    public static AndroidLauncher launch() {
        return launch(null);
    }

    /** Launches the game's activity with this intent (a deep link, say), as Android would. */
    public static AndroidLauncher launch(Intent intent) {
        ShadowLog.stream = System.out;
        // The phone's media player: every sound and music file plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(AndroidLauncher.class, intent).setup();
        AndroidGraphics g = (AndroidGraphics) Gdx.graphics;
        g.onSurfaceCreated(Gpu.GL10, null);
        g.onSurfaceChanged(Gpu.GL10, WIDTH, HEIGHT);
        frames(1);
        return controller.get();
    }

    /**
     * Draws n frames; each one also runs what the main looper and the app have queued. Android's clock
     * (which libGDX's frame time reads) moves on 16 ms a frame.
     */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            ((AndroidGraphics) Gdx.graphics).onDrawFrame(Gpu.GL10);
        }
    }

    /** Plays frames until the condition holds or this much of the phone's time has passed, however slowly the machine draws; tells which. */
    public static boolean until(BooleanSupplier condition, long millis) {
        for (long t = 0; !condition.getAsBoolean(); t += 16) {
            if (t > millis || !frameAndWait()) return false;
        }
        return true;
    }

    /** Plays this much of the phone's time (a frame is 16 ms of it), however slowly the machine draws. */
    public static void play(long millis) {
        for (long t = 0; t < millis && frameAndWait(); t += 16) { }
    }

    /** Draws a frame, then gives the network a frame's time; false when interrupted. */
    private static boolean frameAndWait() {
        frames(1);
        try {
            Thread.sleep(16);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** The text the screen shows: one line per top-level actor (place, dialog), its visible labels in order, buttons' in brackets. */
    public static String screen() {
        StringBuilder sb = new StringBuilder();
        if (GU.getStage() == null) return "";
        for (Actor top : GU.getStage().getActors()) {
            if (!top.isVisible()) continue;
            StringBuilder line = new StringBuilder();
            collect(top, line, false);
            if (line.length() == 0) continue;
            String name = top instanceof Window ? ((Window) top).getTitleLabel().getText().toString() : top.getClass().getSimpleName();
            sb.append('[').append(name).append("]").append(line).append('\n');
        }
        return sb.toString();
    }

    /** Taps the visible button whose text is the given one, where a finger would: at its centre. */
    public static void tap(String text) {
        Actor button = find(GU.getStage().getRoot(), text);
        if (button == null) throw new AssertionError("no button '" + text + "' on the screen:\n" + screen());
        tap(button);
    }

    public static void tap(Actor actor) {
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        GU.getStage().stageToScreenCoordinates(p);
        GU.getStage().touchDown((int) p.x, (int) p.y, 0, 0);
        GU.getStage().touchUp((int) p.x, (int) p.y, 0, 0);
        frames(1);
    }

    /** Focuses the field (a TextField or a VisTextField) and types the text into it, key by key. */
    public static void type(Actor field, String text) {
        GU.getStage().setKeyboardFocus(field);
        for (char c : text.toCharArray()) GU.getStage().keyTyped(c);
        frames(1);
    }

    private static Actor find(Actor a, String text) {
        if (!a.isVisible()) return null;
        if (a instanceof Button) {
            StringBuilder sb = new StringBuilder();
            collect(a, sb, false);
            if (sb.toString().trim().equals("[" + text + "]") || sb.toString().trim().equals(text)) return a;
        }
        if (a instanceof Group) {
            for (int i = ((Group) a).getChildren().size - 1; i >= 0; i--) {
                Actor found = find(((Group) a).getChildren().get(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(Actor a, StringBuilder out, boolean inButton) {
        if (!a.isVisible()) return;
        if (a instanceof Label) {
            String t = ((Label) a).getText().toString().trim().replace('\n', ' ');
            if (!t.isEmpty()) out.append(inButton ? " [" + t + "]" : " " + t);
            return;
        }
        if (a instanceof Group) {
            for (Actor c : ((Group) a).getChildren()) collect(c, out, inButton || a instanceof Button);
        }
    }
}
