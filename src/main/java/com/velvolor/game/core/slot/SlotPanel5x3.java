/*
 * Configures a slot panel of 5 reels and 3 lines on top of SlotPanel: it answers the base class's
 * widget and style factory calls from one lazily loaded skin, places the widgets around
 * slotMachine after the base layout, and wires the history, rank, help and top-player buttons to
 * their callbacks. Every style and drawable lookup goes through getSkin, so the skin file is read
 * the first time any of them runs. dispose releases it and clears the field, so a later lookup
 * loads it again. The help button fetches the guide text for this panel's code and passes it to
 * showGuide, which shows it in a scrolling popup.
 */
package com.velvolor.game.core.slot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowSlotRemoteDataCallback;
import com.velvolor.game.callback.ShowTopPlayerCallback;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

/**
 * A full-screen slot panel of 5 reels by 3 rows with every widget: balance, chests, free spins,
 * total bet and win, top players. Its art and fonts come from its own skin, skin/&lt;code&gt;.json
 * with skin/&lt;code&gt;.atlas, loaded on first use and disposed with the panel. Subclasses supply
 * the layout.
 */
public abstract class SlotPanel5x3 extends SlotPanel implements Disposable {
    /**
     * Created in addFunctionButtons and put first in the bottom row by layoutUI, so
     * addFunctionButtons has to run before layoutUI, because placeRow reads each actor's width.
     */
    public Button listTopPlayerButton;
    // No initializer: it is set during the super constructor, which already builds the widgets.
    private Skin skin;

    public SlotPanel5x3(String code) {
        super(code);
    }

    public Skin getSkin() {
        // Any lookup may be the first one, so each style method can trigger the load; the file is
        // "skin/" + getCode() + ".json".
        if (skin == null) {
            skin = new Skin(Gdx.files.internal("skin/" + getCode() + ".json"));
        }
        return skin;
    }

    @Override
    public Drawable getDrawable(String name) {
        // libGDX Skin throws a GdxRuntimeException when no drawable has this name, so every name
        // used below must exist in the skin.
        return getSkin().getDrawable(name);
    }

    private BitmapFont getFont(String name) {
        return getSkin().getFont(name);
    }

    @Override
    public void dispose() {
        // The null check lets dispose run twice or before anything was loaded, and clearing the
        // field makes a later getSkin load a fresh skin instead of reusing disposed textures.
        if (skin != null) {
            skin.dispose();
            skin = null;
        }
    }

    /**
     * A plain default: balance, total bet, pot, total win and chests in a row above the machine;
     * top players, lines, bets, quick and auto spin and spin in a row below it, free spins under
     * the line button; the function buttons in a column on its right. Subclasses move what they
     * place differently, after this call.
     */
    @Override
    public void layoutUI() throws Exception {
        // The placements below come after the base layout, so they replace any position it gave
        // these actors.
        super.layoutUI();
        // The rows are centred vertically on these heights, because Align.left in setPosition
        // fixes only the left edge and leaves the y alignment centred.
        float top = slotMachine.getTop() + 48;
        float bottom = slotMachine.getY() - 56;
        placeRow(top, availableBalanceButton, totalBetLabel, potAmountLabel, totalWinLabel, chestButton);
        // Five fixed slots plus the bet buttons: with 3 bet buttons the array holds 8 actors, the
        // top-player and line buttons at 0 and 1, the bets at 2 to 4, and quick, auto and spin at
        // 5, 6 and 7.
        Actor[] controls = new Actor[betAmountButtons.length + 5];
        controls[0] = listTopPlayerButton;
        controls[1] = selectBetLineButton;
        System.arraycopy(betAmountButtons, 0, controls, 2, betAmountButtons.length);
        controls[controls.length - 3] = quickSpinCheckBox;
        controls[controls.length - 2] = autoSpinCheckBox;
        controls[controls.length - 1] = spinButton;
        placeRow(bottom, controls);
        // This reads the line button's new x, so it has to follow placeRow; the label is centred
        // under that button, 48 below the bottom row's centre.
        remainSpinLabel.setPosition(selectBetLineButton.getX(Align.center), bottom - 48, Align.center);
        String[] names = {"history", "rank", "help"};
        for (int i = 0; i < names.length; i++) {
            // With i = 0, 1 and 2, history, rank and help get offsets of +64, 0 and -64 from the
            // machine's vertical centre, 96 right of its right edge; findActor finds them by the
            // names set in addFunctionButton.
            findActor("function_" + names[i]).setPosition(slotMachine.getRight() + 96, slotMachine.getY(Align.center) + (1 - i) * 64, Align.center);
        }
    }

    /** Lines the actors up left to right, 16 apart, centred on the machine at height y. */
    private void placeRow(float y, Actor... actors) {
        // Starting at -16 cancels the gap counted after the last actor: widths 100 and 50 give -16
        // + 116 + 66 = 166, so the row starts 83 left of the machine's centre.
        float width = -16;
        for (Actor actor : actors) {
            width += actor.getWidth() + 16;
        }
        float x = slotMachine.getX(Align.center) - width / 2;
        for (Actor actor : actors) {
            actor.setPosition(x, y, Align.left);
            x += actor.getWidth() + 16;
        }
    }

    @Override
    public int getReelCount() {
        return 5;
    }

    @Override
    public int getLineCount() {
        return 3;
    }

    @Override
    public int getNumOfSprite() {
        return 8;
    }

