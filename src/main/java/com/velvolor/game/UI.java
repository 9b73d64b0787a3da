/*
 * Static helpers that build scene2d and VisUI widgets with shared padding constants, wire click
 * handling through GU.addClickCallback, and resolve drawables by name through GU, a skin or a
 * texture atlas. Overload families such as createImageButton, createTextButton,
 * createAvatarDrawable and addIconLabel funnel into one or two full-argument versions. The only
 * mutable static state is loadingScreen: showLoadingScreen sets it, updateLoadingProgress forwards
 * to it while it is set, and hideLoadingScreen clears it and then fades the old screen out before
 * running a follow-up. Player row buttons, switches, bonus tags and the phone verification prompt
 * combine these helpers into larger widgets.
 */
package com.velvolor.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.velvolor.dic.DicNode;
import com.velvolor.game.callback.ActivatePhoneCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowProfileCallback;
import com.velvolor.game.place.CPlayerProfileTabbedDialog;
import com.velvolor.game.place.LoadingScreen;
import com.velvolor.game.ui.HFlipNinePatch;
import com.velvolor.game.ui.PlayerData;
import com.velvolor.game.ui.SelectBoxItem;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisImageTextButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class UI {
    /**
     * Layout spacing in pixels; POPUP_PADDING_X2 is twice POPUP_PADDING.
     */
    public static final int POPUP_PADDING = 16;
    public static final int POPUP_PADDING_X2 = 32;
    public static final int POPUP_H_PADDING = 8;
    public static final int CONTROL_WIDTH = 175;
    public static final int CONTROL_HEIGHT = 66;
    public static final int DIALOG_CONTENT_WIDTH = 1000;
    public static final int DIALOG_CONTENT_HEIGHT = 560;

    /**
     * The loading screen currently shown, or null when none is; each showLoadingScreen call
     * replaces it.
     */
    public static LoadingScreen loadingScreen;

    /**
     * Configures a VisDialog with optional hide on outside touch, Escape closing and a close
     * button, a centered title, and a padded content table on the "bg_dialog_content" background
     * with default spacing for content and buttons.
     */
    public static void applyDialog(final VisDialog dialog, boolean closeOnOutside, boolean closeOnEscape, boolean addCloseButton) {
        if (closeOnOutside) {
            // Listener coordinates are local to the dialog, so a touch is outside when x or y is
            // below 0 or beyond the width or height; e.g. on a 600-wide dialog a touch at x = -5
            // hides it. Returning true consumes that touch, and false lets inside touches reach
            // child widgets.
            dialog.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (x < 0 || x > dialog.getWidth() || y < 0 || y > dialog.getHeight()) {
                        dialog.hide();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        if (closeOnEscape) {
            dialog.closeOnEscape();
        }
        // With this off, the dialog keeps a position extending past the stage edges instead of
        // being clamped inside.
        dialog.setKeepWithinStage(false);
        dialog.getTitleTable().padTop(POPUP_PADDING);
        Label label = dialog.getTitleLabel();
        label.setAlignment(Align.center);
        if (label.getText().length > 0) {
            label.setAlignment(Align.center);
        }
        if (addCloseButton) {
            dialog.addCloseButton();
        }
        Table contentTable = dialog.getContentTable();
        contentTable.background("bg_dialog_content");
        contentTable.pad(POPUP_PADDING).defaults().space(POPUP_PADDING);
        Table buttonTable = dialog.getButtonsTable();
        buttonTable.defaults().space(POPUP_PADDING);
    }

    public static Image createAvatarImage(int avatarId) {
        return new Image(createAvatarDrawable(avatarId));
    }

    public static Drawable createAvatarDrawable(int avatarId) {
        // Default avatar look: the "player_bg" background, no extra background drawable and mask
        // type 2.
        return createAvatarDrawable(avatarId, "player_bg", null, 2);
    }

    public static Drawable createAvatarDrawable(int avatarId, String backgroundName, Drawable backgroundDrawable, int maskType) {
        // A null or empty backgroundName skips the named lookup and passes null;
        // backgroundDrawable is forwarded either way.
        return GU.createAvatarDrawable(avatarId, (backgroundName == null || backgroundName.isEmpty()) ? null : GU.getDrawable(backgroundName), backgroundDrawable, maskType);
    }

    public static VisButton createAvatarButton(long playerId, int avatarId) {
        final VisButton button = new VisButton();
        GU.addClickCallback(button, new ShowProfileCallback(playerId));

        Image image = createAvatarImage(avatarId);
        // Only the current player's avatar is tagged with the actor name "cplayerAvatar".
        if (playerId == GU.getCPlayer().getId()) {
            image.setName("cplayerAvatar");
        }
        button.add(image);

        return button;
    }

    public static void changeAvatarImageButton(VisImageButton button, int avatarId) {
        // Swaps the image on the button's existing style object rather than creating a new style.
        button.getStyle().imageUp = createAvatarDrawable(avatarId);
    }

    public static void changeAvatarImage(Image image, int avatarId) {
        image.setDrawable(createAvatarDrawable(avatarId));
    }

    public static void showLoadingScreen() {
        // A new screen is created on each call, centered on the client area via GU.clientHW and
        // GU.clientHH, and added straight to the stage.
        loadingScreen = new LoadingScreen();
        loadingScreen.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        GU.getStage().addActor(loadingScreen);
    }

    public static void updateLoadingProgress(float progress) {
        // The field is read once into a local so the null check and the call use the same
        // instance.
        LoadingScreen screen = loadingScreen;
        if (screen != null) {
            screen.updateLoadingProgress(progress);
        }
    }

    public static void hideLoadingScreen(final Runnable runnable) {
        final LoadingScreen screen = loadingScreen;
        // Clearing the field first means progress updates during the fade are ignored and a newly
        // shown screen is not touched by this one's fade.
        loadingScreen = null;
        if (screen != null) {
            // Fades to alpha 0 over 0.5 seconds, then removes and disposes the screen and runs the
            // runnable last; with no screen the runnable runs at once.
            screen.addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.run(() -> {
                screen.remove();
                screen.dispose();
                if (runnable != null) {
                    runnable.run();
                }
            })));
        } else if (runnable != null) {
            runnable.run();
        }
    }

    public static Button createPlayerRowButton(PlayerData playerData, Callback callback) {
        VisButton button = new VisButton();
        button.pad(POPUP_PADDING).defaults().space(POPUP_PADDING);
        return applyPlayerRowButton(button, playerData, callback);
    }

    /**
     * Fills the button with a 103-pixel avatar and a table holding a name row (gender icon and
     * name spanning three columns), then either the current currency balance with the score, or
     * whichever of the chip and star balances are present.
     */
    public static Button applyPlayerRowButton(final VisButton button, final PlayerData playerData, Callback callback) {
        boolean playerOnline = playerData.isOnline();
        final VisTable table = new VisTable();
        table.defaults().space(POPUP_H_PADDING);
        String name = playerData.getFullName();
        if (GU.getCPlayer().isLocal()) {
            // In local mode the name is prefixed by the player id, e.g. "42. Alice".
            name = playerData.getPlayerId() + ". " + name;
        }
        // Names longer than 24 characters become their first 22 plus "...", so a 30-character name
        // is shown as 25 characters.
        if (name.length() > 24) {
            name = name.substring(0, 22) + "...";
        }
        // The name color differs between online and offline players.
        UI.addIconLabel(table, playerData.isMale() ? "ic_male" : "ic_female", name, playerOnline ? -171038209 : -1).fillX().left().colspan(3);
        table.row();
        if (playerData.getLevel() != null) {
            Long balance;
            // Currency 0 shows the chip balance, any other value the star balance; the icon name
            // follows the currency, e.g. "ic_currency_1", and a null balance is shown as 0.
            if (GU.getCPlayer().getCurrency() == 0) {
                balance = playerData.getChipBalance();
            } else {
                balance = playerData.getStarBalance();
            }
            addIconLabel(table, "ic_currency_" + GU.getCPlayer().getCurrency(), StringUtil.formatMoney(balance == null ? 0 : balance), -3407617).width(128);
            addIconLabel(table, "ic_sword", StringUtil.formatLongMoney(playerData.getScore()), -1).growX();
        } else {
            // Without a level each balance appears only when it is non-null, so the second row may
            // hold both, one or neither.
            if (playerData.getChipBalance() != null) {
                addIconLabel(table, "ic_currency_0", StringUtil.formatMoney(playerData.getChipBalance()), -3407617).width(128);
            }
            if (playerData.getStarBalance() != null) {
                addIconLabel(table, "ic_currency_1", StringUtil.formatMoney(playerData.getStarBalance()), -3407617).growX();
            }
        }
        button.add(createAvatarImage(playerData.getAvatarId())).size(103);
        button.add(table).growX();

        // A null callback leaves the button without a click handler.
        if (callback != null) {
            GU.addClickCallback(button, callback);
        }

        return button;
    }

    public static VisLabel addButtonTip(Button button, String name, String text) {
        VisLabel tipLabel = new VisLabel(text, "button_tip");
        tipLabel.setAlignment(Align.center);
        tipLabel.setName(name);
        tipLabel.setSize(36, 36);
        // Centers a 36x36 label 8 pixels in from the top-right corner; the position uses the
        // button's size at call time, so the button must already be sized.
        tipLabel.setPosition(button.getWidth() - POPUP_H_PADDING, button.getHeight() - POPUP_H_PADDING, Align.center);
        button.addActor(tipLabel);
        return tipLabel;
    }

    public static VisCheckBox createCheckBox(String title, Callback callback) {
        VisCheckBox checkBox = new VisCheckBox(title);
        checkBox.getLabelCell().padLeft(POPUP_H_PADDING);
        GU.addClickCallback(checkBox, callback);
        // Sizes the checkbox to its preferred size so it can be placed without a layout pass.
        checkBox.pack();
        return checkBox;
    }

    public static VisTextButton createTextButton(String text, String styleName, Callback callback) {
        VisTextButton button = new VisTextButton(text, styleName);
        GU.addClickCallback(button, callback);
        return button;
    }

    public static VisTextButton createTextButton(String text, VisTextButton.VisTextButtonStyle style, Callback callback) {
        VisTextButton button = new VisTextButton(text, style);
        GU.addClickCallback(button, callback);
        return button;
    }

    public static VisImageTextButton createImageTextButton(String image, String title, Callback callback) {
        VisImageTextButton button = new VisImageTextButton(title, GU.getDrawable(image));
        button.getLabelCell().padLeft(POPUP_H_PADDING);
        GU.addClickCallback(button, callback);
        return button;
    }

    public static VisImageTextButton createImageTextButton(String image, String title, String styleName, Callback callback) {
        VisImageTextButton button = new VisImageTextButton(title, styleName, GU.getDrawable(image));
        button.getLabelCell().padLeft(POPUP_H_PADDING);
        GU.addClickCallback(button, callback);
        return button;
    }

    public static Button createCircleGlassButton(String image, Callback callback) {
        return createCircleGlassButton(GU.getDrawable(image), callback);
    }

    public static Button createCircleGlassButton(Drawable drawable, Callback callback) {
        VisImageButton button = new VisImageButton("btn_circle_blue");
        button.getStyle().imageUp = drawable;
        GU.addClickCallback(button, callback);
        return button;
    }

    public static VisImageButton createImageButton(Skin skin, String image, int tintColor, Callback callback) {
        // A null or empty image name yields a null drawable; the button is then created without an
        // image and keeps its default size.
        return createImageButton(image == null || image.isEmpty() ? null : skin.getDrawable(image), tintColor, callback);
    }

    public static VisImageButton createImageButton(String image, int tintColor, Callback callback) {
        return createImageButton(VisUI.getSkin(), image, tintColor, callback);
    }

    public static VisImageButton createImageButton(String image, Callback callback) {
        return createImageButton(VisUI.getSkin(), image, -1, callback);
    }

    public static VisImageButton createImageButton(Drawable drawable) {
        VisImageButton button = new VisImageButton(drawable);
        if (drawable != null) {
            // The button takes the drawable's minimum size; with a null drawable it keeps its
            // default size.
            button.setSize(drawable.getMinWidth(), drawable.getMinHeight());
        }
        return button;
    }

    public static VisImageButton createImageButton(Drawable drawable, Callback callback) {
        VisImageButton button = createImageButton(drawable);
        GU.addClickCallback(button, callback);
        return button;
    }

    public static VisImageButton createImageButton(Drawable drawable, Drawable checkedDrawable, Callback callback) {
        return createImageButton(drawable, -1, checkedDrawable, callback);
    }

    public static VisImageButton createImageButton(Drawable drawable, int tintColor, Drawable checkedDrawable, Callback callback) {
        // -1 means no tint
        if (tintColor != -1) {
            drawable = GU.tint(drawable, tintColor);
        }
        // The possibly tinted drawable is the button image, while checkedDrawable becomes the
        // style's up background and decides the button size, so checkedDrawable must not be null.
        VisImageButton button = new VisImageButton(drawable);
        button.getStyle().up = checkedDrawable;
        button.setSize(checkedDrawable.getMinWidth(), checkedDrawable.getMinHeight());
        GU.addClickCallback(button, callback);
        return button;
    }

    public static VisImageButton createImageButton(Drawable drawable, int tintColor, Callback callback) {
        if (tintColor != -1) {
            drawable = GU.tint(drawable, tintColor);
        }
        VisImageButton button = new VisImageButton(drawable);
        if (drawable != null) {
            button.setSize(drawable.getMinWidth(), drawable.getMinHeight());
        }
        GU.addClickCallback(button, callback);
        return button;
    }

    public static VisImageButton createImageButton(Skin skin, String image, int tintColor, String checkedImage, Callback callback) {
        return createImageButton(skin.getDrawable(image), tintColor, skin.getDrawable(checkedImage), callback);
    }

    public static VisImageButton createImageButton(String image, int tintColor, String checkedImage, Callback callback) {
        return createImageButton(VisUI.getSkin(), image, tintColor, checkedImage, callback);
    }

    public static VisImageButton createImageButton(String image, String checkedImage, Callback callback) {
        return createImageButton(VisUI.getSkin(), image, -1, checkedImage, callback);
    }

    /**
     * Selects the first item whose value equals the given value; a null value or no match leaves
     * the box's default selection. Comparison calls value.equals, so item values may be null.
     */
    public static SelectBox<SelectBoxItem> createSelectBox(Array<SelectBoxItem> items, Object value) {
        SelectBox<SelectBoxItem> selectBox = new VisSelectBox<>();
        selectBox.setItems(items);
        if (value != null) {
            for (int i = 0; i < items.size; i++) {
                SelectBoxItem item = items.get(i);
                if (value.equals(item.getValue())) {
                    selectBox.setSelectedIndex(i);
                    break;
                }
            }
        }
        return selectBox;
    }

    public static VisTextButton createSwitch(final String uncheckedCaption, final String checkedCaption, Callback callback) {
        // Both states use the "setting_switch" region with 116 pixels fixed on the left and 28 on
        // the right; the checked state uses HFlipNinePatch on the same splits.
        final TextureRegion region = ((TextureRegionDrawable) GU.getDrawable("setting_switch")).getRegion();
        NinePatchDrawable up = new NinePatchDrawable(new NinePatch(region, 116, 28, 0, 0));
        NinePatchDrawable checked = new NinePatchDrawable(new HFlipNinePatch(region, 116, 28, 0, 0));
        // The left and right widths are swapped between states (120/20 versus 20/120), which
        // shifts the label's padding to the opposite side of the switch.
        up.setLeftWidth(120);
        up.setRightWidth(20);
        checked.setLeftWidth(20);
        checked.setRightWidth(120);
        final VisTextButton.VisTextButtonStyle switchStyle = new VisTextButton.VisTextButtonStyle();
        switchStyle.up = up;
        switchStyle.checked = checked;
        switchStyle.font = GU.getFont("large");
        switchStyle.fontColor = new Color(-853270017);
        switchStyle.checkedFontColor = new Color(-1812054785);

        final VisTextButton button = createTextButton(uncheckedCaption, switchStyle, callback);
        // On each checked-state change the caption switches and the label aligns left when checked
        // and right when not; this runs alongside the click callback.
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                button.setText(button.isChecked() ? checkedCaption : uncheckedCaption);
                button.getLabel().setAlignment(button.isChecked() ? Align.left : Align.right);
            }
        });

        return button;
    }

    public static Cell addIconLabel(Table table, String image, String text, int color) {
        return addIconLabel(table, image, text, "medium", color);
    }

    /**
     * If looking up or sizing the icon throws, the icon is skipped and only the label is added, so
     * the row gets one cell instead of two; the returned cell is always the label's.
     */
    public static Cell addIconLabel(Table table, String image, String text, String labelStyle, int color) {
        try {
            Drawable drawable = GU.getDrawable(image);
            table.add(new Image(drawable)).size(drawable.getMinWidth(), drawable.getMinHeight());
        } catch (Exception e) {
        }
        return table.add(new VisLabel(text, labelStyle, new Color(color)));
    }

    /**
     * Builds the icon by name, tints it with imageColor, fixes it at 24 pixels with 4 pixels of
     * right padding, and uses a "small" label tinted with labelColor.
     */
    public static Cell addIconLabel(Table table, String image, int imageColor, String text, int labelColor) {
        VisImage icon = new VisImage(image);
        icon.getColor().set(imageColor);
        VisLabel label = new VisLabel(text, "small");
        label.getColor().set(labelColor);
        table.add(icon).size(24).padRight(4);
        return table.add(label);
    }

    public static <T extends Actor> Cell<T> addInputControl(Table table, String labelKey, T input) {
        // Same as addInputControlStraight, with the input cell at least 350 pixels wide and
        // growing horizontally.
        return addInputControlStraight(table, labelKey, input).minWidth(350).growX();
    }

    public static <T extends Actor> Cell<T> addInputControlStraight(Table table, String labelKey, T input) {
        // Adds two cells, a left-aligned caption from GU.getString(labelKey) and then the input;
        // starting a new row is left to the caller.
        table.add(new VisLabel(GU.getString(labelKey), "input")).align(Align.left);
        return table.add(input);
    }

    /**
     * Items start with an optional entry built from the node's own value that carries the empty
     * string as its value, followed by one entry per child showing the child's value and storing
     * the child's node name.
     */
    public static void applySelectBox(final VisSelectBox<SelectBoxItem> selectBox, final DicNode dicNode) {
        Array<SelectBoxItem> items = new Array<>();
        String nullText = dicNode.getValue();
        if (nullText != null && !nullText.isEmpty()) {
            items.addAll(new SelectBoxItem(nullText, ""));
        }
        for (DicNode child : dicNode.getChildList()) {
            items.addAll(new SelectBoxItem(child.getValue(), child.getNodeName()));
        }
        selectBox.setItems(items);
    }

    public static void addPhoneVerificationRequiredMessage(String context, Table parentTable, final Callback callback) {
        // Prefers text for the specific context, e.g. "VERIFICATION_REQUIRED.deposit", and falls
        // back to the generic key when that is missing or empty.
        String text = GU.getString("VERIFICATION_REQUIRED." + context);
        if (text == null || text.isEmpty()) {
            text = GU.getString("VERIFICATION_REQUIRED");
        }
        final VisLabel label = new VisLabel(text);
        parentTable.add(label).row();

        final VisTextButton verifyButton = new VisTextButton(GU.getString("VERIFY"), Artist.getActionButtonStyle());
        // A bonus tag is added only when appData exists, and addBonusTag itself skips null or
        // empty text.
        if (App.appData != null) {
            addBonusTag(verifyButton, App.appData.getString("ActivationBonus"));
        }
        parentTable.add(verifyButton).height(92.4f).padTop(POPUP_PADDING);

        // The runnable given to ActivatePhoneCallback removes the prompt label and button, reloads
        // the profile dialog's tab if that dialog is open, and then calls the caller's callback if
        // one was given.
        GU.addClickCallback(verifyButton, new ActivatePhoneCallback(() -> {
            label.remove();
            verifyButton.remove();
            CPlayerProfileTabbedDialog instance = CPlayerProfileTabbedDialog.instance;
            if (instance != null) {
                instance.reloadTab();
            }
            if (callback != null) {
                callback.call();
            }
        }));
    }

    public static void addBonusTag(Button parentButton, String bonusText) {
        // Nothing is added for null or empty text. The tag stacks a "Bonus" caption over the value
        // and a chip icon, sized to the "bg_tag" background; negative pads let its parts overhang
        // their cells.
        if (bonusText != null && !bonusText.isEmpty()) {
            Drawable bg = GU.getDrawable("bg_tag");
            Table container = new VisTable().background(bg);
            container.add(new VisLabel("Bonus", "tiny")).colspan(2).pad(-12, 0, -4, 0).row();
            VisLabel valueLabel = new VisLabel(bonusText, "n-b-medium-yellow");
            valueLabel.setFontScale(0.5f, 0.6f);
            container.add(valueLabel);
            Drawable icon = GU.getDrawable("ic_currency_0");
            // The icon is scaled to 24 pixels high, keeping its aspect ratio; e.g. a 48x32 icon is
            // drawn at 36x24.
            container.add(new VisImage(icon)).size(icon.getMinWidth() * 24 / icon.getMinHeight(), 24).padBottom(-2);
            parentButton.add(container).size(bg.getMinWidth(), bg.getMinHeight()).pad(-20, 0, 0, -4);
        }
    }

    public static Drawable getEffectDrawable(String name) {
        // Resolves the name in the App's effect atlas.
        return getDrawable(((App) GU.getApp()).effectAtlas, name);
    }

    /**
     * A region with "split" values becomes a nine-patch (left, right, top, bottom), with padding
     * from "pad" when present; other regions become plain texture drawables, and a missing region
     * yields null rather than an exception.
     */
    public static Drawable getDrawable(TextureAtlas atlas, String name) {
        Drawable d = null;
        TextureAtlas.AtlasRegion region = atlas.findRegion(name);
        if (region != null) {
            int[] splits = region.findValue("split");
            if (splits != null) {
                NinePatch patch = new NinePatch(region, splits[0], splits[1], splits[2], splits[3]);
                int[] pads = region.findValue("pad");
                if (pads != null) {
                    patch.setPadding(pads[0], pads[1], pads[2], pads[3]);
                }
                d = new NinePatchDrawable(patch);
            } else {
                d = new TextureRegionDrawable(region);
            }
        }
        return d;
    }
}
