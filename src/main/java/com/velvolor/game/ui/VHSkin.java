/*
 * Builds the game's UI skin on top of a scene2d Skin. init adds two dialog backgrounds, loads
 * skin/ui.json, adjusts the metrics of every loaded bitmap font, and then registers VisUI sizes
 * and widget styles under names, mostly through three helpers that pair a drawable key with a font
 * key. When GU.isInDevMode() is true, add, getSprite and getDrawable prefer loose PNG files found
 * through findUIFile over entries in the atlas or skin. In that mode sprites and drawables are
 * cached per name, so repeated lookups return the same object.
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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class VHSkin extends Skin {
    /**
     * Directory paths searched by findUIFile. The set is public, static and mutable, so other code
     * can add folders. HashSet iteration order is unspecified, so if two folders hold the same
     * file name, which one wins is not fixed.
     */
    public static Set<String> uiFolders = new HashSet<String>();

    static {
        // new FileHandle(String) makes an absolute-type handle, so this relative path resolves
        // against the process working directory.
        uiFolders.add("ui");
    }

    /**
     * Skin(TextureAtlas) registers each atlas region through add(name, region,
     * TextureRegion.class), which is overridden below. In dev mode, PNGs from the UI folders
     * therefore already replace atlas regions here. This works before this class's field
     * initializers run because add does not touch the caches.
     */
    public VHSkin(TextureAtlas atlas) {
        super(atlas);
    }

    /**
     * Must be called once after construction and before any widget looks up these styles. Every
     * getFont and getDrawable key used below must exist in the JSON, the atlas or, in dev mode, a
     * UI folder; otherwise the lookup throws and the remaining styles are never registered.
     */
    public void init() {
        TextureRegion region = GU.getInternalDrawable("dialog_bg.png");
        // Keeps the 32 px borders on each side fixed and stretches only the centre. The 800x400
        // minimum stops a dialog using this background from being laid out smaller.
        NinePatch patch = new NinePatch(region, 32, 32, 32, 32);
        NinePatchDrawable patchDrawable = new NinePatchDrawable(patch);
        patchDrawable.setMinWidth(800);
        patchDrawable.setMinHeight(400);
        // This and dialog_title_bg are added before load, so they are already in the skin when
        // skin/ui.json is read.
        add("dialog_bg", patchDrawable, Drawable.class);

        add("dialog_title_bg", new TextureRegionDrawable(GU.getInternalDrawable("dialog_title_bg.png")), Drawable.class);

        load(Gdx.files.internal("skin/ui.json"));

        // Adjusts every BitmapFont the JSON registered, chosen by the prefix of its font file
        // name. The order of the checks matters: "cambria_bold_110_number_blue" also starts with
        // "cambria_b", so it must be tested first or it would get the generic cambria_b scaling.
        final Iterator<BitmapFont> fontIter = getAll(BitmapFont.class).values().iterator();
        while (fontIter.hasNext()) {
            BitmapFont font = fontIter.next();
            BitmapFont.BitmapFontData fontData = font.getData();

            String fontFileName = fontData.fontFile.name();
            if (fontFileName.startsWith("lobster_regular_b_50_number")) {
                // Multipliers scale the loaded metrics in place. down 50 becomes 40, so lines sit
                // closer. A negative factor flips the sign: padLeft 10 becomes -13.
                fontData.down *= .8;
                fontData.padLeft *= -1.3;
                fontData.ascent *= -1.75;
                fontData.capHeight *= .56;
                GU.upperCase(fontData);
            } else if (fontFileName.startsWith("cambria_bold_110_number_blue")) {
                fontData.down *= .8;
                fontData.padLeft *= -1;
                fontData.ascent *= -1.9;
                fontData.capHeight *= .3;
                GU.upperCase(fontData);
            } else if (fontFileName.startsWith("cambria_49_native")) {
                fontData.down *= .9;
                fontData.padLeft *= -.6;
                fontData.ascent *= -1;
                fontData.capHeight *= .62;
                GU.upperCase(fontData);
            } else if (fontFileName.startsWith("cambria_b")) {
                fontData.ascent *= .8f;
                fontData.capHeight *= 1.15;
            } else if (fontFileName.startsWith("utm_trajan_26_yellow")) {
                GU.upperCase(fontData);
            }
            // Characters the font lacks will draw as its '?' glyph. If the font has no '?',
            // getGlyph returns null and this leaves missingGlyph null.
            font.getData().missingGlyph = font.getData().getGlyph('?');
        }

        // VisUI widgets look up their spacing and sizes from the Sizes registered as "default", so
        // these values set layout gaps across the widget set.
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

        VisTextField.VisTextFieldStyle textFieldStyle = new VisTextField.VisTextFieldStyle();
        textFieldStyle.font = this.getFont("medium");
        // Color(int) reads RGBA8888, so 0xFFFFFFFF is opaque white.
        textFieldStyle.fontColor = new Color(0xFFFFFFFF);
        textFieldStyle.messageFontColor = new Color(0xFFFFFFFF);
        // The selection highlight is the "white" drawable passed through GU.tint with white at 30%
        // alpha.
        textFieldStyle.selection = GU.tint(this.getDrawable("white"), new Color(1, 1, 1, 0.3F));
        textFieldStyle.background = this.getDrawable("textfield");
        textFieldStyle.focusedBackground = this.getDrawable("textfield_ck");
        textFieldStyle.errorBorder = this.getDrawable("textfield_err");
        textFieldStyle.cursor = GU.tint(this.getDrawable("cursor"), Color.WHITE);
        this.add("default", textFieldStyle, VisTextField.VisTextFieldStyle.class);


        // A null bgKey leaves up unset, so the default image-text button has only a font.
        this.addVisImageTextButtonStyle("default", null, "medium");
        this.addVisTextButtonStyle("default", "btn_yellow", "medium");

        // The helpers return the instance that is now stored in the skin. Setting fontColor
        // afterwards therefore changes the registered style itself.
        this.addVisTextButtonStyle("btn_balance_0", "btn_balance_0", "large").fontColor = new Color(0xFFCC00FF);
        this.addVisTextButtonStyle("btn_balance_1", "btn_balance_1", "large").fontColor = new Color(0xFFCC00FF);
        this.addVisTextButtonStyle("btn_quote", "btn_quote", "small");
        this.addVisTextButtonStyle("btn_white_gray", "btn_white_gray", "medium").fontColor = new Color(0x270070FF);
        this.addVisTextButtonStyle("btn_yellow", "btn_yellow", "medium");
        this.addVisTextButtonStyle("btn_cyan", "btn_cyan", "medium");
        this.addVisTextButtonStyle("btn_purple", "btn_purple", "medium");
        this.addVisTextButtonStyle("btn_purple_small", "btn_purple_small", "small");
        this.addVisTextButtonStyle("btn_glass_blue", "btn_glass_blue", "medium");
        this.addVisTextButtonStyle("btn_blue", "btn_blue", "medium");
        this.addVisTextButtonStyle("btn_green", "btn_green", "medium");

        this.addVisTextButtonStyle("btn_plastic_blue", "btn_plastic_blue", "medium");

        this.addVisTextButtonStyle("btn_drop", "btn_drop", "medium");

        // These aliases reuse the yellow and cyan textures. The image-button styles with the same
        // names further down use btn_green and btn_red instead.
        this.addVisTextButtonStyle("btn_positive", "btn_yellow", "medium");
        this.addVisTextButtonStyle("btn_negative", "btn_cyan", "medium");

        this.addVisTextButtonStyle("btn_yellow_big", "btn_yellow_big", "large").fontColor = new Color(0xFBFBFCFF);
        this.addVisTextButtonStyle("hs_select_betline", "hs_functional_btn", "tiny").fontColor = new Color(0xF4DC04FF);

        this.addVisTextButtonStyle("btn_brown", "btn_brown", "medium");
        this.addVisTextButtonStyle("btn_red", "btn_red", "medium");

        this.addVisTextButtonStyle("btn_plastic_dark_blue", "btn_plastic_dark_blue", "large");

        this.addVisTextButtonStyle("btn_square_brown", "btn_square_brown", "xx-large");

        this.addVisTextButtonStyle("btn_circle_frame_yellow", "btn_circle_frame_yellow", "small-sr-yellow");
        this.addVisTextButtonStyle("btn_circle_gold", "btn_circle_gold", "small-sr-yellow");

        this.addVisTextButtonStyle("btn_round_yellow", "btn_round_yellow", "small").fontColor = new Color(Color.BLACK);


        // When the button is checked, the background swaps to the _ck drawable and the text
        // switches to checkedFontColor; otherwise fontColor is used.
        VisTextButton.VisTextButtonStyle dialogTabStyle = this.addVisTextButtonStyle("btn_dialog_tab", "btn_dialog_tab", "large");
        dialogTabStyle.fontColor = new Color(0x50BDF8FF);
        dialogTabStyle.checkedFontColor = new Color(0xFADA53FF);
        dialogTabStyle.checked = this.getDrawable("btn_dialog_tab_ck");

        VisTextButton.VisTextButtonStyle tabStyle = this.addVisTextButtonStyle("btn_tab", "btn_tab", "medium");
        tabStyle.fontColor = new Color(0x972EFCFF);
        tabStyle.checked = this.getDrawable("btn_tab_ck");
        tabStyle.checkedFontColor = new Color(0xFFFFFFFF);

        VisTextButton.VisTextButtonStyle vTabStyle = this.addVisTextButtonStyle("btn_v_tab", "btn_v_tab", "medium");
        vTabStyle.fontColor = new Color(0x972EFCFF);
        vTabStyle.checked = this.getDrawable("btn_v_tab_ck");

        VisTextButton.VisTextButtonStyle tabSmallStyle = this.addVisTextButtonStyle("btn_tab_small", "btn_tab_small", "medium");
        // checked takes the original up drawable before up is replaced by the tinted one. Swapping
        // these lines would make the checked state tinted as well. The result is half-transparent
        // white when unchecked and the original look when checked.
        tabSmallStyle.checked = tabSmallStyle.up;
        tabSmallStyle.fontColor = new Color(1f, 1f, 1f, .5f);
        tabSmallStyle.up = GU.tint(tabSmallStyle.up, tabSmallStyle.fontColor);

        // Has no background drawables; only the text colour changes on hover and press. The
        // trailing 99 gives the pressed colour partial alpha.
        VisTextButton.VisTextButtonStyle spinStyle = new VisTextButton.VisTextButtonStyle();
        spinStyle.font = getFont("large");
        spinStyle.fontColor = new Color(0x753306FF);
        spinStyle.overFontColor = new Color(0xC93104FF);
        spinStyle.downFontColor = new Color(0xC9310499);
        this.add("spin", spinStyle, VisTextButton.VisTextButtonStyle.class);

        // Built by hand rather than with the helper because it sets checked states and font
        // colours together.
        VisTextButton.VisTextButtonStyle filterBtnStyle = new VisTextButton.VisTextButtonStyle();
        filterBtnStyle.up = getDrawable("btn_filter");
        filterBtnStyle.checked = getDrawable("btn_filter_ck");
        filterBtnStyle.font = getFont("small");
        filterBtnStyle.fontColor = new Color(0x7C8D8DFF);
        filterBtnStyle.checkedFontColor = new Color(0xFFFFFFFF);
        this.add("btn_filter", filterBtnStyle, VisTextButton.VisTextButtonStyle.class);

        // Unlike btn_filter, this style also has a hover drawable and no checkedFontColor, so
        // checked text keeps fontColor.
        VisTextButton.VisTextButtonStyle filterBtnStyleNew = new VisTextButton.VisTextButtonStyle();
        filterBtnStyleNew.up = getDrawable("btn_filter_1");
        filterBtnStyleNew.over = getDrawable("btn_filter_1_hv");
        filterBtnStyleNew.checked = getDrawable("btn_filter_1_ck");
        filterBtnStyleNew.font = getFont("small");
        filterBtnStyleNew.fontColor = new Color(0x183D50FF);
        this.add("btn_filter_1", filterBtnStyleNew, VisTextButton.VisTextButtonStyle.class);

        // Image-button styles from this helper set only the up background. Their image fields stay
        // null, so the caller must supply the image.
        this.addVisImageButtonStyle("btn_circle_frame_yellow", "btn_circle_frame_yellow");
        this.addVisImageButtonStyle("btn_circle_gold", "btn_circle_gold");

        this.addVisImageButtonStyle("back-window", "dialog_back");

        this.addVisImageButtonStyle("btn_yellow", "btn_yellow");
        this.addVisImageButtonStyle("btn_cyan", "btn_cyan");
        this.addVisImageButtonStyle("btn_red", "btn_red");
        this.addVisImageButtonStyle("btn_glass_blue", "btn_glass_blue");
        this.addVisImageButtonStyle("btn_purple", "btn_purple");
        this.addVisImageButtonStyle("btn_positive", "btn_green");
        this.addVisImageButtonStyle("btn_negative", "btn_red");

        // Sets only imageUp, with no background, so only the close icon is drawn.
        VisImageButton.VisImageButtonStyle windowCloseButtonStyle = new VisImageButton.VisImageButtonStyle();
        windowCloseButtonStyle.imageUp = this.getDrawable("close");
        this.add("close-window", windowCloseButtonStyle, VisImageButton.VisImageButtonStyle.class);
        // An empty style that gives VisImageButton a "default" to fall back on.
        this.add("default", new VisImageButton.VisImageButtonStyle(), VisImageButton.VisImageButtonStyle.class);

        Separator.SeparatorStyle separatorStyle = new Separator.SeparatorStyle();
        separatorStyle.background = this.getDrawable("rect");
        // The "menu" separator below uses the same drawable at thickness 3.
        separatorStyle.thickness = 1;
        this.add("default", separatorStyle, Separator.SeparatorStyle.class);

        Separator.SeparatorStyle verticalSeparatorStyle = new Separator.SeparatorStyle();
        verticalSeparatorStyle.background = this.getDrawable("rect");
        verticalSeparatorStyle.thickness = 3;
        this.add("menu", verticalSeparatorStyle, Separator.SeparatorStyle.class);

        LinkLabel.LinkLabelStyle linkLabelStyle = new LinkLabel.LinkLabelStyle();
        linkLabelStyle.fontColor = new Color(0xFFAE00FF);
        linkLabelStyle.underline = this.getDrawable("link-underline");
        // The background is derived from the underline drawable and the link colour through
        // GU.underline, so it must come after both are set.
        linkLabelStyle.background = GU.underline(linkLabelStyle.underline, linkLabelStyle.fontColor);
        linkLabelStyle.font = this.getFont("medium");
        this.add("default", linkLabelStyle, LinkLabel.LinkLabelStyle.class);

        SimpleFormValidator.FormValidatorStyle formValidatorStyle = new SimpleFormValidator.FormValidatorStyle();
        formValidatorStyle.errorLabelColor = Color.RED;
        formValidatorStyle.validLabelColor = Color.BLACK;
        this.add("default", formValidatorStyle, SimpleFormValidator.FormValidatorStyle.class);

        // The split-pane styles here and the MultiSplitPane styles below share the names
        // "default-vertical" and "default-horizontal". Skin keys resources by type as well as by
        // name, so they do not collide.
        VisSplitPane.VisSplitPaneStyle vertical1SplitPaneStyle = new VisSplitPane.VisSplitPaneStyle();
        vertical1SplitPaneStyle.handle = this.getDrawable("splitpane-vertical");
        vertical1SplitPaneStyle.handleOver = this.getDrawable("splitpane-vertical-over");
        this.add("default-vertical", vertical1SplitPaneStyle, VisSplitPane.VisSplitPaneStyle.class);

        VisSplitPane.VisSplitPaneStyle horizontalSplitPaneStyle = new VisSplitPane.VisSplitPaneStyle();
        horizontalSplitPaneStyle.handle = this.getDrawable("splitpane");
        horizontalSplitPaneStyle.handleOver = this.getDrawable("splitpane-over");
        this.add("default-horizontal", horizontalSplitPaneStyle, VisSplitPane.VisSplitPaneStyle.class);

        MultiSplitPane.MultiSplitPaneStyle vertical2SplitPaneStyle = new MultiSplitPane.MultiSplitPaneStyle();
        vertical2SplitPaneStyle.handle = this.getDrawable("splitpane-vertical");
        vertical2SplitPaneStyle.handleOver = this.getDrawable("splitpane-vertical-over");
        this.add("default-vertical", vertical2SplitPaneStyle, MultiSplitPane.MultiSplitPaneStyle.class);

        MultiSplitPane.MultiSplitPaneStyle horizontal2SplitPaneStyle = new MultiSplitPane.MultiSplitPaneStyle();
        horizontal2SplitPaneStyle.handle = this.getDrawable("splitpane");
        horizontal2SplitPaneStyle.handleOver = this.getDrawable("splitpane-over");
        this.add("default-horizontal", horizontal2SplitPaneStyle, MultiSplitPane.MultiSplitPaneStyle.class);

        BusyBar.BusyBarStyle barStyle = new BusyBar.BusyBarStyle();
        // The bar is 2 px high. Segments are 100 px wide, with an overflow value of 50.
        barStyle.height = 2;
        barStyle.segment = this.getDrawable("vis-blue");
        barStyle.segmentWidth = 100;
        barStyle.segmentOverflow = 50;
        this.add("default", barStyle, BusyBar.BusyBarStyle.class);

        ListViewStyle listViewStyle = new ListViewStyle();
        // Reuses the ScrollPaneStyle named "list", which must already be in the skin from the JSON
        // or the lookup throws.
        listViewStyle.scrollPaneStyle = this.get("list", ScrollPane.ScrollPaneStyle.class);
        this.add("default", listViewStyle, ListViewStyle.class);

        Tooltip.TooltipStyle tooltipStyle = new Tooltip.TooltipStyle();
        tooltipStyle.background = this.getDrawable("tooltip-bg");
        this.add("default", tooltipStyle, Tooltip.TooltipStyle.class);

        PopupMenu.PopupMenuStyle popupMenuStyle = new PopupMenu.PopupMenuStyle();
        popupMenuStyle.background = this.getDrawable("popup_menu");
        this.add("default", popupMenuStyle, PopupMenu.PopupMenuStyle.class);

        MenuItem.MenuItemStyle menuItemStyle = new MenuItem.MenuItemStyle();
        menuItemStyle.subMenu = this.getDrawable("sub-menu");
        menuItemStyle.down = this.getDrawable("button-down");
        menuItemStyle.up = this.getDrawable("button");
        menuItemStyle.over = this.getDrawable("button-over");
        // Disabled menu items keep the normal button background and are set apart only by
        // disabledFontColor.
        menuItemStyle.disabled = this.getDrawable("button");
        menuItemStyle.font = this.getFont("small");
        menuItemStyle.fontColor = this.getColor("white");
        // RGBA (1, .32, .32, .32): a faint red text for disabled items.
        menuItemStyle.disabledFontColor = new Color(1f, .32f, .32f, .32f);
        this.add("default", menuItemStyle, MenuItem.MenuItemStyle.class);

        VisCheckBox.VisCheckBoxStyle checkBoxStyle = new VisCheckBox.VisCheckBoxStyle();
        // The same drawable is used for normal, hover and pressed, so the box background does not
        // change with pointer state.
        checkBoxStyle.checkBackground = this.getDrawable("vis-check");
        checkBoxStyle.checkBackgroundOver = this.getDrawable("vis-check");
        checkBoxStyle.checkBackgroundDown = this.getDrawable("vis-check");

        checkBoxStyle.tick = this.getDrawable("vis-check-tick");
        checkBoxStyle.tickDisabled = this.getDrawable("vis-check-tick-disabled");

        checkBoxStyle.font = this.getFont("medium");
        this.add("default", checkBoxStyle, VisCheckBox.VisCheckBoxStyle.class);

    }


    /**
     * A null or empty bgKey leaves up unset instead of failing a lookup. The style is stored under
     * key and also returned, so callers can adjust the registered instance.
     */
    public VisImageTextButton.VisImageTextButtonStyle addVisImageTextButtonStyle(String key, String bgKey, String fontKey) {
        VisImageTextButton.VisImageTextButtonStyle style = new VisImageTextButton.VisImageTextButtonStyle();
        if (bgKey != null && !bgKey.isEmpty()) {
            style.up = this.getDrawable(bgKey);
        }
        style.font = this.getFont(fontKey);
        this.add(key, style, VisImageTextButton.VisImageTextButtonStyle.class);
        return style;
    }

    /**
     * Unlike the image-text helper, bgKey is always looked up, so a null or unknown key makes
     * getDrawable throw.
     */
    public VisTextButton.VisTextButtonStyle addVisTextButtonStyle(String key, String bgKey, String fontKey) {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.up = this.getDrawable(bgKey);
        style.font = this.getFont(fontKey);
        this.add(key, style, VisTextButton.VisTextButtonStyle.class);
        return style;
    }

    /**
     * Sets only the up background; the image and other state drawables stay null.
     */
    public VisImageButton.VisImageButtonStyle addVisImageButtonStyle(String key, String bgKey) {
        VisImageButton.VisImageButtonStyle style = new VisImageButton.VisImageButtonStyle();
        style.up = this.getDrawable(bgKey);
        this.add(key, style, VisImageButton.VisImageButtonStyle.class);
        return style;
    }

    /**
     * Label style with setters that assign a field on this instance and return it, so calls can be
     * chained, for example createLabelStyle(k).fontColor(c).font(f).
     */
    public static class LabelStyle extends Label.LabelStyle {
        public LabelStyle() {
        }

        public LabelStyle(Label.LabelStyle style) {
            super(style);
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
     * Reads from VisUI.getSkin(), not from any VHSkin instance, so it reflects this skin only if
     * it is the one loaded into VisUI. The key names a Label.LabelStyle, and get throws if none
     * exists. The setters assign fields on the new object, so the style held by the skin keeps its
     * own references.
     */
    public static LabelStyle createLabelStyle(String fontKey) {
        return new LabelStyle(VisUI.getSkin().get(fontKey, Label.LabelStyle.class));
    }

    /**
     * Both caches are used only in dev mode and are never cleared. After the first lookup of a
     * name, later changes to files on disk are not picked up.
     */
    private final Map<String, Sprite> spriteCache = new HashMap();
    private final Map<String, Drawable> drawableCache = new HashMap();

    /**
     * Returns the first existing file named fileName in any existing folder of uiFolders, or null
     * if none has it. Missing folders are skipped rather than treated as errors.
     */
    public static FileHandle findUIFile(String fileName) {
        for (String path : uiFolders) {
            FileHandle dir = new FileHandle(path);
            if (!dir.exists()) {
                continue;
            }
            FileHandle uiFile = dir.child(fileName);
            if (uiFile.exists()) {
                return uiFile;
            }
        }

        return null;
    }

    /**
     * Outside dev mode this is a plain Skin.add. In dev mode, a TextureRegion named name is
     * replaced by a region covering the whole of <name>.png when a UI folder holds that file.
     * Other resource types, and regions with no matching file, are stored unchanged.
     */
    @Override
    public void add(String name, Object resource, Class type) {
        if (!GU.isInDevMode()) {
            super.add(name, resource, type);
            return;
        }
        
        if (type == TextureRegion.class) {
            FileHandle textureFile = findUIFile(name + ".png");
            if (textureFile != null && textureFile.exists()) {
                Texture texture = new Texture(textureFile);
                // Uses the filter settings from GU.MIN_FILTER and GU.MAG_FILTER.
                texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);

                resource = new TextureRegion(texture);
            }
        }

        super.add(name, resource, type);
    }
    

    /**
     * In dev mode the lookup order is the cache, then <name>.png from a UI folder, then the normal
     * Skin lookup. If super.getSprite throws, nothing is cached and the exception propagates.
     */
    @Override
    public Sprite getSprite(String name) {
        if (!GU.isInDevMode()) {
            return super.getSprite(name);
        }
        
        Sprite sprite = spriteCache.get(name);
        if (sprite != null) {
            return sprite;
        }

        // --- Attempt to load the actual UI texture from the UI folders
        FileHandle textureFile = findUIFile(name + ".png");
        if (textureFile != null && textureFile.exists()) {
            Texture texture = new Texture(textureFile);
            texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);

            TextureRegion region = new TextureRegion(texture);
            sprite = new Sprite(region);
        }

        // --- We didn't find one, use default logic
        if (sprite == null) {
            sprite = super.getSprite(name);
        }
        
        // Later calls for this name return this same Sprite. Changing its position, size or colour
        // therefore affects every holder.
        spriteCache.put(name, sprite);

        return sprite;
    }


    /**
     * In dev mode the lookup order is the cache, then <name>.9.png turned into a nine-patch by
     * GU.loadImageAsNinePatch, then the normal Skin lookup, then a plain <name>.png. For example,
     * with ui/btn_yellow.9.png present, "btn_yellow" becomes that nine-patch even if the skin has
     * its own btn_yellow.
     */
    @Override
    public Drawable getDrawable(String name) {
        if (!GU.isInDevMode()) {
            return super.getDrawable(name);
        }
        
        Drawable drawable = drawableCache.get(name);
        if (drawable != null) {
            return drawable;
        }

        // --- Attempt to load the actual UI nine-patch texture from the UI folders
        FileHandle ninePatchFile = findUIFile(name + ".9.png");
        if (ninePatchFile != null && ninePatchFile.exists()) {
            Texture texture = new Texture(ninePatchFile);
            texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);

            NinePatch ninePatch = GU.loadImageAsNinePatch(texture);
            drawable = new NinePatchDrawable(ninePatch);
        } else {
            // The skin lookup may itself resolve to a region that add already swapped for a
            // UI-folder PNG when the atlas was loaded.
            try {
                // --- Use default logic
                drawable = super.getDrawable(name);
            } catch (Exception e) {
                // --- Not in the skin, attempt to load the actual UI texture from the UI folders
                FileHandle textureFile = findUIFile(name + ".png");
                if (textureFile == null || !textureFile.exists()) {
                    // With no .png fallback either, the original lookup exception is rethrown, so
                    // a missing name fails just as it does outside dev mode.
                    throw e;
                }
                Texture texture = new Texture(textureFile);
                texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);

                TextureRegion region = new TextureRegion(texture);
                drawable = new TextureRegionDrawable(region);
            }
        }
        
        // Reached only after one of the sources succeeded, so failed lookups are retried on every
        // call rather than cached.
        drawableCache.put(name, drawable);

        return drawable;
    }
}
