/*
 * Lets the player pick a bet amount on a vertical slider between up and down buttons, shows it as
 * money above the slider, and passes the chosen value to a callback when OK is pressed. show()
 * puts the dialog on the stage together with a full-screen background image and a separate close
 * button, and hide() removes all three; the close button calls hide(). Holding an arrow button
 * keeps stepping the slider, faster the longer it is held. Every value change goes through the
 * slider's setValue override, so the label always follows the slider.
 */
package com.velvolor.game.core.playingcard.poker;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.ui.AppResizeAware;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSlider;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class PokerBetDialog extends Table implements AppResizeAware {
    /**
     * Full-screen backdrop kept outside the table so resize() can stretch it to the client size
     * while the dialog itself stays packed.
     */
    private Image bg = new VisImage(GU.getDrawable("bg_right"));
    private Label confirmBetLabel;
    private VisSlider betSlider;
    /**
     * Added to the stage beside the dialog, not inside it, so it can be pinned to the top-right
     * corner on its own.
     */
    protected Button closeButton;

    public PokerBetDialog(long maxRaisedAmount, long minBet, long maxBet, int stepSize, ArgCallback<Long> callback) {
        VisImageButton upButton = new VisImageButton(GU.getDrawable("ic_up"));
        VisImageButton downButton = new VisImageButton(GU.getDrawable("ic_down"));
        applyRepeatButton(upButton, new Runnable() {
            @Override
            public void run() {
                increase();
            }
        });
        applyRepeatButton(downButton, new Runnable() {
            @Override
            public void run() {
                decrease();
            }
        });
        VisTextButton okButton = UI.createTextButton(GU.getString("OK"), "btn_yellow",
                ()->{
                    // Sends the slider value truncated to a whole amount. With a null callback the
                    // button does nothing and the dialog stays open.
                    if (callback != null) callback.call((long) betSlider.getValue());
                }
        );

        // Created before the slider because the slider's setValue override calls update(), which
        // writes to this label.
        confirmBetLabel = new VisLabel("", "large");

        betSlider = new VisSlider(minBet, maxBet, stepSize, true, "default-vertical") {
            @Override
            public boolean setValue(float value) {
                // Every value change refreshes the label after the slider has applied its own
                // handling, including drags, arrow steps and the initial value set below.
                boolean b = super.setValue(value);
                PokerBetDialog.this.update();
                return b;
            }
        };
        // Starts at maxRaisedAmount. The slider keeps the value inside the minBet..maxBet range.
        betSlider.setValue(maxRaisedAmount);

        VisTable table = new VisTable();
        table.background("slider-bg-vertical");

        table.add(upButton).padBottom(-145).row();
        // Negative paddings pull the arrow buttons over the ends of the slider background. The
        // slider's height is taken from its knobBefore drawable.
        table.add(betSlider).pad(89, 0, 79, 0).height(betSlider.getStyle().knobBefore.getMinHeight()).row();
        table.add(downButton).padTop(-131).row();

        // Sizes the track table to the natural size of its background drawable.
        table.setSize(table.getBackground().getMinWidth(), table.getBackground().getMinHeight());

        Drawable allIn = GU.getDrawable("poker_all_in");
        add(new VisImage(allIn)).size(allIn.getMinWidth(), allIn.getMinHeight()).row();
        add(confirmBetLabel).padTop(-4).row();
        add(table).padTop(-48).row();
        add(okButton);

        closeButton = UI.createImageButton("close", this::hide);
    }

    public void applyRepeatButton(Button button, Runnable action) {
        button.addListener(new InputListener() {
            private long touchTime;
            private float repeatStep = 0.05f;
            private int actionRepeatTime;

            // Runs the action once, then schedules the next run. The chain goes on only while
            // touchTime still equals the press time that started it, so touchUp (which zeroes it)
            // or a new press ends it. The delay is 0.3 s minus 0.05 s per earlier repeat (0.3,
            // 0.25 … 0.05). From the sixth repeat on it is clamped to 0.002 s.
            private void fireAction(long atTouchTime) {
                action.run();
                // repeat faster the longer the button is held
                float delay = (0.3f - actionRepeatTime * repeatStep);
                delay = (delay < 0.002f) ? 0.002f : delay;
                button.addAction(Actions.sequence(
                        Actions.delay(delay),
                        Actions.run(() -> {
                            if (atTouchTime == touchTime) {
                                fireAction(atTouchTime);
                            }
                        })
                ));
                // The counter stops at 300 so it cannot keep growing during a long hold.
                actionRepeatTime += (actionRepeatTime < 300) ? 1 : 0;
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The press time doubles as a token that identifies this hold's repeat chain.
                long time = System.currentTimeMillis();
                touchTime = time;
                actionRepeatTime = 0;
                fireAction(time);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                touchTime = 0;
            }
        });
    }

    public void increase() {
        // Moves one step up. The slider keeps the result inside its range, so pressing past an end
        // has no effect.
        betSlider.setValue(betSlider.getValue() + betSlider.getStepSize());
        update();
    }

    public void decrease() {
        betSlider.setValue(betSlider.getValue() - betSlider.getStepSize());
        update();
    }

    private void update() {
        confirmBetLabel.setText(StringUtil.formatMoney((long) betSlider.getValue()));
    }

    @Override
    public void resize(boolean landscapeMode) {
        // Anchors the dialog's bottom-right corner 56 px from the right edge and 16 px from the
        // bottom.
        setPosition(GU.clientWidth() - 56, 16, Align.bottomRight);
        closeButton.setPosition(GU.clientWidth() - 16, GU.clientHeight() - 16, Align.topRight);
        bg.setSize(GU.clientWidth(), GU.clientHeight());
    }

    public void show() {
        // Packs first so the dialog has its size before resize() places it by its bottom-right
        // corner.
        pack();
        // The order of addition sets the drawing order: backdrop beneath the dialog, close button
        // on top.
        GU.getStage().addActor(bg);
        GU.getStage().addActor(this);
        GU.getStage().addActor(closeButton);
        resize(true);
    }

    public void hide() {
        remove();
        bg.remove();
        closeButton.remove();
    }
}
