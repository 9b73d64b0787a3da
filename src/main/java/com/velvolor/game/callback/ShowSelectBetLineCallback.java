/*
 * Shows a popup for choosing slot bet lines. It holds one toggle button per bet line, in key
 * order, five to a row, plus four actions that check all lines, even ids, odd ids, or none. Each
 * action hides the dialog, then sets every button's checked state and calls its onStateChanged.
 * The betLinesButton list is filled in createUI and read by the actions, so the actions only work
 * on buttons from the latest UI build. The dialog is styled and formatted by the slot panel before
 * it is shown.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.velvolor.game.GU;
import com.velvolor.game.core.slot.BetLine;
import com.velvolor.game.core.slot.BetLineButton;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.ui.AppDialog;

import java.util.LinkedList;
import java.util.TreeMap;

public class ShowSelectBetLineCallback implements Callback
{
    private final SlotPanel slotPanel;
    /**
     * Filled anew on every createUI call; the action callbacks iterate over whatever list is
     * current when they run.
     */
    private LinkedList<BetLineButton> betLinesButton;

    public ShowSelectBetLineCallback(SlotPanel slotPanel)
    {
        this.slotPanel = slotPanel;
    }

    @Override
    public void call() throws Exception
    {
        Window.WindowStyle windowStyle = slotPanel.createPopupDialogStyle();
        AppDialog popupDialog = new AppDialog(GU.getString("SLOT.SELECT_LINE").toUpperCase(), windowStyle) {
            @Override
            protected void createUI(Table content)
            {
                content.defaults().pad(8, 32, 8, 16);
                getButtonsTable().padTop(8);
                // Copying into a TreeMap orders the buttons by the map's keys in natural order,
                // whatever the source map's iteration order. Keys that are not mutually comparable
                // would make this constructor throw.
                TreeMap<?, BetLine> sortedBetLine = new TreeMap<>(slotPanel.getBetLineById());
                betLinesButton = new LinkedList<>();
                int i = 0;

                for (BetLine betLine : sortedBetLine.values())
                {
                    BetLineButton betLineButton = slotPanel.createBetLineDialogButton(betLine);
                    betLinesButton.add(betLineButton);
                    content.add(betLineButton);
                    i++;

                    // i counts the buttons added so far, and a new row starts after the 5th, 10th,
                    // and so on; 12 lines lay out as rows of 5, 5 and 2.
                    if (i % 5 == 0)
                        content.row();
                }

                slotPanel.addPopupDialogButton(this, "SLOT.SELECT_ALL", new Callback() {
                    @Override
                    public void call()
                    {
                        hide();
                        for (BetLineButton betLineButton : betLinesButton)
                        {
                            betLineButton.setChecked(true);
                            // onStateChanged is called after every setChecked, including for
                            // buttons whose state did not change.
                            betLineButton.onStateChanged();
                        }
                    }
                });

                slotPanel.addPopupDialogButton(this, "SLOT.EVEN_LINE", new Callback() {
                    @Override
                    public void call()
                    {
                        hide();
                        for (BetLineButton betLineButton : betLinesButton)
                        {
                            // Parity is taken from the bet line's id, not from its position in the
                            // list: ids 2 and 4 are checked and ids 1 and 3 are cleared.
                            boolean check = betLineButton.betLine.id % 2 == 0;
                            betLineButton.setChecked(check);
                            betLineButton.onStateChanged();
                        }
                    }
                });

                slotPanel.addPopupDialogButton(this, "SLOT.ODD_LINE", new Callback() {
                    @Override
                    public void call()
                    {
                        hide();
                        for (BetLineButton betLineButton : betLinesButton)
                        {
                            // Using != 0 rather than == 1 also counts negative odd ids, since -3 %
                            // 2 is -1.
                            boolean check = betLineButton.betLine.id % 2 != 0;
                            betLineButton.setChecked(check);
                            betLineButton.onStateChanged();
                        }
                    }
                });

                slotPanel.addPopupDialogButton(this, "SLOT.RESELECT", new Callback() {
                    @Override
                    public void call()
                    {
                        hide();
                        for (BetLineButton betLineButton : betLinesButton)
                        {
                            betLineButton.setChecked(false);
                            betLineButton.onStateChanged();
                        }
                    }
                });
            }
        };

        // The slot panel formats the dialog before it is shown, so its layout and styling are in
        // place at display time.
        slotPanel.formatPopupDialog(popupDialog);
        GU.showDialog(popupDialog);
    }
}
