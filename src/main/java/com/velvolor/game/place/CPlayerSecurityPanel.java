/*
 * Shows whether the player's phone is verified, with a button to activate a number or change it.
 * init sends a PLAYER_PROFILE request, and the reply's number and verified flag drive layoutUI,
 * which rebuilds the table. When activation or change completes, the callback reloads the open
 * profile dialog's tab and calls init again to fetch the new state.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.utils.Align;
import com.velvolor.game.Artist;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ActivatePhoneCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ChangePhoneCallback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class CPlayerSecurityPanel extends VisTable {
  public CPlayerSecurityPanel() throws Exception {
    init();
  }

  /**
   * This method is public and is called again from the button callback; each call sends a new
   * request.
   */
  public void init() throws Exception {
    OutboundMessage req = new OutboundMessage("PLAYER_PROFILE");
    req.writeLong(GU.getCPlayer().getId());
    req.writeByte((byte) -3);
    req.writeAscii("");

    GU.send(req, new ResponseProcessor() {
      public void process(InboundMessage res) throws Exception {
        String number = res.readAscii();
        // Only a byte value of 1 counts as verified; any other value shows the guide text and the
        // activate button.
        boolean verified = res.readByte() == 1;

        layoutUI(number, verified);
      }
    }, false, true); // not a repeat of PLAYER_PROFILE
  }

  private void layoutUI(String number, boolean verified) {
    // layoutUI runs on every reply, so without clearing, each refresh would stack another label
    // and button under the old ones.
    clearChildren();

    pad(16.0f).defaults().space(16.0f);

    String message = verified ? StringUtil.replaceAll(getString("VERIFIED_PHONE_NUMBER"), "$phoneNumber$", number) :
            getString("GUIDE");
    VisLabel guide = new VisLabel(message, "m-small");
    guide.setAlignment(Align.center);
    guide.setWrap(true);
    add(guide).growX().row();

    Callback callback = new Callback() {
      @Override
      public void call() throws Exception {
        // The dialog may have been closed by the time the callback runs, hence the null check.
        // init still refreshes this panel either way.
        CPlayerProfileTabbedDialog dialog = CPlayerProfileTabbedDialog.instance;
        if (dialog != null)
          dialog.reloadTab();
        init();
      }
    };
    add(UI.createTextButton(getString(verified ? "CHANGE" : "ACTIVATE"), Artist.getActionButtonStyle(),
            verified ? new ChangePhoneCallback(callback, number) : new ActivatePhoneCallback(callback)))
            .size(200.0f, 58.0f);
  }

  private static String getString(String key) {
    return GU.getString("CPLAYER_SECURITY." + key);
  }
}
