/*
 * Slot panel with three reels and three lines. It puts a texture named from the panel code behind
 * all other children and gives its toggles, spin and bet buttons their own looks and fixed widths.
 * It adds rank, history and help buttons, and returns null from the factories for the balance,
 * chest, remaining-spin, total-bet and total-win widgets and styles. The background texture
 * belongs to this panel and is freed by dispose.
 */
package com.velvolor.game.core.slot;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowSlot3x3HelpCallback;
import com.velvolor.game.callback.ShowSlotRemoteDataCallback;
import com.velvolor.game.ui.AnimatedNumberButton;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.VHSkin;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisTextButton;

public abstract class SlotPanel3x3 extends SlotPanel  implements Disposable {
    /**
     * Set by createBg; dispose frees it and clears the field.
     */
    public Texture bgTexture;
    public Image bgImage;
    public SlotPanel3x3(String code) {
        super(code);
        // createBg runs inside the constructor, so an override executes before any subclass field
        // initialisers. Index 0 keeps the image drawn beneath the panel's other children.
        bgImage = createBg();
        addActorAt(0, bgImage);
    }

    @Override
    public void layoutUI() throws Exception {
        if (bgImage != null) {
            // Centres the background on the panel origin before the superclass lays out the rest.
            bgImage.setPosition(0, 0, Align.center);
        }
        super.layoutUI();
    }

    public Image createBg() {
        // Besides returning the image, it stores the texture in bgTexture so dispose can free it.
        bgTexture = App.loadInternalTexture("bg_" + getCode());
        return new VisImage(bgTexture);
    }

    @Override
    public Label.LabelStyle createPotAmountLabelStyle() {
        return VHSkin.createLabelStyle("n-b-medium-yellow");
    }

    @Override
    protected Button.ButtonStyle createChestButtonStyle() {
        return null;
    }

    @Override
    public String getEffectNamePrefix() {
        return "mini_slot_effect_";
    }


    @Override
    public void dispose() {
        // The null check makes a repeated dispose call do nothing.
        if (bgTexture != null) {
            bgTexture.dispose();
            bgTexture = null;
        }
    }

    @Override
    protected float animateSpin(byte[][] reels) {
        // Uses fixed spin arguments and returns 1.25 whatever reels are passed.
        slotMachine.spin(12, 40, .2f, reels);
        return 1.25f;
    }

    @Override
    public Drawable getMessageBg() {
        // Sets the message background's minimum width to the background image's width. This
        // changes the drawable returned by the superclass, and it needs bgImage to be non-null.
        Drawable bg = super.getMessageBg();
        bg.setMinWidth(bgImage.getDrawable().getMinWidth());
        return bg;
    }

    @Override
    public int getReelCount() {
        return 3;
    }

    @Override
    public int getLineCount() {
        return 3;
    }

    @Override
    public void addFunctionButtons() {
        // Icon names are the panel code plus a suffix. The first two buttons request remote lists
        // by key; the third shows help over the shared dialog background.
        addFunctionalButton(getCode() + "_rank", new ShowSlotRemoteDataCallback(this, "LIST_JACKPOT"));
        addFunctionalButton(getCode() + "_history", new ShowSlotRemoteDataCallback(this, "LIST_HISTORY"));
        addFunctionalButton(getCode() + "_help", new ShowSlot3x3HelpCallback(this, GU.getDrawable("dialog_bg")));
    }
    public void addFunctionalButton(String iconName, Callback btnCallback) {
        VisImageButton btn = UI.createImageButton(iconName, "btn_circle_gold", btnCallback);
        // The actor name is "function_" plus the icon name, so each of the three buttons gets a
        // distinct name.
        btn.setName("function_" + iconName);
        addToRoot(btn, true);
    }
    private Button createCheckbox(String text) {
        // Each call builds a fresh style: cyan when unchecked, orange when checked. The auto-spin
        // and quick-spin toggles share the fixed 172x73 size.
        VisTextButton.VisTextButtonStyle checkBoxStyle = new VisTextButton.VisTextButtonStyle();
        checkBoxStyle.up = GU.getDrawable("btn_plastic_cyan");
        checkBoxStyle.checked = GU.getDrawable("btn_plastic_orange");
        checkBoxStyle.font = VisUI.getSkin().getFont("medium");
        VisTextButton checkBox = new VisTextButton(text, checkBoxStyle);
        checkBox.setSize(172, 73);
        return checkBox;
    }
    @Override
    public Button createAutoSpinCheckBox() {
        return createCheckbox(GU.getString("SLOT.AUTO_SPIN"));
    }

    @Override
    public Button createQuickSpinCheckBox() {
        return createCheckbox(GU.getString("SLOT.QUICK_SPIN"));
    }


    @Override
    protected VisTextButton.VisTextButtonStyle createSelectBetLineButtonStyle() {
        // Looked up by name in the skin, so every select-bet-line button shares this one style
        // object.
        return VisUI.getSkin().get("btn_plastic_cyan", VisTextButton.VisTextButtonStyle.class);
    }

    @Override
    public Button createSelectBetLineButton() {
        Button btn = super.createSelectBetLineButton();
        // Same 172 width as the toggles and bet amount buttons.
        btn.setWidth(172);
        return btn;
    }

    @Override
    public Button createSpinButton() {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.font = GU.getFont("medium");
        // The spin drawable is named from the panel code; the button is 180 wide, slightly wider
        // than the other controls.
        style.up = GU.getDrawable(getCode() + "_spin_button");
        VisTextButton spinButton = new VisTextButton(GU.getString("SLOT.SPIN"), style);
        spinButton.setWidth(180);
        return spinButton;
    }
    @Override
    protected VisTextButton createBetAmountButton(VisTextButton.VisTextButtonStyle style, int idx) {
        VisTextButton btn = super.createBetAmountButton(style, idx);
        btn.setWidth(172);
        return btn;
    }

    @Override
    public AnimatedNumberButton createAvailableBalanceButton() {
        // This panel supplies no balance button or style; the label, label-style and chest
        // factories below likewise return null.
        return null;
    }

    @Override
    public VisTextButton.VisTextButtonStyle createAvailableBalanceButtonStyle() {
        return null;
    }

    @Override
    protected Label.LabelStyle createRemainSpinLabelStyle() {
        return null;
    }

    @Override
    public Label.LabelStyle createTotalBetLabelStyle() {
        return null;
    }

    @Override
    protected Label.LabelStyle createRemainChestLabelStyle() {
        return null;
    }

    @Override
    public Label.LabelStyle createTotalWinLabelStyle() {
        return null;
    }

    @Override
    public AnimatedNumberLabel createRemainChestLabel() {
        return null;
    }

    @Override
    public AnimatedNumberLabel createRemainSpinLabel() {
        return null;
    }

    @Override
    public AnimatedNumberLabel createTotalBetLabel() {
        return null;
    }

    @Override
    public AnimatedNumberLabel createTotalWinLabel() {
        return null;
    }

    @Override
    public Button createChestButton(Label label) {
        return null;
    }

    @Override
    public void positionWinAnimation(String scene, Table effectBg, Actor effect) {
        // The effect background sits 63 units below the scene's own vertical offset from
        // getEffectBgDeltaY, while the effect itself is centred on the panel origin.
        effectBg.setPosition(0, getEffectBgDeltaY(scene) + -63, Align.center);
        effect.setPosition(0, 0, Align.center);
    }

    @Override
    public int getNumOfSprite() {
        return 6;
    }
}
