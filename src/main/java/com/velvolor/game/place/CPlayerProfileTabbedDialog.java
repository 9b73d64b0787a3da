/*
 * Tracks the open profile dialog in a static field. show creates a new dialog, or switches the
 * open one to the requested tab, and does nothing for anonymous logins. The inner panel filters a
 * fixed tab list against the app's visibleProfileTabs and builds each tab's content on demand.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.TabbedPanel;
import com.velvolor.util.StringUtil;

public class CPlayerProfileTabbedDialog extends AppDialog {
	public static CPlayerProfileTabbedDialog instance;
	
	private CPlayerProfileTabbedPanel mainPanel;
	
	public static void show(String tab) {
		if (((App)GU.getApp()).isLoggedInAnonymous()) return;
		
		if (instance == null) {
			GU.showDialog(new CPlayerProfileTabbedDialog(tab));
		}
		else {
			instance.changeTab(tab);
		}
	}
	
	private CPlayerProfileTabbedDialog(String tab) {
		super(GU.getString("CPLAYER_PROFILE"), false);
		// Setting instance here makes later show calls switch tabs on this dialog instead of
		// opening another.
		instance = this;
		mainPanel = new CPlayerProfileTabbedPanel(tab);
	}
	
	@Override
	protected void createUI(Table dialogTable) {
		dialogTable.add(mainPanel).size(1000, 560);
		mainPanel.show(null);
	}
	
	private void changeTab(String tab) {
		mainPanel.changeTab(tab);
	}
	
	public void reloadTab() {
		mainPanel.reloadTab();
	}
	
	@Override
	public boolean remove() {
		// Clearing instance on removal makes the next show build a fresh dialog.
		instance = null;
		return super.remove();
	}
	
	static class CPlayerProfileTabbedPanel extends TabbedPanel {
		private CPlayerProfileTabbedPanel(String tabName) {
			super("CPLAYER_PROFILE", tabName, "PROFILE", 2);
		}
		
		@Override
		public String[] getTabNames() {
			return StringUtil.intersect(new String[]{"PROFILE", "SECURITY", "SAFE_BOX", "HISTORY"}, GU.getApp().visibleProfileTabs);
		}
		
		@Override
		public Actor createTabPanel(String tabName) throws Exception {
			switch (tabName) {
				case "SECURITY":
					return new CPlayerSecurityPanel();
				case "SAFE_BOX":
					return new CPlayerSafeBoxPanel();
				case "HISTORY":
					return new AccountHistoryPanel(0);
				// PROFILE and any unlisted name fall through to the profile panel.
				default:
					return new CPlayerProfilePanel();
			}
		}
		
		public void reloadTab() {
			// Rebuilds the current tab's container before loading its content again.
			buildTabContainer(getCurrentTabName());
			loadContent();
		}
	}
}
