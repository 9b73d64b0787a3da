/*
 * Builds and lays out the room screen of a zone: a header, a scrollable list with one row per bet
 * amount, and a footer with the zone name, a quick-play button and a support button. createUI
 * assembles the widgets, and createTableCard builds each row with the bet, its requirement, a
 * player progress bar and a pot label named "PotLabel" plus the bet amount id. A callback created
 * in createUI finds those labels by name and rewrites them whenever the zone reports new pot
 * amounts, which it is asked for on creation and then every 10 seconds. layoutUI runs after
 * createUI, and destroyUI drops the widget references.
 */
package com.velvolor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.OpenCustomizedUriCallback;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.ClipGroup;
import com.velvolor.game.ui.PlaceHeader;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.LinkedList;
import java.util.Map;

public class RoomImpl extends Room {

    public RoomImpl(String id, Place parent) {
        super(id, parent);
    }

    @Override
    public boolean hasUI() {
        // Whether this room has a UI is decided entirely by the enclosing zone's skipRoomSelection
        // flag.
        return findZone().skipRoomSelection;
    }

    @Override
    public Place createChildPlace(String id) {
        return findZone().tb.createTable(id, this);
    }

    @Override
    public void pushHeadLine(String headline, String subHeadline) {
        // header exists only between createUI and destroyUI, so headlines pushed outside that
        // window are dropped.
        if (header != null) header.pushHeadLine(headline, subHeadline);
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();
        ZoneImpl zone = (ZoneImpl) findZone();

        header = new PlaceHeader();
        // Index 0 puts the header beneath every other child of ui.
        ui.addActorAt(0, header);

        body = new VisTable();

        Cell c;

        Button.ButtonStyle w;
        w = new Button.ButtonStyle();
        w.up = GU.getDrawable("zone_bet_amt_hdr");
        // The header row's columns mirror createTableCard's row: two text columns, a 100-wide
        // spacer, player count, a 140-wide spacer, the pot column and a 40-wide spacer, so
        // headings line up with the values below.
        Table betAmtHeaderTable = new VisTable().background(GU.getDrawable("zone_bet_amt_hdr"));
        addBetAmtTextHeader(betAmtHeaderTable, "ZONE.BET");
        addBetAmtTextHeader(betAmtHeaderTable, "ZONE.REQUIREMENT");
        c = betAmtHeaderTable.add();
        c.width(100);
        addBetAmtTextHeader(betAmtHeaderTable, "ZONE.PLAYER_COUNT");
        c = betAmtHeaderTable.add();
        c.width(140);

        if (zone.zoneData.potType.equals("JACKPOT")) {
            addBetAmtElement(betAmtHeaderTable, new VisImage("zone_pot_amount"));
        } else {
            addBetAmtElement(betAmtHeaderTable, new VisLabel(
                    GU.getString("ZONE_POT." + zone.zoneData.potType),
                    "utm-neutra-medium"));
        }
        c = betAmtHeaderTable.add();
        c.width(40);

        Table betAmtTable = new Table();


        //Create Table Button
        for (byte i = 0; i < zone.zoneData.betAmounts.size(); ++i) {

            Button rowButton = new VisButton();
            // A per-iteration copy is needed because the anonymous callback cannot capture the
            // changing loop variable.
            byte betAmtId = i;
            GU.addClickCallback(rowButton, new Callback() {
                @Override
                public void call() throws Exception {
                    // Clicking a row starts quick play at that specific bet amount id, unlike the
                    // footer button, which passes -1.
                    zone.quickPlay(getId(), betAmtId, true);
                }
            });
            // The placeholder card shows zero players with a max of -1, which leaves the progress
            // bar empty and the count label as just "0".
            Group tableCard = createTableCard("", 0, i, (byte) 0, (byte) -1, true, false);


            Cell c0 = rowButton.add(tableCard);
            c0.grow();

            betAmtTable.add(rowButton).growX().row();

        }

        // body sits above the bet amount rows, and both scroll together inside bodyScroll.
        Table scrollContent = new Table();
        scrollContent.top();
        scrollContent.add(body).growX().row();
        scrollContent.add(betAmtTable).growX();

        bodyScroll = new ScrollPane(scrollContent);

        Table table = new VisTable().background(GU.getDrawable("zone_side_bg"));
        table.add(betAmtHeaderTable).growX().row();
        table.add(bodyScroll).grow().row();

        footer = new VisTable();
        footer.background(GU.getDrawable("zone_side_bg"));

        contentTable = new VisTable().pad(0, 8, 0, 8);
        contentTable.add(table).grow().row();
        contentTable.add(footer).height(232).growX();

        VisTextButton.VisTextButtonStyle quickPlayStyle = new VisTextButton.VisTextButtonStyle();
        quickPlayStyle.up = GU.getDrawable("btn_quick_play");
        quickPlayStyle.font = GU.getFont("b-large");
        VisImageButton quickPlayButton = UI.createImageButton("btn_quick_play", new Callback() {
            @Override
            public void call() throws Exception {
                zone.quickPlay(getId(), (byte) -1, false);
            }
        });

        String zoneName = GU.getString("ZONENAME." + getCurrentGameId());

        VisLabel zoneNameLabel = new VisLabel(zoneName, "popup-title", new Color(0xfdde8cff));
        // With no lobby config the callback receives a null URI instead of reading the support
        // entry.
        VisImageButton supportButton = UI.createImageButton("btn_zone_support", new OpenCustomizedUriCallback(GU.getApp().lobbyConfig == null ? null
                : GU.getApp().lobbyConfig.getString("FooterButton.FB_SUPPORT")));


        Cell c1;
        // uniformX on both side cells gives them equal widths, keeping the quick-play button
        // centred between them.
        c1 = footer.add(zoneNameLabel).padLeft(16).left().uniformX().expandY().top();
        // The negative top padding of 52 lifts the quick-play button above the footer's top edge.
        c1 = footer.add(quickPlayButton).growX().expandY().top().padTop(-26 - 26);
        c1 = footer.add(supportButton).padRight(16).right().uniformX().expandY().top().padTop(8);


        // Refreshes every pot label with the latest pot amounts of the zone
        Callback potCallback = new Callback() {
            @Override
            public void call() {
                // Keys are concatenated into the name, so their string form must match the
                // betAmtId used when createTableCard named the label, e.g. key 3 finds
                // "PotLabel3".
                for (Map.Entry<?, Long> potEntry : zone.potAmtByBetAmtId.entrySet()) {
                    LinkedList<Actor> listOfPotLabel = new LinkedList<Actor>();
                    // When ui is null no labels are found and the entry is skipped.
                    if (ui != null) {
                        GU.findActors(ui, "PotLabel" + potEntry.getKey(), listOfPotLabel);
                    }
                    for (Actor actor : listOfPotLabel) {
                        if (zone.zoneData.potType.equals("JACKPOT")) {
                            // Actors with the matching name but the wrong widget type for the pot
                            // type are ignored.
                            if (!(actor instanceof AnimatedNumberLabel)) continue;
                            AnimatedNumberLabel lbl = (AnimatedNumberLabel) actor;

                            lbl.setValue(potEntry.getValue());

                        } else {

                            if (!(actor instanceof Label)) continue;
                            Label lbl = (Label) actor;


                            String potAmtFmt = GU.getString("ZONE_POT." + zone.zoneData.potType + ".Format");
                            // The format string's "$amount$" placeholder is replaced by the short
                            // money form of the pot.
                            String str = StringUtil.replaceAll(potAmtFmt, "$amount$", StringUtil.formatShortMoney(potEntry.getValue()));

                            lbl.setText(str);

                        }
                    }


                }
            }
        };
        // The action lives on ui, so this 10-second refresh loop runs only while the stage acts on
        // ui.
        ui.addAction(Actions.forever(Actions.sequence(
                Actions.run(
                        new Runnable() {
                            @Override
                            public void run() {
                                zone.updateZonePlayer(true, potCallback);
                            }
                        }
                ),
                Actions.delay(10))));

        // Requests data once immediately, so pots are refreshed without waiting for the stage's
        // first act on ui.
        zone.updateZonePlayer(true, potCallback);

        // loadData runs last, after body and bodyScroll exist for the body hooks to use.
        loadData();
    }

