/*
 * Fetches the guide text for the bet type of the given HighLowBetDialog and shows it in an
 * instruction dialog. App.retrieveGameGuide receives a key and an ArgCallback, and the instruction
 * dialog is created only when that callback gets the content.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.place.HighLowBetDialog;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisLabel;

public class ShowHighLowHelpCallback implements Callback {

    private HighLowBetDialog dialog;

    public ShowHighLowHelpCallback(HighLowBetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void call() throws Exception {
        // The key is built from the dialog's type when call runs. For example, type 2 gives
        // "hl_bet_2".
        App.retrieveGameGuide("hl_bet_" + dialog.getType(), new ArgCallback<String>() {
            @Override
            public void call(final String content) {
                GU.showDialog(new AppDialog(GU.getString("INSTRUCTION"), true) {
                    @Override
                    protected void createUI(Table table) {
                        VisLabel lb = new VisLabel();
                        lb.setWrap(true);
                        lb.setText(content);
                        // The wrapped label sits in a fixed 1000 by 520 scroll pane, so a long
                        // guide scrolls instead of growing the dialog.
                        table.add(new ScrollPane(lb)).size(1000, 520);
                    }
                });
            }
        });
    }

}
