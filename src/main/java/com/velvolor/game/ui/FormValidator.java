package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.utils.Disableable;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

/**
 * VisUI's form validator plus the result of the last validation and the
 * long-number and text-length rules.
 */
public class FormValidator extends com.kotcrab.vis.ui.util.form.FormValidator {
	private boolean formInvalid;

	public FormValidator(Disableable targetToDisable) {
		super(targetToDisable);
		// validate() disables its targets while the form is invalid: keep that state
		addDisableTarget(new Disableable() {
			@Override
			public void setDisabled(boolean isDisabled) {
				formInvalid = isDisabled;
			}

			@Override
			public boolean isDisabled() {
				return formInvalid;
			}
		});
	}

	/**
	 * @return whether the last validation found an invalid field.
	 */
	public boolean isFormInvalid() {
		return formInvalid;
	}

	/**
	 * The field must hold a whole number that fits a long.
	 */
	public FormInputValidator longNumber(VisValidatableTextField field, String errorMsg) {
		return custom(field, new FormInputValidator(errorMsg) {
			@Override
			protected boolean validate(String input) {
				try {
					Long.parseLong(input);
					return true;
				} catch (NumberFormatException e) {
					return false;
				}
			}
		});
	}

	/**
	 * The field's text must have from <code>min</code> to <code>max</code> characters.
	 */
	public FormInputValidator length(VisValidatableTextField field, final int min, final int max, String errorMsg) {
		return custom(field, new FormInputValidator(errorMsg) {
			@Override
			protected boolean validate(String input) {
				return input.length() >= min && input.length() <= max;
			}
		});
	}
}
