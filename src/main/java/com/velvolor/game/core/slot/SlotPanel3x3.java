/*
 * Specializes the slot panel for a 3-reel, 3-line machine drawn with 6 symbol sprites. The
 * constructor builds a background image from a texture keyed by the panel code and inserts it
 * behind the other children. `layoutUI` centers that image before the base layout runs, and
 * `dispose` releases its texture. Most optional widget factories (balance, chest, remaining spins,
 * totals, spin mode) return null for this layout. The buttons that are kept share a fixed
 * 146-pixel width.
 */
package com.velvolor.game.core.slot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ShowSlot3x3HelpCallback;
import com.velvolor.game.callback.ShowSlotRemoteDataCallback;
import com.velvolor.game.drawable.SpineDrawable;
import com.velvolor.game.ui.AnimatedNumberButton;
import com.velvolor.game.ui.AnimatedNumberLabel;
import com.velvolor.game.ui.VHSkin;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisTextButton;

public abstract class SlotPanel3x3 extends SlotPanel implements Disposable {

    public Image bgImage;
    public Texture bgTexture;

    public SlotPanel3x3(String code) {
        super(code);
        // Index 0 places the background first in draw order, so every other actor renders on top
        // of it. `createBg` is overridable and runs here, inside the constructor.
        addActorAt(0, bgImage = createBg());
    }

    @Override
    public void layoutUI() throws Exception {
        if (bgImage != null) {
            // `Align.center` puts the image's center, not its corner, at the origin.
            bgImage.setPosition(0, 0, Align.center);
        }
        super.layoutUI();
    }

    public Image createBg() {
        bgTexture = App.loadInternalTexture("bg_" + getCode());
        return new VisImage(bgTexture);
    }

    /**
     * Only the background texture is owned here. Nulling the field makes a second `dispose` call a
     * no-op instead of disposing twice.
     */
    public void dispose() {
        if (bgTexture != null) {
            bgTexture.dispose();
            bgTexture = null;
        }
    }

    @Override
    protected float animateSpin(byte[][] stopLocation) {
        // The spin arguments are fixed, and the method always returns 1.25 whatever the quick-spin
        // setting.
        slotMachine.spin(12, 40, 0.2f, stopLocation);
        return 1.25f;
    }

    @Override
    public Drawable getMessageBg() {
        Drawable bg = super.getMessageBg();
        // Stretches the message background to the background image's minimum width so both span
        // the same width. This needs `bgImage` to be non-null.
        bg.setMinWidth(bgImage.getDrawable().getMinWidth());
        return bg;
    }

    @Override
    public void addFunctionButtons() {
        // Drawable names carry the panel code as a prefix: for code "x" this looks up "x_rank" and
        // names the actor "function_x_rank".
        addFunctionalButton(getCode() + "_rank", new ShowSlotRemoteDataCallback(this, "LIST_RANK"));
        addFunctionalButton(getCode() + "_list_jackpot", new ShowSlotRemoteDataCallback(this, "LIST_JACKPOT"));
        addFunctionalButton(getCode() + "_history", new ShowSlotRemoteDataCallback(this, "LIST_HISTORY"));
        addFunctionalButton(getCode() + "_help", new ShowSlot3x3HelpCallback(this, getDrawable("popup")));
    }

    public void addFunctionalButton(String name, Callback callback) {
        // Each function icon is drawn over the shared gold circle drawable.
        VisImageButton button = UI.createImageButton(getDrawable(name), getDrawable("btn_circle_gold"), callback);
        button.setName("function_" + name);
        addToRoot(button, true);
    }

    @Override
    public int getNumOfSprite() {
        return 6;
    }

    @Override
    public int getReelCount() {
        return 3;
    }

    @Override
    public Label.LabelStyle createPotAmountLabelStyle() {
        return VHSkin.createLabelStyle("medium-sr-yellow");
    }

    /**
     * Toggle look comes from two drawables: yellow when up, black when checked. The fixed 146x63
     * size matches the other 146-wide buttons.
     */
    private Button createCheckbox(String text) {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.up = getDrawable("btn_plastic_yellow");
        style.checked = getDrawable("btn_plastic_black");
        style.font = VisUI.getSkin().getFont("medium");
        VisTextButton button = new VisTextButton(text, style);
        button.setSize(146, 63);
        return button;
    }

    @Override
    public Button createAutoSpinCheckBox() {
        return createCheckbox(GU.getString("SLOT.AUTO_SPIN"));
    }

    @Override
    public Button createQuickSpinCheckBox() {
        return createCheckbox(GU.getString("SLOT.QUICK_SPIN"));
    }

    @Override
    public SpineDrawable getSpineDrawable(String name) {
        // Looks only in the shared "anim/" folder, not a code-specific one. It returns null rather
        // than falling back when the file is absent.
        String animName = "anim/" + name + ".json";
        FileHandle file = Gdx.files.internal(animName);
        if (file == null || !file.exists()) {
            return null;
        }
        return GU.createSpineDrawable(this.atlas, animName, 1, true);
    }

    @Override
    protected VisTextButton.VisTextButtonStyle createSelectBetLineButtonStyle() {
        return VisUI.getSkin().get("btn_plastic_blue", VisTextButton.VisTextButtonStyle.class);
    }

    @Override
    public Button createSelectBetLineButton() {
        Button button = super.createSelectBetLineButton();
        // Widened to 146 to line up with the checkboxes and bet amount buttons.
        button.setWidth(146);
        return button;
    }

    @Override
    public Button createSpinButton() {
        return UI.createImageButton(getSpinButtonDrawable());
    }

    /**
     * This and the other null-returning factories below mean this layout builds none of those
     * widgets.
     */
    @Override
    public AnimatedNumberButton createAvailableBalanceButton() {
        return null;
    }

    @Override
    public VisTextButton.VisTextButtonStyle createAvailableBalanceButtonStyle() {
        return null;
    }

    @Override
    protected VisTextButton createBetAmountButton(VisTextButton.VisTextButtonStyle buttonStyle, int betAmountValue) {
        VisTextButton button = super.createBetAmountButton(buttonStyle, betAmountValue);
        button.setWidth(146);
        return button;
    }

    @Override
    public AnimatedNumberLabel createRemainChestLabel() {
        return null;
    }

    @Override
    protected Label.LabelStyle createRemainChestLabelStyle() {
        return null;
    }

    @Override
    public AnimatedNumberLabel createRemainSpinLabel() {
        return null;
    }

    @Override
    protected Label.LabelStyle createRemainSpinLabelStyle() {
        return null;
    }

    @Override
    public Button createChestButton(Label label) {
        return null;
    }

    @Override
    protected Button.ButtonStyle createChestButtonStyle() {
        return null;
    }

    @Override
    public AnimatedNumberLabel createTotalBetLabel() {
        return null;
    }

    @Override
    public Label.LabelStyle createTotalBetLabelStyle() {
        return null;
    }

    @Override
    public AnimatedNumberLabel createTotalWinLabel() {
        return null;
    }

    @Override
    public Label.LabelStyle createTotalWinLabelStyle() {
        return null;
    }

    @Override
    public int getLineCount() {
        return 3;
    }

    @Override
    public VisTextButton createSpinModeButton() {
        return null;
    }
}
