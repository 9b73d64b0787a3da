/*
 * Builds the game's scene2d skin in three stages: the superclass constructor registers the atlas
 * regions, then init() adds two padded nine-patch backgrounds, loads skin/ui.json, shifts font
 * ascents and registers VisUI widget styles in code by looking up drawables and fonts by name.
 * init() must be called once after construction, because most styles it builds depend on fonts,
 * colors and styles that exist only after the JSON is loaded. When GU.isInDevMode() is true, add,
 * getSprite and getDrawable prefer loose PNG files found through findUIFile in the uiFolders
 * directories over atlas content. The two getters keep per-name caches so each file is loaded
 * once.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.velvolor.game.GU;
import com.kotcrab.vis.ui.Sizes;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.form.SimpleFormValidator;
import com.kotcrab.vis.ui.widget.BusyBar;
import com.kotcrab.vis.ui.widget.LinkLabel;
import com.kotcrab.vis.ui.widget.ListViewStyle;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.MultiSplitPane;
import com.kotcrab.vis.ui.widget.PopupMenu;
import com.kotcrab.vis.ui.widget.Separator;
import com.kotcrab.vis.ui.widget.Tooltip;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisImageTextButton;
import com.kotcrab.vis.ui.widget.VisSplitPane;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VHSkin extends Skin {
    /**
     * Folder paths searched by findUIFile. The set is public and mutable, so other code can add
     * folders, and as a HashSet it gives no defined search order when several folders hold the
     * same file name.
     */
    public static Set<String> uiFolders = new HashSet<>();
    static {
        uiFolders.add("ui");
    }
    /**
     * Dev-mode caches keyed by resource name. Only getSprite and getDrawable fill them, and
     * nothing clears them, so a PNG edited after its first lookup is not reloaded by this skin
     * instance.
     */
    private final Map<String, Sprite> spriteCache = new HashMap<>();
    private final Map<String, Drawable> drawableCache = new HashMap<>();

    public VHSkin(TextureAtlas atlas) {
        // The Skin constructor registers every atlas region through add, which this class
        // overrides, so in dev mode same-named loose PNGs already replace atlas regions here. This
        // runs before the cache fields are initialized, which is why add must not touch them.
        super(atlas);
    }
    public void init() {
        // newDrawable builds a new drawable from "popup_bg", so the padding and minimum sizes set
        // below leave the original untouched. The cast requires the name to resolve to a
        // nine-patch, which in dev mode means the atlas or a .9.png file, not a plain .png.
        NinePatchDrawable paddedPopupDrawable = (NinePatchDrawable) this.newDrawable("popup_bg");
        paddedPopupDrawable.setBottomHeight(24);
        paddedPopupDrawable.setLeftWidth(24);
        paddedPopupDrawable.setRightWidth(24);
        paddedPopupDrawable.setTopHeight(84);
        paddedPopupDrawable.setMinWidth(480);
        paddedPopupDrawable.setMinHeight(280);
        // Registered before load so that "dialog_bg" and "textfield" already exist when the JSON
        // is read.
        this.add("dialog_bg", paddedPopupDrawable, Drawable.class);
        NinePatchDrawable paddedBox = (NinePatchDrawable) this.newDrawable("box");
        paddedBox.setRightWidth(20);
        paddedBox.setLeftWidth(20);
        paddedBox.setTopHeight(10);
        paddedBox.setBottomHeight(10);
        paddedBox.setMinHeight(60);
        paddedBox.setMinWidth(128);
        this.add("textfield", paddedBox, Drawable.class);
        // The loaded file supplies resources that later lookups in this method rely on, such as
        // the "medium", "large" and "b-medium" fonts, the "white" color, the "list" scroll pane
        // style and the "default" window style. Skin lookups throw if any of these names is
        // missing.
        this.load(Gdx.files.internal("skin/ui.json"));
        // Điều chỉnh ascent theo từng loại font
        for (BitmapFont font : this.getAll(BitmapFont.class).values()) {
            BitmapFont.BitmapFontData data = font.getData();
            String fontName = data.fontFile.name();
            // The first matching file-name prefix picks a fixed offset, scaled by the font's own
            // scaleY, to add to its ascent. For example, a font-button font with scaleY 0.5 gains
            // 0.5 * 10 = 5, and a font matching no prefix keeps its ascent.
            if (fontName.startsWith("font-content") || fontName.startsWith("font-title"))
                data.ascent += data.scaleY * 8;
            else if (fontName.startsWith("font-button"))
                data.ascent += data.scaleY * 10;
            else if (fontName.startsWith("font-popup"))
                data.ascent += data.scaleY * 15;
            else if (fontName.startsWith("monkey_slot"))
                data.ascent += data.scaleY * 64;
            else if (fontName.startsWith("utm_neutra"))
                data.ascent += data.scaleY * 12;
            else if (fontName.startsWith("font-vip"))
                data.ascent += data.scaleY * 10;
            // Characters without a glyph then draw as '?'. If the font has no '?' glyph itself,
            // getGlyph returns null and missingGlyph becomes null.
            font.getData().missingGlyph = font.getData().getGlyph('?');
        }
        // VisUI spacing and size metrics at scale factor 1, registered under "default" for the
        // Sizes type.
        Sizes sizes = new Sizes();
        sizes.scaleFactor = 1;
        sizes.spacingBottom = 8;
        sizes.spacingRight = 6;
        sizes.buttonBarSpacing = 10;
        sizes.borderSize = 1;
        sizes.spinnerButtonHeight = 12;
        sizes.spinnerFieldSize = 50;
        sizes.fileChooserViewModeBigIconsSize = 200;
        sizes.fileChooserViewModeMediumIconsSize = 128;
        sizes.fileChooserViewModeSmallIconsSize = 64;
        sizes.fileChooserViewModeListWidthSize = 150;
        this.add("default", sizes, Sizes.class);

        VisTextField.VisTextFieldStyle visTextFieldStyle = new VisTextField.VisTextFieldStyle();
        visTextFieldStyle.font = this.getFont("medium");
        visTextFieldStyle.fontColor = new Color(0x000000FF);
        visTextFieldStyle.messageFontColor = new Color(0x999999FF);
        // tint returns a new drawable, so "white" itself stays untinted; the selection highlight
        // is black at 30% alpha and the cursor is opaque black.
        visTextFieldStyle.selection = ((NinePatchDrawable) this.getDrawable("white")).tint(new Color(0f, 0f, 0f, 0.30f));
        visTextFieldStyle.background = this.getDrawable("textfield");
        visTextFieldStyle.cursor = ((NinePatchDrawable) this.getDrawable("cursor")).tint(new Color(0f, 0f, 0f, 1f));
        this.add("default", visTextFieldStyle, VisTextField.VisTextFieldStyle.class);

        // Identical to the default text field style except that it uses the "large" font, and it
        // is registered as "otp".
        VisTextField.VisTextFieldStyle otpStyle = new VisTextField.VisTextFieldStyle();
        otpStyle.font = this.getFont("large");
        otpStyle.fontColor = new Color(0x000000FF);
        otpStyle.messageFontColor = new Color(0x999999FF);
        otpStyle.selection = ((NinePatchDrawable) this.getDrawable("white")).tint(new Color(0f, 0f, 0f, 0.30f));
        otpStyle.background = this.getDrawable("textfield");
        otpStyle.cursor = ((NinePatchDrawable) this.getDrawable("cursor")).tint(new Color(0f, 0f, 0f, 1f));
        this.add("otp", otpStyle, VisTextField.VisTextFieldStyle.class);

        // A null up image skips the background, so the default image-text button gets only a font.
        addVisImageTextButtonStyle("default", null, "b-medium");
        addVisTextButtonStyle("default", "btn_green", "b-medium");
        // The helpers return the registered style object itself, so setting fontColor on the
        // result changes the style that widgets later receive. The color ints are RGBA8888, with
        // alpha in the last byte.
        addVisTextButtonStyle("btn_balance_0", "btn_balance_0", "medium").fontColor = new Color(0xFDCD01FF);
        addVisTextButtonStyle("btn_balance_1", "btn_balance_1", "medium").fontColor = new Color(0xFDCD01FF);
        addVisTextButtonStyle("btn_green", "btn_green", "b-medium");
        addVisTextButtonStyle("btn_blue", "btn_blue", "b-medium");
        addVisTextButtonStyle("btn_quote", "btn_quote", "small");
        addVisTextButtonStyle("btn_tab_green", "btn_tab_green", "b-large");
        addVisTextButtonStyle("btn_white_gray", "btn_white_gray", "medium").fontColor = new Color(0x000000FF);
        addVisTextButtonStyle("btn_red", "btn_red", "b-medium");
        addVisTextButtonStyle("btn_yellow", "btn_yellow", "b-medium");
        addVisTextButtonStyle("btn_positive", "btn_yellow", "medium");
        addVisTextButtonStyle("btn_negative", "btn_red", "medium");
        // Toggle buttons show btn_green while unchecked and btn_yellow while checked.
        addVisTextButtonStyle("btn_toggle", "btn_green", "b-medium").checked = getDrawable("btn_yellow");

        // Holds only a font, so buttons using "empty" draw no background.
        VisTextButton.VisTextButtonStyle emptyButtonStyle = new VisTextButton.VisTextButtonStyle();
        emptyButtonStyle.font = this.getFont("medium");
        this.add("empty", emptyButtonStyle, VisTextButton.VisTextButtonStyle.class);
        addVisTextButtonStyle("btn_coin_stack", "btn_coin_stack", "b-small").fontColor = new Color(0x5A2700FF);

        addVisTextButtonStyle("btn_circle_gold", "btn_circle_gold", "small");
        addVisTextButtonStyle("btn_round_yellow", "btn_round_yellow", "b-small").fontColor = new Color(Color.BLACK);
        addVisTextButtonStyle("btn_plastic_cyan", "btn_plastic_cyan", "medium");
        addVisTextButtonStyle("btn_plastic_blue", "btn_plastic_blue", "medium");
        addVisTextButtonStyle("btn_plastic_orange", "btn_plastic_orange", "medium");

        VisTextButton.VisTextButtonStyle spinButtonStyle = new VisTextButton.VisTextButtonStyle();
        spinButtonStyle.font = this.getFont("b-large");
        spinButtonStyle.fontColor = new Color(0x753306FF);
        spinButtonStyle.overFontColor = new Color(0xC93104FF);
        // Same color as overFontColor but with alpha 0x99, which is 153/255 = 0.6, so pressed text
        // is drawn partly transparent.
        spinButtonStyle.downFontColor = new Color(0xC9310499);
        this.add("spin", spinButtonStyle, VisTextButton.VisTextButtonStyle.class);

        VisTextButton.VisTextButtonStyle filterButtonStyle = new VisTextButton.VisTextButtonStyle();
        filterButtonStyle.up = getDrawable("btn_filter");
        // Unchecked filter buttons show gray text on btn_filter. Checked ones switch to
        // btn_filter_ck with white text, because checkedFontColor overrides fontColor only in that
        // state.
        filterButtonStyle.checked = getDrawable("btn_filter_ck");
        filterButtonStyle.font = this.getFont("b-small");
        filterButtonStyle.fontColor = new Color(0x7C8D8DFF);
        filterButtonStyle.checkedFontColor = new Color(0xFFFFFFFF);
        this.add("btn_filter", filterButtonStyle, VisTextButton.VisTextButtonStyle.class);

        VisTextButton.VisTextButtonStyle categoryButtonStyle = new VisTextButton.VisTextButtonStyle();
        categoryButtonStyle.up = getDrawable("btn_filter_1");
        // Unlike the "btn_filter" style, this one also has a hover drawable and keeps one text
        // color in every state.
        categoryButtonStyle.over = getDrawable("btn_filter_1_hv");
        categoryButtonStyle.checked = getDrawable("btn_filter_1_ck");
        categoryButtonStyle.font = this.getFont("b-small");
        categoryButtonStyle.fontColor = new Color(0x183D50FF);
        this.add("btn_filter_1", categoryButtonStyle, VisTextButton.VisTextButtonStyle.class);

        addVisImageButtonStyle("btn_circle_blue", "btn_circle_blue");
        addVisImageButtonStyle("back-window", "dialog_back");
        addVisImageButtonStyle("btn_red", "btn_red");
        addVisImageButtonStyle("btn_positive", "btn_yellow");
        addVisImageButtonStyle("btn_negative", "btn_red");

        // Draws only the "close" image, with no button background.
        VisImageButton.VisImageButtonStyle closeWindowButtonStyle = new VisImageButton.VisImageButtonStyle();
        closeWindowButtonStyle.imageUp = getDrawable("close");
        this.add("close-window", closeWindowButtonStyle, VisImageButton.VisImageButtonStyle.class);

        VisImageButton.VisImageButtonStyle emptyImageButtonStyle = new VisImageButton.VisImageButtonStyle();
        this.add("default", emptyImageButtonStyle, VisImageButton.VisImageButtonStyle.class);

        Separator.SeparatorStyle separatorStyle = new Separator.SeparatorStyle();
        separatorStyle.background = this.getDrawable("rect");
        // The "default" separator is 1 unit thick and the "menu" separator is 3.
        separatorStyle.thickness = 1;
        this.add("default", separatorStyle, Separator.SeparatorStyle.class);
        Separator.SeparatorStyle menuSeparatorStyle = new Separator.SeparatorStyle();
        menuSeparatorStyle.background = this.getDrawable("rect");
        menuSeparatorStyle.thickness = 3;
        this.add("menu", menuSeparatorStyle, Separator.SeparatorStyle.class);

        LinkLabel.LinkLabelStyle linkLabelStyle = new LinkLabel.LinkLabelStyle();
        linkLabelStyle.fontColor = new Color(0xFFAE00FF);
        linkLabelStyle.underline = this.getDrawable("link-underline");
        linkLabelStyle.font = this.getFont("medium");
        this.add("default", linkLabelStyle, LinkLabel.LinkLabelStyle.class);

        SimpleFormValidator.FormValidatorStyle formValidatorStyle = new SimpleFormValidator.FormValidatorStyle();
        formValidatorStyle.errorLabelColor = Color.RED;
        formValidatorStyle.validLabelColor = Color.BLACK;
        this.add("default", formValidatorStyle, SimpleFormValidator.FormValidatorStyle.class);

        VisSplitPane.VisSplitPaneStyle vSplitPaneStyle = new VisSplitPane.VisSplitPaneStyle();
        // The vertical and horizontal variants differ only in which splitpane handle drawables
        // they use; the multi-split styles below reuse the same pairs.
        vSplitPaneStyle.handle = this.getDrawable("splitpane-vertical");
        vSplitPaneStyle.handleOver = this.getDrawable("splitpane-vertical-over");
        this.add("default-vertical", vSplitPaneStyle, VisSplitPane.VisSplitPaneStyle.class);

        VisSplitPane.VisSplitPaneStyle hSplitPaneStyle = new VisSplitPane.VisSplitPaneStyle();
        hSplitPaneStyle.handle = this.getDrawable("splitpane");
        hSplitPaneStyle.handleOver = this.getDrawable("splitpane-over");
        this.add("default-horizontal", hSplitPaneStyle, VisSplitPane.VisSplitPaneStyle.class);

        MultiSplitPane.MultiSplitPaneStyle vMultiSplitPaneStyle = new MultiSplitPane.MultiSplitPaneStyle();
        vMultiSplitPaneStyle.handle = this.getDrawable("splitpane-vertical");
        vMultiSplitPaneStyle.handleOver = this.getDrawable("splitpane-vertical-over");
        this.add("default-vertical", vMultiSplitPaneStyle, MultiSplitPane.MultiSplitPaneStyle.class);

        MultiSplitPane.MultiSplitPaneStyle hMultiSplitPaneStyle = new MultiSplitPane.MultiSplitPaneStyle();
        hMultiSplitPaneStyle.handle = this.getDrawable("splitpane");
        hMultiSplitPaneStyle.handleOver = this.getDrawable("splitpane-over");
        this.add("default-horizontal", hMultiSplitPaneStyle, MultiSplitPane.MultiSplitPaneStyle.class);

        BusyBar.BusyBarStyle busyBarStyle = new BusyBar.BusyBarStyle();
        busyBarStyle.height = 2;
        busyBarStyle.segment = this.getDrawable("vis-blue");
        // A 2-unit-high bar whose moving segment is 100 wide, with segmentOverflow 50.
        busyBarStyle.segmentWidth = 100;
        busyBarStyle.segmentOverflow = 50;
        this.add("default", busyBarStyle, BusyBar.BusyBarStyle.class);

        ListViewStyle listViewStyle = new ListViewStyle();
        // Reuses the "list" scroll pane style from the JSON; get throws if it is absent.
        listViewStyle.scrollPaneStyle = this.get("list", ScrollPane.ScrollPaneStyle.class);
        this.add("default", listViewStyle, ListViewStyle.class);

        MenuItem.MenuItemStyle menuItemStyle = new MenuItem.MenuItemStyle();
        menuItemStyle.subMenu = this.getDrawable("sub-menu");
        menuItemStyle.down = this.getDrawable("button-down");
        menuItemStyle.up = this.getDrawable("button");
        menuItemStyle.over = this.getDrawable("button-over");
        menuItemStyle.disabled = this.getDrawable("button");
        menuItemStyle.font = this.getFont("small");
        menuItemStyle.fontColor = this.getColor("white");
        // Disabled menu items use a red tone at 32% alpha.
        menuItemStyle.disabledFontColor = new Color(1f, 0.32f, 0.32f, 0.32f);
        this.add("default", menuItemStyle, MenuItem.MenuItemStyle.class);

        Tooltip.TooltipStyle tooltipStyle = new Tooltip.TooltipStyle();
        tooltipStyle.background = this.getDrawable("tooltip-bg");
        this.add("default", tooltipStyle, Tooltip.TooltipStyle.class);

        Window.WindowStyle windowStyle = this.get("default", Window.WindowStyle.class);
        PopupMenu.PopupMenuStyle popupMenuStyle = new PopupMenu.PopupMenuStyle();
        // The background comes from the JSON "default" window style after passing through GU.tint,
        // and its top padding is then set to 20 for popup menus.
        popupMenuStyle.background = GU.tint(windowStyle.background, Color.WHITE);
        popupMenuStyle.background.setTopHeight(20);
        this.add("default", popupMenuStyle, PopupMenu.PopupMenuStyle.class);

        // Skin keeps one resource per name and type, so this registration replaces the tooltip
        // style added above under the same name.
        Tooltip.TooltipStyle toolTipStyle = new Tooltip.TooltipStyle();
        toolTipStyle.background = this.getDrawable("tooltip-bg");
        this.add("default", toolTipStyle, Tooltip.TooltipStyle.class);

        VisCheckBox.VisCheckBoxStyle visCheckBoxStyle = new VisCheckBox.VisCheckBoxStyle();
        // The check box draws the same "vis-check" background in the normal, over and down states,
        // with "vis-check-tick" on top when checked.
        visCheckBoxStyle.checkBackground = this.getDrawable("vis-check");
        visCheckBoxStyle.checkBackgroundOver = this.getDrawable("vis-check");
        visCheckBoxStyle.checkBackgroundDown = this.getDrawable("vis-check");
        visCheckBoxStyle.tick = this.getDrawable("vis-check-tick");
        visCheckBoxStyle.font = this.getFont("medium");
        this.add("default", visCheckBoxStyle, VisCheckBox.VisCheckBoxStyle.class);
    }

    /**
     * Creates, registers and returns an image-text button style. A null or empty upImageName
     * leaves up unset, and the named font must already exist in the skin.
     */
    public VisImageTextButton.VisImageTextButtonStyle addVisImageTextButtonStyle(String styleName, String upImageName, String defaultFontName) {
        VisImageTextButton.VisImageTextButtonStyle visImageTextButtonStyle = new VisImageTextButton.VisImageTextButtonStyle();
        if (upImageName != null && !upImageName.isEmpty())
            visImageTextButtonStyle.up = getDrawable(upImageName);
        visImageTextButtonStyle.font = this.getFont(defaultFontName);
        this.add(styleName, visImageTextButtonStyle, VisImageTextButton.VisImageTextButtonStyle.class);
        return visImageTextButtonStyle;
    }

    /**
     * Unlike the image-text variant, this helper always looks up upImageName, so it must name an
     * existing drawable or the lookup throws.
     */
    public VisTextButton.VisTextButtonStyle addVisTextButtonStyle(String styleName, String upImageName, String font) {
        VisTextButton.VisTextButtonStyle visTextButtonStyle = new VisTextButton.VisTextButtonStyle();
        visTextButtonStyle.up = this.getDrawable(upImageName);
        visTextButtonStyle.font = getFont(font);
        this.add(styleName, visTextButtonStyle, VisTextButton.VisTextButtonStyle.class);
        return visTextButtonStyle;
    }

    /**
     * Registers an image button style with only a background; the image drawables are left for the
     * caller to set on the returned style.
     */
    public VisImageButton.VisImageButtonStyle addVisImageButtonStyle(String styleName, String upImageName) {
        VisImageButton.VisImageButtonStyle visImageButtonStyle = new VisImageButton.VisImageButtonStyle();
        visImageButtonStyle.up = this.getDrawable(upImageName);
        this.add(styleName, visImageButtonStyle, VisImageButton.VisImageButtonStyle.class);
        return visImageButtonStyle;
    }

    /**
     * Copies a label style from the skin VisUI holds, which need not be this instance, so VisUI
     * must be loaded first. Because it is a copy, the chained setters change only the new style,
     * not the shared one.
     */
    public static LabelStyle createLabelStyle(String defaultStyleName) {
        return new LabelStyle(VisUI.getSkin().get(defaultStyleName, Label.LabelStyle.class));
    }

    /**
     * Label style whose setters return the style itself, so calls can be chained, for example
     * createLabelStyle("default").fontColor(Color.RED).
     */
    public static class LabelStyle extends Label.LabelStyle {
        public LabelStyle() {
        }

        public LabelStyle(Label.LabelStyle labelStyle) {
            super(labelStyle);
        }

        public LabelStyle background(Drawable background) {
            this.background = background;
            return this;
        }

        public LabelStyle fontColor(Color fontColor) {
            this.fontColor = fontColor;
            return this;
        }

        public LabelStyle font(BitmapFont font) {
            this.font = font;
            return this;
        }
    }

    /**
     * Returns the first existing file with the given name across uiFolders, skipping folders that
     * do not exist, or null when no folder has it. Each folder is a plain file-system path, so
     * relative entries such as "ui" resolve against the working directory.
     */
    public static FileHandle findUIFile(String filename) {
        for (String path : uiFolders) {
            FileHandle folder = new FileHandle(path);
            if(!folder.exists()) continue;
            FileHandle file = folder.child(filename);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    @Override
    public void add(String name, Object resource, Class type) {
        // Outside dev mode, every resource goes straight to Skin unchanged.
        if (!GU.isInDevMode()) {
            super.add(name, resource, type);
            return;
        }
        // Dev mode: ưu tiên ảnh PNG trong thư mục ui
        if (type == TextureRegion.class) {
            // Only texture regions are swapped. If, for example, ui/box.png exists, a region
            // covering that whole new texture replaces the "box" region being added. Other
            // resource types, and names without a file, are stored as given.
            FileHandle file = findUIFile(name + ".png");
            if (file != null && file.exists()) {
                Texture texture = new Texture(file);
                texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
                resource = new TextureRegion(texture);
            }
        }
        super.add(name, resource, type);
    }

    @Override
    public Sprite getSprite(String name) {
        // Nếu không ở dev mode, gọi phương thức gốc
        if (!GU.isInDevMode()) {
            // Outside dev mode there is no cache, and Skin builds a new sprite on each call.
            return super.getSprite(name);
        }
        // Kiểm tra cache
        Sprite sprite = spriteCache.get(name);
        if (sprite != null) {
            return sprite;
        }
        // Tìm file trong các thư mục ui (dev mode)
        FileHandle file = findUIFile(name + ".png");
        // A loose PNG wins over the atlas. Otherwise Skin's own lookup is used, which throws when
        // no region has that name, so nothing is cached in that case.
        if (file != null && file.exists()) {
            Texture texture = new Texture(file);
            texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
            TextureRegion region = new TextureRegion(texture);
            sprite = new Sprite(region);
        } else {
            // Nếu không tìm thấy, fallback về phương thức gốc
            sprite = super.getSprite(name);
        }
        // Lưu vào cache
        spriteCache.put(name, sprite);
        // The cached sprite is shared, so position, color or scale changes made by one caller are
        // seen by every later caller asking for the same name.
        return sprite;
    }

    @Override
    public Drawable getDrawable(String name) {
        // Nếu không ở dev mode, gọi phương thức gốc
        if (!GU.isInDevMode()) {
            // Outside dev mode this is a plain, uncached Skin lookup.
            return super.getDrawable(name);
        }
        // Kiểm tra cache
        Drawable drawable = drawableCache.get(name);
        if (drawable != null) {
            return drawable;
        }
        // Tìm file trong các thư mục ui (dev mode)
        FileHandle file = findUIFile(name + ".9.png");
        // The lookup order is name.9.png, then the skin's own drawable, then name.png. A .9.png
        // file therefore overrides even drawables registered in code, such as "textfield" from
        // init, while a plain .png is used only when the skin has nothing under that name.
        if (file != null && file.exists()) {
            Texture texture = new Texture(file);
            texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
            NinePatch ninePatch = GU.loadImageAsNinePatch(texture);
            drawable = new NinePatchDrawable(ninePatch);
        } else {
            // Skin throws when it cannot build a drawable from the name. The exception is caught
            // so a plain PNG can be tried, and it is rethrown unchanged if that file is missing
            // too.
            try {
                // Thử lấy Drawable từ phương thức gốc
                drawable = super.getDrawable(name);
            } catch (Exception e) {
                // Nếu không tìm thấy, thử tìm file PNG thường
                file = findUIFile(name + ".png");
                if (file != null && file.exists()) {
                    Texture texture = new Texture(file);
                    texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
                    TextureRegion region = new TextureRegion(texture);
                    drawable = new TextureRegionDrawable(region);
                } else {
                    // Nếu không tìm thấy cả hai, ném ngoại lệ
                    throw e;
                }
            }
        }
        // Lưu vào cache
        drawableCache.put(name, drawable);
        // Cached drawables are shared in dev mode, so padding or size changes made directly to a
        // returned drawable reach every later caller for that name. Both text field styles in
        // init, for instance, get the same "textfield" instance.
        return drawable;
    }
}