    @Override
    protected float animateSpin(byte[][] reels) {
        // The last reel stops after (16 + 4 x 6 + 4) / 40 = 1.1 s.
        slotMachine.spin(16, 40, .15f, reels);
        // This is 0.1 s past the 1.1 s at which the last reel stops.
        return 1.2f;
    }

    @Override
    public String getEffectNamePrefix() {
        return "slot_effect_";
    }

    @Override
    public void positionWinAnimation(String scene, Table effectBg, Actor effect) {
        float x = slotMachine.getX(Align.center);
        float y = slotMachine.getY(Align.center);
        effect.setPosition(x, y, Align.center);
        // For a machine 600 high and a delta of 0, the background's centre sits 200 below the
        // effect's centre.
        effectBg.setPosition(x, y - slotMachine.getHeight() / 3 + getEffectBgDeltaY(scene), Align.center);
    }

    /**
     * The function buttons are named "function_history", "function_rank" and "function_help".
     */
    @Override
    public void addFunctionButtons() {
        // Both remote-data buttons use the same callback class, told apart only by the command
        // string.
        addFunctionButton("history", new ShowSlotRemoteDataCallback(this, "LIST_HISTORY"));
        addFunctionButton("rank", new ShowSlotRemoteDataCallback(this, "LIST_JACKPOT"));
        addFunctionButton("help", () -> App.retrieveGameGuide(getCode(), this::showGuide));
        // This button gets no name, so the loop in layoutUI does not touch it; it is placed in the
        // bottom row instead.
        listTopPlayerButton = UI.createImageButton(getDrawable("btn_top"), new ShowTopPlayerCallback());
        addToRoot(listTopPlayerButton, true);
    }

    private void addFunctionButton(String name, Callback callback) {
        Button button = UI.createImageButton(getDrawable(name), callback);
        button.setName("function_" + name);
        addToRoot(button, true);
    }

    private void showGuide(String guide) {
        AppDialog dialog = new AppDialog(GU.getString("INSTRUCTION"), createPopupDialogStyle()) {
            @Override
            protected void createUI(Table content) {
                // The wrapped label uses the skin's small font, not the dialog's title font.
                VisLabel label = new VisLabel(guide, new Label.LabelStyle(getFont("small"), Color.WHITE));
                label.setWrap(true);
                ScrollPane pane = new ScrollPane(label);
                // Horizontal scrolling is off, so the wrapped label keeps the pane's 800 width and
                // scrolls only vertically.
                pane.setScrollingDisabled(true, false);
                content.add(pane).size(800, 420);
            }
        };
        formatPopupDialog(dialog);
        GU.showDialog(dialog);
    }

    @Override
    public Window.WindowStyle createPopupDialogStyle() {
        Window.WindowStyle style = super.createPopupDialogStyle();
        style.background = getDrawable("popup_bg");
        style.titleFont = getFont("medium");
        return style;
    }

    private VisTextButton.VisTextButtonStyle createTextButtonStyle(String up, String checked, String font) {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.up = getDrawable(up);
        // A null checked drawable leaves the up image in place when the button is checked; the
        // spin, line and balance buttons are built this way.
        style.checked = checked == null ? null : getDrawable(checked);
        style.font = getFont(font);
        return style;
    }

    private Button createToggle(String textKey) {
        // Auto and quick spin share this look, with the "_ck" drawable shown while checked.
        return new VisTextButton(GU.getString(textKey), createTextButtonStyle("btn_check", "btn_check_ck", "small"));
    }

    @Override
    public Button createAutoSpinCheckBox() {
        return createToggle("SLOT.AUTO_SPIN");
    }

    @Override
    public Button createQuickSpinCheckBox() {
        return createToggle("SLOT.QUICK_SPIN");
    }

    @Override
    public Button createSpinButton() {
        return new VisTextButton(GU.getString("SLOT.SPIN"), createTextButtonStyle("btn_spin", null, "large"));
    }

    @Override
    public VisTextButton.VisTextButtonStyle createBetAmountButtonStyle() {
        return createTextButtonStyle("btn_bet", "btn_bet_ck", "medium");
    }

    @Override
    protected VisTextButton.VisTextButtonStyle createSelectBetLineButtonStyle() {
        return createTextButtonStyle("btn_line", null, "medium");
    }

    @Override
    public VisTextButton.VisTextButtonStyle createAvailableBalanceButtonStyle() {
        return createTextButtonStyle("btn_balance", null, "medium");
    }

    @Override
    protected Button.ButtonStyle createChestButtonStyle() {
        // Only the up drawable is given; down and checked are left null.
        return new Button.ButtonStyle(getDrawable("btn_chest"), null, null);
    }

    @Override
    public Label.LabelStyle createPotAmountLabelStyle() {
        return new Label.LabelStyle(getFont("large"), Color.YELLOW);
    }

    @Override
    public Label.LabelStyle createTotalBetLabelStyle() {
        return new Label.LabelStyle(getFont("medium"), Color.WHITE);
    }

    @Override
    public Label.LabelStyle createTotalWinLabelStyle() {
        return new Label.LabelStyle(getFont("medium"), Color.YELLOW);
    }

    @Override
    protected Label.LabelStyle createRemainSpinLabelStyle() {
        return new Label.LabelStyle(getFont("small"), Color.WHITE);
    }

    @Override
    protected Label.LabelStyle createRemainChestLabelStyle() {
        return new Label.LabelStyle(getFont("small"), Color.WHITE);
    }
}
