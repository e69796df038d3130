/*
 * Form validator accepting a blank field, or a whole number no larger than the current player's
 * available chip balance.
 */
package com.velvolor.game.ui;

import com.velvolor.game.GU;
import com.kotcrab.vis.ui.util.form.FormInputValidator;

public class AmountInputValidator extends FormInputValidator
{
	public AmountInputValidator()
	{
		super(GU.getString("SHOULD_NOT_EXCEED_AVAIL_BAL"));
	}

	@Override
	protected boolean validate(String amount)
	{
		if (amount == null || amount.isEmpty())
			return true;

		try
		{
			long enteredAmt = Long.valueOf(amount);
			long maxBal = GU.getCPlayer().getChipAvailableBalance();

			return enteredAmt <= maxBal;
		}
		catch (Exception ex)
		{
			// Non-numeric text such as "12a" fails validation instead of throwing.
			return false;
		}
	}
}
