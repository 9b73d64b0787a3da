/*
 * Adds a maxBet attribute to the chuong table form, with a description, a select box and a locked
 * state when editing, and creates the package's GameTable.
 */
package com.velvolor.game.core.playingcard.chuong;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.velvolor.game.GU;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.AbstractTableBuilder;
import com.velvolor.game.core.Zone;
import com.velvolor.game.place.Place;

import java.util.LinkedList;
import java.util.Map;

public class TableBuilder extends AbstractTableBuilder
{	
	public TableBuilder(Zone zone)
	{
		super(zone);
	}

	@Override
	protected LinkedList<String> getAttrNames() {
		LinkedList<String> attrs = super.getAttrNames();
		// The extra name is appended after the base attributes, so it comes last in the list.
		attrs.add("maxBet");

		return attrs;
	}

	@Override
	public String getAttrDesc(String name, String value) {
		if (name.equals("maxBet")) {
			return value + " " + GU.getString("ATTR_BET");
		}

		return super.getAttrDesc(name, value);
	}

	@Override
	public Map<String, Actor> fillFormElements(Map<String, String> attributes, boolean creating) {
		Map<String, Actor> elements = super.fillFormElements(attributes, creating);
		
		// The choices are 5, 10, 20, 50 and 100, and the trailing argument is 10.
		elements.put("maxBet", createSelectBox(new int[] {5,10,20,50,100}, "maxBet", attributes, 10));
		// Whenever an attributes map is supplied, the selector is disabled, so maxBet can only be
		// chosen on a blank form.
		if(attributes != null) {
			disableElement(elements, "maxBet");
		}

		return elements;
	}

	@Override
	public AbstractGameTable createTable(String id, Place place)
	{
		// The table is built with false as its second argument, next to the given id and place.
		GameTable tbl = new GameTable(id, false, place);
		return tbl;
	}
	
}
