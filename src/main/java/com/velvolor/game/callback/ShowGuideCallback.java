/*
 * Fetches the guide text for a named game and shows it in a dialog. The text sits in a wrapping
 * label inside a scroll pane of the standard content size.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisLabel;

public class ShowGuideCallback implements Callback {

    String gameName;
    public ShowGuideCallback(String name) {
        gameName=name;
    }

    @Override
    public void call() throws Exception {
        // The dialog is built inside the callback, so it opens only after the guide text has been
        // delivered.
        App.retrieveGameGuide(gameName, new ArgCallback<String>(){
            @Override
            public void call(final String content) {
                GU.showDialog(new AppDialog(GU.getString("SHOW_GAME_GUIDE"), true) {
                    @Override
                    protected void createUI(Table table) {
                        VisLabel lb = new VisLabel();
                        // With wrapping on, long guide text breaks into lines instead of running
                        // as one wide line.
                        lb.setWrap(true);
                        lb.setText(content);
                        table.add(new ScrollPane(lb)).size(UI.DIALOG_CONTENT_WIDTH, UI.DIALOG_CONTENT_HEIGHT);

                    }
                });
            }
        });
    }   
}
