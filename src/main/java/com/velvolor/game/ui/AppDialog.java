package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.Artist;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.kotcrab.vis.ui.widget.VisImageButton;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's popup dialog, styled by the Artist. A subclass fills the content in createUI, which
 * runs when the dialog is first shown (so after the subclass constructor) and again when the
 * orientation changes. A button from addButton runs its callback and then hides the dialog, unless
 * the callback calls cancel().
 */
public abstract class AppDialog extends VisDialog implements AppResizeAware {
    private final Map<String, Callback> callbacks = new HashMap<>();
    private boolean uiCreated;

    public AppDialog(String title) {
        super(title);
        Artist.processAppDialog(this, false, false);
    }

    /**
     * showClose adds a close button; the dialog also closes on Escape/Back.
     */
    public AppDialog(String title, boolean showClose) {
        super(title);
        Artist.processAppDialog(this, true, showClose);
    }

    public AppDialog(String title, WindowStyle style) {
        super(title, style);
        Artist.processAppDialog(this, false, false);
    }

    protected abstract void createUI(Table content);

    public Button addButton(String labelKey, int kind, Callback callback) {
        return addButton(labelKey, kind, 0, callback);
    }

    /**
     * kind: 1 positive, 0 negative, 2 blue, -1 plain; a width of 0 or less gives the minimum width.
     */
    public Button addButton(String labelKey, int kind, int width, Callback callback) {
        return Artist.addAppDialogButton(this, labelKey, kind, width, callback);
    }

    /**
     * Runs callback when a button whose object (setObject) is key is clicked.
     */
    public void addCallback(String key, Callback callback) {
        callbacks.put(key, callback);
    }

    @Override
    protected void result(Object object) {
        Callback callback = callbacks.get(object);
        if (callback == null) return;
        try {
            callback.call();
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    @Override
    public void addCloseButton() {
        VisImageButton closeButton = new VisImageButton("close-window");
        GU.addClickCallback(closeButton, this::hide);
        layoutCloseButton(closeButton);
    }

    protected void layoutCloseButton(VisImageButton closeButton) {
        getTitleTable().add(closeButton).padRight(-getPadRight());
    }

    @Override
    public VisDialog show(Stage stage, Action action) {
        if (!uiCreated) {
            uiCreated = true;
            createUI(getContentTable());
        }
        return super.show(stage, action);
    }

    @Override
    public void resize(boolean orientationChanged) {
        if (orientationChanged && uiCreated) {
            getContentTable().clearChildren();
            getButtonsTable().clearChildren();
            createUI(getContentTable());
            pack();
        }
        centerWindow();
    }
}
