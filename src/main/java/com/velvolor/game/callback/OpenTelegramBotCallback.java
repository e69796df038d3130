/*
 * Opens the Telegram bot link stored in App.telegramBotUrl, and does nothing when that field is
 * null. A player already marked Telegram-verified goes straight to the link. Any other player
 * first sees a guide dialog whose register button opens the same link.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisLabel;

public class OpenTelegramBotCallback implements Callback{

    @Override
    public void call() throws Exception {
        App app = (App) GU.getApp();
        // Held in a final local so the anonymous button callback can read the value that was
        // captured when this call ran.
        final String url = App.telegramBotUrl;
        if (url == null) {
            return;
        }
        if (GU.getCPlayer().isTelegramVerified()) {
            Gdx.net.openURI(url);
            return;
        }
        GU.showDialog(new AppDialog(GU.getString("GUIDE_GET_OTP_VIA_TELEGRAM"), true) {
            @Override
            protected void createUI(Table content) {
                VisLabel guide = new VisLabel(GU.getString("GUIDE_GET_OTP_VIA_TELEGRAM.GUIDE"));
                guide.setWrap(true);
                content.add(guide).grow();
                addButton("GUIDE_GET_OTP_VIA_TELEGRAM.REGISTER", 1, new Callback() {
                    @Override
                    public void call() {
                        Gdx.net.openURI(url);
                    }
                });
            }
        });
    }
    
}
