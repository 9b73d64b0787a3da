/*
 * Builds the local player's profile tab from a PLAYER_PROFILE reply. A left column holds the
 * avatar, name, balance, account details, VIP progress and account buttons, and a right panel
 * lists per-game win, loss and draw counts. init sends the request; its handler parses the fields
 * in a fixed order and passes them to layoutUI. layoutUI clears and rebuilds the whole table, so
 * calling init again refreshes it. Logout goes through a confirmation dialog that erases the saved
 * login and falls back to anonymous login.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.CPlayer;
import com.velvolor.game.FacebookAuthenticator;
import com.velvolor.game.GU;
import com.velvolor.game.GoogleAuthenticator;
import com.velvolor.game.UI;
import com.velvolor.game.callback.BuyAvatarCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ChangePasswordCallback;
import com.velvolor.game.callback.CreateAccountCallback;
import com.velvolor.game.callback.ShowRechargeCallback;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.Date;
import java.util.LinkedList;

public class CPlayerProfilePanel extends VisTable {
	public CPlayerProfilePanel() throws Exception {
		init();
	}
	
	public void init() throws Exception {
		OutboundMessage out = new OutboundMessage("PLAYER_PROFILE");
		// The player id, this byte and an empty string make up the request; CPlayerSafeBoxPanel
		// sends the same message with 0xFB here and reads a different reply.
		out.writeLong(GU.getCPlayer().getId());
		out.writeByte((byte) 0xFE);
		out.writeAscii("");
		GU.send(out, new ResponseProcessor() {
			@Override
			public void process(InboundMessage in) throws Exception {
				// Fields must be read in exactly the server's order, because one misread shifts
				// every later field.
				final long createdDate = in.readLong();
				final long vipPoint = in.readLong();
				final String vipLevel = in.readAscii();
				final Long vipLeft = in.readLong();
				final Long vipRight = in.readLong();
				final String activeAvatar = in.readAscii(); // not used
				
				final LinkedList<GameRecord> gameRecords = new LinkedList<>();
				// The count is a signed byte; each record is a game id, a name and three int
				// counters.
				byte recCount = in.readByte();
				for (byte i = 0; i < recCount; i++) {
					GameRecord record = new GameRecord();
					record.gameId = in.readAscii();
					record.gameName = in.readString();
					record.win = in.readInt();
					record.lost = in.readInt();
					record.draw = in.readInt();
					
					gameRecords.add(record);
				}
				
				layoutUI(new Date(createdDate), activeAvatar, vipLevel, vipLeft, vipRight, vipPoint, gameRecords);
			}
		}, true, true);
	}
	
	private void layoutUI(Date createdDate, String activeAvatar, String vipLevel, Long vipLeft, Long vipRight, Long vipPoint, LinkedList<GameRecord> gameRecords) {
		// Removing old contents first keeps repeated layouts from stacking.
		clearChildren();
		defaults().space(16);
		
		CPlayer cPlayer = GU.getCPlayer();
		// Tapping the avatar runs BuyAvatarCallback. The names set below let these actors be found
		// with Group.findActor.
		final Button avatar = UI.createImageButton(GU.getAvatarDrawable(cPlayer.getAvatarId()), new BuyAvatarCallback());
		avatar.setName("cplayerAvatar");
		VisLabel fullName = new VisLabel(cPlayer.getFullName(), "large");
		fullName.setName("cplayerFullName");
		VisTextButton balance = UI.createTextButton(StringUtil.formatLongMoney(cPlayer.getChipBalance()), "btn_balance_0", new ShowRechargeCallback(null));
		balance.setName("cplayerChipBalance");
		VisTable left = new VisTable();
		// This empty growing cell and the one added before the buttons take up spare height, which
		// keeps the buttons at the bottom of the column.
		left.add().grow().row();
		left.add(avatar).row();
		left.add(fullName).row();
		left.add(balance).width(240).row();
		left.add(new VisLabel(getString("CREATED") + ": " + StringUtil.formatDate(createdDate, "dd/MM/yyyy"), "medium", new Color(0x5e94c0ff))).padTop(-4).row();
		left.add(new VisLabel(getString("ID") + ": " + cPlayer.getId(), new Color(0x5e94c0ff))).padTop(-4).row();
		left.add(new VisLabel(getString("LOGIN_NAME") + ": " + cPlayer.getNickName(), new Color(0xffcc00ff))).padTop(-4).row();
		
		VisLabel vipLevelLabel = new VisLabel(vipLevel, "font-vip", Color.WHITE);
		left.add(vipLevelLabel).pad(8, 0, -8, 0).row();
		// Shows progress inside the current VIP band. With vipLeft 1000, vipRight 5000 and
		// vipPoint 2500 it reads 1500 / 4000.
		left.add(new VisLabel(getString("VIP_POINT") + ": " + (vipPoint - vipLeft) + " / " + (vipRight - vipLeft), "medium")).row();
		
		VisTable buttons = new VisTable();
		buttons.defaults().space(16);
		// Accounts without a password are offered account creation; the others can change their
		// password.
		if (!cPlayer.isPasswordCreated()) {
			buttons.add(UI.createTextButton(GU.getString("CREATE_ACCOUNT"), "btn_yellow",
					new CreateAccountCallback())).height(66).growX();
		}
		else {
			buttons.add(UI.createTextButton(GU.getString("CHANGE_PASSWORD"), "btn_yellow",
					new ChangePasswordCallback())).height(66).growX();
		}
		buttons.add(UI.createTextButton(GU.getString("LOGOUT"), "btn_red", new Callback() {
			@Override public void call() {
				GU.showDialog(new AppDialog(GU.getString("EXIT_HEADER"), true) {
					@Override
					protected void createUI(Table dialogTable) {
						dialogTable.add(new VisLabel(GU.getString("EXIT_CONFIRMATION")));
						
						addButton("CONFIRM", 1, new Callback() {
							@Override
							public void call() throws Exception {
								// Remembered credentials are removed and flushed so the change is
								// written to storage before switching accounts.
								Preferences preferences = Gdx.app.getPreferences("login");
								preferences.remove("type");
								preferences.remove("nickName");
								preferences.remove("password");
								preferences.putBoolean("rememberMe", false);
								preferences.flush();
								
								// Social sign-ins are signed out only where the app holds an
								// authenticator for them.
								App app = (App) GU.getApp();
								FacebookAuthenticator facebookAuthenticator = app.getFacebookAuthenticator();
								if (facebookAuthenticator != null) {
									facebookAuthenticator.logout();
								}
								GoogleAuthenticator googleAuthenticator = app.getGoogleAuthenticator();
								if (googleAuthenticator != null) {
									googleAuthenticator.logout();
								}
								
								// The current socket is paused and closed before the anonymous
								// login starts.
								AbstractWebSocketClient webSocketClient = GU.getWebSocketClient();
								if (webSocketClient != null) {
									webSocketClient.pause();
									webSocketClient.close();
								}
								
								
								app.loginAnonymous();
							}
						});
						addButton("CANCEL", 0, null);
					}
				});
			}
		})).height(66).growX();
		
		left.add().grow().row();
		left.add(buttons);
		add(left).growY();
		
		
		Table recordTable = new Table().top();
		// create row header style
		Label.LabelStyle rowHeaderStyle = VisUI.getSkin().get("table_row_hdr", Label.LabelStyle.class);
		addDataCell(recordTable, getString("GAME"), rowHeaderStyle);
		addDataCell(recordTable, getString("W"), rowHeaderStyle);
		addDataCell(recordTable, getString("L"), rowHeaderStyle);
		addDataCell(recordTable, getString("D"), rowHeaderStyle);
		recordTable.row();
		
		Label.LabelStyle rowOddStyle = VisUI.getSkin().get("table_row_odd", Label.LabelStyle.class);
		Label.LabelStyle rowEvenStyle = VisUI.getSkin().get("table_row_even", Label.LabelStyle.class);
		int rowCount = 0;
		for (GameRecord record : gameRecords) {
			// Rows alternate styles, and the first record gets the even style because rowCount
			// starts at 0.
			Label.LabelStyle rowStyle = (rowCount++ % 2 == 0) ? rowEvenStyle : rowOddStyle;
			
			addDataCell(recordTable, record.gameName, rowStyle);
			addDataCell(recordTable, StringUtil.formatLongMoney(record.win), rowStyle);
			addDataCell(recordTable, StringUtil.formatLongMoney(record.lost), rowStyle);
			addDataCell(recordTable, StringUtil.formatLongMoney(record.draw), rowStyle);
			recordTable.row();
		}
		
		// The stats panel takes the remaining width and height beside the left column.
		Table statsPanel = new VisTable().background("bg_dialog_content").pad(8);
		statsPanel.add(new VisLabel(getString("GAME_STATS"), "large", new Color(0x8ef9ffff))).row();
		statsPanel.add(new ScrollPane(recordTable)).grow();
		
		add(statsPanel).grow();
	}
	

	/**
	 * Adds a centred label that fills its cell horizontally, and returns the cell so the caller
	 * can adjust it further.
	 */
	protected Cell addDataCell(Table bodyTable, String content, Label.LabelStyle labelStyle) {
		Label label = new Label(content, labelStyle);
		label.setAlignment(Align.center);
		
		return bodyTable.add(label).growX().fill();
	}
	
	/**
	 * Keys are namespaced, e.g. "GAME" becomes "CPLAYER_PROFILE.GAME".
	 */
	private static String getString(String key) {
		return GU.getString("CPLAYER_PROFILE." + key);
	}
	
	/**
	 * Holds one per-game row of the reply; only the name and the three counts are displayed.
	 */
	private static class GameRecord {
		public String gameId;
		public String gameName;
		public int win;
		public int lost;
		public int draw;
	}
}
