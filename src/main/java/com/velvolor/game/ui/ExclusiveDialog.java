package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.velvolor.game.Artist;
import com.velvolor.game.GU;

/**
 * A full-screen dialog over the current place: a background image, an exit button that hides it,
 * and what a subclass lays out in client coordinates in layoutUI. A subclass may set bgImage in
 * its constructor; otherwise the Artist makes one when it is shown. While shown it counts as the
 * current screen for the place-stay log (getLogPath).
 */
public abstract class ExclusiveDialog extends Group implements AppResizeAware {
    public Image bgImage;
    public Button exitButton;

    /**
     * resized is false on show and true when laid out again after a resize.
     */
    protected abstract void layoutUI(boolean resized) throws Exception;

    protected Button createExitButton() {
        return Artist.createExclusiveDialogExitButton(this);
    }

    public String getLogPath() {
        return getClass().getSimpleName();
    }

    public void show(Stage stage) throws Exception {
        if (bgImage == null) bgImage = Artist.createExclusiveDialogBgImage(this);
        if (exitButton == null) {
            exitButton = createExitButton();
            GU.addClickCallback(exitButton, this::hide);
        }
        addActorAt(0, bgImage);
        addActor(exitButton);
        stage.addActor(this);
        GU.getApp().logPlaceChange(getLogPath());
        layout(false);
    }

    public void hide() {
        if (getStage() == null) return;
        remove();
        if (GU.currentPlace != null) GU.getApp().logPlaceChange(GU.currentPlace.getLogPath());
    }

    @Override
    public void resize(boolean orientationChanged) {
        try {
            layout(true);
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) Artist.destroyExclusiveDialogBgImage(this);
    }

    private void layout(boolean resized) throws Exception {
        setBounds(0, 0, GU.clientWidth(), GU.clientHeight());
        Artist.layoutExclusiveDialog(this);
        layoutUI(resized);
        Artist.finishLayoutExclusiveDialog(this);
    }
}
