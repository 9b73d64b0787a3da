package com.velvolor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.place.FloatAccordionFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * A draggable bubble floating over the stage, at most one per class. Clicking the bubble toggles
 * state (1 open, 0 closed) and calls updateState(true); the base opens by growing the content
 * (from createContent, centred on the bubble) and closes by shrinking it and moving the bubble back
 * to its place (applyInitPosition).
 */
public abstract class FloatAccordion extends Group implements AppResizeAware {
    private static final Map<Class<?>, FloatAccordion> instanceByClass = new HashMap<>();

    protected final String key;
    protected int state;
    protected Group content;
    private final Button bubble;
    private final Vector2 pressedAt = new Vector2();
    private Stage home;

    /**
     * Puts an accordion of this class on the stage unless one is there already.
     */
    public static void show(Class<? extends FloatAccordion> type, FloatAccordionFactory factory) {
        FloatAccordion accordion = instanceByClass.get(type);
        // One belongs to the stage it was made for: a new app (a new stage) gets a new one.
        if (accordion == null || accordion.home != GU.getStage()) {
            accordion = factory.create();
            accordion.home = GU.getStage();
            instanceByClass.put(type, accordion);
            accordion.content = accordion.createContent();
            accordion.content.setPosition(accordion.getWidth() / 2, accordion.getHeight() / 2);
        }
        if (accordion.getStage() == null) {
            GU.getStage().addActor(accordion);
            accordion.applyInitPosition(0);
        }
    }

    /**
     * The accordion of this class, or null if none was shown.
     */
    public static <T extends FloatAccordion> T getInstance(Class<T> type) {
        return type.cast(instanceByClass.get(type));
    }

    public FloatAccordion(String key) {
        this.key = key;
        bubble = UI.createImageButton(getIconName(), () -> {
            // A drag ends over the bubble too; only a press that did not move it toggles.
            if (pressedAt.dst(getX(), getY()) > 8) return;
            state = state == 1 ? 0 : 1;
            updateState(true);
        });
        GU.applyDragHandler(bubble, this, () -> pressedAt.set(getX(), getY()), null);
        setSize(bubble.getWidth(), bubble.getHeight());
        addActor(bubble);
    }

    public String getIconName() {
        return "ic_" + key;
    }

    public abstract Group createContent();

    /**
     * Frees what createContent loaded.
     */
    public void destroyContent() {
    }

    /**
     * Applies state; bubbleClicked tells a click on the bubble from a change made in code.
     */
    public void updateState(boolean bubbleClicked) {
        content.clearActions();
        if (state == 1) {
            toFront();
            addActorAt(0, content);
            content.addAction(Actions.parallel(Actions.scaleTo(1, 1, 0.3f), Actions.rotateTo(0, 0.3f)));
        } else {
            content.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0, 0, 0.3f), Actions.rotateTo(360, 0.3f)),
                    Actions.removeActor()));
            applyCloseState(0.3f);
        }
    }

    /**
     * Moves the bubble to where it rests while closed.
     */
    public void applyInitPosition(float duration) {
        addAction(Actions.moveTo(GU.clientWidth() - 150 - getWidth() / 2, GU.clientHeight() - 300 - getHeight() / 2, duration));
    }

    public void applyCloseState(float duration) {
        applyInitPosition(duration);
    }

    /**
     * Builds the content again (the lobby config may have changed) and closes the accordion.
     */
    public void refreshContent() {
        destroyContent();
        clearChildren();
        addActor(bubble);
        content = createContent();
        content.setPosition(getWidth() / 2, getHeight() / 2);
        state = 0;
        updateState(false);
    }

    public Preferences getPreferences() {
        return Gdx.app.getPreferences(key);
    }

    @Override
    public void resize(boolean orientationChanged) {
        if (state == 0) applyInitPosition(0);
    }
}
