/*
 * Fills font data with a few glyphs, runs upperCase on it and asserts which glyph each character
 * gets afterwards.
 */
package com.velvolor.game;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;

import org.junit.Test;

public class FontUpperCaseTest {

	private static Glyph put(BitmapFontData data, char c) {
		Glyph glyph = new Glyph();
		glyph.id = c;
		data.setGlyph(c, glyph);
		return glyph;
	}

	@Test
	public void lowerCaseCharactersUseTheUpperCaseGlyphs() {
		BitmapFontData data = new BitmapFontData();
		Glyph upperA = put(data, 'A');
		put(data, 'a');
		Glyph upperAGraveBreve = put(data, '\u1EB0'); // Vietnamese capital A with breve and grave
		Glyph b = put(data, 'b');
		Glyph one = put(data, '1');

		GU.upperCase(data);

		assertSame(upperA, data.getGlyph('a'));
		assertSame(upperA, data.getGlyph('A'));
		// The lower-case form had no glyph of its own and now shares the capital's.
		assertSame(upperAGraveBreve, data.getGlyph('\u1EB1'));
		assertSame(b, data.getGlyph('b')); // no upper-case glyph: keeps its own
		assertSame(one, data.getGlyph('1'));
		// Neither 'c' nor 'C' was given a glyph, so none appears.
		assertNull(data.getGlyph('c'));
	}
}
