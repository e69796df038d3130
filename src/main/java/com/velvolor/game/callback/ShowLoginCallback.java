/*
 * Shows the login-method selection dialog with a custom window skin built from a texture loaded on
 * each call. The anonymous dialog subclass ties that texture's lifetime to the dialog by disposing
 * it once the dialog leaves its stage, and it adjusts the close button and title layout.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.place.SelectLoginMethodDialog;
import com.kotcrab.vis.ui.widget.VisImageButton;

public class ShowLoginCallback implements Callback {
    @Override
    public void call() throws Exception {
        Texture bgTexture = App.loadInternalTexture("login_dialog_bg", "png");
        Window.WindowStyle style = new Window.WindowStyle();
        style.background = new TextureRegionDrawable(bgTexture);
        // These border sizes become the drawable's insets, which the window uses as padding so the
        // content sits inside the background artwork.
        style.background.setTopHeight(210);
        style.background.setBottomHeight(222);
        style.background.setLeftWidth(200);
        style.background.setRightWidth(200);
        style.stageBackground = GU.getDrawable("dialog_stage_bg");
        style.titleFont = GU.getFont("b-x-large-yellow");
        GU.showDialog(new SelectLoginMethodDialog(style) {
            @Override
            protected void setStage(Stage stage) {
                super.setStage(stage);
                // A null stage means the dialog was removed, so the texture loaded for this
                // showing is released here.
                if (stage == null) {
                    bgTexture.dispose();
                }
            }

            @Override
            protected void layoutCloseButton(VisImageButton closeButton) {
                Table titleTable = getTitleTable();
                titleTable.padTop(140);
                // The negative right pad pushes the close button past the title table's right
                // edge.
                titleTable.add(closeButton).padRight(-108);
            }

            @Override
            protected void updateTitleStyle(String titleStyleText) {
            }
        });
    }
}
