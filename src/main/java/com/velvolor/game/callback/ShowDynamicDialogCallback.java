/*
 * Shows a panel built from a DicNode configuration inside a dialog, and does nothing for a null
 * config. A TabbedPanel whose config has an "Exclusive" child goes into a TabbedDialog that shows
 * it. Every other panel is placed in an AppDialog titled by the localized "Name" value at
 * 1000x560, and a TabbedPanel placed there is shown with a null argument.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.dic.DicNode;
import com.velvolor.game.GU;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.TabbedDialog;
import com.velvolor.game.ui.TabbedPanel;

public class ShowDynamicDialogCallback implements Callback {
    private final DicNode config;
    private final String[] args;

    public ShowDynamicDialogCallback(DicNode config, String[] args) {
        this.config = config;
        this.args = args;
    }

    @Override
    public void call() throws Exception {
        if (config == null) return;
        // The panel is built once, before the dialog, and is final so that the anonymous createUI
        // overrides can capture it.
        final Actor actor = GU.createDynamicPanel(config, args, 0);
        VisDialog dlg;
        if (actor instanceof TabbedPanel) {
            if (config.getChild("Exclusive") != null) {
                dlg = new TabbedDialog() {
                    @Override
                    protected void createUI(Table container) {
                        // showPanel is called only after super.createUI has built the tabbed
                        // dialog's base layout.
                        super.createUI(container);
                        showPanel((TabbedPanel) actor);
                    }
                };
            } else {
                dlg = new AppDialog(GU.getString(config.getString("Name")), false) {
                    @Override
                    protected void createUI(Table container) {
                        container.add(actor).size(1000, 560);
                        if (actor instanceof TabbedPanel) {
                            ((TabbedPanel) actor).show(null);
                        }
                    }
                };
            }
        } else {
            dlg = new AppDialog(GU.getString(config.getString("Name")), false) {
                @Override
                protected void createUI(Table container) {
                    container.add(actor).size(1000, 560);
                    if (actor instanceof TabbedPanel) {
                        ((TabbedPanel) actor).show(null);
                    }
                }
            };
        }
        GU.showDialog(dlg);
    }
}
