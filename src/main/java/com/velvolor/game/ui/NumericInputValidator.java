/*
 * Accepts only decimal digits after removing spaces, rejecting with the localized NUMBER_ONLY
 * message.
 */
package com.velvolor.game.ui;

import com.velvolor.game.GU;
import com.kotcrab.vis.ui.util.form.FormInputValidator;

public class NumericInputValidator extends FormInputValidator {

    public NumericInputValidator() {
        super(GU.getString("NUMBER_ONLY"));
    }

    @Override
    protected boolean validate(String input) {
        // Null or empty input counts as valid. For example, "1 000" passes, while "-5" and "1.5"
        // fail.
        if (input != null && !input.isEmpty()) {
            for (char c : input.replaceAll(" ", "").toCharArray()) {
                if (c < '0' || c > '9') {
                    return false;
                }
            }
        }
        return true;
    }
}
