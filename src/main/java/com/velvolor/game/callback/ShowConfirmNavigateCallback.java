/*
 * Asks the player to confirm navigating to a URL. Without a background image URL it uses GU's
 * standard confirm dialog. With one, it loads the image asynchronously and builds a custom dialog
 * on it, with an optional countdown under the positive button and, unless forced, ways to dismiss
 * it. In both paths the positive choice opens the URL after player data substitution. The loaded
 * texture belongs to the custom dialog and is disposed when that dialog leaves the stage.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.core.DigitalCountdown;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;

public class ShowConfirmNavigateCallback implements Callback {
    private final String url;
    private final String message;
    private final String positiveCaption;
    private final String negativeCaption;
    private final long remainDuration;
    private final String bgUrl;
    private final boolean force;

    public ShowConfirmNavigateCallback(String url, String message, String positiveCaption, String negativeCaption,
                                       long remainDuration, String bgUrl, boolean force) {
        this.url = url;
        this.message = message;
        this.positiveCaption = positiveCaption;
        this.negativeCaption = negativeCaption;
        this.remainDuration = remainDuration;
        this.bgUrl = bgUrl;
        this.force = force;
    }

    @Override
    public void call() throws Exception {
        if (this.bgUrl != null && !this.bgUrl.isEmpty()) {
            GU.getApp().tc.loadExternalImage(this.bgUrl, new ArgCallback<Pixmap>() {
                @Override
                public void call(Pixmap pixmap) {
                    // The pixmap is disposed as soon as the texture has been created from it; from
                    // then on only the texture is used, passed to showConfirmDialog.
                    Texture tex = new Texture(pixmap);
                    pixmap.dispose();
                    showConfirmDialog(tex);
                }
            });
        } else {
            // Fallback path: the positive action is an OpenCustomizedUriCallback, which does
            // nothing for a null or empty url.
            GU.confirm(message, StringUtil.nvlEx(positiveCaption, "YES"), StringUtil.nvlEx(negativeCaption, "NO"),
                new OpenCustomizedUriCallback(url));
        }
    }

    /**
     * Builds and shows the custom dialog; bgTexture is owned from here on and freed by the
     * setStage override.
     */
    private void showConfirmDialog(final Texture bgTexture) {
        bgTexture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.background = new TextureRegionDrawable(bgTexture);
        // Padding of 80 px on every side of the background keeps the content inside the image's
        // border area.
        windowStyle.background.setTopHeight(80);
        windowStyle.background.setBottomHeight(80);
        windowStyle.background.setLeftWidth(80);
        windowStyle.background.setRightWidth(80);
        windowStyle.stageBackground = GU.getDrawable("dialog_stage_bg");
        windowStyle.titleFont = GU.getFont("b-large");
        final AppDialog dlg = new AppDialog("", windowStyle) {
            @Override
            protected void createUI(Table container) {
                if (message != null && !message.isEmpty()) {
                    VisLabel label = new VisLabel(message, "m-medium");
                    label.setAlignment(Align.center);
                    label.setWrap(true);
                    container.add(label).growX();
                }
                // The positive button opens the url with player data substituted, as the fallback
                // confirm's OpenCustomizedUriCallback does.
                Button btn = this.addButton(positiveCaption, -1, new Callback() {
                    @Override
                    public void call() throws Exception {
                        GU.getApp().openCustomizedURI(GU.replaceCPlayerData(url));
                    }
                });
                // A positive remainDuration adds a countdown row inside the positive button
                // itself, below its caption, with 4 px above and 18 px below it.
                if (remainDuration > 0) {
                    VisLabel label = new VisLabel("", "utm-neutra-medium", Color.YELLOW);
                    label.setAlignment(Align.center);
                    label.setWidth(160);
                    DigitalCountdown countdown = new DigitalCountdown(remainDuration, null, label);
                    countdown.setShowHour(true);
                    btn.row();
                    btn.add(countdown).pad(4, 0, 18, 0);
                }
                // The negative button is optional; without a caption the dialog offers only the
                // positive button, plus the close paths when it is not forced.
                if (negativeCaption != null && !negativeCaption.isEmpty()) {
                    this.addButton(negativeCaption, 0, null);
                }
            }

            @Override
            protected void setStage(Stage stage) {
                super.setStage(stage);
                // A null stage means the dialog was removed, so its texture is released at that
                // point; disposing it earlier would leave the background drawing a freed texture.
                if (stage == null) {
                    bgTexture.dispose();
                }
            }

            @Override
            protected void layoutCloseButton(VisImageButton btnClose) {
                this.getTitleTable().add(btnClose);
            }
        };
        // When not forced, a touch outside the dialog's bounds hides it, Escape closes it and a
        // close button is added; a forced dialog gets none of these.
        if (!force) {
            dlg.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Coordinates are local to the dialog, so any point below 0 or beyond its
                    // width or height lies outside it. Returning false leaves touches inside the
                    // dialog unhandled by this listener.
                    if (x < 0 || x > dlg.getWidth() || y < 0 || y > dlg.getHeight()) {
                        dlg.hide();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            dlg.closeOnEscape();
            dlg.addCloseButton();
        }
        // Lets the dialog extend past the stage edges instead of being clamped inside them.
        dlg.setKeepWithinStage(false);
        GU.showDialog(dlg);
    }
}
