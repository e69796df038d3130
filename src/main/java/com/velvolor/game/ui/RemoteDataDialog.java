/*
 * Shows a RemoteDataPanel inside a dialog sized from the UI constants; when the content is built,
 * the panel is placed and then asked to load its data.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.velvolor.game.GU;
import com.velvolor.game.UI;

public class RemoteDataDialog extends AppDialog {

    private final RemoteDataPanel panel;

    public RemoteDataDialog(String title, RemoteDataPanel panel) {
        super(title, true);
        this.panel = panel;
    }

    public RemoteDataDialog(String title, Window.WindowStyle style, RemoteDataPanel panel) {
        super(title, style);
        this.panel = panel;
    }

    @Override
    protected void createUI(Table contentTable) {
        // The panel is added before loading, so it stays in the table even when loadData throws.
        contentTable.add(panel).size(getContentWidth(),getContentHeight());
        try{
            panel.loadData();
        }
        catch (Exception e){
            // Any loading failure goes to GU.handleException instead of escaping createUI.
            GU.handleException(e);
        }
    }

    @Override
    public int getContentHeight(){
        return UI.DIALOG_CONTENT_HEIGHT;
    }

    @Override
    public int getContentWidth() {
        return UI.DIALOG_CONTENT_WIDTH;
    }

}
