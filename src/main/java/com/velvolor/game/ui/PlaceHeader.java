/*
 * Builds the lobby's top bar in one of two layouts, chosen once in the constructor by whether the
 * app reports an anonymous login. Anonymous users get Facebook and Google login buttons plus a
 * name and password form, prefilled from the encrypted "login" preferences. Signed-in players get
 * their ID, avatar, name, chip balance, a shop button and Top player and VIP buttons. Either way a
 * headline strip for "*,Lobby" is added as a child actor, and layoutUI sizes the bar and places
 * that strip at its bottom edge.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.dic.Dic;
import com.velvolor.dic.DicNode;
import com.velvolor.game.App;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.LoginCallback;
import com.velvolor.game.callback.ResetPasswordCallback;
import com.velvolor.game.callback.ShowMarketCallback;
import com.velvolor.game.callback.ShowProfileCallback;
import com.velvolor.game.callback.ShowRechargeCallback;
import com.velvolor.game.callback.ShowTopPlayerCallback;
import com.velvolor.game.callback.ShowVIPCallback;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class PlaceHeader extends VisTable {

    /**
     * Created in both branches and added with addActor rather than a table cell, so layoutUI
     * positions it directly.
     */
    private final HeadLineImpl headline;

    public PlaceHeader() {
        super();
        if (((App) GU.getApp()).isLoggedInAnonymous()) {

            top().pad(8f).defaults().space(8f);

            Label.LabelStyle style = new Label.LabelStyle();
            style.font = GU.getFont("small");
            style.fontColor = new Color(0xf4ddc3ff);

            Preferences prefs = Gdx.app.getPreferences("login");

            String nickName = "";
            String password = "";
            try {
                // Saved credentials are only used when both decrypt successfully
                String savedNickName = prefs.contains("nickName") ? GU.getCrypto().decrypt(prefs.getString("nickName")) : "";
                String savedPassword = prefs.contains("password") ? GU.getCrypto().decrypt(prefs.getString("password")) : "";
                nickName = savedNickName;
                password = savedPassword;
            } catch (Exception ignored) {}

            // Only the login name is registered with the validator, so an empty password still
            // reaches LoginCallback.
            final FormValidator validator = new FormValidator(null);

            // Remember me is checked by default when nothing has been saved.
            boolean rememberMe = prefs.getBoolean("rememberMe", true);
            final VisValidatableTextField loginNameField = new VisValidatableTextField(nickName);
            loginNameField.setMessageText(GU.getString("LOGIN_NAME"));
            validator.notEmpty(loginNameField, GU.getString("REQUIRED"));

            final VisTextField passwordField = new VisTextField(password);
            passwordField.setMessageText(GU.getString("PASSWORD"));
            passwordField.setPasswordCharacter('*');
            passwordField.setPasswordMode(true);

            VisImageButton.VisImageButtonStyle checkStyle = new VisImageButton.VisImageButtonStyle();
            checkStyle.up = GU.getDrawable("vis-check");
            checkStyle.imageChecked = GU.getDrawable("vis-check-tick");
            final VisImageButton rememberMeCheck = new VisImageButton(checkStyle);
            rememberMeCheck.setChecked(rememberMe);

            VisImageButton fb = UI.createImageButton("login_facebook", new Callback() {
                @Override
                public void call() {
                    GU.getApp().loginByFacebook(null);
                }
            });

            Table buttonContent = new VisTable();
            VisLabel text = new VisLabel(GU.getString("LOGIN_BY_FACEBOOK"), "small");
            text.setAlignment(Align.center);
            text.setWrap(true);
            buttonContent.add(text).width(96).padBottom(-4).fill().row();
            // When appData is absent the button shows no bonus tag.
            if (App.appData != null) addBonusTag(buttonContent, App.appData.getString("FacebookLoginBonus"));
            fb.add(buttonContent);

            // A negative bottom pad lets the button reach 24 units past its cell.
            add(fb).padBottom(-24);

            VisImageButton google = UI.createImageButton("login_google", new Callback() {
                @Override
                public void call() {
                    GU.getApp().loginByGoogle(null);
                }
            });

            buttonContent = new VisTable();
            text = new VisLabel(GU.getString("LOGIN_BY_GOOGLE"), "small");
            text.setAlignment(Align.center);
            text.setWrap(true);
            buttonContent.add(text).width(96).padBottom(-4).fill().row();

            if (App.appData != null) addBonusTag(buttonContent, App.appData.getString("GoogleLoginBonus"));

            google.add(buttonContent);
            add(google).padBottom(-24);


            // uniformX gives the two fields equal widths, and growX shares the spare row width
            // between them.
            add(loginNameField).height(56).growX().uniformX();
            add(passwordField).height(56).growX().uniformX();
            add(rememberMeCheck);
            add(UI.createTextButton(GU.getString("LOGIN"), "btn_yellow", new Callback() {
                @Override
                public void call() throws Exception {
                    // validate runs first so that an empty name shows its REQUIRED message, and
                    // the login is attempted only if the form passes.
                    validator.validate();
                    if (validator.isFormInvalid()) return;
                    new LoginCallback(loginNameField.getText(), passwordField.getText(), rememberMeCheck.isChecked()).call();
                }
            })).pad(-4f).height(64);

            VisImageButton resetPwd = UI.createImageButton("ic_lock", new Callback() {
                @Override
                public void call() throws Exception {
                    // Uses whatever the login name field holds, even an empty value, because the
                    // validator is not consulted here.
                    new ResetPasswordCallback(loginNameField.getText()).call();
                }
            });
            text = new VisLabel(GU.getString("LOST_PASSWORD"), "small");
            text.setAlignment(Align.center);
            text.setWrap(true);
            resetPwd.row();
            resetPwd.add(text).width(96).padTop(-6);
            add(resetPwd).padBottom(-36);

        } else {

            background("bg_header");

            CPlayer cPlayer = GU.getCPlayer();

            Button avatar = UI.createImageButton(GU.getAvatarDrawable(cPlayer.getAvatarId()));
            GU.addClickCallback(avatar, new ShowProfileCallback(cPlayer.getId()));
            // Named actors can be found later with findActor on an ancestor.
            avatar.setName("cplayerAvatar");
            String playerName = cPlayer.getFullName();
            // Names over 12 characters are cut to 10 plus "...". For example, a 15-character name
            // shows its first 10 characters and the ellipsis.
            if (playerName.length() > 12) playerName = playerName.substring(0, 10) + "...";
            VisLabel name = new VisLabel(playerName);
            name.setName("cplayerFullName");
            // Shows the formatted chip balance; a click opens recharge.
            VisTextButton chipBalance = UI.createTextButton(StringUtil.formatLongMoney(cPlayer.getChipBalance()), "btn_balance_0", new ShowRechargeCallback(null));
            chipBalance.setName("cplayerChipBalance");

            Table table = new Table();
            table.add(name).growX().height(28).row();
            table.add(chipBalance).colspan(2).growX();

            Table profileTable = new Table();
            profileTable.add(avatar).size(64, 64);
            profileTable.add(table).padLeft(8).padTop(4).width(228);

            // table is reused for the Top player and VIP row; the name and balance table is
            // already held by profileTable.
            table = new Table();
            Button topPlayer = createTaggedButton("TOP_PLAYER", "ic_rank", new ShowTopPlayerCallback());
            table.add(topPlayer).expandX();
            table.add(new VisImage(GU.getDrawable("light_slash")))
                    .padRight(12);
            Button vip = createTaggedButton("VIP", "ic_lobby_vip_sm", new ShowVIPCallback());
            table.add(vip).expandX();

            // Adds 72 units of horizontal padding on each side of the bar.
            pad(0, 72, 0, 72);

            Table idTable = new Table();
            idTable.add(new VisLabel(GU.getString("CPLAYER_PROFILE.ID"), "small", new Color(0x3ef598ff))).height(24).row();
            idTable.add(new VisLabel(String.valueOf(cPlayer.getId()), "small", new Color(0x3ef598ff))).height(28);

            add(idTable).width(64).padBottom(25);

            // The slash image, flipped vertically about its centre, separates the ID column from
            // the profile.
            VisImage image = new VisImage(GU.getDrawable("light_slash"));
            image.setOrigin(Align.center);
            image.setScaleY(-1f);
            add(image)
                    .width(image.getDrawable().getMinWidth())
                    .padRight(12).padBottom(25);
            add(profileTable).padBottom(28);


            // The shop opens recharge directly only when the market config has exactly one child
            // and that child is RECHARGE. A missing config or any other case opens the full
            // market.
            DicNode chargeConfig = GU.getApp().marketConfig.getChild("Children");
            Button shop = UI.createImageButton("btn_shop",
                    chargeConfig != null && chargeConfig.getChildList().size() == 1 && chargeConfig.getChild("RECHARGE") != null ?
                            new ShowRechargeCallback(null) : new ShowMarketCallback(null));
            add(shop).top();
            // The Top player and VIP row takes the remaining width.
            add(table).padBottom(25).growX();

        }

        headline = new HeadLineImpl("*,Lobby");
        addActor(headline);

    }

    /**
     * Sets a fixed 1060 by 106 bar, centred horizontally with its top on the client top. The
     * headline spans the full width at 36 high, with its bottom 23 units below the bar's bottom.
     */
    public void layoutUI() {
        setSize(1060, 106);
        setPosition(GU.clientHW(), GU.clientHeight(), Align.top);
        headline.setSize(getWidth(), 36);
        headline.setPosition(0, -23);
    }

    /**
     * Makes an image button with a caption row underneath, sized to the image's minimum width and
     * a fixed height of 80.
     */
    private static Button createTaggedButton(String text, String imageName, Callback callback) {

        VisImageButton button = UI.createImageButton(imageName, callback);
        button.getImageCell().growX();
        VisLabel label = new VisLabel(GU.getString(text), "small", new Color(255f, 255f, 253f, 255f));
        button.setSize(button.getStyle().imageUp.getMinWidth(), 80);
        button.row();
        button.add(label).height(20).padBottom(4).padTop(4);
        return button;
    }

    public void pushHeadLine(String content, String url) {
        if (headline != null) headline.pushLine(content, url);
    }

    /**
     * Adds a tag with the bonus text and a currency icon; a null or empty bonus adds nothing. The
     * icon is scaled to 24 high and keeps its aspect ratio, so a 40 by 32 icon becomes 30 by 24.
     */
    private void addBonusTag(Table table, String bonus) {
        if (bonus == null || bonus.isEmpty()) return;
        Table t = new Table();
        final int height = 24;
        VisLabel value = new VisLabel(bonus, "n-b-medium-yellow");
        // The font is scaled to half width and 0.6 height to fit beside the icon.
        value.setFontScale(0.5f, 0.6f);
        t.add(value);
        Drawable icon = GU.getDrawable("ic_currency_0");
        t.add(new VisImage(icon)).size(icon.getMinWidth() * height / icon.getMinHeight(), height).padBottom(-2);
        table.add(t);
    }

}
