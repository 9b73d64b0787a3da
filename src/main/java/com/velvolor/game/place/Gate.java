/*
 * Place that shows a connection-interrupted message with a reconnect button and a login button.
 * createUI adds a title and two buttons, each 240 wide, on top of the base UI and removes the
 * inherited chat and menu buttons. layoutUI centres all three horizontally on the client area at
 * fixed vertical offsets.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ReconnectCallback;
import com.velvolor.game.callback.ShowLoginCallback;
import com.kotcrab.vis.ui.widget.VisLabel;

public class Gate extends Place {
    
    private Button reconnectButton;
    private Button loginButton;
    private Label titleLabel;
    
    public Gate(Place origin) {
        super("Gate", origin);
    }
    
    @Override
    public void createUI()
            throws Exception {
        // Runs first, so the base UI is built before actors are added to it and the inherited
        // buttons are removed.
        super.createUI();
        
        titleLabel = new VisLabel(GU.getString("CONNECTION_INTERRUPTED"), "large");
        reconnectButton = UI.createTextButton(GU.getString("RECONNECT"), "btn_green", new ReconnectCallback());
        loginButton = UI.createTextButton(GU.getString("LOGIN"), "btn_yellow", new ShowLoginCallback());
        
        getUI().addActor(titleLabel);
        getUI().addActor(reconnectButton);
        getUI().addActor(loginButton);
        
        reconnectButton.setWidth(240f);
        loginButton.setWidth(240f);
        
        chatButton.remove();
        menuButton.remove();        
    }
    
    @Override
    public void layoutUI(boolean hasSafeArea) {
        
        // Layout the game interface.
        titleLabel.setPosition(GU.clientHW(), GU.clientHH() + 64, Align.center);
        // Offsets from the vertical centre: the title is 64 above, reconnect 32 below and login
        // 128 below, which puts the two buttons 96 apart.
        reconnectButton.setPosition(GU.clientHW(), GU.clientHH() - 32, Align.center);
        loginButton.setPosition(GU.clientHW(), GU.clientHH() - 128, Align.center);
        
    }

    @Override
    public byte getChatChannel() {
        return 1;
    }
    
}
