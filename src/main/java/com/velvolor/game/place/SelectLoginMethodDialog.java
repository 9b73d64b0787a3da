/*
 * Shows the choice of sign-in methods and starts the chosen one through the app object. Facebook
 * and Google buttons span both columns at 415x105, with an optional bonus tag taken from
 * App.appData. On android or ios, unless the "loginByDeviceAllowed" setting says otherwise, a
 * device-id button shares the last row with the password button; otherwise the password button
 * spans both columns alone. createUI loads two textures, draw paints one of them beside the
 * dialog, and setStage disposes both when the dialog leaves the stage.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.velvolor.dic.Dic;
import com.velvolor.game.AbstractApp;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageTextButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class SelectLoginMethodDialog extends AppDialog {

    private Texture logoTexture;
    private Texture girlTexture;

    public SelectLoginMethodDialog() {
        super(GU.getString("SELECT_LOGIN_METHOD"), true);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Drawn after the dialog itself so it sits on top, offset 88 pixels left of the dialog's
        // origin and 16 up.
        batch.draw(girlTexture, getX() - 88, getY() + 16);
    }

    @Override
    protected void createUI(Table table) {
        logoTexture = App.loadInternalTexture("logo_login", "png");
        girlTexture = App.loadInternalTexture("girl", "png");

        // The 320 left padding keeps the buttons in the right-hand part of the dialog; defaults
        // give every cell 16 of spacing.
        table.pad(32f).padLeft(320f).defaults().space(16f);

        Cell cell = table.add(new Image(logoTexture));
        cell.colspan(2).row();

        String platform = GU.getApp().getPlatform();
        cell = addButton(table, "LOGIN_BY_FACEBOOK", "ic_facebook", "btn_blue", "medium", new Callback() {
            @Override
            public void call() {
                GU.getApp().loginByFacebook(null);
            }
        }, 415f, 105f).colspan(2);

        Dic dic= App.appData;
        // Bonus tags are added only when App.appData exists, and addBonusTag also skips null or
        // empty strings. The cast matches the actor addButton puts in the cell.
        if (dic != null) addBonusTag((VisImageTextButton) cell.getActor(), dic.getString("FacebookLoginBonus"));
        table.row();

        cell = addButton(table, "LOGIN_BY_GOOGLE", "ic_google", "btn_blue", "medium", new Callback() {
            @Override
            public void call() {
                GU.getApp().loginByGoogle(null);
            }
        }, 415f, 105f).colspan(2);

        if (dic != null) addBonusTag((VisImageTextButton) cell.getActor(), dic.getString("GoogleLoginBonus"));

        table.row();

        // Decides the last row's layout: true makes two 198-wide buttons in one column each, false
        // gives the password button 415 width across both columns.
        boolean deviceLoginAllowed = false;
        // Platform names match in any case; an unset preference counts as "true".
        if ((platform.equalsIgnoreCase("android") ||
             platform.equalsIgnoreCase("ios")) &&
            (AbstractApp.getPref("setting", "loginByDeviceAllowed", "true").equalsIgnoreCase("true")))
        {
            deviceLoginAllowed = true;

            addButton(table, "LOGIN_BY_DEVICE_ID", "", "btn_blue", "b-large", new Callback() {
                @Override
                public void call() throws Exception {
                    GU.getApp().loginByDeviceId(null);
                }
            }, 198f, 86f);
        }

        addButton(table, "LOGIN_BY_PASSWORD", "", "btn_green", "medium", new Callback() {
            @Override
            public void call() {
                GU.showDialog(new LoginDialog(GU.getString("LOGIN"), true));
            }
        }, deviceLoginAllowed ? 198f : 415f, 86f).colspan(deviceLoginAllowed ? 1 : 2);
    }

    /**
     * Overlays a small "Bonus" tag with the amount and a coin icon on the button's top-right
     * corner; negative pads pull it partly outside the button edges.
     */
    private void addBonusTag(VisImageTextButton button, String bonus) {
        if (bonus == null || bonus.isEmpty()) return;

        Drawable bgTag = GU.getDrawable("bg_tag");
        Table tagTable = new VisTable().background(bgTag);

        VisLabel label = new VisLabel("Bonus", "tiny");
        tagTable.add(label).colspan(2).pad(-12f, 0f, -4f, 0f).row();

        label = new VisLabel(bonus, "n-b-medium-yellow");
        label.setFontScale(.5f, .6f);
        tagTable.add(label);

        Drawable coinIcon = GU.getDrawable("ic_currency_0");
        // The coin is scaled to 24 high with its aspect ratio kept, e.g. a 48x32 drawable becomes
        // 36x24.
        tagTable.add(new VisImage(coinIcon)).size((coinIcon.getMinWidth() * 24) / coinIcon.getMinHeight(), 24f).padBottom(-2f);


        button.add(tagTable).size(bgTag.getMinWidth(), bgTag.getMinHeight()).expand().top().right().pad(-20f, 0f, 0f, -4f);
    }


    /**
     * Builds an image-and-text button from named skin resources, wires the callback, and returns
     * the cell so callers can set colspan or reach the actor.
     */
    public Cell<VisImageTextButton> addButton(Table ownerTable
            , String labelText
            , String imageName
            , String backgroundName
            , String fontName
            , Callback callback
            , float width
            , float height)
    {
        VisImageTextButton.VisImageTextButtonStyle siteButtonStyle = new VisImageTextButton.VisImageTextButtonStyle();
        // A null or empty imageName leaves imageUp unset, so the button has no icon and no
        // image-cell sizing.
        if (imageName != null && !imageName.isEmpty()) siteButtonStyle.imageUp = GU.getDrawable(imageName);
        siteButtonStyle.up = GU.getDrawable(backgroundName);
        siteButtonStyle.font = GU.getFont(fontName);

        VisImageTextButton button = new VisImageTextButton(GU.getString(labelText), siteButtonStyle);

        // The label cell takes the spare width, leaving the icon at its natural size.
        button.getLabelCell().expand();

        if (siteButtonStyle.imageUp != null)
            button.getImageCell().size(siteButtonStyle.imageUp.getMinWidth(), siteButtonStyle.imageUp.getMinHeight());

        GU.addClickCallback(button, callback);

        return ownerTable.add(button).size(width, height);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);

        // A null stage means the dialog was removed. The textures are disposed then, and nulling
        // them makes a later removal skip the second dispose.
        if (stage == null) {
            if (logoTexture != null) {
                logoTexture.dispose();
                logoTexture = null;
            }
            if (girlTexture != null) {
                girlTexture.dispose();
                girlTexture = null;
            }
        }
    }
}
