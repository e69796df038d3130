/*
 * Form validator for numbers that may contain grouping commas and spaces; the error text comes
 * from the NUMBER_ONLY string.
 */
package com.velvolor.game.ui;

import com.velvolor.game.GU;
import com.kotcrab.vis.ui.util.form.FormInputValidator;

public class FormattedNumericInputValidator extends FormInputValidator{
	public FormattedNumericInputValidator(){
		super(GU.getString("NUMBER_ONLY"));
	}
	
	@Override
	protected boolean validate(String input){
		// Empty or null input counts as valid.
		if(input == null || input.isEmpty())
			return true;
		
		String source = input.replaceAll(" ", "");
		char[] cc = source.toCharArray();
		
		for(char c : cc){
			// Only digits and commas pass: "1,000" is accepted, "-5" and "1.5" are rejected; comma
			// placement is not checked.
			if((c < '0' || c > '9') && c != ',')
				return false;
		}
		
		return true;
	}
}