    @Override
    public void destroyUI() {
        super.destroyUI();
        body = null;
        contentTable = null;
        header = null;
        footer = null;
    }

    @Override
    protected void layoutUI(boolean animated) throws Exception {

        // contentTable spans the whole client area, and its bottom is placed 132 units below the
        // screen, so that strip starts out of view.
        contentTable.setSize(GU.clientWidth(), GU.clientHeight());
        final float contentTableHideY = -132;
        contentTable.setPosition(GU.clientHW(), contentTableHideY, Align.bottom);
        getUI().addActor(contentTable);

        header.setSize(GU.clientWidth(), GU.clientHeight() - contentTable.getHeight());
        header.layoutUI();
        // The header is anchored by its top edge to the top of the client area, centred
        // horizontally.
        header.setPosition(GU.clientHW(), GU.clientHeight(), Align.top);
        chatButton.remove();
    }

    @Override
    protected void clearBody() {
        ((VisTable) body).clear();
    }

    @Override
    protected void updateBodyWidth() {
        // Relayout of the scroll pane recomputes the sizes of body and the bet amount rows it
        // contains.
        bodyScroll.layout();
    }

    @Override
    protected void addTableButtonToBody(Actor button) {
        ((Table) body).add(button).growX().row();
    }

    private Cell addBetAmtElement(Table headerTable, Actor element) {
        // expandX with uniformX makes every element column share spare width equally, while spacer
        // cells keep their fixed widths.
        return headerTable.add(element).expandX().uniformX();
    }

    private Cell addBetAmtTextHeader(Table headerTable, String key) {
        return addBetAmtElement(headerTable, new VisLabel(GU.getString(key), "utm-neutra-medium"));
    }

    private Cell addBetAmtTextValue(Table headerTable, String text) {
        return addBetAmtElement(headerTable, new VisLabel(text, "utm-neutra-medium"));
    }

