/*
 * Specializes the slot panel for a 5-reel, 3-line machine with 7 symbol sprites. The panel owns
 * its own atlas and skin, loaded from a folder named by the panel code, and all fonts and most
 * styles come from them through the `createProper*` helpers. The quick-spin checkbox shortens the
 * reel spin, win-line animation and ending duration. The bet amount buttons are shown one at a
 * time in a rotating ring. Popup dialogs get a shared close button and padding, and the help panel
 * builds payout tables per symbol. `dispose` releases the atlas and skin.
 */
package com.velvolor.game.core.slot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowSlot5x3HelpCallback;
import com.velvolor.game.callback.ShowSlotRemoteDataCallback;
import com.velvolor.game.drawable.SpineDrawable;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.RemoteDataDialog;
import com.velvolor.game.ui.TabbedDialog;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public abstract class SlotPanel5x3 extends SlotPanel implements Disposable {
    /**
     * Field initializers run after `super(code)` returns, so the atlas and skin do not exist while
     * the base constructor runs. The atlas path is "<code>/ui.atlas".
     */
    private TextureAtlas atlas = new TextureAtlas(getCode() + "/ui.atlas");
    private Skin skin = new Skin(atlas);
    protected Button listTopPlayerButton;

    public SlotPanel5x3(String code) {
        super(code);
        // The skin definition is loaded against regions of the atlas created above.
        skin.load(Gdx.files.internal(getCode() + "/ui.json"));
    }

    @Override
    public Button createSpinModeButton() {
        VisImageButton.VisImageButtonStyle style = new VisImageButton.VisImageButtonStyle();
        style.checked = getDrawable("real_mode");
        style.up = getDrawable("free_mode");
        return new VisImageButton(style);
    }

    @Override
    public void init() {
        // The field is assigned before `super.init()` and before `updateButtonsState` can read it.
        GU.addClickCallback(listTopPlayerButton = createListTopPlayerButton(), new ShowSlotRemoteDataCallback(this, "LIST_TOP_PLAYER"));
        addToRoot(listTopPlayerButton, true);
        super.init();
    }

    public Button createListTopPlayerButton() {
        return new VisTextButton(GU.getString("SLOT.LIST_TOP_PLAYER"), createBetAmountButtonStyle());
    }

    @Override
    public void updateButtonsState() {
        super.updateButtonsState();
        // The top-player list is disabled while auto spin is checked.
        setButtonEnabled(listTopPlayerButton, !autoSpinCheckBox.isChecked());
    }

    @Override
    public SpineDrawable getSpineDrawable(String name) {
        // Looks in the panel's own code folder first and falls back to the base lookup when the
        // file is missing.
        String animName = getCode() + "/" + name + ".json";
        FileHandle file = Gdx.files.internal(animName);
        if (file == null || !file.exists()) {
            return super.getSpineDrawable(name);
        }
        return GU.createSpineDrawable(this.atlas, animName, 1, true);
    }

    @Override
    public BitmapFont getFont(String name) {
        return skin.getFont(name);
    }

    @Override
    public void dispose() {
        // Releases both resources created by the field initializers.
        atlas.dispose();
        skin.dispose();
    }

    @Override
    protected Label.LabelStyle createRemainChestLabelStyle() {
        // An empty background name leaves the label without a background, because the helper skips
        // null or empty names.
        return createProperLabelStyle("", "small");
    }

    @Override
    protected Label.LabelStyle createRemainSpinLabelStyle() {
        return createProperLabelStyle("bg_remain_spin", "small");
    }

    @Override
    protected Button.ButtonStyle createChestButtonStyle() {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.up = getDrawable("bg_remain_chest");
        return style;
    }

    @Override
    public VisTextButton.VisTextButtonStyle createBetAmountButtonStyle() {
        return createProperTextButtonStyle("btn_bet_amount", "small");
    }

    @Override
    public Label.LabelStyle createTotalBetLabelStyle() {
        return createProperLabelStyle("bg_total_bet", "small");
    }

    @Override
    public Label.LabelStyle createTotalWinLabelStyle() {
        return createProperLabelStyle("bg_total_win", "small");
    }

    @Override
    public Label.LabelStyle createPotAmountLabelStyle() {
        return createProperLabelStyle("bg_pot_amount", "medium");
    }

    @Override
    protected VisTextButton.VisTextButtonStyle createSelectBetLineButtonStyle() {
        return createProperTextButtonStyle("btn_select_bet_line", "small");
    }

    public Drawable getChestDrawable() {
        return getDrawable("chest");
    }

    @Override
    public Button createSpinButton() {
        return UI.createImageButton(getSpinButtonDrawable());
    }

    @Override
    public Button createAutoSpinCheckBox() {
        VisImageButton.VisImageButtonStyle style = new VisImageButton.VisImageButtonStyle();
        style.checked = getDrawable("btn_auto_spin_ck");
        style.up = getDrawable("btn_auto_spin");
        return new VisImageButton(style);
    }

    @Override
    public Button createQuickSpinCheckBox() {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.checked = getDrawable("btn_quick_spin_ck");
        style.up = getDrawable("btn_quick_spin");
        style.font = getFont("small");
        return new VisTextButton(GU.getString("SLOT.QUICK_SPIN").toUpperCase(), style);
    }

    @Override
    public VisTextButton.VisTextButtonStyle createAvailableBalanceButtonStyle() {
        // A null background gives a text-only style with no up drawable.
        return createProperTextButtonStyle(null, "medium");
    }

    /**
     * Null or empty background leaves `up` unset. The font always comes from this panel's skin
     * through `getFont`.
     */
    public VisTextButton.VisTextButtonStyle createProperTextButtonStyle(String background, String fontName) {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        if (background != null && !background.isEmpty()) {
            style.up = getDrawable(background);
        }
        style.font = getFont(fontName);
        return style;
    }

    public VisTextButton.VisTextButtonStyle createProperTextButtonStyle(String background, String fontName, Color fontColor) {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        if (background != null && !background.isEmpty()) {
            style.up = getDrawable(background);
        }
        // A null color keeps the style's default font color.
        if (fontColor != null) {
            style.fontColor = fontColor;
        }
        style.font = getFont(fontName);
        return style;
    }

    public Label.LabelStyle createProperLabelStyle(String background, String fontName, Color fontColor) {
        Label.LabelStyle style = new Label.LabelStyle();
        if (background != null && !background.isEmpty()) {
            style.background = getDrawable(background);
        }
        if (fontColor != null) {
            style.fontColor = fontColor;
        }
        style.font = getFont(fontName);
        return style;
    }

    public Label.LabelStyle createProperLabelStyle(String background, String fontName) {
        return createProperLabelStyle(background, fontName, null);
    }

    @Override
    public void addFunctionButtons() {
        // The "rank" icon opens the jackpot list. Names have no code prefix here, unlike the 3x3
        // panel.
        addFunctionalButton("rank", new ShowSlotRemoteDataCallback(this, "LIST_JACKPOT"));
        addFunctionalButton("history", new ShowSlotRemoteDataCallback(this, "LIST_HISTORY"));
        addFunctionalButton("help", new ShowSlot5x3HelpCallback(this));
    }

    public void addFunctionalButton(String name, Callback callback) {
        VisImageButton button = UI.createImageButton(getDrawable(name), getDrawable("btn_function"), callback);
        button.setName("function_" + name);
        addToRoot(button, true);
    }

    @Override
    protected void betAmountChanged() {
        super.betAmountChanged();

        // Treats the buttons as a ring: each button's value is written as the text of the
        // following button, and the last wraps to the first. With three buttons holding A, B, C,
        // button 1 shows A, button 2 shows B and button 0 shows C. Only the button after the
        // checked one stays on the root, so the visible button shows the current bet while its own
        // value is the next amount.
        for (int i = 0; i < betAmountButtons.length; i++) {
            int nextIndex = i + 1;
            if (nextIndex >= betAmountButtons.length) {
                nextIndex = 0;
            }
            VisTextButton current = (VisTextButton) betAmountButtons[i];
            VisTextButton next = (VisTextButton) betAmountButtons[nextIndex];
            // Each button's user object must be an Integer, or this cast fails.
            next.setText(StringUtil.formatLongMoney(((Integer) current.getUserObject()).intValue()));
            if (betAmountButtonGroup.getChecked() == current) {
                addToRoot(next, true);
            } else {
                next.remove();
            }
        }
    }

    @Override
    protected float animateSpin(byte[][] result) {
        // Quick spin uses 4 and 0.1 instead of 12 and 0.2, and returns 0.7 instead of 2.
        slotMachine.spin(quickSpinCheckBox.isChecked() ? 4 : 12, 40, quickSpinCheckBox.isChecked() ? 0.1f : 0.2f, result);
        return quickSpinCheckBox.isChecked() ? 0.7f : 2f;
    }

    @Override
    public void animateWinLine(byte id) {
        // Passes 2 in quick mode and 4 otherwise to the two-argument overload.
        animateWinLine(id, quickSpinCheckBox.isChecked() ? 2 : 4);
    }

    @Override
    public float getEndingDuration(long winAmount, byte spinCount, byte chestCount, boolean bigWin, boolean jackpot) {
        // Halves the base duration only when quick spin is on and the result is neither a jackpot
        // nor a big win. A base of 3.0 becomes 1.5 for an ordinary quick win, and stays 3.0 for a
        // jackpot.
        return super.getEndingDuration(winAmount, spinCount, chestCount, bigWin, jackpot) / (jackpot || bigWin || !quickSpinCheckBox.isChecked() ? 1 : 2);
    }

    public void formatPopupDialog(AppDialog dialog) {
        dialog.getTitleLabel().setAlignment(Align.center);

        VisImageButton closeBtn = new VisImageButton(getDrawable("popup_close"));
        closeBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                dialog.fadeOut();
            }
        });

        // Cancelling the touch keeps it from propagating to the dialog's own listeners, while the
        // change listener above still closes the dialog.
        closeBtn.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.cancel();
                return true;
            }
        });
        addPopupCloseButton(dialog, closeBtn);

        Table content = dialog.getContentTable();
        Table buttons = dialog.getButtonsTable();
        // Remote data dialogs get 16 padding and all others get 32; the bottom of the content and
        // the top of the buttons are zeroed.
        if (dialog instanceof RemoteDataDialog) {
            content.pad(16).padBottom(0).defaults().space(16);
            buttons.pad(16).padTop(0);
        } else {
            content.pad(32).padBottom(0).defaults().space(16);
            buttons.pad(32).padTop(0);
        }

        if (dialog instanceof TabbedDialog) {
            // Overrides the top padding set above, so a tabbed non-remote dialog ends with 32 on
            // the sides and 16 on top.
            content.padTop(16);
        }
        buttons.defaults().padTop(8).space(16);
    }

    protected Cell addPopupCloseButton(AppDialog dialog, VisImageButton closeBtn) {
        Drawable bg = closeBtn.getStyle().imageUp;
        Table title = dialog.getTitleTable();
        Cell cell = title.add(closeBtn);
        // Left padding equal to the close icon's width balances the button on the right, so the
        // centered title stays centered.
        title.padLeft(bg.getMinWidth());
        return cell;
    }

    public VisTextButton createPopupDialogButton(String text) {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.up = getDrawable("btn_popup");
        style.font = getFont("small");
        VisTextButton button = new VisTextButton(GU.getString(text).toUpperCase(), style);
        // Sized to the background's minimum size so the button matches its artwork.
        button.setSize(style.up.getMinWidth(), style.up.getMinHeight());
        return button;
    }

    @Override
    public int getNumOfSprite() {
        return 7;
    }

    @Override
    public int getReelCount() {
        return 5;
    }

    @Override
    public int getLineCount() {
        return 3;
    }

    public void addPrizeGroup(Table parent, int j) {
        // the first three symbols use the larger label styles
        boolean large = j < 3;

        Table group = new VisTable();
        // Each group is a fixed 208 wide, with 44 top padding leaving room for the symbol that
        // overhangs it.
        parent.add(group).width(208).padTop(44);
        group.setBackground(getDrawable("bg_payout"));

        Drawable symbol = symbols[j];
        // Negative padding pulls the symbol half above the group's top edge. For a 100-high
        // symbol, top padding is -66 and bottom padding is 30.
        group.add(new VisImage(symbol)).colspan(3).padTop(-symbol.getMinHeight() / 2 - 16).padBottom(-symbol.getMinHeight() / 2 + 80).row();
        for (Payout payout : getPayouts()) {
            // Payouts are keyed by symbol index as a byte; a payout that does not involve this
            // symbol is skipped.
            Byte count = payout.countByType.get((byte) j);
            if (count == null) {
                continue;
            }
            // Prize type 0 gets an "x" multiplier prefix: a rate of 1500 reads "x1,500".
            String rateText = (payout.prizeType == 0 ? "x" : "") + StringUtil.format(payout.rate, "#,###");
            String countStyle = "payout_count_" + (large ? "medium" : "small");
            String rateStyle = "payout_rate_" + (large ? "medium" : "small");
            String countText = "x" + count;
            group.add(new Label(countText, getSkin(), countStyle)).expandX().left();
            // Type 10 shows the jackpot text across both remaining columns. Types 11 and 12 use
            // the spin and chest drawables, and anything else uses the currency icon.
            if (payout.prizeType == 10) {
                group.add(new Label(GU.getString("SLOT.JACKPOT"), getSkin(), "payout_count_medium")).colspan(2).right();
            } else {
                group.add(new Label(rateText, getSkin(), rateStyle)).expandX().padRight(4).right();
                Drawable currencyDrawable;
                if (payout.prizeType == 11) {
                    currencyDrawable = this.getSpinButtonDrawable();
                } else if (payout.prizeType == 12) {
                    currencyDrawable = this.getChestDrawable();
                } else {
                    currencyDrawable = GU.getDrawable("ic_currency_" + getCurrency());
                }
                // Scales the icon to 28 wide while keeping its aspect ratio: a 56x40 drawable
                // becomes 28x20.
                float currencyDrawableHeight = currencyDrawable.getMinHeight() * 28 / currencyDrawable.getMinWidth();
                group.add(new VisImage(currencyDrawable)).padTop(2).size(28, currencyDrawableHeight);
            }
            group.row();
        }
    }

    public void createHelpPanel(Table table) {
        table.defaults().space(32);
        Table container = new Table();
        container.defaults().space(32);
        // The first three symbols go in the top row and the rest in a second row. This requires
        // `symbols` to hold at least three entries.
        for (int j = 0; j < 3; j++) {
            this.addPrizeGroup(container, j);
        }
        Table container2 = new Table();
        container2.defaults().space(32);
        for (int j = 3; j < symbols.length; j++) {
            this.addPrizeGroup(container2, j);
        }
        table.add(container).row();
        table.add(container2).row();
    }
}
