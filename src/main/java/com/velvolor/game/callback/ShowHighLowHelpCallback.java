package com.velvolor.game.callback;

import com.velvolor.game.App;
import com.velvolor.game.place.HighLowBetDialog;

/**
 * Shows the high/low game guide (GET_GAME_GUIDE with the dialog's code) in the instruction
 * dialog.
 */
public class ShowHighLowHelpCallback implements Callback {
    private final HighLowBetDialog dialog;

    public ShowHighLowHelpCallback(HighLowBetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void call() throws Exception {
        App.retrieveGameGuide(dialog.getCode(), content -> new ShowHLCardHelpCallback().showHelpDialog(content));
    }
}
