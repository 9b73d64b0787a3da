/*
 * Shows a prize wheel and a rate wheel, a round spin button and a counter of remaining spins. A
 * spin takes one off the counter at once and sends SPIN_LUCKY_WHEEL. The reply carries a prize
 * index, a rate index and a message, and spin turns both wheels to those slices. When the prize
 * wheel stops, a more-turn prize adds spins, the button comes back and the message pops up. The
 * list order of prizes and rates must match the indexes in the reply, since both are used for
 * lookup and for slice angles.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.game.ui.VHSkin;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.List;

public class LuckyWheelDialog extends NakedDialog {
    /**
     * Any type other than chip or lost turn is drawn as more turn, but only TYPE_MORE_TURN adds
     * spins.
     */
    private static final byte TYPE_CHIP = 0;
    private static final byte TYPE_MORE_TURN = 2;
    private static final byte TYPE_LOST_TURN = 3;
    private int numberOfSpin;
    /**
     * The two groups that spin rotates; they hold the slice labels built in layoutUI.
     */
    private Group rateFgGroup = new Group();
    private Group fgGroup = new Group();
    private VisLabel remainLabel = new VisLabel("", "b-tiny");
    private Texture luckyWheelValueFgTexture;
    private Texture messageBgTexture;
    private Texture luckyWheelRateFgTexture;
    private Texture luckyWheelSpinButtonTexture;
    private Texture luckyWheelBgTexture;
    private Texture luckyWheelRateBgTexture;
    List<Prize> prizes;
    public List<Rate> rates;

    /**
     * One prize slice; for chips value is the amount shown, for more-turn prizes it is the number
     * of spins added.
     */
    public static class Prize {
        public Prize(byte type, int value) {
            this.value = value;
            this.type = type;
        }

        public int value;
        public byte type;
    }

    public static class Rate {
        public Rate(String desc, int value) {
            this.desc = desc;
            this.value = value;
        }

        public String desc;
        public int value;
    }

    public LuckyWheelDialog(int numberOfSpin, List<Prize> prizes, List<Rate> rates) {
        super();
        this.numberOfSpin = numberOfSpin;
        this.prizes = prizes;
        this.rates = rates;
    }

    @Override
    protected void layoutUI(boolean animated) {
        luckyWheelValueFgTexture = getTexture("lucky_wheel_value_fg");
        messageBgTexture = getTexture("message_bg");
        luckyWheelRateFgTexture = getTexture("lucky_wheel_rate_fg");
        luckyWheelSpinButtonTexture = getTexture("luckywheel_spin_button");
        luckyWheelBgTexture = getTexture("lucky_wheel_bg");
        luckyWheelRateBgTexture = getTexture("lucky_wheel_rate_bg");

        VisImage valueFgImage = new VisImage(luckyWheelValueFgTexture);
        valueFgImage.setPosition(0, 0, Align.center);
        fgGroup.addActor(valueFgImage);

        VisImage rateFgImage = new VisImage(luckyWheelRateFgTexture);
        rateFgImage.setPosition(0, 0, Align.center);
        rateFgGroup.addActor(rateFgImage);

        // Slices are equal and labels sit at slice centres; with 8 prizes each slice is 45°, so
        // labels go at 22.5°, 67.5° and so on.
        float baseLineMoveAngle = 360f / prizes.size();
        float moveAngle = baseLineMoveAngle / 2;
        float distance = valueFgImage.getHeight() * 0.37f;
        for (Prize p : prizes) {
            VHSkin.LabelStyle labelStyle = VHSkin.createLabelStyle("b-medium");
            String valueString;
            if (p.type == TYPE_CHIP)
                valueString = StringUtil.formatMoney(p.value);
            else if (p.type == TYPE_LOST_TURN) {
                valueString = GU.getString("LUCKY_WHEEL.LOST_TURN");
                labelStyle.fontColor(new Color(Color.RED));
            }
            else {
                valueString = GU.getString("LUCKY_WHEEL.MORE_TURN");
                labelStyle.fontColor(new Color(Color.RED));
            }
            VisLabel valueLabel = new VisLabel(valueString.toUpperCase(), labelStyle);
            valueLabel.setPosition(0, -10, Align.center);
            VisImage typeImage = new VisImage(getIcon(p.type));
            typeImage.setPosition(0, -50, Align.center);
            Group pieceDescGroup = new Group();
            pieceDescGroup.addActor(valueLabel);
            pieceDescGroup.addActor(typeImage);
            // Using sin for x and cos for y measures the angle clockwise from straight up, and
            // rotating by minus that angle keeps each label along its radius.
            pieceDescGroup.setPosition(MathUtils.sinDeg(moveAngle) * distance, MathUtils.cosDeg(moveAngle) * distance, Align.center);
            pieceDescGroup.setRotation(-moveAngle);
            fgGroup.addActor(pieceDescGroup);
            moveAngle += baseLineMoveAngle;
        }

        // The rate wheel uses the same placement, with its own slice count and image.
        baseLineMoveAngle = 360f / rates.size();
        moveAngle = baseLineMoveAngle / 2;
        distance = rateFgImage.getHeight() * 0.37f;
        for(Rate r: rates) {
            String valueString = r.desc;
            VisLabel valueLabel = new VisLabel(valueString, "b-large");
            valueLabel.setPosition(0, -40, Align.center);
            Group pieceDescGroup = new Group();
            pieceDescGroup.addActor(valueLabel);
            pieceDescGroup.setPosition(MathUtils.sinDeg(moveAngle) * distance, MathUtils.cosDeg(moveAngle) * distance, Align.center);
            pieceDescGroup.setRotation(-moveAngle);
            rateFgGroup.addActor(pieceDescGroup);
            moveAngle += baseLineMoveAngle;
        }

        Group wheelGroup = new Group();
        Group rateGroup = new Group();

        // A touch only counts inside the circle of half the width around the centre, so the
        // button's corners do not react.
        VisImageButton spinButton = new VisImageButton(new TextureRegionDrawable(luckyWheelSpinButtonTexture)) {
            @Override
            public Actor hit (float x, float y, boolean touchable) {
                float r = getWidth() / 2;
                float dx = x - getWidth() / 2;
                float dy = y - getHeight() / 2;
                if (Math.sqrt(dx * dx + dy * dy) > r) return null;
                return super.hit(x, y, touchable);
            }
        };
        spinButton.setSize(129, 131);

        VisImage luckyWheelBgImage = new VisImage(new TextureRegionDrawable(luckyWheelBgTexture));
        VisImage luckyWheelRateBgImage = new VisImage(new TextureRegionDrawable(luckyWheelRateBgTexture));

        // Adding order is drawing order: the background image covers the turning labels, and the
        // button and counter sit on top.
        wheelGroup.addActor(fgGroup);
        wheelGroup.addActor(luckyWheelBgImage);
        wheelGroup.addActor(spinButton);
        wheelGroup.addActor(remainLabel);

        rateGroup.addActor(rateFgGroup);
        luckyWheelRateBgImage.setPosition(-240, -248);
        rateGroup.setPosition(-280, 0);
        wheelGroup.setPosition(220, 0);
        rateGroup.addActor(luckyWheelRateBgImage);

        addActor(rateGroup);
        addActor(wheelGroup);

        fgGroup.setPosition(0, 0, Align.center);
        luckyWheelBgImage.setPosition(0, 66, Align.center);
        spinButton.setPosition(0, 0, Align.center);
        remainLabel.setPosition(0, -20, Align.center);
        remainLabel.setAlignment(Align.center);

        setNumberOfSpin(getNumberOfSpin());

        Button closeButton = UI.createImageButton("ic_close", this::hide);
        closeButton.setPosition(420, 240, Align.center);
        addActor(closeButton);

        GU.addClickCallback(spinButton, () -> {
            // With no spins left, the counter pulses and an alert is shown, and nothing is sent.
            if (getNumberOfSpin() <= 0) {
                remainLabel.clearActions();
                remainLabel.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.1f),
                        Actions.scaleTo(0.8f, 0.8f, 0.4f),
                        Actions.scaleTo(1, 1, 0.5f)
                ));
                GU.alert(GU.getString("OUT_OF_LUCKY_WHEEL"), 0);
                return;
            }
            // The spin is taken off before the reply, and the button is disabled and shrunk so no
            // second spin starts until this one finishes.
            setNumberOfSpin(getNumberOfSpin() - 1);
            spinButton.setTouchable(Touchable.disabled);

            spinButton.addAction(Actions.scaleTo(0, 0, .5f));
            GU.send(new OutboundMessage("SPIN_LUCKY_WHEEL"), new ResponseProcessor() {
                @Override
                public void process(InboundMessage msg) throws Exception {
                    // The reply gives the prize slice index, then the rate slice index, then the
                    // message text.
                    byte prizeIndex = msg.readByte();
                    byte rate = msg.readByte();
                    String message = msg.readString();
                    spin(prizeIndex, rate, new Runnable() {
                        public void run() {
                            Prize prize = prizes.get(prizeIndex);
                            if (prize.type == TYPE_MORE_TURN) {
                                setNumberOfSpin(getNumberOfSpin() + prize.value);
                            }
                            spinButton.setTouchable(Touchable.enabled);
                            spinButton.addAction(Actions.scaleTo(1, 1, .5f));
                            displayMessage(message);
                        }
                    });
                }
            }, true, true);

        });
        // A centre origin makes the scale actions shrink and grow the button around its middle.
        spinButton.setOrigin(Align.center);
    }

    public int getNumberOfSpin() {
        return numberOfSpin;
    }

    public void setNumberOfSpin(int numberOfSpin) {
        this.numberOfSpin = numberOfSpin;
        remainLabel.setText(numberOfSpin);
    }

    public void spin(int prizeIndex, int rate, Runnable complete) {
        // Whole turns from 4 to 6; both wheels use the same count and duration, so they stop
        // together.
        double numberOfCycle = randomBetween(4, 6);

        // Slice index times slice angle, plus a random offset that keeps 5° from each edge, plus
        // half a slice. With 8 rates and rate 2, the slice is 45°, the edge is 35° and the offset
        // lies in [-17.5, 17.5). The floored sum plus 22.5 then lies between 94.5 and 129.5,
        // before the full turns are added.
        double baseLineMoveAngle = 360.0 / rates.size();
        double edgeMoveAngle = Math.abs(baseLineMoveAngle) - 10;
        double rateTotalAngle = (Math.random() * edgeMoveAngle - edgeMoveAngle / 2) + rate * baseLineMoveAngle;
        rateTotalAngle = Math.floor(rateTotalAngle);
        rateTotalAngle += baseLineMoveAngle / 2;
        rateTotalAngle += numberOfCycle * 360;

        // Bringing the current angle below one turn before the absolute rotateTo makes every spin
        // go forward by the added turns.
        rateFgGroup.setRotation(rateFgGroup.getRotation() % 360f);
        rateFgGroup.addAction(Actions.sequence(
                Actions.rotateTo((float) rateTotalAngle, 4, Interpolation.pow5Out)
        ));

        baseLineMoveAngle = 360.0 / prizes.size();
        edgeMoveAngle = Math.abs(baseLineMoveAngle) - 10;
        // The same rule applies to the prize wheel; turning by a slice's centre angle brings that
        // slice back to the upward position where layoutUI began counting.
        double angleFollowDirection = (Math.random() * edgeMoveAngle - edgeMoveAngle / 2) + prizeIndex * baseLineMoveAngle;
        angleFollowDirection = Math.floor(angleFollowDirection);
        angleFollowDirection += baseLineMoveAngle / 2;
        double totalAngle = numberOfCycle * 360 + angleFollowDirection;
        fgGroup.setRotation(fgGroup.getRotation() % 360f);
        // Only the prize wheel's sequence runs complete, so the end of its 4-second ease marks the
        // end of the spin.
        fgGroup.addAction(Actions.sequence(
                Actions.rotateTo((float) totalAngle, 4, Interpolation.pow5Out),
                Actions.run(complete)
        ));
    }

    public int randomBetween(int min, int max) {
        // Rounds a uniform value in [0, max - min) and adds min. For 4 to 6, values below 0.5 give
        // 4, values below 1.5 give 5 and the rest give 6, so 5 comes up half the time.
        return Math.round((float) Math.random() * (max - min)) + min;
    }

    public void displayMessage(String message) {
        VisLabel label = new VisLabel(message, "large");
        label.setAlignment(Align.center);
        label.setWrap(true);
        label.setWidth(520);
        label.setPosition(0, 0, Align.center);
        label.getColor().set(0x9999ccff);

        VisImage imageBg = new VisImage(new TextureRegionDrawable(messageBgTexture));
        // The background is 64 pixels taller than the label's height as read here.
        imageBg.setHeight(label.getHeight() + 64);
        imageBg.setPosition(0, 0, Align.center);

        Group group = new Group();
        // The group has no size, so its origin is (0, 0), where label and background are centred;
        // scaling therefore grows from the message centre.
        group.setOrigin(Align.center);

        group.addActor(imageBg);
        group.addActor(label);
        group.setPosition(0, 14);
        group.setScale(0, 0);

        addActor(group);
        // Pops in over 1 second and holds for 2. It then fades while doubling in size over 1
        // second, and removes itself.
        group.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.scaleTo(1, 1, 1),
                Actions.delay(2),
                Actions.parallel(
                        Actions.alpha(0, 1),
                        Actions.scaleTo(2, 2, 1)
                ),
                Actions.removeActor()
        ));
        // Keeps the popup from catching touches meant for the wheel and buttons beneath it.
        group.setTouchable(Touchable.disabled);
    }

    public Texture getTexture(String code) {
        return App.loadInternalTexture("lucky_wheel/" + code);
    }

    @Override
    protected void setStage (Stage stage) {
        super.setStage(stage);
        // A null stage means the dialog has left the screen, so the six textures loaded by
        // layoutUI are released.
        if (stage == null) {
            luckyWheelValueFgTexture.dispose();
            luckyWheelRateFgTexture.dispose();
            luckyWheelSpinButtonTexture.dispose();
            luckyWheelBgTexture.dispose();
            luckyWheelRateBgTexture.dispose();
            messageBgTexture.dispose();
        }
    }

    /**
     * Lost turn and more turn have their own icons; every other type uses the currency icon.
     */
    public String getIcon(byte type) {
        switch (type) {
            case TYPE_LOST_TURN:
                return "ic_lock";
            case TYPE_MORE_TURN:
                return "ic_event";
            default:
                return "ic_currency_0";
        }
    }
}
