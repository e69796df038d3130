/*
 * A form check that accepts an empty field or a whole number no larger than the player's chip
 * balance, and rejects text that cannot be parsed as a long.
 */
package com.velvolor.game.ui;

import com.velvolor.game.GU;
import com.kotcrab.vis.ui.util.form.FormInputValidator;

public class ChipAmountInputValidator extends FormInputValidator {

	public ChipAmountInputValidator() {
		super(GU.getString("SHOULD_NOT_EXCEED_AVAIL_BAL"));
	}

	/**
	 * 
	 * @param input
	 * @return
	 */
	@Override
	protected boolean validate(String input) {

		// Empty input passes, so this check alone does not make the field required.
		if(input == null || input.isEmpty()) {
			return true;
		}

		try {
			long chipAmount = Long.valueOf(input);
			long chipBalance = GU.getCPlayer().getChipBalance();

			return chipAmount <= chipBalance;
			
		} catch(Exception ex) {
			
		}

		return false;
	}

}
