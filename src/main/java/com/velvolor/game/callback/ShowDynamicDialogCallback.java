/*
 * Builds a panel from a dictionary config node plus arguments and shows it in a dialog. A tabbed
 * panel whose config has an Exclusive child opens in a TabbedDialog through showPanel. Any other
 * panel goes into a plain dialog titled by the config's Name string, and a tabbed panel there is
 * shown with a null argument.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.dic.DicNode;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.TabbedDialog;
import com.velvolor.game.ui.TabbedPanel;

public class ShowDynamicDialogCallback implements Callback{

    private final DicNode config;
    private final String[] args;

    public ShowDynamicDialogCallback(DicNode config, String[] args){
        this.config=config;
        this.args=args;
    }

    @Override
    public void call() throws Exception {
        // Without a config there is nothing to build, so no dialog opens.
        if (config==null)return;
        // The panel is created once, before either dialog, and both anonymous dialogs capture this
        // final reference.
        final Actor actor=GU.createDynamicPanel(config, args, 0);
        GU.showDialog((actor instanceof TabbedPanel && config.getChild("Exclusive")!=null)
                ?new TabbedDialog(){
                    @Override
                    protected void createUI(Table content) {
                        // The base dialog's setup runs before the panel is handed to showPanel.
                        super.createUI(content);
                        showPanel((TabbedPanel) actor);
                    }
                    
                }
                :new AppDialog(GU.getString(config.getString("Name")), false) {
                    @Override
                    protected void createUI(Table content) {
                        content.add(actor).size(UI.DIALOG_CONTENT_WIDTH, UI.DIALOG_CONTENT_HEIGHT);
                        if (actor instanceof TabbedPanel) {
                            ((TabbedPanel) actor).show(null);
                        }
                    }
                });
    }
    
}
