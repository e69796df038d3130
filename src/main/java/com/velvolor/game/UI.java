/*
 * Static helpers that build and configure the game's scene2d and VisUI widgets: dialog setup,
 * avatar drawables, a shared loading screen, player row buttons, many button kinds, select boxes,
 * an on/off switch, icon labels, phone verification prompts and drawables read from a texture
 * atlas. Most button factories are overloads that resolve names through a Skin and pass on to
 * three builders taking Drawables, which set size, tint and the click callback. The static
 * loadingScreen field ties showLoadingScreen, updateLoadingProgress and hideLoadingScreen
 * together, so a screen must be shown before progress updates have any effect. Callbacks are
 * attached through GU.addClickCallback.
 */
package com.velvolor.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.velvolor.dic.DicNode;
import com.velvolor.game.callback.ActivatePhoneCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.VerifyCallback;
import com.velvolor.game.place.CPlayerProfileTabbedDialog;
import com.velvolor.game.place.LoadingScreen;
import com.velvolor.game.ui.HFlipNinePatch;
import com.velvolor.game.ui.PlayerData;
import com.velvolor.game.ui.SelectBoxItem;
import com.velvolor.game.ui.TabbedDialog;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisImageTextButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class UI {
    /**
     * Used as the height of the verification buttons added below.
     */
    public static final int CONTROL_HEIGHT = 58;
    public static final int CONTROL_WIDTH = 200;

    public static final int DIALOG_CONTENT_HEIGHT = 520;
    public static final int DIALOG_CONTENT_WIDTH = 1080;

    /**
     * POPUP_PADDING is the top gap above the verification buttons, POPUP_H_PADDING the cell
     * spacing in player row labels, and POPUP_PADDING_X2 works out to 32.
     */
    public static final int POPUP_PADDING = 16;
    public static final int POPUP_H_PADDING = 8;
    public static final int POPUP_PADDING_X2 = POPUP_PADDING * 2;

    /**
     * Set by showLoadingScreen, read by updateLoadingProgress and cleared by hideLoadingScreen;
     * null means no screen is on the stage, and progress updates are then ignored.
     */
    public static LoadingScreen loadingScreen = null;

    /**
     * Sets up closing behaviour, padding and table defaults on a dialog; call it before content is
     * added, since the defaults only affect cells created later.
     */
    public static void applyDialog(final VisDialog dialog, boolean closeIfOutside, boolean closeOnEscape, boolean closeButton) {
        if (closeIfOutside) {
            dialog.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Touch coordinates arrive in the dialog's local space, so a point left of 0,
                    // beyond the width, below 0 or above the height lies outside the dialog; the
                    // touch is consumed only in that case, and touches inside return false.
                    if (x < 0 || x > dialog.getWidth() || y < 0 || y > dialog.getHeight()) {
                        dialog.hide();
                        return true;
                    }
                    return false;
                }
            });
        }

        if (closeOnEscape) {
            dialog.closeOnEscape();
        }

        dialog.setKeepWithinStage(false);
        Label titleLabel = dialog.getTitleLabel();
        titleLabel.setAlignment(Align.center);

        // An 80 px top pad leaves room for a title or tabs; a plain dialog with empty title text
        // gets 28 px, the same as its sides.
        if (dialog instanceof TabbedDialog || titleLabel.getText().length > 0) {
            dialog.pad(80f, 28f, 0f, 28f);
        } else {
            dialog.pad(28f, 28f, 0f, 28f);
        }

        if (closeButton) {
            dialog.addCloseButton();
        }

        Table contentTable = dialog.getContentTable();
        Table buttonsTable = dialog.getButtonsTable();

        // Content cells are spaced 16 px with no bottom pad, and each button cell gets 8 px above
        // it, so the buttons sit close under the content.
        contentTable.pad(16f).padBottom(0f).defaults().space(16f);
        buttonsTable.pad(0f, 16f, 16f, 16f).defaults().padTop(8f).space(16f);
    }

    public static Image createAvatarImage(int avatarId) {
        return new Image(createAvatarDrawable(avatarId));
    }

    public static Drawable createAvatarDrawable(int avatarId) {
        // Default avatar: no frame, the "player_border" drawable as its shadow, shifted by 0.06.
        return createAvatarDrawable(avatarId, null, GU.getDrawable("player_border"), 0.06f);
    }

    public static Drawable createAvatarDrawable(int avatarId, String frameDrawableName, Drawable shadow, float shadowOffset) {
        // A null or empty frame name passes a null frame on to GU instead of looking up a
        // drawable.
        return GU.createAvatarDrawable(avatarId, frameDrawableName == null || frameDrawableName.isEmpty() ? null : GU.getDrawable(frameDrawableName), shadow, shadowOffset);
    }

    public static void changeAvatarImageButton(VisImageButton imageButton, int avatarId) {
        // Replaces the up image in the button's style object instead of creating a new button, so
        // the button keeps its listeners and layout.
        imageButton.getStyle().imageUp = createAvatarDrawable(avatarId);
    }

    public static void changeAvatarImage(Image image, int avatarId) {
        image.setDrawable(createAvatarDrawable(avatarId));
    }

    /**
     * Call hideLoadingScreen before calling this again; otherwise the field points only at the new
     * screen and the earlier one can no longer be faded or disposed from here.
     */
    public static void showLoadingScreen() {
        loadingScreen = new LoadingScreen();
        loadingScreen.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        GU.getStage().addActor(loadingScreen);
    }

    public static void updateLoadingProgress(float progress) {
        if (null != loadingScreen) {
            loadingScreen.updateLoadingProgress(progress);
        }
    }

    public static void hideLoadingScreen(final Runnable callback) {
        final LoadingScreen lScreen = loadingScreen;
        // The field is cleared before the fade starts, so progress updates during the 0.5 s fade
        // are ignored and a new showLoadingScreen call does not touch the fading screen.
        loadingScreen = null;
        if (lScreen != null) {
            lScreen.addAction(Actions.sequence(
                    Actions.alpha(0f, 0.5f),
                    Actions.run(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Removal and disposal run only after the alpha action reaches
                                    // 0, and the callback runs last, so it never sees the old
                                    // screen on the stage.
                                    lScreen.remove();
                                    lScreen.dispose();
                                    if (null != callback) {
                                        callback.run();
                                    }
                                }
                            }
                    )
            ));
        } else {
            // With no screen shown, the callback runs at once and synchronously instead of after a
            // fade.
            if (null != callback) {
                callback.run();
            }
        }
    }

    /**
     * Fills a VisButton with a 103 px avatar and a label table that has a name row and a balance
     * row, then attaches the callback when one is given; the button is returned so calls can be
     * chained.
     */
    public static Button applyPlayerRowButton(VisButton button, PlayerData playerData, Callback callback) {
        boolean online = playerData.isOnline();
        VisTable labelsTable = new VisTable();
        labelsTable.defaults().space(UI.POPUP_H_PADDING);

        String name = playerData.getFullName();
        // Names longer than 16 characters are cut to 14 and get "..." added: a 20-character name
        // becomes 17 characters.
        if (name.length() > 16) {
            name = name.substring(0, 14) + "...";
        }
        // Online players get a highlighted name colour; -1 is 0xffffffff, white. The name label
        // spans 3 columns, and with its icon the row is 4 columns wide, which matches the two
        // icon-and-label pairs below it.
        addIconLabel(labelsTable, playerData.isMale() ? "ic_male" : "ic_female", name, online ? 0xf5ce29ff : -1).fillX().left().colspan(3);
        labelsTable.row();
        // With a level present, the row shows the balance in the current player's currency, with
        // its icon chosen by currency number, plus the score. A null balance shows as 0.
        if (playerData.getLevel() != null) {
            Long scoreBalance;
            if(GU.getCPlayer().getCurrency()==GU.CURRENCY_CHIP){
                scoreBalance=playerData.getChipBalance();
            }else{
                scoreBalance=playerData.getStarBalance();
            }
            addIconLabel(labelsTable, "ic_currency_" + GU.getCPlayer().getCurrency(), StringUtil.formatMoney(scoreBalance == null ? 0 : scoreBalance), 0xffcc00ff).width(128);
            addIconLabel(labelsTable, "ic_sword", StringUtil.formatLongMoney(playerData.getScore()), -1).growX();
        } else {
            // Without a level, each balance that is not null gets its own fixed icon, so the row
            // may hold zero, one or two pairs.
            if (playerData.getChipBalance() != null) {
                addIconLabel(labelsTable, "ic_currency_0", StringUtil.formatMoney(playerData.getChipBalance()), 0xffcc00ff).width(128);
            }
            if (playerData.getStarBalance() != null) {
                addIconLabel(labelsTable, "ic_currency_1", StringUtil.formatMoney(playerData.getStarBalance()), 0xffcc00ff).growX();
            }
        }
        button.add(createAvatarImage(playerData.getAvatarId())).size(103);
        button.add(labelsTable).growX();

        if (null != callback) {
            GU.addClickCallback(button, callback);
        }

        return button;
    }

    /**
     * Puts a centred label 16 px in from the button's top-right corner, based on the button's
     * current size, so the button must be sized first. The name lets callers look the tip up later
     * with findActor.
     */
    public static VisLabel addButtonTip(Button button, String name, String text) {
        VisLabel label = new VisLabel(text, "button_tip");
        label.setAlignment(Align.center);
        label.setName(name);
        label.setPosition(button.getWidth() - 16, button.getHeight() - 16, Align.center);
        button.addActor(label);
        return label;
    }

    public static VisCheckBox createCheckBox(String label, Callback callback) {
        VisCheckBox checkBox = new VisCheckBox(label);
        checkBox.getLabelCell().padLeft(8f);
        GU.addClickCallback(checkBox, callback);
        // pack sizes the checkbox to its preferred size now that the label padding is set.
        checkBox.pack();
        return checkBox;
    }

    public static VisTextButton createTextButton(String text, String styleName, Callback callback) {
        VisTextButton button = new VisTextButton(text, styleName);
        GU.addClickCallback(button, callback);
        return button;
    }

    public static VisTextButton createTextButton(String text, VisTextButton.VisTextButtonStyle style, Callback callback) {
        VisTextButton button = new VisTextButton(text, style);
        GU.addClickCallback(button, callback);
        return button;
    }

    public static VisImageTextButton createImageTextButton(String drawableName, String text, Callback callback) {
        VisImageTextButton button = new VisImageTextButton(text, GU.getDrawable(drawableName));
        // Leaves an 8 px gap between the image and the text.
        button.getLabelCell().padLeft(8f);
        GU.addClickCallback(button, callback);
        return button;
    }

    public static VisImageButton createCircleFrameButton(String drawableName, Callback callback) {
        return createCircleFrameButton(GU.getDrawable(drawableName), callback);
    }

    /**
     * The given drawable is drawn over the yellow circle frame used as the up background; the
     * button takes the frame's size and the image is not tinted.
     */
    public static VisImageButton createCircleFrameButton(Drawable drawable, Callback callback) {
        return createImageButton(
                drawable,
                GU.getDrawable("btn_circle_frame_yellow"),
                callback
        );
    }

    public static VisImageButton createCirclePurpleButton(String drawableName, Callback callback) {
        // The tint 0xffffffff is the int -1, which the base builder reads as "no tint".
        return createImageButton(
                VisUI.getSkin(),
                drawableName,
                0xffffffff,
                "btn_circle_purple",
                callback
        );
    }


    public static VisImageButton createImageButton(Skin skin,String drawableName, int tint, Callback callback) {
        // A null or empty name gives a button with no image and skips the skin lookup.
        return createImageButton(drawableName == null || drawableName.isEmpty() ? null : skin.getDrawable(drawableName), tint, callback);
    }

    public static VisImageButton createImageButton(String drawableName, int tint, Callback callback) {
        return createImageButton(
                VisUI.getSkin(),
                drawableName,
                tint,
                callback
        );
    }

    public static VisImageButton createImageButton(String drawableName, Callback callback) {
        // As above, 0xffffffff equals -1, so the drawable is used untinted.
        return createImageButton(
                VisUI.getSkin(),
                drawableName,
                0xffffffff,
                callback
        );
    }

    /**
     * The button is sized to the drawable's minimum size; a null drawable leaves the default size.
     */
    public static VisImageButton createImageButton(Drawable drawable) {
        VisImageButton result = new VisImageButton(drawable);
        if (null != drawable) {
            result.setSize(drawable.getMinWidth(), drawable.getMinHeight());
        }
        return result;
    }

    public static VisImageButton createImageButton(Drawable drawable, Callback callback) {
        VisImageButton button = createImageButton(drawable);
        GU.addClickCallback(button, callback);
        return button;
    }

    public static VisImageButton createImageButton(
            Drawable drawable,
            Drawable upDrawable,
            Callback callback
    ) {
        return createImageButton(drawable, -1, upDrawable, callback);
    }

    /**
     * Base builder for framed buttons: the image is tinted unless the tint is -1, and upDrawable
     * becomes the background. The button takes upDrawable's minimum size, so upDrawable must not
     * be null.
     */
    public static VisImageButton createImageButton(
            Drawable drawable,
            int tint,
            Drawable upDrawable,
            Callback callback
    ) {
        if(tint != -1) {
            drawable = GU.tint(drawable, tint);
        }
        VisImageButton result = new VisImageButton(drawable);
        result.getStyle().up = upDrawable;
        result.setSize(upDrawable.getMinWidth(), upDrawable.getMinHeight());
        GU.addClickCallback(result, callback);
        return result;
    }

    /**
     * Base builder for unframed buttons: the same tint rule, but the size comes from the image
     * itself and is skipped when the image is null.
     */
    public static VisImageButton createImageButton(Drawable drawable, int tint, Callback callback) {
        if(tint != -1) {
            drawable = GU.tint(drawable, tint);
        }
        VisImageButton result = new VisImageButton(drawable);
        if (null != drawable) {
            result.setSize(drawable.getMinWidth(), drawable.getMinHeight());
        }
        GU.addClickCallback(result, callback);
        return result;
    }

    /**
     * Both names are resolved in the given skin, then handed to the framed builder.
     */
    public static VisImageButton createImageButton(
            Skin skin,
            String drawableName,
            int tint,
            String upDrawableName,
            Callback callback
    ) {
        return createImageButton(
                skin.getDrawable(drawableName),
                tint,
                skin.getDrawable(upDrawableName),
                callback
        );
    }

    public static VisImageButton createImageButton(
            Skin skin,
            String drawableName,
            String upDrawableName,
            Callback callback
    ) {
        return createImageButton(
                skin.getDrawable(drawableName),
                skin.getDrawable(upDrawableName),
                callback
        );
    }

    public static VisImageButton createImageButton(Skin skin, String drawableName, Callback callback) {
        return createImageButton(skin.getDrawable(drawableName), callback);
    }

    public static VisImageButton createImageButton(
            String drawableName,
            int tint,
            String upDrawableName,
            Callback callback
    ) {
        // Uses the default VisUI skin with an explicit tint; pass -1 or 0xffffffff to leave the
        // image untinted.
        return createImageButton(
                VisUI.getSkin(),
                drawableName,
                tint,
                upDrawableName,
                callback
        );
    }

    public static VisImageButton createImageButton(
            String drawableName,
            String upDrawableName,
            Callback callback
    ) {
        return createImageButton(
                VisUI.getSkin(),
                drawableName,
                0xffffffff,
                upDrawableName,
                callback
        );
    }

    /**
     * Selects the first item whose value equals selectedValue. A null selectedValue, or one that
     * matches nothing, keeps the select box's default selection: for values "a", "b", "b", asking
     * for "b" picks index 1.
     */
    public static SelectBox<SelectBoxItem> createSelectBox(Array<SelectBoxItem> items, Object selectedValue) {
        SelectBox<SelectBoxItem> selectBox = new VisSelectBox<>();
        selectBox.setItems(items);
        if (selectedValue != null) {
            for (int i = 0; i < items.size; i++) {
                if (selectedValue.equals(items.get(i).getValue())) {
                    selectBox.setSelectedIndex(i);
                    break;
                }
            }
        }
        return selectBox;
    }

    public static VisTextButton createSwitch(final String uncheckedCaption, final String checkedCaption, Callback changeCallback) {
        // The "setting_switch" drawable must be a TextureRegionDrawable, since its region is taken
        // through a cast.
        TextureRegion textureRegion = (((TextureRegionDrawable) GU.getDrawable("setting_switch")).getRegion());

        // Both states use the same region with splits of 116 and 28; the checked state uses a
        // horizontally flipped patch, so the knob moves to the other side.
        NinePatchDrawable uncheckedDrawable = new NinePatchDrawable(new NinePatch(textureRegion, 116, 28, 0, 0));
        NinePatchDrawable checkedDrawable = new NinePatchDrawable(new HFlipNinePatch(textureRegion, 116, 28, 0, 0));
        // Left and right widths are swapped between the states (120/20 unchecked, 20/120 checked),
        // so the caption always sits in the wide part, away from the knob.
        uncheckedDrawable.setLeftWidth(120f);
        uncheckedDrawable.setRightWidth(20f);
        checkedDrawable.setLeftWidth(20f);
        checkedDrawable.setRightWidth(120f);

        VisTextButton.VisTextButtonStyle textButtonStyle = new VisTextButton.VisTextButtonStyle();
        textButtonStyle.up = uncheckedDrawable;
        textButtonStyle.checked = checkedDrawable;
        textButtonStyle.font = GU.getFont("large");
        // Separate font colours are set for the unchecked and checked states.
        textButtonStyle.fontColor = new Color(0xcd2421ff);
        textButtonStyle.checkedFontColor = new Color(0x93fe3cff);

        final VisTextButton button = createTextButton(uncheckedCaption, textButtonStyle, changeCallback);
        // On each change the caption and alignment follow the checked state: the checked caption
        // is left-aligned and the unchecked one right-aligned. Before the first change the button
        // shows the unchecked caption with the label's default alignment.
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                button.setText(button.isChecked() ? checkedCaption : uncheckedCaption);
                button.getLabel().setAlignment(button.isChecked() ? Align.left : Align.right);
            }
        });
        return button;
    }

    public static Cell addIconLabel(Table labelsTable, String drawable, String text, int color) {
        // Same as the full form, using the "medium" label style.
        return addIconLabel(labelsTable, drawable, text, "medium", color);
    }

    public static Cell addIconLabel(Table labelsTable, String drawable, String text, String style, int color) {
        // If the icon lookup or sizing throws, no icon cell is added and the label takes the
        // icon's column, which shifts that row by one column.
        try {
            Drawable iconDrawable = GU.getDrawable(drawable);
            labelsTable.add(new Image(iconDrawable)).size(iconDrawable.getMinWidth(), iconDrawable.getMinHeight());
        } catch (Exception x) {
        }
        // The int colour is read as RGBA8888, so -1 gives white.
        return labelsTable.add(new VisLabel(text, style, new Color(color)));
    }

    public static <T extends Actor> Cell<T> addInputControl(Table table, String text, T actor) {
        // Same as addInputControlStraight, but the control is at least 400 px wide and grows to
        // fill the row.
        return addInputControlStraight(table, text, actor).minWidth(400f).growX();
    }

    public static <T extends Actor> Cell<T> addInputControlStraight(Table table, String text, T actor) {
        // The text is a string key resolved by GU.getString, shown right-aligned against the
        // control in the next cell.
        table.add(new VisLabel(GU.getString(text), "input")).align(Align.right);
        return table.add(actor);
    }

    /**
     * Replaces the select box items with the dictionary's children, each showing its value and
     * carrying its node name as the item value.
     */
    public static void applySelectBox(VisSelectBox<SelectBoxItem> selectBox, DicNode dic) {
        Array<SelectBoxItem> items = new Array<SelectBoxItem>();

        String placeholder = dic.getValue();
        // A non-empty value on the parent node becomes a first placeholder item whose value is the
        // empty string, so selecting it can be told apart from a real choice.
        if (placeholder != null && !placeholder.isEmpty()) {
            items.addAll(new SelectBoxItem(placeholder, ""));
        }

        for (DicNode node : dic.getChildList()) {
            items.addAll(new SelectBoxItem(node.getValue(), node.getNodeName()));
        }

        selectBox.setItems(items);
    }

    /**
     * Adds the generic verification text on its own row, then a verify button handled by
     * VerifyCallback.
     */
    public static void addPhoneVerificationRequiredMessage(Table table) {
        table.add(new VisLabel(GU.getString("VERIFICATION_REQUIRED"))).row();
        table.add(createTextButton(GU.getString("VERIFY"), Artist.getActionButtonStyle(), new VerifyCallback())).height(CONTROL_HEIGHT).padTop(POPUP_PADDING);
    }

    public static void addPhoneVerificationRequiredMessage(String infoKey, final Table table, final Callback callback) {
        // A message keyed by infoKey is tried first; a null or empty result falls back to the
        // generic VERIFICATION_REQUIRED text.
        String s = GU.getString("VERIFICATION_REQUIRED." + infoKey);
        if (s == null || s.isEmpty()) {
            s = GU.getString("VERIFICATION_REQUIRED");
        }

        final VisLabel label = new VisLabel(s, "m-small");
        label.setAlignment(Align.center);
        label.setWrap(true);
        table.add(label).growX().row();

        final VisTextButton button = new VisTextButton(GU.getString("VERIFY"), Artist.getActionButtonStyle());
        table.add(button).height(CONTROL_HEIGHT).padTop(POPUP_PADDING);
        // The callback handed to ActivatePhoneCallback removes the prompt label and button,
        // reloads the open profile dialog's tab if there is one, then runs the caller's callback
        // if it was given.
        ActivatePhoneCallback cb = new ActivatePhoneCallback(
                new Callback() {
                    @Override
                    public void call() throws Exception {
                        label.remove();
                        button.remove();
                        CPlayerProfileTabbedDialog instance = CPlayerProfileTabbedDialog.instance;
                        if (null != instance) {
                            instance.reloadTab();
                        }
                        if (null != callback) {
                            callback.call();
                        }
                    }
                }
        );
        GU.addClickCallback(button, cb);
    }

    /**
     * Reads from the effect atlas held by the app, which must be an App instance for the cast.
     */
    public static Drawable getEffectDrawable(String key) {
        return getDrawable(((App) GU.getApp()).effectAtlas, key);
    }

    /**
     * Returns null when the atlas has no region with that key. A region with "split" values
     * becomes a nine-patch drawable, and any other region a plain region drawable.
     */
    public static Drawable getDrawable(TextureAtlas atlas, String key) {
        TextureAtlas.AtlasRegion region = atlas.findRegion(key);
        if(region == null) {
            return null;
        }

        int[] split = region.findValue("split");
        if (split != null) {
            // The split values are passed in order as left, right, top and bottom, the order the
            // NinePatch constructor expects.
            NinePatch patch = new NinePatch(
                    region,
                    split[0],
                    split[1],
                    split[2],
                    split[3]
            );
            int[] pad = region.findValue("pad");
            // Optional "pad" values set the nine-patch content padding in the same left, right,
            // top, bottom order; without them the patch keeps its default padding.
            if (pad != null) {
                patch.setPadding(pad[0], pad[1], pad[2], pad[3]);
            }
            return new NinePatchDrawable(patch);
        } else {
            return new TextureRegionDrawable(region);
        }
    }
}
