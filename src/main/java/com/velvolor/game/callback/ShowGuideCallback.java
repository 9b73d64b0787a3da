/*
 * Fetches the guide text for gameName and, once it arrives, shows it in a dialog titled by the
 * localized "SHOW_GAME_GUIDE" string. The text sits in a wrapping label inside a 1000x560 scroll
 * pane.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisLabel;

public class ShowGuideCallback implements Callback {
    String gameName;

    public ShowGuideCallback(String gameName) {
        this.gameName = gameName;
    }

    @Override
    public void call() throws Exception {
        App.retrieveGameGuide(gameName, new ArgCallback<String>() {
            @Override
            public void call(final String content) {
                AppDialog guideDlg = new AppDialog(GU.getString("SHOW_GAME_GUIDE"), true) {
                    @Override
                    protected void createUI(Table container) {
                        VisLabel label = new VisLabel();
                        label.setWrap(true);
                        label.setText(content);
                        ScrollPane pane = new ScrollPane(label);
                        // Horizontal scrolling is off so that the label wraps to the pane's width;
                        // only vertical scrolling remains.
                        pane.setScrollingDisabled(true, false);
                        container.add(pane).size(1000, 560);
                    }
                };
                GU.showDialog(guideDlg);
            }
        });
    }
}