    @Override
    protected Group createTableCard(String tableName, int playerCount, byte betAmtId, byte numberOfPlayers, byte maxNumberOfPlayer, boolean playing, boolean locked) {
        ZoneImpl zone = (ZoneImpl) findZone();

        CPlayer player = GU.getCPlayer();

        player.getEntranceRate();
        player.getChipAvailableBalance();

        // The row background alternates even and odd from the number of children already in body.
        int index = body.getChildren().size;

        Button.ButtonStyle rowStyle;
        rowStyle = new Button.ButtonStyle();
        rowStyle.up = GU.getDrawable("zone_bet_amt_" + (index % 2 == 0 ? "even" : "odd"));

        Button root = new VisButton(rowStyle);
        Cell c;

        c = addBetAmtTextValue(root, StringUtil.formatMoney(zone.zoneData.betAmounts.get(betAmtId).intValue()));


        // The requirement is the bet times the zone entrance rate, truncated to long: a bet of
        // 1,000 at a rate of 1.5 shows 1,500.
        c = addBetAmtTextValue(root, StringUtil.formatMoney((long) (zone.zoneData.betAmounts.get(betAmtId).intValue() * zone.entranceRate)));
        c.getActor().setColor(requirementColor);


        c = root.add();
        c.width(100);
        //progress bar part


        VisImage pbBase = new VisImage("zone_pc_bg");
        VisImage pbBar = new VisImage("zone_pc_fg");


        ClipGroup progressClip = new ClipGroup();
        progressClip.addActor(pbBar);

        Group progressGroup = new Group();

        pbBase.setSize(progressW, progressH);
        // The group has no size, so children are placed around its origin; the bar's left edge
        // sits at -(140 + 32) = -172 and it is vertically centred.
        pbBase.setPosition(-(progressW / 2 + 32), -progressH / 2);

        pbBar.setSize(progressW, progressH);
        // Only the left part of the full-width bar shows through the clip: 3 of 4 players gives
        // 280 * 3 / 4 = 210, and a max of zero or less gives width 0.
        progressClip.setSize(maxNumberOfPlayer <= 0 ? 0 :
                progressW * numberOfPlayers / maxNumberOfPlayer, progressH);
        progressClip.setPosition(-(progressW / 2 + 32), -progressH / 2);


        Label itemCountLabel = new VisLabel(
                "" + (numberOfPlayers) +
                        (maxNumberOfPlayer <= 0 ? "" : "/" + maxNumberOfPlayer)
                , "utm-neutra-medium");
        itemCountLabel.setX(progressW / 2 - 8);
        itemCountLabel.setY(-itemCountLabel.getHeight() / 2);
        progressGroup.addActor(pbBase);
        progressGroup.addActor(progressClip);
        progressGroup.addActor(itemCountLabel);

        c = addBetAmtElement(root, progressGroup);

        c = root.add();
        c.width(140);

        //PotAmount
        Long potAmt = zone.potAmtByBetAmtId.get(betAmtId);
        // Bet amounts with no reported pot show 0 until the zone supplies a value.
        if (potAmt == null) potAmt = Long.valueOf(0);

        Table potContentTable = new Table();
        if (zone.zoneData.potType.equals("JACKPOT")) {
            AnimatedNumberLabel potLabel = new AnimatedNumberLabel(potAmt, "n-b-large-yellow") {
                @Override
                public String formatValue(long num) {
                    return StringUtil.formatShortMoney(num);
                }
            };
            // This name is how potCallback finds the label later, so it must stay in sync with
            // that lookup.
            potLabel.setName("PotLabel" + betAmtId);
            // Finishing the animation shows the starting amount at once; later setValue calls
            // animate from it.
            potLabel.finishAnimation();

            VisImage currencyImage = new VisImage("ic_currency_0");
            potContentTable.add(currencyImage);
            c = potContentTable.add(potLabel).width(112).padLeft(8);
        } else {
            String potAmtFmt = GU.getString("ZONE_POT." + zone.zoneData.potType + ".Format");
            String str = StringUtil.replaceAll(potAmtFmt, "$amount$", StringUtil.formatShortMoney(potAmt));
            Label potLabel = new VisLabel(str, "m-medium");
            potLabel.setName("PotLabel" + betAmtId);
            potLabel.setAlignment(Align.center);

            c = potContentTable.add(potLabel).width(112);
        }


        c = addBetAmtElement(root, potContentTable);

        c = root.add();
        c.width(40);//side gap;

        // Laying out now gives the row its measured size before it is placed in a table.
        root.layout();

        return root;
    }


    @Override
    public byte getChatChannel() {
        return 2;
    }

    @Override
    protected int getCurrentFilter() {
        return 0;
    }


    //-----------------------------------------------------------------
    //GUI part
    private ScrollPane bodyScroll;
    private Table contentTable;
    private PlaceHeader header;

    private Table footer;

    /**
     * Width and height of the player progress bar, also used to place the bar and the count label
     * in createTableCard.
     */
    private float progressW = 280;
    private float progressH = 25;

    /**
     * Colour applied to the requirement value in each row.
     */
    private final Color requirementColor = new Color(0xf4f34dff);
}
