/*
 * Runs a FormValidator with a length rule on one field and a long-number rule on another over a
 * table of inputs, checking whether the form counts as invalid. The class setup provides the
 * Gdx.app, VisUI skin, validator style and glyphless font the widgets need. Afterwards it restores
 * Gdx.app and disposes VisUI only if it loaded it.
 */
package com.velvolor.game.ui;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Clipboard;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.form.SimpleFormValidator.FormValidatorStyle;
import com.kotcrab.vis.ui.widget.VisTextField.VisTextFieldStyle;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

import java.lang.reflect.Proxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FormValidatorTest {
	private static Application previousApp;
	private static boolean loadedHere;
	private static VisTextFieldStyle fieldStyle;

	/**
	 * Every method of the proxy returns null except those returning Clipboard, which get another
	 * proxy, so text fields find a clipboard. A method with a primitive return type would throw on
	 * that null.
	 */
	private static <T> T standIn(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> method.getReturnType() == Clipboard.class ? standIn(Clipboard.class) : null));
	}

	@BeforeClass
	public static void setUp() {
		previousApp = Gdx.app;
		Gdx.app = standIn(Application.class); // text fields take the clipboard from it
		// VisUI is loaded here, and later disposed, only if nothing loaded it before.
		loadedHere = !VisUI.isLoaded();
		if (loadedHere)
			VisUI.load(new Skin());
		VisUI.getSkin().add("default", new FormValidatorStyle());
		fieldStyle = new VisTextFieldStyle();
		fieldStyle.font = new BitmapFont(new BitmapFont.BitmapFontData(), new TextureRegion(), false);
	}

	@AfterClass
	public static void tearDown() {
		Gdx.app = previousApp;
		// Passing false leaves the skin itself undisposed.
		if (loadedHere)
			VisUI.dispose(false);
	}

	@Test
	public void lengthAndLongNumberDecideIfTheFormIsInvalid() {
		FormValidator validator = new FormValidator(null);
		VisValidatableTextField name = new VisValidatableTextField("", fieldStyle);
		VisValidatableTextField amount = new VisValidatableTextField("", fieldStyle);
		name.setOnlyFontChars(false); // the test font has no glyphs
		amount.setOnlyFontChars(false);
		validator.length(name, 3, 5, "LENGTH_VIOLATED");
		validator.longNumber(amount, "NUMBER_ONLY");

		// Length bounds 3 and 5 are inclusive. The amount must be a non-empty integer within long
		// range, so 9223372036854775807 passes and one more fails.
		String[][] cases = {
				// name, amount, expected invalid
				{"abc", "9223372036854775807", "false"},
				{"abcde", "0", "false"},
				{"ab", "0", "true"},
				{"abcdef", "0", "true"},
				{"abc", "12a", "true"},
				{"abc", "", "true"},
				{"abc", "9223372036854775808", "true"},
		};
		for (String[] c : cases) {
			name.setText(c[0]);
			amount.setText(c[1]);
			validator.validate();
			// The message names the failing name and amount pair.
			assertEquals(c[0] + "/" + c[1], Boolean.parseBoolean(c[2]), validator.isFormInvalid());
		}
	}
}
