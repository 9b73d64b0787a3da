/*
 * Lays out a profile as an avatar beside a grid of name/value labels. The constructor fills
 * baseInfoTable once from PlayerProfile, and layoutUI, called by the dialog, clears the panel and
 * adds that table back with 16 px padding.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.UI;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class PlayerProfilePanel extends VisTable {
	private final Table baseInfoTable;
	
	public PlayerProfilePanel(final PlayerProfile playerProfile) {
		super();
		
		baseInfoTable = new VisTable();
		
		// The avatar is a 128 px square with 8 px padding, and the attribute grid takes the
		// remaining width.
		baseInfoTable.add(UI.createAvatarImage(playerProfile.getAvatarId())).size(128).pad(8);
		
		Table attrTable = new Table();
		addAttr(attrTable, "Id", String.valueOf(playerProfile.getPlayerId()));
		addAttr(attrTable, "Male", String.valueOf(playerProfile.isMale()));
		
		attrTable.row();
		
		addAttr(attrTable, "Login name", playerProfile.getNickName());
		addAttr(attrTable, "Full name", playerProfile.getFullName());
		
		attrTable.row();
		
		addAttr(attrTable, "Local", String.valueOf(playerProfile.isLocal()));
		addAttr(attrTable, "Vip point", StringUtil.formatMoney(playerProfile.getVipPoint()));
		
		attrTable.row();
		
		addAttr(attrTable, "Vip lv id", String.valueOf(playerProfile.getVipLevelId()));
		addAttr(attrTable, "Vip lv code", playerProfile.getVipLevelCode());
		
		attrTable.row();

		addAttr(attrTable, "Chip bal", StringUtil.formatMoney(playerProfile.getChipBalance()));
		addAttr(attrTable, "Chip hold bal", StringUtil.formatMoney(playerProfile.getChipHoldBalance()));
		
		attrTable.row();
		
		addAttr(attrTable, "Star bal", StringUtil.formatMoney(playerProfile.getStarBalance()));
		addAttr(attrTable, "Star hold bal", StringUtil.formatMoney(playerProfile.getStarHoldBalance()));
		
		attrTable.row();
		
		// Extra attributes go two pairs per row: with three attributes, the first row holds two
		// pairs and the next holds one.
		int i = 0;
		for (final PlayerProfile.Attr attr : playerProfile.getAttrs()) {
			addAttr(attrTable, attr.code, attr.value);
			i++;
			
			if (i % 2 == 0) {
				attrTable.row();
			}
		}
		
		baseInfoTable.add(attrTable).growX();
	}
	
	/**
	 * Each pair fills two cells, a plain name and a gold value, so a row of two pairs spans four
	 * columns.
	 */
	private void addAttr(final Table attrTable, final String name, final String value) {
		attrTable.add(new VisLabel(name)).padRight(4).padLeft(16).left();
		
		final Label label = new VisLabel(value);
		label.setColor(Color.GOLD);
		attrTable.add(label).padLeft(4).padRight(16).left();
	}
	
	/**
	 * Clears the panel before adding baseInfoTable, so repeated calls do not stack copies; the
	 * isRoot flag has no effect here.
	 */
	protected void layoutUI(final boolean isRoot) {
		clearChildren();
		
		pad(16).defaults().space(16);
		
		add(baseInfoTable);
	}

}
