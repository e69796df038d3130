/*
 * Opens a dialog titled with the CPLAYER_HISTORY string. Its only content is an
 * AccountHistoryPanel built with argument 0 and sized to the standard dialog content width and
 * height.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.place.AccountHistoryPanel;
import com.velvolor.game.ui.AppDialog;

public class ShowCPlayerHistoryCallback implements Callback{

    @Override
    public void call() throws Exception {
         GU.showDialog(new AppDialog(GU.getString("CPLAYER_HISTORY"), true) {
            @Override
            protected void createUI(Table content) {
                content.add(new AccountHistoryPanel(0)).size(UI.DIALOG_CONTENT_WIDTH,UI.DIALOG_CONTENT_HEIGHT);
            }
        });
    }
    
}
