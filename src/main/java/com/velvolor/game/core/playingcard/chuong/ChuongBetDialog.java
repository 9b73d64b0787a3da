package com.velvolor.game.core.playingcard.chuong;

import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.core.playingcard.poker.PokerBetDialog;

/**
 * Bet picker of the chuong table: the poker bet dialog's slider with up/down buttons and OK, from
 * min to max in steps of the table rate, starting at the last bet.
 */
public class ChuongBetDialog extends PokerBetDialog {

    public ChuongBetDialog(long initialBet, int minBet, long maxBet, int stepSize, ArgCallback<Long> callback) {
        super(initialBet, minBet, maxBet, stepSize, callback);
    }
}
