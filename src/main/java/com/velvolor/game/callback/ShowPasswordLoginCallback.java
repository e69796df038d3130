/*
 * Opens the login dialog with a window style built from a loaded background texture, a stage
 * backdrop and a large yellow title font. The dialog disposes that texture when it leaves the
 * stage. It also moves the close button into the padded title table and skips the title style
 * update.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.place.LoginDialog;
import com.kotcrab.vis.ui.widget.VisImageButton;

public class ShowPasswordLoginCallback implements Callback {
    @Override
    public void call() throws Exception {
        Texture bgTexture = App.loadInternalTexture("login_dialog_bg", "png");
        Window.WindowStyle windowStyle = new Window.WindowStyle();
        windowStyle.background = new TextureRegionDrawable(bgTexture);
        // These sizes serve as the drawable's padding, holding the window content 220 px from the
        // top, 162 px from the bottom and 240 px from each side.
        windowStyle.background.setTopHeight(220);
        windowStyle.background.setBottomHeight(162);
        windowStyle.background.setLeftWidth(240);
        windowStyle.background.setRightWidth(240);
        windowStyle.stageBackground = GU.getDrawable("dialog_stage_bg");
        windowStyle.titleFont = GU.getFont("b-xx-large-yellow");

        GU.showDialog(new LoginDialog(GU.getString("LOGIN"), windowStyle) {
            @Override
            protected void setStage(Stage stage) {
                super.setStage(stage);
                // A null stage means the dialog was removed, so the texture's life ends with the
                // dialog's.
                if (stage == null) {
                    bgTexture.dispose();
                }
            }

            @Override
            protected void layoutCloseButton(VisImageButton closeButton) {
                Table table = getTitleTable();
                table.padTop(140);
                // Negative pads pull the close button 188 px right and 10 px up from where the
                // cell would put it.
                table.add(closeButton).padRight(-188).padTop(-10);
            }

            // Empty on purpose, so no title style update runs and the font set above stays.
            @Override
            protected void updateTitleStyle(String title) {
            }
        });
    }
}
