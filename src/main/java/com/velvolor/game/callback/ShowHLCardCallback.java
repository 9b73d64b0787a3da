/*
 * Requests the "hl_card" slot data from the server and opens the HL card dialog with it. The
 * response is read in order: a byte count of bet levels, then that many int bet amounts, then the
 * game data that HLCardDialog.Game parses itself.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.HLCardDialog;
import com.velvolor.game.ui.NakedDialog;

public class ShowHLCardCallback extends ShowSlotGameCallback {
    @Override
    protected void showSlotGame() throws Exception {
        OutboundMessage msg = new OutboundMessage("SLOT_GAME.GET_SLOT_DATA");
        msg.writeAscii("hl_card");
        GU.send(msg, new ResponseProcessor() {
            @Override
            public void process(InboundMessage response) throws Exception {
                // A count of 3 is followed by three ints, for example 100, 500 and 1000. The game
                // data must be read only after them, because the reads consume the response in
                // sequence.
                byte betLevelCount = response.readByte();
                final int[] betAmountValues = new int[betLevelCount];
                for (int i = 0; i < betLevelCount; i++) {
                    betAmountValues[i] = response.readInt();
                }
                final HLCardDialog.Game game = new HLCardDialog.Game();
                game.loadGameData(response);
                // The factory builds a new dialog with these bet amounts. The callback then sets
                // the game and calls updateGame(true) on whichever dialog instance NakedDialog
                // passes to it.
                NakedDialog.show(HLCardDialog.class, new NakedDialog.NakedDialogFactory<HLCardDialog>() {
                    @Override
                    public HLCardDialog create() {
                        return new HLCardDialog(betAmountValues, game);
                    }
                }, new ArgCallback<HLCardDialog>() {
                    @Override
                    public void call(HLCardDialog dialog) throws Exception {
                        dialog.setGame(game);
                        dialog.updateGame(true);
                    }
                });

            }
        }, false, true);
    }
}
