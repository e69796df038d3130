/*
 * Shows the player's available and locked chip balances from the server and lets the player move
 * an amount between them. The constructor builds the amount field and its validation rules, then
 * init sends a profile request whose response drives layoutUI, which rebuilds every widget from
 * the returned balances and phone number. The lock and unlock buttons check the amount against
 * those captured balances, and unlocking also goes through phone verification. Each successful
 * response calls init again, so the panel is rebuilt with fresh figures while the same amount
 * field is reused with its text reset.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.App;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.PhoneVerifier;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.FormattedNumericInputValidator;
import com.velvolor.util.StringUtil;
import com.velvolor.game.ui.FormValidator;
import com.kotcrab.vis.ui.util.Validators;
import com.kotcrab.vis.ui.util.form.ValidatorWrapper;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

import java.util.LinkedHashMap;
import java.util.Map;

public class CPlayerSafeBoxPanel extends VisTable {
  private final VisValidatableTextField amountField;
  private final FormValidator validator;

  public CPlayerSafeBoxPanel() throws Exception {
    amountField = new VisValidatableTextField();
    // Reformats the field with thousands separators after each key: commas are stripped, the text
    // is parsed as a long and written back formatted. If parsing fails, for example on an empty
    // field, the typed text is left as it is.
    amountField.setTextFieldListener(new VisTextField.TextFieldListener() {
      @Override
      public void keyTyped(VisTextField field, char ch) {
        try {
          String text = field.getText();
          long n = Long.parseLong(text.replaceAll(",", ""));

          int cursor = field.getCursorPosition();
          field.setText(StringUtil.formatLongMoney(n));
          // When formatting made the text longer, the caret moves one place right to stay after
          // the typed digit: typing the fourth digit turns "1000" into "1,000", so a caret at 4
          // moves to 5.
          field.setCursorPosition(text.length() < field.getText().length() ? cursor + 1 : cursor);
        } catch (Exception ex) {
        }
      }
    });
    amountField.setMessageText(getString("AMOUNT"));

    validator = new FormValidator(null);
    validator.notEmpty(amountField, GU.getString("REQUIRED"));
    validator.custom(amountField, new FormattedNumericInputValidator());
    // Commas are removed before the check, so "1,000" is tested as 1000; the second argument lets
    // an amount equal to 1 pass.
    validator.custom(amountField, new ValidatorWrapper(getString("AMOUNT_VIOLATED_TOO_SMALL"),
            input -> new Validators.GreaterThanValidator(1f, true).validateInput(input.replaceAll(",", ""))));

    // The widgets are built only when the profile response arrives, not during construction.
    init();
  }

  /**
   * Requests the current player's profile; the response must carry the available balance, the
   * locked balance and a phone number in that order, matching the reads below.
   */
  public void init() throws Exception {
    OutboundMessage req = new OutboundMessage("PLAYER_PROFILE");
    req.writeLong(GU.getCPlayer().getId());
    req.writeByte((byte) -5);
    req.writeAscii("");
    req.writeAscii("");

    GU.send(req, new ResponseProcessor() {
      public void process(InboundMessage res) throws Exception {
        long available = res.readLong(); // available
        long locked = res.readLong(); // locked
        String phone = res.readAscii();

        layoutUI(available, locked, phone);
      }
    }, false, true); // not a repeat of PLAYER_PROFILE
  }

  private void layoutUI(final long available, final long locked, final String number) {
    // Removes all previous widgets so that a refresh after a lock or unlock rebuilds the panel
    // rather than appending to it.
    clearChildren();

    CPlayer player = GU.getCPlayer();
    // When verification is required and missing, only a message is shown; its callback re-runs
    // this method with the same balances and number.
    if (App.phoneVerificationRequired && !player.isVerified()) {
      UI.addPhoneVerificationRequiredMessage("SAFE_BOX", this, new Callback() {
        @Override
        public void call() {
          layoutUI(available, locked, number);
        }
      });
      return;
    }

    defaults().space(16.0f);

    VisLabel availableLabel = new VisLabel(StringUtil.formatMoney(available), "medium", Color.WHITE);
    availableLabel.setAlignment(Align.center);
    availableLabel.getStyle().background = GU.getDrawable("textfield");

    VisLabel lockedLabel = new VisLabel(StringUtil.formatMoney(locked), "medium", Color.WHITE);
    lockedLabel.setAlignment(Align.center);
    lockedLabel.getStyle().background = GU.getDrawable("textfield");

    Button clear = UI.createImageButton("btn_text_clear", new Callback() {
      @Override
      public void call() {
        amountField.setText("");
      }
    });

    Table incrementTable = new Table();
    // Each preset adds to the amount already typed: with "100,000" in the field, the 500,000
    // button yields "600,000"; if the field is empty or unparsable, the preset replaces it.
    final long[] amounts = {100000L, 500000L, 1000000L, 5000000L, 10000000L};
    for (int i = 0; i < amounts.length; i++) {
      final long amount = amounts[i];
      incrementTable.add(UI.createTextButton(StringUtil.formatShortMoney(amount),
              "btn_purple_small", new Callback() {
                @Override
                public void call() {
                  try {
                    long a = Long.parseLong(amountField.getText().replaceAll(",", ""));
                    amountField.setText(StringUtil.formatLongMoney(a + amount));
                  } catch (Exception ex) {
                    amountField.setText(StringUtil.formatLongMoney(amount));
                  }
                }
              }));
    }

    // Rows have two columns, caption on the left and value on the right; the empty add() cells
    // below keep the presets and action buttons under the value column.
    add(new VisLabel(getString("CHIP_BAL"), "medium")).left();
    add(availableLabel).fill().row();
    add(new VisLabel(getString("LOCKED_CHIP_BAL"), "medium")).left();
    add(lockedLabel).fill().row();
    amountField.setText("");
    amountField.setAlignment(Align.center);
    add(new VisLabel(getString("TARGET_CHIP_BAL"), "medium")).left();
    add(amountField).fill().row();
    add();
    add(incrementTable).padTop(-8.0f).row();
    // The clear button is added as a free actor, not a table cell, so it can sit over the amount
    // field; it is positioned at the end of this method.
    addActor(clear);

    Table buttons = new Table();
    buttons.defaults().space(16.0f);
    // Type 1 locks chips and type 2 unlocks them; the type also picks the EXECUTE.n label and the
    // button style.
    int[] types = {1, 2};
    for (int i = 0; i < types.length; i++) {
      final int type = types[i];
      buttons.add(UI.createTextButton(getString("EXECUTE." + type),
              type == 1 ? "btn_purple" : "btn_green",
              new Callback() {
                @Override
                public void call() throws Exception {
                  validator.validate();
                  if (validator.isFormInvalid())
                    return;

                  boolean lock = type == 1;
                  // Spaces as well as commas are removed before parsing; by this point the
                  // validator has already rejected empty and too-small input.
                  long amount = Long.parseLong(StringUtil.replaceAll(amountField.getText().replaceAll(",", ""), " ", ""));
                  if (lock) {
                    // The limits are the balances captured when this layout was built, so they
                    // change only after init refreshes the panel.
                    if (amount > available) {
                      GU.alert(getString("SHOULD_NOT_EXCEED_AVAILABLE_BAL")
                              .replaceAll("<%p>", StringUtil.formatMoney(available)), GU.ALERT_GENERAL);
                      return;
                    }
                    OutboundMessage req = new OutboundMessage("LOCK_CHIP_BAL");
                    req.writeLong(amount);

                    GU.send(req, new ResponseProcessor() {
                      public void process(InboundMessage res) throws Exception {
                        init(); // to refresh balances
                        GU.alert(StringUtil.replaceAll(getString("COMPLETED.1"), "<%p>",
                                StringUtil.formatMoney(amount)), GU.ALERT_GENERAL);
                      }
                    }, true, true);
                  } else {
                    if (amount > locked) {
                      GU.alert(getString("SHOULD_NOT_EXCEED_LOCKED_BAL")
                              .replaceAll("<%p>", StringUtil.formatMoney(locked)), GU.ALERT_GENERAL);
                      return;
                    }

                    PhoneVerifier pv = GU.getApp().getPhoneVerifier();
                    String caption = GU.getString("CPLAYER_SAFE_BOX.CONFIRM.3",
                            StringUtil.formatMoney(amount));
                    // LinkedHashMap keeps the entries in insertion order.
                    Map<String, String> panelItems = new LinkedHashMap<String, String>();
                    panelItems.put(GU.getString("CPLAYER_SAFE_BOX.UNLOCK_AMOUNT"),
                            StringUtil.formatMoney(amount));
                    // Unlocking needs a code from phone verification against the number returned
                    // with the profile; the unlock request is sent only from this callback.
                    pv.verify(caption, panelItems, number, new ArgCallback<String>() {
                      @Override
                      public void call(String code) throws Exception {
                        // A null or empty code ends the action with nothing sent.
                        if (code == null || code.isEmpty())
                          return;
                        OutboundMessage req = new OutboundMessage("UNLOCK_CHIP_BAL");
                        req.writeLong(amount);
                        req.writeLongAscii(code);
                        GU.send(req, new ResponseProcessor() {
                          @Override
                          public void process(InboundMessage res) throws Exception {
                            init(); // to refresh balances
                            GU.alert(StringUtil.replaceAll(getString("COMPLETED.2"),
                                    "<%p>", StringUtil.formatMoney(amount)), GU.ALERT_GENERAL);
                          }
                        }, true, true);
                      }
                    });
                  }
                }
              }));
    }
    add();
    add(buttons);

    // layout() must run first so the amount field has its final position and size; the clear
    // button is then placed at the field's right edge, 3 units inside, and centred vertically.
    layout();
    clear.setPosition(amountField.getX() + amountField.getWidth() - 3.0f, amountField.getY() + amountField.getHeight() / 2, Align.right);
  }

  /**
   * Looks up texts under the CPLAYER_SAFE_BOX prefix, so "AMOUNT" resolves through
   * "CPLAYER_SAFE_BOX.AMOUNT".
   */
  private static String getString(String key) {
    return GU.getString("CPLAYER_SAFE_BOX." + key);
  }
}
