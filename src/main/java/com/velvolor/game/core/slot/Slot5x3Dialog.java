/*
 * Adds a background and a slot machine image to a slot dialog, each loaded as a texture named
 * after the panel's code. Both textures are disposed once the dialog leaves the stage.
 */
package com.velvolor.game.core.slot;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.velvolor.game.App;
import com.velvolor.game.UI;
import com.kotcrab.vis.ui.widget.VisImage;

public abstract class Slot5x3Dialog extends SlotExclusiveDialog {

    public Image slotMachineImg;

    public Texture slotMachineTexture;

    /**
     * Field initializers run after the superclass constructor, so slotPanel already exists here.
     */
    private Texture bgTexture = App.loadInternalTexture("bg_"+slotPanel.getCode(), "jpg");

    private Image createMachineBg() {
        slotMachineTexture = App.loadInternalTexture("slot_machine_"+slotPanel.getCode());
        return new VisImage(slotMachineTexture);
    }

    public Slot5x3Dialog() {
        bgImage = new Image(bgTexture);
        slotMachineImg = createMachineBg();

        // Inserted at child index 1, so it draws above the first child and below any later ones.
        addActorAt(1, slotMachineImg);

        init();
    }

    /**
     * Hook run at the end of the constructor; it does nothing by default.
     */
    public void init() {
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            if (bgTexture != null) {
                bgTexture.dispose();
                bgTexture = null;
            }
            if (slotMachineTexture != null) {
                slotMachineTexture.dispose();
                slotMachineTexture = null;
            }
        }
    }

    @Override
    protected Button createExitButton() {
        return UI.createImageButton(slotPanel.getDrawable("btn_back"));
    }

}
