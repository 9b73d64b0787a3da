/*
 * Builds the lobby screen. It has a row of category buttons that filter a scrolling grid of game
 * tiles, a left panel that switches between rotating side banners and a list of recent jackpot
 * winners, and a footer of link buttons taken from configuration. createUI assembles all of it,
 * restores the saved category and left-panel choice from the "lobby" preferences, and starts
 * repeating actions that poll the server for pot amounts, promotion rates and jackpot winners.
 * Banner images load asynchronously, and once every banner has an actor a chain of scene2d actions
 * rotates them inside a clipping container. Table dialogs lead to enterTable, which prompts for a
 * missing password before storing the table context and navigating.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.velvolor.dic.Dic;
import com.velvolor.dic.DicNode;
import com.velvolor.game.App;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.OpenCustomizedUriCallback;
import com.velvolor.game.callback.ShowEventCallback;
import com.velvolor.game.callback.ShowHLCardCallback;
import com.velvolor.game.callback.ShowHighLowBetCallback;
import com.velvolor.game.callback.ShowJewelSlotCallback;
import com.velvolor.game.callback.ShowLoginCallback;
import com.velvolor.game.callback.ShowMiniPokerCallback;
import com.velvolor.game.callback.ShowMonkeySlotCallback;
import com.velvolor.game.callback.ShowProfileCallback;
import com.velvolor.game.core.ZoneImpl;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.ClipGroup;
import com.velvolor.game.ui.FloatAccordion;
import com.velvolor.game.ui.PlaceHeader;
import com.velvolor.game.ui.PlayerData;
import com.velvolor.game.ui.PlayerImpl;
import com.velvolor.game.ui.SideBanner;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LobbyImpl extends Lobby
{
    /**
     * One selectable game in the lobby grid. The tile built for it is cached in button, so
     * switching categories reuses the same tile instead of rebuilding it.
     */
    class GameZone
    {
        public final String code;
        public final String name;
        public final boolean enabled;
        /**
         * True for games that show pot amounts and a promotion-rate badge on their tile. It also
         * decides whether updatePotData asks the server for anything.
         */
        public final boolean containPot;
        /**
         * Runs when the tile is clicked. addZone always supplies one, falling back to a default
         * enter-zone callback when none is given.
         */
        public final Callback callBack;
        /**
         * Built lazily by updateGameList on first display and then reused. It stays null until the
         * zone's category is first shown.
         */
        public Table button;
        public GameZone(String code, String name, boolean enabled, boolean containPot, Callback callBack)
        {
            this.code = code;
            this.name = name;
            this.enabled = enabled;
            this.containPot = containPot;
            this.callBack = callBack;
        }
        /**
         * Reads the outer lobbyAtlas and lobbySkin, so it only works between createUI and
         * destroyUI. A spine JSON named after the code takes priority and loops its first
         * animation forever on track 0. Without that file, the "zone_" + code drawable from the
         * skin is used.
         */
        public Actor getAvatar()
        {
            String animFile = "anim/zone_" + code + ".json";
            if (Gdx.files.internal(animFile).exists())
            {
                SkeletonActor spine = GU.createSpineActor(lobbyAtlas, animFile);
                spine.getAnimationState().setAnimation(0, spine.getSkeleton().getData().getAnimations().get(0), true);
                return spine;
            }
            return new VisImage(lobbySkin.getDrawable("zone_" + code));
        }
    }

    /**
     * Holds the tiles of the currently checked category. updateGameList clears and refills it on
     * every category change.
     */
    private final Table zoneGroup = new Table();
    private PlaceHeader header;
    private Group sideBannerContainer;
    private Skin lobbySkin;
    private TextureAtlas lobbyAtlas;
    private Cell leftSideContentCell;
    private VisTable jackpotTable;
    /**
     * Recomputed in updateGameList from the tiles now shown. While true, updatePotData returns at
     * once, so no pot or promotion requests are sent.
     */
    private boolean noGameContainsPot = true;
    /**
     * Filled by createGameZoneButton for pot zones only and read by the promotion response. Each
     * label's parent is the rotated badge group that gets shown or hidden.
     */
    private Map<String, Label> promotionRateLabelByGameCode;
    private Table footerTable;
    private VisTable mainTable;
    private ButtonGroup<VisTextButton> gameCategoryButtonGroup;
    private ButtonGroup<VisImageButton> leftSideButtonGroup;
    /**
     * Replaced on every banner load. nextSideBanner removes expired entries from it while walking,
     * so the list only shrinks between loads.
     */
    public LinkedList<SideBanner> sideBanners;
    /**
     * Position in sideBanners where nextSideBanner starts its next walk. It wraps to 0 at the end
     * of the list.
     */
    private int nextSideBannerIndex = 0;
    /**
     * The banner whose actor currently sits in sideBannerContainer, or null when none is shown.
     */
    private SideBanner activeSideBanner = null;
    /**
     * Number of table dialogs currently open. showTableDialog refuses a sixth, and each dialog's
     * remove override decrements it.
     */
    private int tableCount;
    
    public LobbyImpl(Place parent)
    {
        super(parent);
    }
    
    @Override
    public void createUI() throws Exception
    {
        super.createUI();
        
        // The atlas backs both the skin and the spine avatars in getAvatar. It must exist before
        // any zone tile is built and is disposed in destroyUI.
        lobbyAtlas = new TextureAtlas("lobby.atlas");
        lobbySkin = new Skin(lobbyAtlas);
        
        header = new PlaceHeader();
        // Inserting at index 0 makes the header the first child, so it is drawn beneath everything
        // added later.
        ui.addActorAt(0, header);
        
        promotionRateLabelByGameCode = new HashMap<>();
        // Each zone goes into allZones and into exactly one category list, so the same GameZone
        // object and its cached tile can appear under two category buttons.
        LinkedList<GameZone> allZones = new LinkedList<>();
        LinkedList<GameZone> cardZones = new LinkedList<>();
        LinkedList<GameZone> slotZones = new LinkedList<>();
        LinkedList<GameZone> miniZones = new LinkedList<>();

        // addZone drops any code missing from the app's visible games, so any of these lists may
        // end up empty. A null callback gets the default enter-zone behaviour.
        addZone(slotZones, allZones, "monkey_slot", true, true, new ShowMonkeySlotCallback());
        addZone(miniZones, allZones, "klaklouk", true, false, null);
        addZone(cardZones, allZones, "1", true, false, null);
        addZone(miniZones, allZones, "highlow", true, false, new ShowHighLowBetCallback());
        addZone(miniZones, allZones, "mini_poker", true, false, new ShowMiniPokerCallback());
        addZone(miniZones, allZones, "hl_card", true, false, new ShowHLCardCallback());
        addZone(miniZones, allZones, "jewel_slot", true, true, new ShowJewelSlotCallback());
        
        addZone(cardZones, allZones, "maubinh", true, false, null);
        addZone(cardZones, allZones, "poker", true, false, null);
        addZone(cardZones, allZones, "xito", true, false, null);
        addZone(miniZones, allZones, "sesku", true, false, null);
        addZone(cardZones, allZones, "chuong", true, false, null);
        addZone(cardZones, allZones, "lieng", true, false, null);
        addZone(cardZones, allZones, "catte", true, false, null);

        // Registration order above does not matter. Each list is reordered to follow the app's
        // visible-games order.
        List<GameZone> sortedAllZones = sortZones(allZones);
        List<GameZone> sortedCardZones = sortZones(cardZones);
        List<GameZone> sortedMiniZones = sortZones(miniZones);
        List<GameZone> sortedSlotZones = sortZones(slotZones);
        
        // With both counts set to 1, the group keeps exactly one category checked. Checking
        // another button unchecks the previous one.
        gameCategoryButtonGroup = new ButtonGroup<>();
        gameCategoryButtonGroup.setMinCheckCount(1);
        gameCategoryButtonGroup.setMaxCheckCount(1);
        
        Table gameCategoryTable = new VisTable();
        gameCategoryTable.defaults().space(5);
        Preferences prefs = getPreferences();
        // The saved index counts only categories that were actually added, because i advances only
        // for non-empty lists. This matches the checked index stored on click. Example: with no
        // card zones, SLOT_GAME is index 1 and MINI_GAME is index 2.
        int index = prefs.getInteger("categoryIndex", 0);
        addGameCategory(gameCategoryTable, "ALL_GAME", sortedAllZones, index == 0);
        int i = 1;
        if (!sortedCardZones.isEmpty())
        {
            addGameCategory(gameCategoryTable, "CARD_GAME", sortedCardZones, index == i);
            i++;
        }
        if (!sortedSlotZones.isEmpty())
        {
            addGameCategory(gameCategoryTable, "SLOT_GAME", sortedSlotZones, index == i);
            i++;
        }
        if (!sortedMiniZones.isEmpty())
            addGameCategory(gameCategoryTable, "MINI_GAME", sortedMiniZones, index == i);
        // Fills the grid from the checked category and triggers the first pot and winner requests.
        updateGameList();

        DicNode lobbyConfig = GU.getApp().lobbyConfig;
        
        mainTable = new VisTable();
        mainTable.add(gameCategoryTable).colspan(2).row();
        // The negative bottom pad pulls the next row up by 16 pixels so it overlaps the divider
        // image.
        mainTable.add(new VisImage("dash")).padBottom(-16).colspan(2).row();

        VisTable leftSideTable = new VisTable();
        VisTable leftSideControl = new VisTable();

        leftSideControl.background("left_side_control_bg");
        leftSideControl.defaults().space(16);
        
        jackpotTable = new VisTable();
        jackpotTable.defaults().space(8);
        
        // Both buttons share one handler that reads the group's checked index: 0 for the event
        // button and 1 for the jackpot button, following the order they are added below.
        VisImageButton eventButton = UI.createImageButton(
            "btn_event_banner"
        , () -> 
            updateLeftSideContent(leftSideButtonGroup.getCheckedIndex())
        );
        VisImageButton jackpotButton = UI.createImageButton(
            "btn_jackpot_lobby"
        , () -> 
            updateLeftSideContent(leftSideButtonGroup.getCheckedIndex())
        );
        
        leftSideButtonGroup = new ButtonGroup<>();
        leftSideButtonGroup.setMaxCheckCount(1);
        leftSideButtonGroup.setMinCheckCount(1);
        leftSideButtonGroup.add(eventButton);
        leftSideButtonGroup.add(jackpotButton);
        leftSideControl.add(eventButton);
        leftSideControl.add(jackpotButton);

        leftSideTable.add(leftSideControl).height(48).growX().row();
        // This empty growing cell is the slot that updateLeftSideContent swaps between the banner
        // container and the jackpot list.
        leftSideContentCell = leftSideTable.add().grow();

        // The clipping group hides banners while they slide in from the right or out to the left
        // across its 304-pixel width.
        sideBannerContainer = new ClipGroup();
        sideBannerContainer.setSize(304, 413);

        // Restores the saved left panel. 0 shows banners and any other value the jackpot winners,
        // which is also the default. Its button is checked to match.
        (prefs.getInteger("leftSideIndex", 1) == 0 ? eventButton : jackpotButton).setChecked(true);
        // Also writes the index back to preferences, so the stored value matches the panel shown.
        updateLeftSideContent(leftSideButtonGroup.getCheckedIndex());

        // A missing lobby config shows the left panel. Otherwise it is shown only when ShowBanner
        // is "true" in any letter case, and without it the game grid takes a fixed 460-pixel
        // height.
        if (lobbyConfig == null || lobbyConfig.getString("ShowBanner").equalsIgnoreCase("true"))
        {
            mainTable.add(leftSideTable).size(304, 460).padLeft(24).padRight(24).growY();
            mainTable.add(new ScrollPane(zoneGroup.left())).padRight(24).grow();
        }
        else
            mainTable.add(new ScrollPane(zoneGroup.left())).height(460).padRight(24).grow();

        ui.addActor(mainTable);
        
        Table footerButtonTable = new VisTable().background("bg_footer_c");
        // Each child of FooterButton becomes one footer button. Its node name is the label key,
        // its Icon attribute the drawable and its value the URI opened on click.
        if (lobbyConfig != null)
            for (DicNode button : lobbyConfig.getChild("FooterButton").getChildList())
                addFooterButton(footerButtonTable, button);

        // Adds a test-module list button to the footer only in dev mode.
        if (GU.getApp().isInDevMode())
            footerButtonTable.add(createTaggedButton("LIST_TEST_MODULE", "ic_fb", () ->
            {
                new ListModuleDialog().show(GU.getStage());
            })).padTop(-64).bottom().expandX();
        
        footerTable = new Table();
        footerTable.add(new VisImage("bg_footer_l")).growX();
        // The centre strip has a fixed width of 740 and the height of its background, while the
        // two side images grow to fill the rest of the width. The -1 pads overlap the neighbouring
        // pieces by a pixel on each side.
        footerTable.add(footerButtonTable).size(740, footerButtonTable.getBackground().getMinHeight()).padLeft(-1).padRight(-1);
        footerTable.add(new VisImage("bg_footer_r")).growX();
        footerTable.pack();
        ui.addActor(footerTable);

        // The inherited chat button is taken off the lobby view.
        chatButton.remove();

        // Each new banner list replaces the old one. destroySideBanners disposes the previous
        // textures first, and the rotation restarts from index 0.
        if (sideBannerContainer != null)
            loadSideBanner(sideBanners -> 
            {
                destroySideBanners();
                this.sideBanners = sideBanners;
                nextSideBannerIndex = 0;
                for (SideBanner sideBanner : this.sideBanners)
                    GU.getApp().tc.loadExternalImage(sideBanner.image, pixels ->
                    {
                        if (pixels == null)
                            sideBanner.actor = UI.createImageButton(GU.getDrawable("error"));
                        else
                        {
                            sideBanner.texture = new Texture(pixels);
                            sideBanner.texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
                            // The pixel data is released once it is uploaded. The texture is kept
                            // on the banner so destroySideBanners can dispose it.
                            pixels.dispose();
                            sideBanner.actor = UI.createImageButton(new TextureRegionDrawable(sideBanner.texture));
                        }
                        String link = sideBanner.directLink;
                        // A non-empty direct link opens that URI. Otherwise the click shows the
                        // event view for this banner together with the whole list.
                        Callback callback = link != null && !link.isEmpty() ? new OpenCustomizedUriCallback(link): new ShowEventCallback(sideBanner, this.sideBanners);

                        GU.addClickCallback(sideBanner.actor, callback);

                        // Only the load that completes the set gets past this loop, so the
                        // rotation starts half a second after the last image arrives. An empty
                        // banner list never starts it.
                        for (SideBanner sb : this.sideBanners)
                            if (sb.actor == null)
                                return;
                        GU.schedule((Runnable) () -> changeNextSideBanner(), .5f);
                    });
            });

        Dic appData = App.appData;
        DicNode appDataUpdateInterval = appData == null ? null : appData.getChild("UpdateInterval");
        // Both polls default to every 30 seconds. Values in UpdateInterval override the default,
        // and a missing entry falls back to "30" before parsing.
        float intervalJackpot = 30;
        float intervalWinner = 30;
        if (appDataUpdateInterval != null)
        {
            intervalJackpot = Float.parseFloat(StringUtil.nvl(appDataUpdateInterval.getString("JackpotAmount"), "30"));
            intervalWinner = Float.parseFloat(StringUtil.nvl(appDataUpdateInterval.getString("JackpotWinner"), "30"));
        }

        // The polls run as endless scene2d actions on ui, so they tick only while ui is acted on.
        // updatePotData also returns early when the lobby is hidden.
        ui.addAction(Actions.forever(Actions.sequence(Actions.delay(intervalJackpot), Actions.run(() -> updatePotData(true)))));
        ui.addAction(Actions.forever(Actions.sequence(Actions.delay(intervalWinner), Actions.run(() -> updateJackpotWinner()))));
    }

    /**
     * Walks the visible-games codes in order and picks the first zone with each code. Zones whose
     * code is not listed are dropped. Example: codes [poker, lieng] and zones [lieng, poker] give
     * [poker, lieng].
     */
    private List<GameZone> sortZones(List<GameZone> zones)
    {
        List<GameZone> sortedZones = new LinkedList<>();
        for (String zoneCode : GU.getApp().visibleGames)
        {
            GameZone found = null;
            for (GameZone zone : zones)
                if (zone.code.equals(zoneCode))
                {
                    found = zone;
                    break;
                }
            if (found != null)
                sortedZones.add(found);
        }
        return sortedZones;
    }

    private void addFooterButton(Table footerTable, DicNode buttonNode)
    {
        String iconId = buttonNode.getString("Icon");
        String id = buttonNode.getNodeName();
        
        Button button = createTaggedButton(id, iconId, new OpenCustomizedUriCallback(buttonNode.getValue()));
        // Only the NOTIFICATION button gets a badge. Its visibility reflects the unread mail count
        // at build time.
        if (id.equals("NOTIFICATION"))
        {
            CPlayer cp = GU.getCPlayer();
            VisLabel tip = UI.addButtonTip(button, "cplayerMailUnreadCount", "");
            tip.setSize(20, 20);
            tip.setVisible(cp.getMailUnreadCount() > 0);
            
            // The cast holds because createTaggedButton always returns a VisImageButton. The badge
            // is centred 10 pixels inside the image's right edge and 10 pixels below its vertical
            // middle.
            VisImageButton imgbtn = (VisImageButton) button;
            tip.setPosition(imgbtn.getImageCell().getPrefWidth() - 10, imgbtn.getImageCell().getPrefHeight() / 2f - 10, Align.center);
        }

        // The negative top pad lets the 100-pixel icon stand above the footer background. expandX
        // spreads the buttons evenly across the strip.
        footerTable.add(button).padTop(-64).bottom().expandX();
    }
    
    @Override
    public void destroyUI()
    {
        // Each resource is disposed and set to null, so a second call skips what is already
        // released.
        super.destroyUI();
        destroySideBanners();
        if (lobbyAtlas != null)
        {
            lobbyAtlas.dispose();
            lobbyAtlas = null;
        }
        if (lobbySkin != null)
        {
            lobbySkin.dispose();
            lobbySkin = null;
        }
    }
    
    /**
     * Builds one category button. Its user object is the zone list that updateGameList reads. A
     * click rebuilds the grid and saves the checked index.
     */
    private void addGameCategory(Table table, String name, List<GameZone> zones, boolean active)
    {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.checked = GU.getDrawable("btn_category_game_select");
        style.up = GU.getDrawable("btn_category_game");
        style.font = GU.getFont("medium");
        style.fontColor = Color.WHITE;
        style.checkedFontColor = Color.BLACK;
        
        VisTextButton button = new VisTextButton(GU.getString(name), style);
        table.add(button).size(199, 48);
        GU.addClickCallback(button, () ->
        {
            updateGameList();
            Preferences prefs = getPreferences();
            prefs.putInteger("categoryIndex", gameCategoryButtonGroup.getCheckedIndex());
            prefs.flush();
        });
        
        button.setUserObject(zones);
        // The checked state is set before the button joins the group. The group then applies it
        // and unchecks the earlier button, so the saved category wins over the first one.
        button.setChecked(active);
        button.padBottom(-10);
        gameCategoryButtonGroup.add(button);
    }
    
    /**
     * A missing icon is tolerated: the lookup exception is swallowed and the button is built with
     * a null drawable. The icon cell is 100 pixels tall, with a centred 108×20 label on a second
     * row below it.
     */
    public Button createTaggedButton(String label, String iconId, Callback callback)
    {
        Drawable drawable = null;
        try
        {
            drawable = GU.getDrawable(iconId);
        }
        catch (Exception e)
        {
        }
        VisImageButton button = UI.createImageButton(drawable, callback);
        button.getImageCell().height(100);
        
        VisLabel lbl = new VisLabel(GU.getString(label), "medium", new Color(Color.WHITE));
        lbl.setAlignment(Align.center);
        button.row();
        button.add(lbl).size(108, 20).padBottom(4);
        
        return button;
    }
    
    @Override
    public void layoutUI(boolean firstRun) throws Exception
    {
        // Runs on each layout pass. The main table is 526 pixels tall, centred horizontally and
        // placed 4 pixels below the client's vertical middle.
        header.layoutUI();
        footerTable.setWidth(GU.clientWidth());
        mainTable.setSize(GU.clientWidth(), 526);
        mainTable.setPosition(GU.clientHW(), GU.clientHH() - 4, Align.center);

        DicNode lobbyConfig = GU.getApp().lobbyConfig;
        // Each floating container is shown when the lobby config is missing or its Show flag reads
        // "true" in any letter case.
        if (lobbyConfig == null || lobbyConfig.getString("ShowMiniGameContainer").equalsIgnoreCase("true"))
            FloatAccordion.show(MiniGameContainer.class, MiniGameContainer.getMiniGameFactory());
        if (lobbyConfig == null || lobbyConfig.getString("ShowEventContainer").equalsIgnoreCase("true"))
            FloatAccordion.show(EventContainer.class, EventContainer.getEventFactory());
        if (lobbyConfig == null || lobbyConfig.getString("ShowJackpotContainer").equalsIgnoreCase("true"))
            FloatAccordion.show(JackpotContainer.class, JackpotContainer.getJackpotFactory());

        // Re-centres the active banner in its container, since its actor position is set only by
        // the slide actions.
        if (sideBannerContainer != null && activeSideBanner != null)
        {
            float containerW = sideBannerContainer.getWidth();
            float containerH = sideBannerContainer.getHeight();

            float actorW = activeSideBanner.actor.getWidth();
            float actorH = activeSideBanner.actor.getHeight();

            activeSideBanner.actor.setPosition((containerW - actorW) / 2, (containerH - actorH) / 2);
        }

        // The exit button is removed on the html and ios platforms.
        if (GU.getPlatform().equals("html") || GU.getPlatform().equals("ios"))
            exitButton.remove();
    }

    private void addZone(List<GameZone> zones, List<GameZone> allZones, String code, boolean enabled, boolean containPot, Callback callback)
    {
        // Codes absent from the visible-games list are never registered, so they get no tile and
        // no category entry.
        if (!GU.getApp().visibleGames.contains(code))
            return;

        if (callback == null)
            callback = () ->
            {
                // The default callback sends an anonymous user to login when anonymous play is not
                // allowed. Otherwise it enters the child place named by the zone code.
                if (!App.allowAnonymousPlay && ((App)GU.getApp()).isLoggedInAnonymous())
                {
                    new ShowLoginCallback().call();
                    return;
                }
                enterChild(code, "", (byte) 0, null, false);
            };
        // The display name comes from the "ZONENAME." + code string.
        GameZone zone = new GameZone(code, GU.getString("ZONENAME." + code), enabled, containPot, callback);
        zones.add(zone);
        allZones.add(zone);
    }

    /**
     * Lays tiles out in columns. Tiles shorter than 230 pixels are paired top and bottom in a
     * nested table, and taller tiles take a column alone. Example: short A, short B, tall C, short
     * D gives the columns [A over B], [C] and [D].
     */
    private void updateGameList()
    {
        VisTextButton checkedButton = gameCategoryButtonGroup.getChecked();

        zoneGroup.clearChildren();
        zoneGroup.defaults().space(16);
        Table zoneRow = null;

        // Reset before the loop so the flag reflects only the category now shown.
        noGameContainsPot = true;
        for (GameZone zone: (List<GameZone>) checkedButton.getUserObject())
        {
            if (zone.containPot)
                noGameContainsPot = false;

            Table button = zone.button;
            if (button == null)
            {
                zone.button = button = createGameZoneButton(zone);
            }
            if (button.getPrefHeight() < 230)
            {
                if (zoneRow == null)
                {
                    zoneRow = new Table();
                    zoneRow.defaults().space(16);
                    zoneGroup.add(zoneRow).uniformY().top();

                    zoneRow.add(button).uniform().row();
                }
                else
                {
                    // The second short tile closes the pair. Clearing zoneRow makes the next short
                    // tile start a new column.
                    zoneRow.add(button).uniform().bottom();
                    zoneRow = null;
                }
            }
            else
            {
                zoneGroup.add(button).uniformY();
                // A tall tile also breaks any half-filled pair, so a following short tile starts a
                // fresh column.
                zoneRow = null;
            }
        }

        // Refreshes pots and winners at once, so a newly shown category does not wait for the next
        // poll.
        updatePotData(true);
        updateJackpotWinner();
    }

    private void updatePotData(boolean animate)
    {
        if (ui == null || noGameContainsPot)
            return;

        // Walks from ui up through its parents. If any ancestor is hidden, no request is sent.
        Group stageToLobby = ui;
        while (stageToLobby != null)
        {
            if (!stageToLobby.isVisible())
                return;
            stageToLobby = stageToLobby.getParent();
        }
        
        try
        {
            // lấy pot mới ------------------------------------------------------
            OutboundMessage potRequest = new OutboundMessage("GET_AVAILABLE_POT");
            // The request body is a single zero byte.
            potRequest.writeByte((byte) 0);
            GU.send(potRequest, new ResponseProcessor() 
            {
                @Override
                public void process(InboundMessage response) throws Exception
                {
                    // The response is a zone count, then for each zone its code, a bet count and
                    // pairs of an int bet index and a long amount.
                    byte zoneCount = response.readByte();
                    for (int i = 0; i < zoneCount; i++)
                    {
                        String zoneCode = response.readAscii();
                        // The container exists only on large-layout tiles, found by the name
                        // "<CODE>PotTable" set in createGameZoneButton.
                        Table potLabelContainer = ui == null ? null : (Table) ui.findActor(zoneCode.toUpperCase() + "PotTable");
                        Map<Integer, AnimatedNumberLabel> potLabelsByBet = potLabelContainer == null ? null : (Map<Integer, AnimatedNumberLabel>) potLabelContainer.getUserObject();
                        byte betCount = response.readByte();
                        for (int j = 0; j < betCount; j++)
                        {
                            // Both values are read even when there is no container, keeping the
                            // stream aligned for the zones that follow.
                            int betIndex = response.readInt();
                            long potBet = response.readLong();
                            if (potLabelsByBet == null)
                                continue;
                            AnimatedNumberLabel potLabel = potLabelsByBet.get(betIndex);
                            // The first amount seen for a bet index creates a label, appended as a
                            // new row. Later amounts animate the existing label to the new value.
                            if (potLabel == null)
                            {
                                potLabel = new AnimatedNumberLabel(potBet, "small");
                                potLabel.getAnimatedNumber().setFormatLongMoney(true);
                                potLabel.setAlignment(Align.center);
                                potLabelsByBet.put(betIndex, potLabel);
                                potLabelContainer.add(potLabel).row();
                            }
                            else
                                potLabel.setValue(potBet);
                            // With animate false, the label jumps straight to its final value.
                            if (!animate)
                                potLabel.finishAnimation();
                        }
                    }
                }
            }, false, false);

            // lấy promotion-rate mới ------------------------------------------------------
            GU.send(new OutboundMessage("GET_AVAILABLE_PROMOTION"), new ResponseProcessor() 
            {
                @Override
                public void process(InboundMessage response) throws Exception
                {
                    // Every badge is hidden first, so games missing from this response lose any
                    // rate shown earlier.
                    for (Label promotionRate: promotionRateLabelByGameCode.values())
                        promotionRate.getParent().setVisible(false);

                    byte cnt = response.readByte();

                    for (int i = 0; i < cnt; i++)
                    {
                        String gameCode = response.readAscii();
                        String rate = response.readAscii();

                        Label promotionRate = promotionRateLabelByGameCode.get(gameCode);
                        if (promotionRate != null)
                        {
                            // Shows the badge group, the label's parent, and sets its rate text.
                            promotionRate.getParent().setVisible(true);
                            promotionRate.setText(rate);
                        }
                    }

                    // In dev mode, both slot games show an "x3" badge whatever the server sent.
                    if (GU.isInDevMode())
                    {
                        Label promotionRate = promotionRateLabelByGameCode.get("monkey_slot");
                        if (promotionRate != null)
                        {
                            promotionRate.getParent().setVisible(true);
                            promotionRate.setText("x3");
                        }

                        promotionRate = promotionRateLabelByGameCode.get("jewel_slot");
                        if (promotionRate != null)
                        {
                            promotionRate.getParent().setVisible(true);
                            promotionRate.setText("x3");
                        }
                    }
                }
            }, false, false);
        }
        catch (Exception ex)
        {
            GU.handleException(ex);
        }
    }
    
    /**
     * Builds the tile as a table holding the avatar, with overlays added as free actors on top. An
     * avatar taller than 300 pixels selects the large layout.
     */
    private Table createGameZoneButton(final GameZone zone)
    {
        String zoneCode = zone.code;

        Table button = new Table();
        if (zone.callBack != null)
            GU.addClickCallback(button, zone.callBack);

        Actor avatar = zone.getAvatar();
        button.add(avatar);

        DicNode lobbyConfig = GU.getApp().lobbyConfig;
        // A game is highlighted when its code appears in the HighlightGame list from config. With
        // no config, an empty string is parsed.
        boolean highlight = StringUtil.toStringVector(lobbyConfig == null ? "" : lobbyConfig.getString("HighlightGame")).contains(zone.code);

        boolean largeLayout = avatar.getHeight() > 300;

        if (zone.containPot)
        {
            if (largeLayout)
            {
                // Pot amounts appear only on large tiles. The name and the empty LinkedHashMap
                // user object are what updatePotData uses to find the table and add labels per bet
                // index.
                Table potTable = new VisTable();
                potTable.defaults().space(1).padTop(-4);
                potTable.setName(zoneCode.toUpperCase() + "PotTable");
                potTable.setUserObject(new LinkedHashMap<Integer, AnimatedNumberLabel>());

                potTable.setPosition(button.getPrefWidth() / 2, 56, Align.center);
                button.addActor(potTable);
            }

            Group potContainer = new Group();
            // The group is turned 45 degrees and its background turned back by -45, so the image
            // stays upright while the rate label sits on the diagonal.
            potContainer.setRotation(45);

            VisImage potBg = new VisImage("bg_slot_event");
            potBg.setOrigin(Align.center);
            potBg.setPosition(0, 0, Align.center);
            potBg.setRotation(-45);
            potContainer.addActor(potBg);

            VisLabel rateLabel = new VisLabel("", "n-b-x-large-yellow");
            rateLabel.setAlignment(Align.center);
            rateLabel.setSize(64, 32);
            rateLabel.setPosition(-4, 26, Align.center);
            promotionRateLabelByGameCode.put(zoneCode, rateLabel);
            potContainer.addActor(rateLabel);

            potContainer.setPosition(56, largeLayout ? 390 : 160, Align.center);

            // Stays hidden until the promotion response shows it. The pulse fades alpha to 0.5
            // over 0.2 s, back to 1 over 0.2 s, then waits 0.75 s, a cycle of 1.15 s.
            potContainer.setVisible(false);
            potContainer.addAction(Actions.forever(Actions.sequence(Actions.alpha(.5f, .2f, Interpolation.circleIn), Actions.alpha(1, .2f, Interpolation.circleOut), Actions.delay(.75f))));

            button.addActor(potContainer);
        }
        // Uses the same rotated badge and pulse as the rate badge. On small tiles it sits at (66,
        // 162) instead of (56, 160), and its text is the configured HighlightGame.Caption.
        if (highlight)
        {
            Group highlightContainer = new Group();
            highlightContainer.setRotation(45);
            VisImage effect = new VisImage("bg_slot_event");
            effect.setOrigin(Align.center);
            effect.setPosition(0, 0, Align.center);
            effect.setRotation(-45);
            highlightContainer.addActor(effect);

            if (lobbyConfig != null)
            {
                String caption = lobbyConfig.getString("HighlightGame.Caption");
                VisLabel promotionLabel = new VisLabel(caption, "utm-neutra-medium", Color.YELLOW);
                promotionLabel.setAlignment(Align.center);
                promotionLabel.setSize(64, 32);
                promotionLabel.setPosition(0, 27, Align.center);
                highlightContainer.addActor(promotionLabel);
            }

            highlightContainer.setPosition(largeLayout ? 56 : 66, largeLayout ? 390 : 162, Align.center);
            highlightContainer.addAction(Actions.forever(Actions.sequence(Actions.alpha(.5f, .2f, Interpolation.circleIn), Actions.alpha(1, .2f, Interpolation.circleOut), Actions.delay(.75f))));

            button.addActor(highlightContainer);
        }
        // Only small tiles get a name label. It is centred 30 pixels above the bottom, using the
        // tile's width at that point.
        if (!largeLayout && zone.name != null && !zone.name.isEmpty())
        {
            VisLabel nameLabel = new VisLabel(zone.name.toUpperCase(), "medium");
            nameLabel.setPosition(button.getPrefWidth() / 2, 30, Align.center);
            button.addActor(nameLabel);
        }

        return button;
    }
    
    @Override
    public Place createChildPlace(String targetPath)
    {
        // Children of the lobby are ZoneImpl places built from the target path.
        return new ZoneImpl(targetPath, this);
    }
    
    @Override
    public void pushHeadLine(String title, String subTitle)
    {
        if (header != null)
            header.pushHeadLine(title, subTitle);
    }

    @Override
    public void close(Callback callBack, boolean silent) throws Exception
    {
        // Without VisUI loaded, no dialog can be shown, so the lobby closes at once.
        if (!VisUI.isLoaded())
        {
            super.close(callBack, silent);
            return;
        }
        GU.showDialog(new AppDialog(GU.getString("EXIT_HEADER"), true)
        {
            @Override
            protected void createUI(Table root)
            {
                VisLabel quitConfirmationLabel = new VisLabel(GU.getString("QUIT_CONFIRMATION"));
                root.add(quitConfirmationLabel);

                // LobbyImpl.super is needed because this code runs inside the anonymous dialog,
                // where a plain super would refer to AppDialog.
                addButton("YES", 1, () -> { LobbyImpl.super.close(callBack, silent); });
                addButton("NO", 0, null);
            }
        });
    }

    /**
     * Runs after each banner's five-second hold and once after all images load. With nothing to
     * show, an expired active banner slides out to the left and is removed, and a still-valid one
     * stays. When the next banner is already the active one, it is left as is. In both cases the
     * next banner is asked for again five seconds later.
     */
    private void changeNextSideBanner()
    {
        SideBanner nextSideBanner = nextSideBanner();
        if (nextSideBanner == null)
        {
            if (activeSideBanner != null && activeSideBanner.isExpired(System.currentTimeMillis()))
            {
                Actor actor = activeSideBanner.actor;
                activeSideBanner = null;

                float containerW = sideBannerContainer.getWidth();
                float containerH = sideBannerContainer.getHeight();

                // The target is the centred position shifted one container width to the left.
                // Example: container 304 wide and actor 280 gives x = 12 − 304 = −292.
                actor.addAction(Actions.sequence(
                    Actions.moveTo((containerW - actor.getWidth()) / 2 - containerW, (containerH - actor.getHeight()) / 2, .5f)
                , Actions.removeActor()
                ));
            }
            sideBannerContainer.addAction(Actions.delay(5, Actions.run(this::changeNextSideBanner)));
            return;
        }
        if (activeSideBanner != nextSideBanner)
            changeSideBanner(nextSideBanner);
        else
            sideBannerContainer.addAction(Actions.delay(5, Actions.run(this::changeNextSideBanner)));
    }

    /**
     * The outgoing banner slides left and is removed. The incoming one is placed one container
     * width to the right, slides to centre in 0.5 s, holds 5 s and then asks for the next banner.
     * Example: widths 304 and 280 start it at x = 316 and end at 12.
     */
    private void changeSideBanner(SideBanner targetBanner)
    {
        if (activeSideBanner != null)
        {
            Actor actor = activeSideBanner.actor;
            // Cleared before the incoming banner is set, so the outgoing actor is only referenced
            // by its own slide action.
            activeSideBanner = null;

            float containerW = sideBannerContainer.getWidth();
            float containerH = sideBannerContainer.getHeight();

            actor.addAction(Actions.sequence(
                Actions.moveTo((containerW - actor.getWidth()) / 2 - containerW, (containerH - actor.getHeight()) / 2, .5f)
            , Actions.removeActor()
            ));
        }

        activeSideBanner = targetBanner;
        sideBannerContainer.addActor(activeSideBanner.actor);

        float containerW = sideBannerContainer.getWidth();
        float containerH = sideBannerContainer.getHeight();

        float actorW = activeSideBanner.actor.getWidth();
        float actorH = activeSideBanner.actor.getHeight();

        Actor actor = activeSideBanner.actor;
        actor.addAction(Actions.sequence(
            Actions.moveTo((containerW - actorW) / 2 + containerW, (containerH - actorH) / 2)
        , Actions.moveTo((containerW - actorW) / 2, (containerH - actorH) / 2, .5f)
        , Actions.delay(5)
        , Actions.run(() -> 
        {
            // Exceptions are printed here so that one failing step stays out of the action system.
            try
            {
                changeNextSideBanner();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        })
        ));
    }

    /**
     * Banners whose image failed to load have no texture and are skipped. Clearing the list makes
     * nextSideBanner return null until a new list arrives.
     */
    private void destroySideBanners()
    {
        if (sideBanners == null)
            return;
        for (SideBanner sideBanner: sideBanners)
        {
            if (sideBanner.texture == null)
                continue;
            sideBanner.texture.dispose();
        }
        sideBanners = null;
    }

    /**
     * Static, so any caller can fetch banners. Fields are read in a fixed order that must match
     * the server's message layout: id, image, title, content, start and end times, the attribute
     * pairs, direct link, then appear-from and appear-to.
     */
    public static void loadSideBanner(ArgCallback<LinkedList<SideBanner>> callback)
    {
        try
        {
            OutboundMessage message = new OutboundMessage("GET_SIDE_BANNER");
            GU.send(message, new ResponseProcessor() 
            {
                @Override
                public void process(InboundMessage response) throws Exception
                {
                    LinkedList<SideBanner> sideBanners = new LinkedList<>();
                    byte cnt = response.readByte();
                    for (int i = 0; i < cnt; i++)
                    {
                        String id = response.readAscii();
                        String image = response.readLongAscii();
                        String title = response.readString();
                        String content = response.readString();
                        long startTime = response.readLong();
                        long endTime = response.readLong();
                        Map<String, String> attrs = new LinkedHashMap<>();
                        byte sz = response.readByte();
                        for (int j = 0; j < sz; j++)
                        {
                            String key = response.readAscii();
                            String value = response.readString();
                            attrs.put(key, value);
                        }
                        String directLink = response.readString();
                        long appearFrom = response.readLong();
                        long appearTo = response.readLong();
                        sideBanners.add(new SideBanner(id, image, title, content, startTime, endTime, appearFrom, appearTo, attrs, directLink));
                    }
                    // A null callback still consumes the response and simply discards the list.
                    if (callback != null)
                        callback.call(sideBanners);
                }
            }, false, false);
        }
        catch (Exception ex)
        {
            GU.handleException(ex);
        }
    }

    /**
     * Walks the list circularly from nextSideBannerIndex, removing expired entries, and returns
     * the first banner that is not upcoming. It returns null for an empty list or when a full lap
     * finds only upcoming ones. Example: [A upcoming, B live] from index 0 skips A, returns B and
     * leaves the index at 0.
     */
    private synchronized SideBanner nextSideBanner()
    {
        long now = System.currentTimeMillis();
        long startIndex = nextSideBannerIndex;
        SideBanner sideBanner;
        while (true)
        {
            if (sideBanners == null || sideBanners.isEmpty())
                return null;
            sideBanner = sideBanners.get(nextSideBannerIndex);
            if (sideBanner.isExpired(now))
            {
                sideBanners.remove(nextSideBannerIndex);
                // After a removal, the same index now points at the following banner. It wraps to
                // 0 only when the removed one was last.
                if (nextSideBannerIndex >= sideBanners.size())
                    nextSideBannerIndex = 0;
                // The walk starts again from here over the shortened list.
                startIndex = nextSideBannerIndex;
                continue;
            }
            if (++nextSideBannerIndex >= sideBanners.size())
                nextSideBannerIndex = 0;
            // came back to the starting banner, and this last one is not due either
            if (startIndex == nextSideBannerIndex && sideBanner.isUpcoming(now))
                return null;
            if (!sideBanner.isUpcoming(now))
                break;
        }
        return sideBanner;
    }

    public Preferences getPreferences()
    {
        // The "lobby" preferences hold categoryIndex and leftSideIndex.
        return Gdx.app.getPreferences("lobby");
    }

    @Override
    public void showTableDialog(String zoneCode, String roomId, short tableNo, byte tableType, byte betAmtId, long tableBetAmt, byte currency
    , long myPid, List<PlayerData> tablePlayers, Map<String, String> tableAttrs, boolean locked, String tablePassword, String dialogLabel
    , String cancelLabel, Callback cancelCallback)
    {
        // No more than five table dialogs can be open at once. A sixth request is ignored, and
        // closing a dialog frees a slot.
        if (tableCount >= 5)
            return;
        ++tableCount;

        // Joins zone, room and table number with dots, for example "poker.r1.3", as the path
        // passed on to navigation.
        final String tablePath = zoneCode + "." + roomId + "." + tableNo;

        VisTable playerTable = new VisTable();
        playerTable.defaults().space(8);
        int i = 0;
        for (PlayerData tablePlayer: tablePlayers)
        {
            PlayerImpl player = new PlayerImpl(tablePlayer.getPlayerId(), tablePlayer.getFullName(), true, tablePlayer.getAvatarId()
            , tablePlayer.getScore(), tablePlayer.getLevel(), tablePlayer.getChipBalance(), tablePlayer.getStarBalance(), myPid == tablePlayer.getPlayerId());
            VisButton playerButton = new VisButton("btn_player");
            GU.addClickCallback(playerButton, new ShowProfileCallback(tablePlayer.getPlayerId()));
            playerButton.add(player);

            // Starts a new row after every four players.
            if (i >= 4)
            {
                playerTable.row();
                i = 0;
            }
            playerButton.pad(- PlayerImpl.textHeight + 12, 24, PlayerImpl.textHeight, 24);
            playerTable.add(playerButton);
            i++;
        }
        playerTable.pack();

        VisTable messageTable = new VisTable();

        // Fills the $amount$ and $currency$ placeholders in the TABLE_BET_AMT text with the
        // formatted bet and the MONEY_UNIT.0 name.
        String rate = StringUtil.replaceAll(StringUtil.replaceAll(GU.getString("TABLE_BET_AMT"), "$amount$", StringUtil.formatLongMoney(tableBetAmt)), "$currency$", GU.getString("MONEY_UNIT.0"));
        String zoneName = GU.getString("ZONENAME") + ": " + GU.getString("ZONENAME." + zoneCode);
        
        messageTable.add(new VisLabel(zoneName, "utm-neutra-medium")).padRight(32);
        messageTable.add(new VisLabel(rate, "utm-neutra-medium", new Color(0xFFCC00FF)));

        AppDialog dialog = new AppDialog(dialogLabel, true)
        {
            @Override
            protected void createUI(Table root)
            {
                GU.getCPlayer().getEntranceRate();
                if (GU.getCPlayer().getCurrency() == 0)
                    GU.getCPlayer().getChipAvailableBalance();
                else
                    GU.getCPlayer().getStarAvailableBalance();

                // Play passes role 1 and view passes role 0. Both carry the password given with
                // the table, if any.
                addButton("ENTER_PLAY", 1, () ->
                {
                    enterTable(tablePath, tableType, betAmtId, tableBetAmt, currency, tableAttrs, (byte) 1, locked, tablePassword);
                });
                addButton("ENTER_VIEW", 1, () -> 
                {
                    enterTable(tablePath, tableType, betAmtId, tableBetAmt, currency, tableAttrs, (byte) 0, locked, tablePassword);
                });
                addButton(StringUtil.nvlEx(cancelLabel, "CANCEL"), 0, cancelCallback);
                root.add(messageTable).growX().row();

                // Up to four players show directly. More players go in a vertically scrolling pane
                // 280 pixels tall, 12 pixels wider than the table to fit the scroll bar.
                if (tablePlayers.size() <= 4)
                    root.add(playerTable);
                else
                {
                    ScrollPane pane = new VisScrollPane(playerTable);
                    pane.setScrollingDisabled(true, false);
                    root.add(pane).size(playerTable.getWidth() + 12, 280).align(Align.left);
                }
            }

            @Override
            public boolean remove()
            {
                boolean out = super.remove();
                // Decremented on removal so the five-dialog cap counts only dialogs still open.
                --tableCount;
                return out;
            }
        };

        GU.showDialog(dialog);
    }

    public void enterTable(String tablePath, byte tableType, byte betAmtId, long tableBetAmt, byte currency, Map<String, String> tableAttrs
    , byte role, boolean locked, String tablePassword) throws Exception
    {
        // A locked table with no known password prompts for one, and the typed text is used as the
        // password. Otherwise the given password is passed through unchanged.
        if (locked && (tablePassword == null || tablePassword.isEmpty()))
        {
            GU.getTextInputHelper().prompt(GU.getString("ENTER_TABLE_PASSWORD"), "", true
            , (t) -> dirtyEnterTable(tablePath, tableType, t, betAmtId, tableBetAmt, currency, tableAttrs, role));
        }
        else
        {
            dirtyEnterTable(tablePath, tableType, tablePassword, betAmtId, tableBetAmt, currency, tableAttrs, role);
        }
    }

    /**
     * Stores the table's currency, bet, type, attributes and role on the current player before
     * navigating. The role is set as both the current and the target mode.
     */
    public void dirtyEnterTable(String tablePath, byte tableType, String tablePassword, byte betAmtId, long tableBetAmt, byte currency, Map<String, String> tableAttrs, byte role) throws Exception
    {
        CPlayer cp = GU.getCPlayer();
        cp.setCurrency(currency);
        cp.setTableBetAmtId(betAmtId);
        cp.setTableBetAmount(tableBetAmt);
        cp.setTableType(tableType);
        cp.setTableAttrs(tableAttrs);
        cp.setCurrentMode(role);
        cp.setTargetMode(role);
        GU.navigate(tablePath, tablePassword, role, null);
    }

    /**
     * Index 0 shows the banner container. Any other index shows the jackpot list in a new scroll
     * pane, and the choice is saved.
     */
    private void updateLeftSideContent(int index)
    {
        leftSideContentCell.clearActor();
        if (index == 0)
            leftSideContentCell.setActor(sideBannerContainer);
        else
            leftSideContentCell.setActor(new ScrollPane(jackpotTable.top()));

        Preferences prefs = getPreferences();
        prefs.putInteger("leftSideIndex", index);
        prefs.flush();
    }

    private synchronized void updateJackpotWinner()
    {
        try
        {
            OutboundMessage jackpotData = new OutboundMessage("LIST_JACKPOT_WINNER");
            GU.send(jackpotData, new ResponseProcessor() 
            {
                @Override
                public void process(InboundMessage response) throws Exception
                {
                    // Each response rebuilds the list from scratch. The count here is read as an
                    // int, unlike the byte counts in the other responses.
                    jackpotTable.clearChildren();
                    int cnt = response.readInt();
                    for (int i = 0; i < cnt; i++)
                    {
                        String winnerName = response.readString();
                        String gameCode = response.readString();
                        long jackpotAmt = response.readLong();
                        long winTime = response.readLong();

                        // A failing entry is printed and skipped. Its fields were already read, so
                        // later entries still parse correctly.
                        try
                        {
                            addJackpot(jackpotTable, winnerName, gameCode, jackpotAmt, winTime);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
            }, false, false);
        }
        catch (Exception ex)
        {
            GU.handleException(ex);
        }
    }

    private void addJackpot(Table table, String playerName, String gameCode, long amount, long winTime)
    {
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = GU.getDrawable("btn_jackpot");

        Table jt = new VisButton(style);

        Drawable icon = GU.getDrawable("ic_" + gameCode);

        Drawable chipIcon = GU.getDrawable("ic_currency_0");

        VisLabel amountLabel = new VisLabel(StringUtil.formatLongMoney(amount), "b-tiny");
        amountLabel.setColor(new Color(0xFFFF00FF));
        // Names longer than 12 characters keep their first 10 characters plus "..". A 13-character
        // name shows 10 characters followed by "..".
        String winnerName = playerName.length() > 12 ? playerName.substring(0, 10) + ".." : playerName;
        VisLabel jackpotLabel = new VisLabel(winnerName, "b-tiny", new Color(0xFFFF00FF));
        Table jackpotInfo = new Table();
        jackpotInfo.add(jackpotLabel).expandX();
        jackpotInfo.add(new VisLabel(GU.getString("SLOT.JACKPOT").toLowerCase(), "b-tiny")).row();   
        jackpotInfo.add(amountLabel).expandX();
        // A win time of 0 shows an empty date. Other times are formatted as day/month hour:minute.
        jackpotInfo.add(new VisLabel(winTime == 0 ? "" : StringUtil.formatDate(new Date(winTime), "dd/MM HH:mm"), "b-tiny"));

        // Icons are scaled to 44 pixels high, keeping their aspect ratio. An 88×66 icon becomes
        // about 58.7 pixels wide.
        jt.add(new Image(icon)).size(44 * icon.getMinWidth() / icon.getMinHeight(), 44).expandX();
        jt.add(jackpotInfo).width(180).pad(4);
        jt.add(new VisImage(chipIcon)).size(44 * chipIcon.getMinWidth() / chipIcon.getMinHeight(), 44);

        // Each row is 304 pixels wide, the width of the left panel.
        table.add(jt).width(304).row();
    }
}
