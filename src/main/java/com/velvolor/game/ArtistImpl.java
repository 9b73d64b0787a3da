/*
 * Builds, positions and tears down the scene2d widgets for app dialogs, exclusive dialogs, places
 * and game tables. Create, layout and destroy calls come in pairs: createPlaceUI and
 * createPlaceBgImage must run before layoutPlace, which reads the buttons, labels and background
 * they store on the place. Widgets are shared through fields on Place, AbstractGameTable and
 * ExclusiveDialog, and through string keys in gameTable.data such as "matchCountdown" and
 * "buttonPlay". For game tables it also registers three side-bet message handlers on the web
 * socket client, and destroyPlaceHandlers removes them by the same command names.
 */
package com.velvolor.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ChangeLocaleCallback;
import com.velvolor.game.callback.ExitCallback;
import com.velvolor.game.callback.InviteCallback;
import com.velvolor.game.callback.KickCallback;
import com.velvolor.game.callback.MenuCallback;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.core.MatchStartCountdown;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.RequestHandler;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.ChatBox;
import com.velvolor.game.ui.ExclusiveDialog;
import com.velvolor.game.ui.IChatBox;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.game.ui.TableChatBox;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisImageTextButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class ArtistImpl implements Artist.IArtist
{
	public void processAppDialog( AppDialog dialog
	, boolean modal, boolean yesNo )
	{
		UI.applyDialog( dialog, false, modal, yesNo );
	}

	/**
	 * Maps kind to a button style: -1 gives "empty", 1 "btn_positive", 2 "btn_blue", and any other
	 * value, 0 included, keeps "btn_negative". A width above zero fixes the cell width; zero or
	 * less only sets a 175 minimum. The button is tied to labelKey through setObject, and the
	 * callback is registered under the same key only when it is non-null.
	 */
	public Button addAppDialogButton( AppDialog dialog
	, String labelKey, int kind, int width, Callback callback )
	{
		String style = "btn_negative";
		switch( kind )
		{
			case -1:
				style = "empty";
				break;

			case 1:
				style = "btn_positive";
				break;

			case 2:
				style = "btn_blue";
				break;
		}
		VisTextButton button
		= new VisTextButton( GU.getString(labelKey), style );
		Cell cell = dialog.getButtonsTable().add( button ).height(66);
		if( width > 0 )
		{
			cell.width( width );
		}
		else
		{
			cell.minWidth( 175 );
		}
		dialog.setObject( button, labelKey );
		if( callback != null )
		{
			dialog.addCallback( labelKey, callback );
		}
		dialog.getButtonsTable().padTop( 16 );
		return button;
	}

	public Image createExclusiveDialogBgImage( ExclusiveDialog dialog )
	{
		// Loads a new texture on each call; destroyExclusiveDialogBgImage disposes it, so every
		// image made here must be released through that method.
		Texture texture = App.loadInternalTexture("bg","jpg");
		Image image = new Image( texture );
		// The origin is centred so the -90 rotation in layoutExclusiveDialog turns the image about
		// its middle and keeps it centred on the screen.
		image.setOrigin(Align.center);
		return image;
	}

	public void destroyExclusiveDialogBgImage( ExclusiveDialog dialog )
	{
		// The null check and the reset to null below let destroy run more than once without
		// disposing the same texture twice.
		if( dialog.bgImage == null ) return;
		// Image(Texture) wraps the texture in a TextureRegionDrawable, which is why this cast
		// holds for images built by createExclusiveDialogBgImage.
		Texture texture = ((TextureRegionDrawable)dialog
		.bgImage.getDrawable()).getRegion().getTexture();
		texture.dispose();
		dialog.bgImage = null;
	}

	public void finishLayoutExclusiveDialog( ExclusiveDialog dialog )
	{
	}

	public Button createExclusiveDialogExitButton( ExclusiveDialog dialog )
	{
		VisImageButton button = new VisImageButton("btn_circle_blue");
		button.getStyle().imageUp = GU.getDrawable("ic_back");
		return button;
	}

	public void layoutExclusiveDialog( ExclusiveDialog dialog )
	{
		// In portrait the landscape background is turned -90 degrees, then centred on the client
		// area's half width and half height.
		dialog.bgImage.setRotation( GU.landscapeMode() ? 0:-90 );
		dialog.bgImage.setPosition(
		 GU.clientHW(), GU.clientHH(), Align.center );

		// The exit button's left edge sits 16 pixels from the left, with its vertical centre 50
		// pixels below the top.
		dialog.exitButton.setPosition( 16
		, GU.clientHeight()-50, Align.left );
	}

	public Image createPlaceBgImage( Place place )
	{
		// Same texture ownership as the exclusive dialog background: destroyPlaceBgImage disposes
		// what this loads.
		Texture texture = App.loadInternalTexture("bg","jpg");
		Image image = new Image( texture );
		image.setOrigin(Align.center);
		return image;
	}

	public void destroyPlaceBgImage( Place place )
	{
		if( place.bgImage == null ) return;
		Texture texture = ((TextureRegionDrawable)place
		.bgImage.getDrawable()).getRegion().getTexture();
		texture.dispose();
		place.bgImage = null;
	}

	public void finishLayoutPlace( Place place )
	{
	}

	/**
	 * Game tables get a TableChatBox and every other place a plain ChatBox; mode is passed through
	 * unchanged.
	 */
	public IChatBox createPlaceChatBox( final Place place
	, byte mode ) throws Exception
	{
		if( place instanceof AbstractGameTable )
		{
			return new TableChatBox( mode );
		}
		else
		{
			return new ChatBox( mode );
		}
	}

	public void createPlaceUI( final Place place )
	{
		place.exitButton = UI.createImageButton(
		"ic_back", "btn_circle_blue"
		, new ExitCallback() );

		place.menuButton = UI.createImageButton(
		"ic_menu","btn_circle_blue"
		, new MenuCallback() );

		// Opening the chat clears the unread count and refreshes the tip, which starts hidden
		// until updateChatUnreadCount shows it.
		place.chatButton = UI.createImageButton(
		"ic_chat", "btn_circle_blue", new Callback()
		{
			public void call() throws Exception
			{
				place.showChatBox();
				place.chatUnreadCount = 0;
				place.updateChatUnreadCount();
			}
		});
		UI.addButtonTip( place.chatButton
		, "chatUnreadCount", "" ).setVisible(false);

		place.ui = new Group();
		if( place instanceof AbstractGameTable )
		{
			Label.LabelStyle potAmountStyle = new Label.LabelStyle();
			potAmountStyle.font = GU.getFont("small");
			potAmountStyle.fontColor = new Color(0xffcc00ff);
			potAmountStyle.background  = GU.getDrawable("bg_table_jackpot");
			// The label's height below is the background's minimum height minus these 24 pixels,
			// so the text centres under the top band; a 100-pixel background gives a 76-pixel
			// label.
			potAmountStyle.background.setTopHeight(24);
			AnimatedNumberLabel potAmountLabel
			= new AnimatedNumberLabel( 0L, potAmountStyle );
			potAmountLabel.setSize( potAmountStyle.background.getMinWidth()
			, potAmountStyle.background.getMinHeight()-24 );
			potAmountLabel.setAlignment( Align.center );
			potAmountLabel.setName("potAmountLabel");
			GU.addClickCallback( potAmountLabel, new Callback(){
				public void call() throws Exception
				{
					// The guide key is the current game id plus ".JACK_POT", so for "poker" it
					// asks for "poker.JACK_POT" and shows the text it returns in a scrolling,
					// wrapped label of 600 by 280.
					App.retrieveGameGuide(
					place.getCurrentGameId()+".JACK_POT"
					,new ArgCallback<String>()
					{
						public void call( final String content )
						{
							GU.showDialog(new AppDialog(
							GU.getString("SHOW_GAME_GUIDE"),true){
							protected void createUI( Table contentTable )
							{
								VisLabel label = new VisLabel();
								label.setWrap( true );
								label.setText( content );
								contentTable.add( new ScrollPane(label) )
								.size(600,280);
							}});
						}
					});
				}
			});

			VisLabel statusLabel = new VisLabel("","medium");
			statusLabel.setSize(360,32);
			statusLabel.setTouchable( Touchable.disabled );
			VisLabel tableNameLabel = new VisLabel("","small");
			VisLabel tableBetAmountLabel = new VisLabel("","small");
			tableBetAmountLabel.setColor(new Color(0xffcc00ff));
			// The labels are stored on the table so other code can set their text; layoutPlace
			// positions them from these fields.
			AbstractGameTable gameTable = (AbstractGameTable)place;
			gameTable.tableStatusLabel = statusLabel;
			gameTable.tableNameLabel = tableNameLabel;
			gameTable.tableBetAmountLabel = tableBetAmountLabel;
			gameTable.potAmountLabel = potAmountLabel;

			// Actors added later draw above earlier ones, so the three buttons sit on top of the
			// table labels.
			place.ui.addActor( statusLabel );
			place.ui.addActor( tableNameLabel );
			place.ui.addActor( tableBetAmountLabel );
			place.ui.addActor( potAmountLabel );
			place.ui.addActor(place.exitButton);
			place.ui.addActor(place.chatButton);
			place.ui.addActor(place.menuButton);
		}
		else
		{
			place.ui.addActor(place.exitButton);
			place.ui.addActor(place.chatButton);
			place.ui.addActor(place.menuButton);
		}
	}

	/**
	 * Expects createPlaceUI and createPlaceBgImage to have run, because it dereferences bgImage
	 * and all three buttons without null checks.
	 */
	public void layoutPlace( final Place place )
	{
		place.bgImage.setRotation( GU.landscapeMode() ? 0:-90 );
		place.bgImage.setPosition(
		 GU.clientHW(), GU.clientHH(), Align.center );

		// All three buttons are centred 44 pixels below the top: exit at x 48, menu at width minus
		// 48, chat 84 further left; at a width of 1280 that puts menu at 1232 and chat at 1148.
		place.exitButton.setPosition( 48
		, GU.clientHeight()-44, Align.center );
		place.menuButton.setPosition( GU.clientWidth()-48
		, GU.clientHeight()-44, Align.center );
		place.chatButton.setPosition( GU.clientWidth()-48-84
		, GU.clientHeight()-44, Align.center );

		if( place instanceof AbstractGameTable )
		{
			AbstractGameTable gameTable = (AbstractGameTable)place;
			// showMatchCountdown centres the countdown exactly, while a later layout pass moves it
			// 32 pixels higher.
			Actor matchCountdown
			= (Actor)gameTable.data.get("matchCountdown");
			if( matchCountdown != null )
			{
				matchCountdown.setPosition( GU.clientHW()
				, GU.clientHH()+32, Align.center );
			}
			// Name and bet labels start 12 pixels right of the exit button; the name sits 14
			// pixels above the button's vertical centre and the bet hangs 14 pixels below it,
			// leaving a 28-pixel gap between them.
			gameTable.tableNameLabel.setPosition(
			 gameTable.exitButton.getX()+gameTable.exitButton.getWidth()+12
			, gameTable.exitButton.getY()+gameTable.exitButton.getHeight()/2+14
			, Align.bottomLeft );
			gameTable.tableBetAmountLabel.setPosition(
			 gameTable.exitButton.getX()+gameTable.exitButton.getWidth()+12
			, gameTable.exitButton.getY()+gameTable.exitButton.getHeight()/2-14
			, Align.topLeft );
			// The status label hangs from a point 8 pixels right of the exit button's left edge
			// and 8 pixels below its bottom.
			gameTable.tableStatusLabel.setPosition(
			 gameTable.exitButton.getX()+8
			, gameTable.exitButton.getY()-8
			, Align.topLeft );
			// The pot label's bottom-right corner sits 8 pixels left of the chat button and 12
			// pixels above its bottom edge.
			gameTable.potAmountLabel.setPosition(
			 gameTable.chatButton.getX()-8
			, gameTable.chatButton.getY()+12
			, Align.bottomRight );
		}
	}

	public void createPlaceHandlers( Place place )
	{
		if( place instanceof AbstractGameTable )
		{
			final AbstractWebSocketClient client = GU.getWebSocketClient();
			// With no client nothing is registered, and destroyPlaceHandlers returns the same way.
			if( client == null ) return;

			client.registerHandler("SIDE_BET.STARTED", new RequestHandler()
			{
				public void handle( String command, InboundMessage inbound )
				{
				}
			});
			client.registerHandler("SIDE_BET.COMMITTED", new RequestHandler()
			{
				public void handle( String command, InboundMessage inbound )
				{
				}
			});
			client.registerHandler("SIDE_BET.RESULT", new RequestHandler()
			{
				public void handle( String command, InboundMessage inbound )
				throws Exception
				{
					// The amount and the nickname are read in this order before the UI work is
					// deferred, so the message is not read again later.
					final long value = inbound.readLong();
					final String winnerNick = inbound.readString();
					GU.schedule(new Runnable(){
					public void run()
					{
						GU.showDialog(new AppDialog(GU.getString(
						 "SIDE_BET.RESULT"),true){
						protected void createUI( Table contentTable )
						{
							// A zero amount picks the draw text, a positive one the win text and a
							// negative one the lost text; "$winnerNick$" in the chosen text is
							// replaced by the nickname read above.
							String text = StringUtil.replaceAll((value==0)?
							GU.getString("SIDE_BET.DRAW"):(value > 0)?
							GU.getString("SIDE_BET.WIN")
							:GU.getString("SIDE_BET.LOST")
							,"$winnerNick$",winnerNick);
							contentTable.add( new VisLabel(text) );
							contentTable.row();
							// A positive amount is shown with a leading "+", so 500 becomes "+"
							// followed by formatMoney(500); a negative amount is formatted as is,
							// and a zero amount adds no amount line.
							if( value > 0 )
							{
								contentTable.add(new VisLabel("+"
								+StringUtil.formatMoney(value)+" "
								+GU.getString("MONEY_UNIT")
								,"utm-neutra-large",new Color(0x00ffccff)));
							}
							else if( value < 0 )
							{
								contentTable.add(new VisLabel(
								StringUtil.formatMoney(value)+" "
								+GU.getString("MONEY_UNIT")
								,"utm-neutra-large",new Color(0xffcc00ff)));
							}
						}});
					}},1);
				}
			});
		}
	}

	/**
	 * Removes handlers by the same three command names createPlaceHandlers registered.
	 */
	public void destroyPlaceHandlers( Place place )
	{
		if( place instanceof AbstractGameTable )
		{
			final AbstractWebSocketClient client = GU.getWebSocketClient();
			if( client == null ) return;
			client.unregisterHandler( "SIDE_BET.STARTED" );
			client.unregisterHandler( "SIDE_BET.COMMITTED" );
			client.unregisterHandler( "SIDE_BET.RESULT" );
		}
	}

	public void showPlaceMenu( final Place place )
	{
		// A new dialog is built on every call, which is how the language buttons redraw the menu
		// with the new locale's strings.
		AppDialog menuDialog = new AppDialog(GU.getString("SETTING"))
		{
			protected void createUI( Table contentTable )
			{
				contentTable.defaults().space(16);
				fillMenuItem( contentTable );
			}
		};
		UI.applyDialog( menuDialog, true, true, true );
		GU.showDialog( menuDialog );
	}

	public void fillPlayerProfileContextButton( Place place
	, Table buttonsTable, long targetPid, String targetNick )
	{
		// On a game table another player gets INVITE when not seated and KICK when seated, but
		// KICK only if the current player owns the table; your own profile gets neither.
		if( place instanceof AbstractGameTable )
		{
			final AbstractGameTable gameTable = (AbstractGameTable)place;
			if( GU.getCPlayer().getId() != targetPid )
			{
				if( !gameTable.getTablePlayers().containsKey( targetPid ) )
				{
					buttonsTable.add(UI.createTextButton(
					GU.getString("INVITE"),"btn_blue"
					, new InviteCallback(targetPid))).height(66);
				}
				else
				{
					if( gameTable.currentPlayerIsTableOwner() )
					{
						buttonsTable.add(UI.createTextButton(
						GU.getString("KICK"),"btn_blue"
						, new KickCallback(targetPid))).height(66);
					}
				}
			}
		}
		else
		{
			// Outside a game table INVITE appears only when findZone returns a zone and the target
			// is another player.
			if( place.findZone() != null )
			{
				if( GU.getCPlayer().getId() != targetPid )
				{
					buttonsTable.add(UI.createTextButton(
					GU.getString("INVITE"),"btn_blue"
					, new InviteCallback(targetPid))).height(66);
				}
			}
		}
	}

	/**
	 * Captions come from titleKey plus ".0" and ".1", such as "SETTING_SOUND.0" and
	 * "SETTING_SOUND.1". Each switch fills one two-column row, title on the left and switch on the
	 * right, which is why the language rows below use colspan(2).
	 */
	private VisTextButton addSwitch( Table menuTable
	, String titleKey, Callback callback )
	{
		String[] captions = new String[]{
		 GU.getString(titleKey+".0")
		,GU.getString(titleKey+".1")};
		VisTextButton btnSwitch = UI.createSwitch( captions[0], captions[1], callback );
		btnSwitch.getLabelCell().width(108);
		menuTable.add(new VisLabel(GU.getString(titleKey),"large")
		).left();
		menuTable.add(btnSwitch).pad(8).right();
		menuTable.row();
		return btnSwitch;
	}

	private void fillMenuItem( Table menuTable )
	{
		final SoundManager soundManager = GU.getSoundManager();
		VisTextButton btnSound = addSwitch(menuTable,"SETTING_SOUND"
		,new Callback(){
			public void call()
			{
				soundManager.setEnabled(!soundManager.isEnabled());
			}
		});
		// The label sits left when the switch is checked and right when it is not; the music
		// switch below uses the same rule written the other way round.
		btnSound.setChecked(soundManager.isEnabled());
		btnSound.getLabel().setAlignment(
		btnSound.isChecked() ? Align.left : Align.right );

		final MusicManager musicManager = GU.getMusicManager();
		VisTextButton btnMusic = addSwitch(menuTable,"SETTING_MUSIC"
		,new Callback(){
			public void call()
			{
				musicManager.setEnabled(!musicManager.isEnabled());
			}
		});
		btnMusic.setChecked(musicManager.isEnabled());
		btnMusic.getLabel().setAlignment(
		!btnMusic.isChecked() ? Align.right : Align.left );

		VisImageTextButton.VisImageTextButtonStyle langButtonStyle
		= new VisImageTextButton.VisImageTextButtonStyle();
		langButtonStyle.imageUp = GU.getDrawable("setting_radio");
		langButtonStyle.imageChecked = GU.getDrawable("setting_radio_ck");
		langButtonStyle.font = GU.getFont("large");
		Table langTable = new Table();
		langTable.defaults().space(16);
		// The ButtonGroup keeps the language buttons exclusive, so only one can be checked at a
		// time.
		ButtonGroup langGroup = new ButtonGroup();
		int i = 0;
		for( final String lang : GU.getApp().getSupportedLocales() )
		{
			VisImageTextButton langButton = new VisImageTextButton(
			GU.getString("LANGUAGE."+lang),langButtonStyle);
			langButton.getLabelCell().padLeft( 8 ).expandX().left();
			GU.addClickCallback( langButton, new Callback()
			{
				public void call() throws Exception
				{
					// After the locale changes, the menu is built again for the current place so
					// every label is fetched in the new language.
					new ChangeLocaleCallback(lang).call();
					showPlaceMenu( GU.currentPlace );
				}
			});
			// The button whose locale matches the app's current locale starts checked.
			if( lang.equals(GU.getApp().getLocale()) )
			{
				langButton.setChecked( true );
			}
			langGroup.add( langButton );
			langTable.add( langButton ).grow().uniform();
			// The counter breaks the row after every second button, giving two columns; three
			// locales make one row of two and one row of one.
			++i;
			if( 0 == i % 2 ) langTable.row();
		}
		menuTable.add( new VisLabel(GU.getString("LANGUAGE")
		,"large") ).colspan(2).left();
		menuTable.row();
		menuTable.add( langTable ).padLeft( 32 ).colspan( 2 );
		menuTable.row();
	}

	public WidgetGroup createBlocker()
	{
		HorizontalGroup blocker = new HorizontalGroup();
		// The blocker covers the whole client area and is touchable, so it takes input aimed at
		// anything beneath it while it is on stage.
		blocker.setSize( GU.clientWidth(),GU.clientHeight() );
		blocker.setPosition( GU.clientHW(),GU.clientHH(),Align.center );
		blocker.align(Align.center);
		blocker.setTouchable(Touchable.enabled);
		return blocker;
	}

	public Actor createProgressBlocker()
	{
		WidgetGroup blocker = createBlocker();
		Image progressBg = new VisImage("loading");
		progressBg.setOrigin(Align.center);
		// A repeat count of -1 loops forever: each pass resets the rotation to 0 and turns to -360
		// over 2 seconds, so the angle never keeps growing.
		progressBg.addAction(Actions.repeat( -1
		, Actions.sequence( Actions.rotateTo(0)
		, Actions.rotateTo(-360,2) ) ));
		blocker.addActor(progressBg);
		// Named "blocker" so other code can find it by name.
		blocker.setName("blocker");
		return blocker;
	}

	public void addDialogMessage( Table table
	, String message, String fontName )
	{
		VisLabel label = new VisLabel(message, fontName);
		label.setWrap(true);
		// pack lays out the label so the glyph layout width below reflects the full text.
		label.pack();
		int width = (int)label.getGlyphLayout().width;
		int maxWidth = GU.landscapeMode() ? 600 : 520;
		// The width is clamped to 320 to 600 in landscape and 240 to 520 in portrait; 900 pixels
		// of text in landscape becomes 600, and 150 in portrait becomes 240.
		width = Math.min(width,maxWidth);
		int minWidth = GU.landscapeMode() ? 320 : 240;
		width = Math.max(width,minWidth);
		table.add(label).width(width);
	}

	public void hideMatchCountdown( AbstractGameTable gameTable )
	{
		// With no ui the entry is left in data and nothing is removed.
		if( gameTable.ui == null ) return;
		Object countdown = gameTable.data.remove("matchCountdown");
		if( countdown != null ) ((Actor)countdown).remove();
	}

	public void showMatchCountdown( final AbstractGameTable gameTable
	, final long millis, final String winnerRuleType )
	{
		final Group gameTableGroup = gameTable.ui;// 如果为 null，则 return
		if( gameTableGroup == null ) return;

		// Any earlier countdown is removed first, so at most one is kept under "matchCountdown",
		// the key that layoutPlace and hideMatchCountdown read.
		hideMatchCountdown( gameTable );
		MatchStartCountdown matchCountdown = new MatchStartCountdown(
		millis, winnerRuleType );
		gameTable.data.put("matchCountdown", matchCountdown );
		matchCountdown.setPosition(GU.clientHW(),GU.clientHH(),Align.center);
		gameTableGroup.addActor(matchCountdown);
	}

	public void updateTablePlayerCount( AbstractGameTable gameTable
	, int count )
	{
		// Returns quietly until other code has stored the button under "listTablePlayerButton".
		Button btnTablePlayers = (Button)gameTable.data.get(
		"listTablePlayerButton");
		if( btnTablePlayers == null ) return;
		VisLabel lbPlayerCount = (VisLabel)btnTablePlayers
		.findActor("tablePlayerCount");
		lbPlayerCount.setText(String.valueOf(count));
		// The count label is hidden when the count is zero or less.
		lbPlayerCount.setVisible(count > 0);
		// Blinks the button three times, each a 0.3-second fade to 0.25 alpha and back, for 1.8
		// seconds in all.
		btnTablePlayers.addAction(Actions.repeat(3,
		Actions.sequence( Actions.alpha(0.25f,0.3f)
		, Actions.alpha(1.0f,0.3f) )));
	}

	private Button addReplayButton( AbstractGameTable gameTable
	, String icon, Callback callback )
	{
		Button button = UI.createCircleGlassButton( icon, callback );
		Group gameTableGroup = gameTable.ui;
		// Without a ui group the button is created but never added.
		if( gameTableGroup != null ) gameTableGroup.addActor(button);
		return button;
	}

	private void updatePlayButton( AbstractGameTable gameTable )
	{
		Actor btnPlay = (Actor)gameTable.data.get("buttonPlay");
		// Shows the stop icon while continuous replay runs and the play icon otherwise.
		if( btnPlay == null ) return;
		((VisImageButton)btnPlay).getStyle().imageUp = GU.getDrawable(
		gameTable.isContinuousReplaying() ? "ic_stop" : "ic_play");
	}

	public void prepareReplaying( final AbstractGameTable gameTable )
	{
		// Each button is stored in data under its own key; updatePlayButton looks up "buttonPlay"
		// to swap its icon.
		if( gameTable.ui == null ) return;

		gameTable.data.put("buttonFBW", addReplayButton(gameTable,"ic_fbw"
		, new Callback(){
		public void call() throws Exception
		{
			// Every step button stops continuous replay before stepping and then resets the play
			// icon, so a manual step never runs alongside the automatic one.
			gameTable.stopContinuousReplaying();
			gameTable.replayBackward(true);
			updatePlayButton(gameTable);
		}}));

		gameTable.data.put("buttonBW", addReplayButton(gameTable,"ic_bw"
		,new Callback(){
		public void call() throws Exception
		{
			gameTable.stopContinuousReplaying();
			gameTable.replayBackward(false);
			updatePlayButton(gameTable);
		}}));

		gameTable.data.put("buttonPlay", addReplayButton(gameTable,"ic_play"
		,new Callback(){
		public void call() throws Exception
		{
			if( gameTable.isContinuousReplaying() )
			{
				gameTable.stopContinuousReplaying();
			}
			else
			{
				// When replay reaches its end, the callback shows the ending and puts the play
				// icon back; the update after this branch switches it to stop as soon as replay
				// starts.
				gameTable.startContinuousReplaying(new Callback(){
				public void call()
				{
					gameTable.replayShowEnding();
					updatePlayButton(gameTable);
				}});
			}
			updatePlayButton(gameTable);
		}}));

		gameTable.data.put("buttonFW", addReplayButton(gameTable,"ic_fw"
		,new Callback(){
		public void call() throws Exception
		{
			gameTable.stopContinuousReplaying();
			gameTable.replayForward(false);
			updatePlayButton(gameTable);
		}}));

		gameTable.data.put("buttonFFW", addReplayButton(gameTable,"ic_ffw"
		,new Callback(){
		public void call() throws Exception
		{
			gameTable.stopContinuousReplaying();
			gameTable.replayForward(true);
			updatePlayButton(gameTable);
		}}));

		gameTable.data.put("buttonMatchInfo", addReplayButton(
		gameTable,"ic_info",new Callback(){
		public void call() throws Exception
		{
			gameTable.stopContinuousReplaying();
			gameTable.replayShowMatchInfo();
			updatePlayButton(gameTable);
		}}));
	}

	public String getStateButtonStyle( String gameId
	, byte slotId, String buttonName )
	{
		// The null check guards the string switches below, which would throw on a null. Unknown
		// games and buttons fall back to a per-game default, so ("poker", "FOLD") gives "btn_red"
		// and ("catte", "CALL") gives "btn_green".
		if( gameId == null || buttonName == null ) return "btn_yellow";
		switch( gameId )
		{
			case "chuong":
			case "xito":
			case "lieng":
			case "poker":
			{
				switch(buttonName)
				{
					case "SPREAD":
					case "CALL":
					{
						return "btn_blue";
					}
					case "RAISE":
					{
						return "btn_blue";
					}
					case "FOLD":
					{
						return "btn_red";
					}
					case "CHECK":
					{
						return "btn_green";
					}
					default:
					{
						return "btn_yellow";
					}
				}
			}
			case "0":
			case "0_solo":
			{
				switch(buttonName)
				{
					case "TAKE":
					case "DROP_BAND":
					{
						return "btn_red";
					}
					case "DROP_AVAILABLE_BAND":
					{
						return "btn_green";
					}
					default:
					{
						return "btn_yellow";
					}
				}
			}
			case "1":
			case "1_solo":
			{
				switch(buttonName)
				{
					case "PASS_TURN":
					case "IGNORE":
					{
						return "btn_red";
					}
					default:
					{
						return "btn_green";
					}
				}
			}
			case "catte":
			{
				switch(buttonName)
				{
					case "FOLD":
					{
						return "btn_red";
					}
					default:
					{
						return "btn_green";
					}
				}
			}
			case "sesku":
			case "klaklouk":
			{
				switch(buttonName)
				{
					case "DROP":
					{
						return "btn_red";
					}
					default:
					{
						return "btn_yellow";
					}
				}
			}
			case "maubinh":
			{
				switch(buttonName)
				{
					case "SUBMIT":
					{
						return "btn_green";
					}
					default:
					{
						return "btn_blue";
					}
				}
			}
			default:
			{
				return "btn_yellow";
			}
		}
	}

	public String getActionButtonStyle()
	{
		return "btn_green";
	}

	public void finishLayoutNakedDialog( NakedDialog dialog )
	{
	}

	public void layoutNakedDialog( NakedDialog dialog )
	{
	}
}
