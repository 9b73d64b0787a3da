/*
 * Shows a captcha image next to its text field and keeps the id the image was fetched for. The
 * constructor lays both out, requires the field through the caller's validator, and loads the
 * first image; each tap on the image repeats loadImage with a fresh id. The loaded image is the
 * only GPU texture the table owns: it is replaced on each load and freed when the table leaves the
 * stage.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.velvolor.game.CaptchaResult;
import com.velvolor.game.GU;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

import java.util.UUID;

/**
 * A captcha image from the server beside the field for its text, which the given validator
 * requires. The image is GET &lt;server&gt;/captcha.jsp?id=&lt;id&gt; for a new random id; tapping it
 * fetches another. getResult pairs that id with the typed text.
 */
public class CaptchaTable extends VisTable {
    private final VisImage image = new VisImage();
    private final VisValidatableTextField captchaField = new VisValidatableTextField();
    private Texture texture;
    private String captchaId;

    public CaptchaTable(FormValidator validator) {
        defaults().space(8);
        add(image).size(96, 40);
        add(captchaField).grow();
        validator.notEmpty(captchaField, GU.getString("REQUIRED"));
        GU.addClickCallback(image, this::loadImage);
        loadImage();
    }

    private void loadImage() {
        // The id changes before the fetch starts, so getResult reports the id of the most recent
        // request.
        captchaId = UUID.randomUUID().toString();
        try {
            GU.getApp().tc.loadExternalImage(GU.getServerHttpURL() + "/captcha.jsp?id=" + captchaId, pixmap -> {
                if (pixmap == null) return;
                disposeTexture();
                texture = new Texture(pixmap);
                // The Texture holds its own copy of the pixels, so the pixmap can be freed right
                // after the upload.
                pixmap.dispose();
                image.setDrawable(texture);
            });
        } catch (Exception e) {
            GU.handleException(e);
        }
    }

    public VisValidatableTextField getCaptchaField() {
        return captchaField;
    }

    public CaptchaResult getResult() {
        return new CaptchaResult(captchaId, captchaField.getText());
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // A null stage means the table was removed, so its texture is released then.
        if (stage == null) disposeTexture();
    }

    private void disposeTexture() {
        if (texture != null) texture.dispose();
        texture = null;
    }
}
