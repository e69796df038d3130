/*
 * Opens the player profile dialog through CPlayerProfileTabbedDialog.show, passing the tab name
 * given at construction.
 */
package com.velvolor.game.callback;

import com.velvolor.game.place.CPlayerProfileTabbedDialog;

public class ShowCPlayerProfileCallback implements Callback{
    
    private final String tabName;

    public ShowCPlayerProfileCallback(String tabName){
        this.tabName=tabName;
    }

    @Override
    public void call() throws Exception {        
        CPlayerProfileTabbedDialog.show(tabName);
    }
        
}
