package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.velvolor.game.Artist;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A frameless dialog (a mini-game panel) floating over the stage, at most one per class. It is
 * placed at the client centre and a subclass lays its children out around (0, 0) in layoutUI. A
 * touch elsewhere on the stage inactivates it (it dims); a touch on it brings it back to the front.
 */
public abstract class NakedDialog extends Group implements AppResizeAware {
    public static final Map<Class, NakedDialog> instanceByClass = new LinkedHashMap<>();

    public interface NakedDialogFactory<T extends NakedDialog> {
        T create() throws Exception;
    }

    /**
     * Shows the open dialog of this class, or one made by factory; onShown (may be null) gets it
     * before a new one is laid out.
     */
    public static <T extends NakedDialog> void show(Class<T> type, NakedDialogFactory<T> factory, ArgCallback<T> onShown) throws Exception {
        T dialog = type.cast(instanceByClass.get(type));
        if (dialog == null) {
            dialog = factory.create();
            instanceByClass.put(type, dialog);
            GU.showDialog(dialog);
        } else {
            dialog.activate();
        }
        if (onShown != null) onShown.call(dialog);
    }

    public NakedDialog() {
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                activate();
                return false;
            }
        });
    }

    /**
     * resized is false on show and true when laid out again after an orientation change.
     */
    protected abstract void layoutUI(boolean resized) throws Exception;

    public void show(Stage stage) throws Exception {
        NakedDialog old = instanceByClass.put(getClass(), this);
        if (old != null && old != this) old.hide();
        stage.addActor(this);
        setPosition(GU.clientHW(), GU.clientHH());
        layout(false);
    }

    public void hide() {
        remove();
    }

    public void activate() {
        toFront();
        addAction(Actions.alpha(1, 0.2f));
    }

    public void inactivate() {
        addAction(Actions.alpha(0.6f, 0.2f));
    }

    @Override
    public void resize(boolean orientationChanged) {
        if (!orientationChanged) return;
        try {
            layout(true);
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) instanceByClass.values().remove(this);
    }

    private void layout(boolean resized) throws Exception {
        Artist.layoutNakedDialog(this);
        layoutUI(resized);
        Artist.finishLayoutNakedDialog(this);
    }
}
