/*
 * Dialog that asks for the old password and a new one typed twice, checks them with form rules and
 * sends a password change request. createUI lays out the three masked fields and an UPDATE button
 * whose callback is this dialog's call method. That method validates the form, sends the old and
 * new passwords and, on the server's response, shows a confirmation and hides the dialog.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.velvolor.game.ui.FormValidator;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class ChangePasswordDialog extends AppDialog implements Callback {
  private VisValidatableTextField oldPasswordField;
  private VisValidatableTextField newPasswordField;
  private VisValidatableTextField confirmPasswordField;
  private FormValidator validator;

  public ChangePasswordDialog() {
    super(GU.getString("CHANGE_PASSWORD.TITLE"), false);

    oldPasswordField = new VisValidatableTextField("");
    oldPasswordField.setMessageText(GU.getString("CHANGE_PASSWORD.OLD_PASSWORD"));
    oldPasswordField.setPasswordCharacter('*');
    oldPasswordField.setPasswordMode(true);

    newPasswordField = new VisValidatableTextField("");
    newPasswordField.setMessageText(GU.getString("CHANGE_PASSWORD.NEW_PASSWORD"));
    newPasswordField.setPasswordCharacter('*');
    newPasswordField.setPasswordMode(true);

    confirmPasswordField = new VisValidatableTextField("");
    confirmPasswordField.setMessageText(GU.getString("CONFIRM_PASSWORD"));
    confirmPasswordField.setPasswordCharacter('*');
    confirmPasswordField.setPasswordMode(true);

    validator = new FormValidator(null);
    validator.notEmpty(oldPasswordField, GU.getString("REQUIRED"));
    validator.notEmpty(newPasswordField, GU.getString("REQUIRED"));
    // The new password must be 6 to 30 characters long, and both limits are passed into the
    // message.
    validator.length(newPasswordField, 6, 30, GU.getString("LENGTH_VIOLATED", "6", "30"));

    // Rejects passwords of 8 characters or fewer made only of digits: "12345678" fails, while
    // "123456789" and "abc123" pass.
    validator.custom(newPasswordField,
            new FormInputValidator(GU.getString("WEAK_PASSWORD")) {
              @Override
              protected boolean validate(String input) {
                if (input.length() <= 8)
                  return !input.matches("\\d+");
                return true;
              }
            });

    // Compares against the new password field's text as it stands when validation runs, so the two
    // entries must match exactly.
    validator.custom(confirmPasswordField,
            new FormInputValidator(GU.getString("CONFIRM_PASSWORD_MISMATCH")) {
              @Override
              protected boolean validate(String input) {
                return input.equals(newPasswordField.getText());
              }
            });
  }

  protected void createUI(Table container) {
    UI.addInputControl(container, "CHANGE_PASSWORD.OLD_PASSWORD", oldPasswordField).row();
    UI.addInputControl(container, "CHANGE_PASSWORD.NEW_PASSWORD", newPasswordField).row();
    UI.addInputControl(container, "CONFIRM_PASSWORD", confirmPasswordField).row();
    // The dialog itself is the button's callback, so pressing UPDATE runs call().
    addButton("UPDATE", 1, this);
  }

  public void call() throws Exception {
    // cancel() runs before validation, so it happens even when the form turns out to be invalid.
    cancel();

    validator.validate();
    if (validator.isFormInvalid())
      return;

    try {
      // Only the old and new passwords are sent; the confirmation field serves the local check
      // alone.
      OutboundMessage req = new OutboundMessage("CHANGE_PASSWORD");
      req.writeString(oldPasswordField.getText());
      req.writeString(newPasswordField.getText());

      GU.send(req, new ResponseProcessor() {
        public void process(InboundMessage res) {
          GU.alert(GU.getString("CHANGE_PASSWORD.COMPLETE"), GU.ALERT_GENERAL);
          hide();
        }
      }, true, true);
    } catch (Exception ex) {
      // Errors raised while building or sending the request go to the shared handler instead of
      // propagating out of this method.
      GU.handleException(ex);
    }
  }
}
