/*
 * Builds and drives the lobby screen for one game zone, where the player picks a room and a bet
 * level before joining a table. Opening loads the zone's bet data, picks the game-specific table
 * builder from the zone id, and only then hands off to the base open. The UI has a row of room
 * tabs, a scrolling list of bet rows and a footer with a quick-play button; the selected room
 * index is saved in preferences. A repeating action polls the server every ten seconds for player
 * counts and pot amounts, and finds the matching row widgets by actor name.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.dic.DicNode;
import com.velvolor.game.Artist;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.OpenCustomizedUriCallback;
import com.velvolor.game.callback.ShowRechargeCallback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.ClipGroup;
import com.velvolor.game.ui.PlaceHeader;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.HashMap;
import java.util.Map;

public class ZoneImpl extends Zone
{
	/**
	 * Created in createUI and cleared in destroyUI; pushHeadLine ignores headlines while it is
	 * null.
	 */
	private PlaceHeader header;
	private Table footer;
	private Table body;
	private Table betAmtTable;
	/**
	 * Full width and height in pixels of each bet row's player-count bar; updateZonePlayer scales
	 * the clipped foreground against progressW.
	 */
	private final float progressW = 280;
	private final float progressH = 25;
	
	public ZoneImpl(String zoneId, Place parentPlace)
	{
		super(zoneId, parentPlace);
		DicNode dicNode = GU.getApp().lobbyConfig;
		// True only when a lobby config exists and its "AllowTableSelection" value equals "true",
		// ignoring case; hasUI returns the opposite.
		skipRoomSelection = (dicNode != null && dicNode.getString("AllowTableSelection").equalsIgnoreCase("true")); 
	}
	
	@Override
	protected void doOpen(final String transition, final Callback callback, final boolean missed) throws Exception
	{
		// Opening waits for the bet data; zoneData and tb are set before the base doOpen runs, so
		// anything it triggers can read them.
		loadBetAmtData(getId(), new ArgCallback<Zone.ZoneData>()
		{
			@Override
			public void call(ZoneData data) throws Exception
			{
				zoneData = data;
				// Solo and non-solo ids share a builder; an id with no case leaves tb as it was.
				switch (getId()) {
					case "0":
					case "0_solo":
						tb = new com.velvolor.game.core.playingcard.phom.TableBuilder(ZoneImpl.this);
						break;
					case "1":
					case "1_solo":
						tb = new com.velvolor.game.core.playingcard.tienlen.TableBuilder(ZoneImpl.this);
						break;
					case "klaklouk":
						tb = new com.velvolor.game.core.klaklouk.TableBuilder(ZoneImpl.this);
						break;
					case "maubinh":
						tb = new com.velvolor.game.core.playingcard.maubinh.TableBuilder(ZoneImpl.this);
						break;
					case "xito":
						tb = new com.velvolor.game.core.playingcard.xito.TableBuilder(ZoneImpl.this);
						break;
					case "sam":
						tb = new com.velvolor.game.core.playingcard.sam.TableBuilder(ZoneImpl.this);
						break;
					case "sesku":
						tb = new com.velvolor.game.core.sesku.TableBuilder(ZoneImpl.this);
						break;
                    case "poker":
                        tb = new com.velvolor.game.core.playingcard.poker.TableBuilder(ZoneImpl.this);
                        break;
                    case "lieng":
						tb = new com.velvolor.game.core.playingcard.lieng.TableBuilder(ZoneImpl.this);
						break;
                    case "catte":
                        tb = new com.velvolor.game.core.playingcard.catte.TableBuilder(ZoneImpl.this);
                        break;
                    case "chuong":
                        tb = new com.velvolor.game.core.playingcard.chuong.TableBuilder(ZoneImpl.this);
                        break;
					default:
						break;
				}
				
				ZoneImpl.super.doOpen(transition, callback, missed);
			}
		});
	}
	
	@Override
	public Place createChildPlace(String roomId)
	{
		return new RoomImpl(roomId, this);
	}
	
	@Override
	public void pushHeadLine(String line, String soundName)
	{
		if (header != null) header.pushHeadLine(line, soundName);
	}
	
	@Override
	public boolean hasUI()
	{
		return !skipRoomSelection;
	}
	
	/**
	 * A negative betAmtId skips the balance check; the quick-play button passes -1 so the server
	 * chooses the bet.
	 */
	public void quickPlay(final String roomId, final byte betAmtId, final boolean replayRequest) throws Exception
	{
		byte roomCurrency;
		// Before createUI builds the room tabs, the player's own currency is used; after that, the
		// currency comes from the checked room tab.
		if (roomButtonGroup == null)
		{
			roomCurrency = (byte) GU.getCPlayer().getCurrency();
		}
		else
		{
			int roomIndex = roomButtonGroup.getCheckedIndex();
			roomCurrency = roomCurrencies.get(roomIndex).byteValue();
		}
		CPlayer cp = GU.getCPlayer();
		// Currency 0 means chips; any other value is checked against the star balance.
		final long availableBalance = (roomCurrency == 0 ? cp.getChipAvailableBalance() : cp.getStarAvailableBalance());
		
		if (betAmtId >= 0)
		{
			// The entrance requirement is the bet scaled by entranceRate, e.g. a bet of 500 with a
			// rate of 10 needs 5000 available, and the row labels show the same product.
			final long entranceAmount = (long) (entranceRate * zoneData.betAmounts.get(betAmtId).intValue());
			if (availableBalance < entranceAmount)
			{
				final byte currency = roomCurrency;
				GU.showDialog(new AppDialog(GU.getString("ALERT"), true)
				{
					@Override
					protected void createUI(Table content)
					{
						addButton("RECHARGE", 1, 180, new ShowRechargeCallback(null));

						String message = GU.getString("OUT_OF_MONEY_ALERT");
						message = StringUtil.replaceAll(message, "$amount$", StringUtil.formatMoney(entranceAmount));
						message = StringUtil.replaceAll(message, "$currency$", GU.getString("MONEY_UNIT." + currency));

						Artist.addDialogMessage(content, message, "default");
					}
				});
				// Returning here means no quick-play request is sent while the balance is short.
				return;
			}
		}
		GU.quickPlay(getId(), roomId, betAmtId, replayRequest);
		
	}
	
	/**
	 * Public and read by quickPlay and the quick-play button; null until createUI runs.
	 */
	public ButtonGroup<VisTextButton> roomButtonGroup;
	
	@Override
	public void createUI() throws Exception
	{
		super.createUI();
		
		header = new PlaceHeader();
		// Inserting at index 0 draws the header beneath every other actor in ui.
		ui.addActorAt(0, header);
		
		betAmtTable = new VisTable();
		betAmtTable.top();
		
		{
			VisTextButton[] roomButtons = new VisTextButton[roomNames.size()];
			roomButtonGroup = new ButtonGroup<>();
			Callback roomCallback = new Callback()
			{
				
				@Override
				public void call()
				{
					
					// Runs on each room-tab click and once at the end of setup; it saves the
					// chosen index and rebuilds every bet row for that room.
					int roomIndex = roomButtonGroup.getCheckedIndex();
					Preferences prefs = Gdx.app.getPreferences("zone");
					prefs.putInteger("roomIndex", roomIndex);
					prefs.flush();
					
					String roomId = String.valueOf(roomIds.get(roomIndex));
					byte roomCurrency = roomCurrencies.get(roomIndex).byteValue();
					
					// Clearing first keeps rows from piling up when the room changes.
					betAmtTable.clear();
					CPlayer cp = GU.getCPlayer();
					cp.getEntranceRate();
					final long availableBalance = cp.getChipAvailableBalance();
					Color entranceColor = new Color(0xf4f34dff);
					
					for (byte betAmtId = 0; betAmtId < zoneData.betAmounts.size(); betAmtId++)
					{
						// betAmount data
						betAmtTable.row();
						
						VisButton betButton;
						Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
						// Row backgrounds alternate by bet index: even ids get the "even"
						// drawable, odd ids the "odd" one.
						buttonStyle.up = GU.getDrawable("zone_bet_amt_" + (betAmtId % 2 == 0 ? "even" : "odd"));
						betButton = new VisButton(buttonStyle);
						final byte clickedBetAmtId = betAmtId;
						GU.addClickCallback(betButton, new Callback()
						{
							@Override
							public void call() throws Exception
							{
								quickPlay(roomId, clickedBetAmtId, false);
							}
						});
						addBetAmtTextValue(betButton, StringUtil.formatMoney(zoneData.betAmounts.get(betAmtId).intValue()));
						// The second column is the entrance requirement and uses the same bet
						// times entranceRate product that quickPlay checks.
						addBetAmtTextValue(betButton, StringUtil.formatMoney((long) (zoneData.betAmounts.get(betAmtId).intValue() * entranceRate)))
								.getActor().setColor(entranceColor);
						// Spacer cells here and below match the widths of the header row's
						// spacers, so the columns line up with the header labels.
						betButton.add().width(100);
						{
							VisImage bgImage = new VisImage("zone_pc_bg");
							VisImage fgImage = new VisImage("zone_pc_fg");
							ClipGroup clipGroup = new ClipGroup();
							clipGroup.addActor(fgImage);
							Group group = new Group();
							bgImage.setSize(progressW, progressH);
							bgImage.setPosition(-172, -progressH / 2);
							fgImage.setSize(progressW, progressH);
							// The clip group starts at zero width, so the bar looks empty until
							// updateZonePlayer sets its width from the server counts.
							clipGroup.setSize(0, progressH);
							clipGroup.setPosition(-172, -progressH / 2);
							// Names carry the bet id so updateZonePlayer can find this bar and
							// label with findActor.
							clipGroup.setName("PlayerProgress" + betAmtId);
							AnimatedNumberLabel label = new AnimatedNumberLabel(0, "utm-neutra-medium");
							label.setName("PlayerCount" + betAmtId);
							label.setX(132);
							group.addActor(bgImage);
							group.addActor(clipGroup);
							group.addActor(label);
							addBetAmtElement(betButton, group);
							betButton.add().width(140);
						}
						Table potGroup = new Table();
						{
							// JACKPOT zones show an animated amount with a currency icon; other
							// pot types use a plain label that is filled with formatted text
							// later.
							if (zoneData.potType.equals("JACKPOT"))
							{
								AnimatedNumberLabel label = new AnimatedNumberLabel(0, "n-b-large-yellow")
								{
									@Override
									public String formatValue(long value)
									{
										return StringUtil.formatShortMoney(value);
									}
								};
								label.setName("PotLabel" + betAmtId);
								potGroup.add(new VisImage("ic_currency_0"));
								potGroup.add(label).width(112).padLeft(8);
							}
							else
							{
								VisLabel label = new VisLabel("", "m-medium");
								label.setName("PotLabel" + betAmtId);
								label.setAlignment(Align.center);
								potGroup.add(label).width(112);
							}

							addBetAmtElement(betButton, potGroup);

						}
						betButton.add().width(40);
						
						betAmtTable.add(betButton).growX();
					}
				}
			};
			for (int i = 0; i < roomNames.size(); i++)
			{
				roomButtons[i] = new VisTextButton(roomNames.get(i).toUpperCase(), "btn_yellow");
				roomButtonGroup.add(roomButtons[i]);
				GU.addClickCallback(roomButtons[i], roomCallback);
			}
			
			// The saved index is reset to 0 when it no longer fits the current room list.
			if (roomNames.size() > 0)
			{
				Preferences prefs = Gdx.app.getPreferences("zone");
				int roomIndex = prefs.getInteger("roomIndex", 0);
				if (roomIndex >= roomNames.size()) roomIndex = 0;
				roomButtons[roomIndex].setChecked(true);
			}
			
			// Calling the callback directly builds the rows for the restored room without waiting
			// for a click.
			roomCallback.call();
		}
		ScrollPane scrollPane = new ScrollPane(betAmtTable);
		
		Table headerTable = new VisTable();
		headerTable.background(GU.getDrawable("zone_bet_amt_hdr"));
		
		addBetAmtTextHeader(headerTable, "ZONE.BET");
		addBetAmtTextHeader(headerTable, "ZONE.REQUIREMENT");
		headerTable.add().width(100);
		addBetAmtTextHeader(headerTable, "ZONE.PLAYER_COUNT");
		headerTable.add().width(140);
		// The header's pot column follows the same JACKPOT rule as the rows.
		if (zoneData.potType.equals("JACKPOT"))
		{
			addBetAmtElement(headerTable, new VisImage("zone_pot_amount"));
		}
		else
		{
			addBetAmtElement(headerTable, new VisLabel(GU.getString("ZONE_POT." + zoneData.potType), "utm-neutra-medium"));
		}
		headerTable.add().width(40);
		
		VisTable side = new VisTable();
		side.background(GU.getDrawable("zone_side_bg"));
		side.add(headerTable).growX().row();
		side.add(scrollPane).grow().row();
		
		footer = new VisTable();
		footer.background(GU.getDrawable("zone_side_bg"));
		
		body = new VisTable().pad(0f, 8f, 0f, 8f);
		body.add(side).grow().row();
		body.add(footer).height(232).growX();
		
		VisTextButton.VisTextButtonStyle quickPlayButtonStyle = new VisTextButton.VisTextButtonStyle();
		quickPlayButtonStyle.up = GU.getDrawable("btn_quick_play");
		quickPlayButtonStyle.font = GU.getFont("b-large");
		VisImageButton quickPlayButton = UI.createImageButton("btn_quick_play", new Callback() {
			@Override
			public void call() throws Exception
			{
				// The room comes from the checked tab, and -1 asks for any bet level.
				int roomIndex = roomButtonGroup.getCheckedIndex();
				String roomId = String.valueOf(roomIds.get(roomIndex));
				quickPlay(roomId, (byte) -1, false);
			}
		});
		String zoneName = GU.getString("ZONENAME." + getCurrentGameId());
		VisLabel zoneNameLabel = new VisLabel(zoneName, "popup-title", new Color(0xfdde8cff));
		VisImageButton supportButton = UI.createImageButton("btn_zone_support", new OpenCustomizedUriCallback(GU.getApp().lobbyConfig == null ? null
				: GU.getApp().lobbyConfig.getString("FooterButton.FB_SUPPORT")));
		
		footer.add(zoneNameLabel).padLeft(16).left().uniformX().expandY().top();
		footer.add(quickPlayButton).growX().expandY().top().padTop(-52);
		footer.add(supportButton).padRight(16).right().uniformX().expandY().top().padTop(8);
		
		// Polls every ten seconds for as long as ui runs its actions; the direct call after it
		// fills the numbers right away.
		ui.addAction(Actions.forever(Actions.sequence(Actions.run(new Runnable()
				{
					@Override
					public void run()
					{
						updateZonePlayer(true, null);
					}
				}), Actions.delay(10f))));
		
		updateZonePlayer(true, null);
	}
	
	@Override
	public void destroyUI()
	{
		super.destroyUI();
		// Clearing these lets destroyed widgets be collected; layoutUI must not run again until
		// createUI rebuilds them.
		betAmtTable = null;
		body = null;
		header = null;
		footer = null;
	}
	
	/**
	 * uniformX gives every expanded cell the same width, which keeps header and row columns
	 * aligned.
	 */
	private Cell addBetAmtElement(Table group, Actor element)
	{
		Cell cell = group.add(element);
		cell.expandX().uniformX();
		return cell;
	}
	
	private Cell addBetAmtTextHeader(Table group, String key)
	{
		return addBetAmtElement(group, new VisLabel(GU.getString(key), "utm-neutra-medium"));
	}
	
	private Cell addBetAmtTextValue(Table group, String text)
	{
		return addBetAmtElement(group, new VisLabel(text, "utm-neutra-medium"));
	}
	
	public void updateZonePlayer(final boolean animated, final Callback callback)
	{
		// Polling without a callback is skipped when ui is gone or any ancestor is hidden; a
		// caller that passes a callback always gets a request and a reply.
		if (callback == null)
		{
			if (ui == null) return;
			Group group = ui;
			do
			{
				if (!group.isVisible()) return;
				
			} while ((group = group.getParent()) != null);
		}
		{
			try {
				OutboundMessage out = new OutboundMessage("GET_BET_AMT_PLAYER_COUNT");
				out.writeAscii(getId());
				GU.send(out, new ResponseProcessor()
				{
					@Override
					public void process(InboundMessage in) throws Exception
					{
						// The reply holds a byte count followed by pairs of a byte bet id and an
						// int player count, then a second byte count followed by pairs of a bet id
						// and a long pot amount.
						Map<Byte, Integer> countByBetAmtId = new HashMap<>();
						int maxCount = 0;
						byte n = in.readByte();
						for (int i = 0; i < n; i++)
						{
							byte betAmtId = in.readByte();
							int count = in.readInt();
							if (maxCount < count) maxCount = count;
							countByBetAmtId.put(betAmtId, count);
						}
						for (Map.Entry<Byte, Integer> e : countByBetAmtId.entrySet())
						{
							byte betAmtId = e.getKey();
							int playerCount = e.getValue();
							ClipGroup clipGroup = ui == null ? null : (ClipGroup) ui.findActor("PlayerProgress" + betAmtId);
							if (clipGroup != null)
							{
								// Width is count times 280 over (max plus 2), e.g. counts 4 and 8
								// give 112 and 224 pixels; the +2 keeps even the busiest bar short
								// of full and avoids dividing by zero when every count is 0.
								clipGroup.setWidth(playerCount * progressW / (maxCount + 2));
							}
							AnimatedNumberLabel playerCountLabel = ui == null ? null : (AnimatedNumberLabel) ui.findActor("PlayerCount" + betAmtId);
							if (playerCountLabel != null)
							{
								playerCountLabel.setValue(playerCount);
								// When not animated, the label jumps straight to the new value.
								if (!animated) playerCountLabel.finishAnimation();
							}
						}
						// The pot map is rebuilt from every reply, so bet ids missing from the
						// reply lose their pot amount; it is updated even when ui is null.
						potAmtByBetAmtId.clear();
						n = in.readByte();
						for (int i = 0; i < n; i++)
						{
							byte betAmtId = in.readByte();
							long potAmt = in.readLong();
							potAmtByBetAmtId.put(betAmtId, potAmt);
							if (ui != null)
							{
								if (zoneData.potType.equals("JACKPOT"))
								{
									AnimatedNumberLabel potAmountLabel = ui == null ? null : (AnimatedNumberLabel) ui.findActor("PotLabel" + betAmtId);
									if (potAmountLabel != null)
									{
										potAmountLabel.setValue(potAmt);
										if (!animated) potAmountLabel.finishAnimation();
									}
								}
								else
								{
									Label potAmountLabel = ui == null ? null : (Label) ui.findActor("PotLabel" + betAmtId);
									if (potAmountLabel != null)
									{
										String stringPath = "ZONE_POT." + zoneData.potType + ".Format";
										String potString = GU.getString(stringPath);
										// The pot-type format string has its "$amount$" token
										// replaced with the short money form of the amount.
										String displayPotAmt = StringUtil.replaceAll(potString, "$amount$", StringUtil.formatShortMoney(potAmt));
										potAmountLabel.setText(displayPotAmt);
									}
								}
							}
						}
						// Runs after every label has been updated, so the callback sees the new
						// values.
						if (callback != null) callback.call();
					}
				}, false, false);
			} catch (Exception e) {
				// Send failures are passed to GU.handleException rather than thrown to the caller.
				GU.handleException(e);
			}
		}
	}
	
	@Override
	protected void layoutUI(boolean animated)
	{
		// Body fills the client area, anchored by its bottom edge at y -132 and centred
		// horizontally.
		body.setSize(GU.clientWidth(), GU.clientHeight());
		body.setPosition(GU.clientHW(), -132, Align.bottom);
		// Adding body again on each layout moves it to the end of the children, so it draws above
		// the header, which sits at index 0.
		getUI().addActor(body);

		// The header takes the full width and whatever height body leaves, pinned to the top
		// centre.
		header.setSize(GU.clientWidth(), GU.clientHeight() - body.getHeight());
		header.layoutUI();
		header.setPosition(GU.clientHW(), GU.clientHeight(), Align.top);

		// The chat button from the base layout is taken off this screen.
		chatButton.remove();
	}
}
