/*
 * Shows one player's profile panel in an AppDialog titled with the "PLAYER_PROFILE" string. The
 * context buttons for that player are filled by Artist into the unpadded buttons table, and the
 * panel is built once and laid out when the dialog builds its content.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.Artist;
import com.velvolor.game.GU;
import com.velvolor.game.ui.AppDialog;

public class PlayerProfileDialog extends AppDialog {
	private final PlayerProfilePanel profilePanel;
	
	public PlayerProfileDialog(final PlayerProfile playerProfile) {
		super(GU.getString("PLAYER_PROFILE"), false);
		
		getButtonsTable().pad(0);
		
		profilePanel = new PlayerProfilePanel(playerProfile);
		Artist.fillPlayerProfileContextButton(GU.currentPlace, getButtonsTable(), playerProfile.getPlayerId(), playerProfile.getNickName());
	}

	@Override
	protected void createUI(Table container) {
		// layoutUI clears the panel first, so building the content again does not add its table
		// twice.
		profilePanel.layoutUI(true);
		
		container.pad(0).defaults().space(0);
		
		container.add(profilePanel);
	}
}
