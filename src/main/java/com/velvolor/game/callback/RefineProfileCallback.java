/*
 * Shows a newly built RefineProfileDialog through GU.showDialog each time the callback runs.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.RefineProfileDialog;

public class RefineProfileCallback implements Callback {

    @Override
    public void call() throws Exception {
        GU.showDialog(new RefineProfileDialog());
    }
    
}
