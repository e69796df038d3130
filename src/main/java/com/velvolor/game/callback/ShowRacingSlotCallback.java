/*
 * Shows a placeholder dialog with a wrapped notice and one OK button that hides it.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisLabel;

public class ShowRacingSlotCallback implements Callback {
    @Override
    public void call() throws Exception {
        GU.showDialog(new AppDialog("Comming soon", true) {
            @Override
            protected void createUI(Table contentTable) {
                addButton("OK", 1, new Callback() {
                    @Override
                    public void call() throws Exception {
                        hide();
                    }
                });
                VisLabel label = new VisLabel("Đang cập nhật", "m-medium");
                label.setWrap(true);
                // A wrapped label needs a set width, so the 560 px cell width decides where lines
                // break.
                contentTable.add(label).width(560);
            }
        });
    }
}
