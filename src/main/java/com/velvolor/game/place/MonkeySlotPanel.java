/*
 * Restyles the 5x3 slot panel for the monkey_slot theme by moving the inherited controls, machine
 * and dialogs to fixed coordinates. The constructor changes every font in the skin so that text
 * renders in capitals with tighter line spacing. The bet amount buttons are stacked in one spot
 * and cycled by tapping. The remaining overrides return constant padding and spacing values for
 * the superclass layout.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.slot.SlotMachine;
import com.velvolor.game.core.slot.SlotPanel5x3;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.Iterator;

public class MonkeySlotPanel extends SlotPanel5x3 {

	public MonkeySlotPanel() {
		super("monkey_slot");

		Iterator<BitmapFont> iterator = getSkin().getAll(BitmapFont.class).values().iterator();
		while (iterator.hasNext()) {
			BitmapFont font = iterator.next();
			BitmapFontData data = font.getData();
			// Shrinks the line advance to 60%; the ascent is later raised by 12 px at the font's
			// vertical scale.
			data.down *= 0.6;
			// The scan covers every char except 0 and Character.MAX_VALUE, and swaps only those
			// where both the char's own glyph and its upper-case glyph exist.
			for (char c = 1; c < Character.MAX_VALUE; c++) // capitals: a lower-case letter is drawn with its upper-case glyph
				if (data.getGlyph(c) != null && data.getGlyph(Character.toUpperCase(c)) != null) data.setGlyph(c, data.getGlyph(Character.toUpperCase(c)));
			data.ascent += data.scaleY * 12;
		}
	}

	@Override
	public void layoutUI() throws Exception {
		// findActor below expects the function_ buttons to be in the tree after super.layoutUI; a
		// missing one comes back null.
		super.layoutUI();
		
		availableBalanceButton.setPosition(-407f, 352f, Align.center);
		String[] fnNames = { "history", "rank", "help" };
		float deltaY = 57;
		// Only deltaY's value is used, and the step is 62, so history, rank and help centre at x
		// 546 and y 57, -5 and -67.
		float startY = deltaY;
		for (int i = 0; i < fnNames.length; ++i) {
			Actor funcBtn = findActor("function_" + fnNames[i]);
			funcBtn.setPosition(546, startY, Align.center);
			startY -= 62;
		}
		chestButton.setPosition(265f, 244f, Align.center);
		potAmountLabel.setPosition(-273f, 195f, Align.center);
		totalBetLabel.setPosition(-265f, 129f, Align.center);
		totalWinLabel.setPosition(265f, 129f, Align.center);
		
		Button[] betAmountButtons = this.betAmountButtons;
		// All bet buttons share the centre spot (0, -320); only the checked one is visible.
		for(Button b : betAmountButtons) {
			b.setPosition(0, -320, Align.center);
		}
		float xOffset = 0;
		float padding = 0;
		float canvasTop = -320f;
		// Neighbours are spaced by the first bet button's width: with a width of 100, the line
		// selector centres at -100 and the top-player button at -200.
		xOffset = -betAmountButtons[0].getWidth()-padding;
		selectBetLineButton.setPosition(xOffset, canvasTop, Align.center);
		remainSpinLabel.setPosition(xOffset, -376f, Align.center);

		xOffset = xOffset-betAmountButtons[0].getWidth()-padding;
		listTopPlayerButton.setPosition(xOffset, canvasTop, Align.center);

		// After a centred setPosition, getX is the left edge, so x + width is the bet button's
		// right edge. A width of 100 gives 50, and adding 48 puts the quick-spin box's left edge
		// at 98.
		xOffset = (betAmountButtons[0].getX()+betAmountButtons[0].getWidth())+padding;
		xOffset += 48;
		quickSpinCheckBox.setPosition(xOffset, canvasTop, Align.left);
		
		// Each following control starts at the previous one's right edge, so this order must be
		// kept.
		xOffset = quickSpinCheckBox.getX() + quickSpinCheckBox.getWidth()+padding;
		autoSpinCheckBox.setPosition(xOffset, canvasTop, Align.left);

		xOffset = autoSpinCheckBox.getX()+autoSpinCheckBox.getWidth()+padding;
		// The spin button is nudged 20 px left and 30 px up from the end of that chain.
		spinButton.setPosition(xOffset-20, canvasTop+30, Align.left);
	}

	/** The bet buttons share one spot: only the chosen bet's shows, and tapping it chooses the next bet. */
	@Override
	protected VisTextButton createBetAmountButton(VisTextButton.VisTextButtonStyle style, int idx) {
		VisTextButton button = super.createBetAmountButton(style, idx);
		// The button starts hidden, and the listener below keeps its visibility equal to its
		// checked state.
		button.setVisible(false);
		button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				button.setVisible(button.isChecked());
			}
		});
		// A tap checks the next bet and wraps around: with 3 buttons, idx 2 moves to 0. The array
		// is read at click time, so it must be filled by then.
		GU.addClickCallback(button, () -> betAmountButtons[(idx + 1) % betAmountButtons.length].setChecked(true));
		return button;
	}

	@Override
	public SlotMachine createSlotMachine() {
		SlotMachine sm = super.createSlotMachine();
		// The reels get a fixed 775x336 area centred 102 px below the panel centre.
		sm.setSize(775, 336);
		sm.setPosition(0, -102, Align.center); 
		return sm;
	}

	@Override
	protected void layoutPromotion() {
		promotionContainer.setPosition(-292f, 264f, Align.center);
	}

	@Override
	public Cell addPopupDialogButton(AppDialog dialog, String text, Callback callback) {
		Cell cell = super.addPopupDialogButton(dialog, text, callback);
		// The negative bottom pad lets the popup buttons reach 11 px past the dialog's lower edge.
		return cell.padBottom(-11);
	}
	
	@Override
	protected Cell addPopupCloseButton(AppDialog dialog, VisImageButton closeButton) {
		final Table t = dialog.getTitleTable();
		// The close button goes into the title row, 36 px lower, and is pushed 40 px past the
		// right pad.
		Cell cell = t.add(closeButton).padTop(0 + 36).padRight(-40);
		t.padTop(50);
		Label titleLabel = dialog.getTitleLabel();
		// The title wraps inside a 176x70 box, starting 40 px from the left, instead of being cut
		// off with an ellipsis.
		titleLabel.setWrap(true);
		titleLabel.setEllipsis(false);
		t.getCell(titleLabel).size(176, 70).padLeft(40).left().fill(false);
		return cell;
	}

	@Override
	public int getLineButtonHPad() {
		return -8;
	}

	@Override
	public int getLineButtonVPad() {
		return -4;
	}

	@Override
	public float getMachineHSpace() {
		return 153;
	}

	@Override
	public float getMachineVSpace() {
		return 112;
	}
	
	@Override
	public int getLineButtonDeltaY() {
		return 0;
	}


}
