/*
 * Builds a buy-in dialog with a slider from min to max in steps of rate, starting at max, and a
 * label that shows the slider value with the currency's unit. The constructor is private, so
 * prompt is the way to open one, through GU.showDialog. OK sends the slider value and the auto
 * checkbox state to the callback; Cancel sends null.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSlider;

/**
 * Asks how much of the balance to bring to a table: a slider from the minimum to the maximum in
 * steps of the table rate, and whether to buy in again automatically when the chips run out.
 */
public class BuyInDialog extends AppDialog {

    /**
     * The chosen buy-in; the callback gets null when the dialog is cancelled.
     */
    public static class Result {
        public final long amount;
        public final boolean auto;

        public Result(long amount, boolean auto) {
            this.amount = amount;
            this.auto = auto;
        }
    }

    private final byte currency;
    private final long balance;
    private final VisSlider slider;
    private final VisLabel amountLabel = new VisLabel("", "large");
    private final VisCheckBox autoCheckBox = new VisCheckBox(GU.getString("BUY_IN.AUTO"));
    /**
     * May be null; then both buttons only close the dialog.
     */
    private final ArgCallback<Result> callback;

    private BuyInDialog(byte currency, long balance, long min, long max, int rate, ArgCallback<Result> callback) {
        super(GU.getString("BUY_IN.TITLE"), true);
        this.currency = currency;
        this.balance = balance;
        this.callback = callback;
        slider = new VisSlider(min, max, rate, false);
        // Keeps the amount label in step with each slider move.
        slider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                amountLabel.setText(formatAmount((long) slider.getValue()));
            }
        });
        // Starts at the largest buy-in allowed.
        slider.setValue(max);
        // Sets the label here too, because setValue fires no change when the value is already max
        // (for example, when min equals max).
        amountLabel.setText(formatAmount((long) slider.getValue()));
    }

    public static void prompt(byte currency, long balance, long min, long max, int rate, ArgCallback<Result> callback) {
        GU.showDialog(new BuyInDialog(currency, balance, min, max, rate, callback));
    }

    private String formatAmount(long amount) {
        // The unit text comes from the key "MONEY_UNIT." plus the currency byte.
        return StringUtil.formatMoney(amount) + " " + GU.getString("MONEY_UNIT." + currency);
    }

    @Override
    protected void createUI(Table contentTable) {
        contentTable.defaults().space(16);
        contentTable.add(new VisLabel(GU.getString("BUY_IN.BALANCE") + " " + formatAmount(balance))).row();
        contentTable.add(amountLabel).row();
        contentTable.add(slider).width(480).row();
        contentTable.add(autoCheckBox).left().row();
        addButton("OK", 1, () -> {
            if (callback != null) {
                // The slider holds a float, so the amount is cast back to whole units.
                callback.call(new Result((long) slider.getValue(), autoCheckBox.isChecked()));
            }
        });
        addButton("CANCEL", 0, () -> {
            if (callback != null) {
                callback.call(null);
            }
        });
    }
}
