/*
 * Shows a placeholder dialog: call passes an anonymous AppDialog to GU.showDialog, and its
 * createUI adds an OK button that hides the dialog and a single wrapped notice label.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisLabel;

/**
 * This callback shows a "coming soon" notice for the vampire slot game.
 */
public class ShowVampireSlotCallback implements Callback {

    @Override
    public void call() throws Exception {
        GU.showDialog(new AppDialog("Comming soon", true) {

            @Override
            protected void createUI(Table content) {
                addButton("OK", 1, new Callback() {

                    @Override
                    public void call() throws Exception {
                        hide();
                    }
                });

                VisLabel noticeLabel = new VisLabel("\u0110ang c\u1eadp nh\u1eadt", "m-medium");
                // Wrapping, together with the fixed cell width of 560, breaks the notice across
                // lines instead of letting it run wider.
                noticeLabel.setWrap(true);
                content.add(noticeLabel).width(560);
            }
        });
    }
}
