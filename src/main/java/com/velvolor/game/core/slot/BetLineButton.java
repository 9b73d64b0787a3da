/*
 * Draws one bet line as a toggle button: a grid with one row per panel line and one column per
 * reel. On each row, the cells the line passes through get the checked point tint and the other
 * cells the unchecked tint, when those tints are given. A polyline through the line's cells and a
 * numbered label above the left edge sit on top. Whenever the checked state changes, it is tinted
 * with the matching line color, copied into betLine.button and saved through the bet line.
 */
package com.velvolor.game.core.slot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.ui.PolishLineDrawer;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

public class BetLineButton extends VisButton {
    public final SlotPanel slotPanel;
    private final Color checkedColor;
    private final Color uncheckedColor;
    public final BetLine betLine;
    public final PolishLineDrawer lineDrawer;
    public Label idLabel;
    private final float pointW;
    private final float pointH;
    private final float pointPad;

    public BetLineButton(SlotPanel slotPanel, BetLine betLine, Button.ButtonStyle style, String idLabelStyleName,
                         Integer uncheckedPointTint, Integer checkedPointTint,
                         int uncheckedLineColor, int checkedLineColor) {
        // Panels with more than three reels get 13x13 points spaced 6 apart; smaller panels get
        // 17x17 points spaced 8 apart.
        this(slotPanel,
            betLine,
            style,
            idLabelStyleName,
            uncheckedPointTint,
            checkedPointTint,
            uncheckedLineColor,
            checkedLineColor,
            slotPanel.getReelCount() > 3 ? 13 : 17,  slotPanel.getReelCount() > 3 ? 13 : 17, slotPanel.getReelCount() > 3 ? 6 : 8);
    }
    /**
     * @param pointW 点的宽度
     * @param pointH 点的高度
     */
    public BetLineButton(SlotPanel slotPanel, BetLine betLine, Button.ButtonStyle style, String idLabelStyleName,
                         Integer uncheckedPointTint, Integer checkedPointTint,
                         int uncheckedLineColor, int checkedLineColor, float pointW, float pointH, float pointPad) {
        super(style);
        this.slotPanel = slotPanel;
        this.checkedColor = new Color(checkedLineColor);
        this.uncheckedColor = new Color(uncheckedLineColor);
        this.pointW = pointW;
        this.pointH = pointH;
        this.pointPad = pointPad;
        // The line's state is copied before the change listener exists, so this call does not run
        // onStateChanged, which reads betLine and would find it unassigned until the end of the
        // constructor.
        setChecked(betLine.button.isChecked());
        Cell c;
        final float initX = 11;
        final float initY = 11;
        // The 11-unit padding on every side is the same offset added to each path point below, so
        // the polyline lines up with the cell centres.
        pad(initX).defaults().space(this.pointPad);

        Drawable checkedPoint = checkedPointTint == null ? null : GU.tint("rect", checkedPointTint);
        Drawable unCheckedPoint = uncheckedPointTint == null ? null : GU.tint("rect", uncheckedPointTint);

        // Table rows are added top-down, so row 0 is the top row. A null tint still leaves a
        // sized, empty cell, keeping the grid geometry intact.
        for (int reelLine = 0; reelLine < slotPanel.getLineCount(); reelLine++) {
            for (int reelIndex = 0; reelIndex < slotPanel.getReelCount(); reelIndex++) {
                c = add().size(pointW, pointH);

                if (betLine.lineIds[reelIndex] == reelLine) {
                    if (checkedPoint != null) {
                        c.setActor(new VisImage(checkedPoint));
                    }
                } else {
                    if (unCheckedPoint != null) {
                        c.setActor(new VisImage(unCheckedPoint));
                    }
                }
            }
            row();
        }
        // Cell pitch is point size plus spacing.
        float splitX = pointW + this.pointPad;
        float splitY = pointH + this.pointPad;
        float[] pathPoints = new float[betLine.lineIds.length * 2];
        int pathPointsIdx = 0;
        for (int i = 0; i < betLine.lineIds.length; i++) {
            byte lineId = betLine.lineIds[i];
            pathPoints[pathPointsIdx++] = (splitX *  i + pointW / 2) + initX;
            // Y is flipped because rows run downward while actor y runs upward. With 3 lines,
            // pointH 17 and pad 8, splitY is 25: lineId 0 gives 50 + 8.5 + 11 = 69.5 (top row
            // centre), and lineId 2 gives 19.5. The x for reel 1 is 25 + 8.5 + 11 = 44.5.
            pathPoints[pathPointsIdx++] = (splitY * (slotPanel.getLineCount() - 1) - splitY * lineId + pointH / 2) + initY;
        }
        this.lineDrawer = new PolishLineDrawer(pathPoints, GU.getDrawable("bet_line"));
        this.lineDrawer.setPadRight(2);
        this.lineDrawer.setPadLeft(2);
        // The overlay takes no touches, so clicks reach the button itself.
        this.lineDrawer.setTouchable(Touchable.disabled);
        addActor(this.lineDrawer);
        idLabel = new VisLabel(String.valueOf(betLine.id), idLabelStyleName);
        idLabel.setFontScale(.6f);
        idLabel.setAlignment(Align.center);
        // With a background, the label takes its minimum size so the centred number sits on it;
        // otherwise the label keeps its own size.
        Drawable background = idLabel.getStyle().background;
        if (background != null) {
            idLabel.setSize(background.getMinWidth(), background.getMinHeight());
        }
        // Centres the label 20 units left of the button, at the grid's top edge: all row heights,
        // the gaps between them and the bottom padding.
        idLabel.setPosition(-20, pointH * slotPanel.getLineCount() + this.pointPad * (slotPanel.getLineCount() - 1) + initY, Align.center);

        addActor(idLabel);
        addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onStateChanged();
            }
        });
        this.betLine = betLine;
        setColor(isChecked() ? this.checkedColor : this.uncheckedColor);
    }

    /**
     * Runs on each ChangeEvent of this button: re-tints, pushes the checked state to
     * betLine.button, then persists it through saveState with the panel.
     */
    public void onStateChanged() {
        setColor(isChecked() ? checkedColor :uncheckedColor);
        betLine.button.setChecked(isChecked());
        betLine.saveState(slotPanel);
    }

    public float getPointW() {
        return pointW;
    }

    public float getPointH() {
        return pointH;
    }

    public float getPointPad() {
        return pointPad;
    }
}
