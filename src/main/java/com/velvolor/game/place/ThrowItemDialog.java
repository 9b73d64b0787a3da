package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.kotcrab.vis.ui.widget.VisDialog;

/**
 * Small popup of the items a player can throw at another seat (items 1..6, each with its
 * throw_item_0N animation and sound). Picking one closes the popup and hands its index to the
 * callback, which sends THROW_ITEM_REQ. A touch outside closes it.
 */
public class ThrowItemDialog extends VisDialog {
    private static final int ITEM_COUNT = 6;

    public ThrowItemDialog(final ArgCallback<Byte> onItem) {
        super("");
        UI.applyDialog(this, true, true, false);
        getContentTable().defaults().size(72f);
        for (int i = 1; i <= ITEM_COUNT; i++) {
            final byte item = (byte) i;
            getContentTable().add(UI.createImageButton("ic_throw_item_0" + i, () -> {
                hide();
                onItem.call(item);
            }));
            if (i == ITEM_COUNT / 2) getContentTable().row();
        }
    }

    @Override
    public VisDialog show(Stage stage) {
        super.show(stage);
        setDefaultPosition();
        return this;
    }

    /**
     * Centres the popup on the client area; callers move it next to the target seat.
     */
    protected void setDefaultPosition() {
        setPosition(GU.clientHW(), GU.clientHH(), Align.center);
    }
}
