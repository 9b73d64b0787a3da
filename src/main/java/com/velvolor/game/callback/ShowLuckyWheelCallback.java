package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.LuckyWheelDialog;
import com.velvolor.game.ui.NakedDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the lucky wheel and shows it.
 * <p>GET_LUCKY_WHEEL: no fields. Reply: int numberOfSpin, byte n, n x (byte prizeType, int value),
 * byte m, m x (string rateDesc, int rateValue).
 */
public class ShowLuckyWheelCallback implements Callback {
    @Override
    public void call() throws Exception {
        GU.send(new OutboundMessage("GET_LUCKY_WHEEL"), new ResponseProcessor() {
            @Override
            public void process(InboundMessage response) throws Exception {
                final int numberOfSpin = response.readInt();
                final List<LuckyWheelDialog.Prize> prizes = new ArrayList<>();
                for (int i = response.readByte(); i > 0; i--) {
                    prizes.add(new LuckyWheelDialog.Prize(response.readByte(), response.readInt()));
                }
                final List<LuckyWheelDialog.Rate> rates = new ArrayList<>();
                for (int i = response.readByte(); i > 0; i--) {
                    rates.add(new LuckyWheelDialog.Rate(response.readString(), response.readInt()));
                }
                NakedDialog.show(LuckyWheelDialog.class, () -> new LuckyWheelDialog(numberOfSpin, prizes, rates), null);
            }
        }, true, true);
    }
}
