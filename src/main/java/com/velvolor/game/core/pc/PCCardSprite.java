/*
 * Holds a card's base pixel size and five derived size tiers, each with scaled width, height and
 * their halves, computed once by init. Subclasses supply card creation and texture lookup by id.
 */
package com.velvolor.game.core.pc;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public abstract class PCCardSprite<C extends PCCard> {

	/**
	 * Base size; the prefixes l, n, s, xs, xxs each pair a scale with the size derived from it.
	 */
	public int w, h, hw, hh;
	public int lW, lH, lHW, lHH;
	public float lScale;
	public int nW, nH, nHW, nHH;
	public float nScale;
	public int sW, sH, sHW, sHH;
	public float sScale;
	public int xsW, xsH, xsHW, xsHH;
	public float xsScale;
	public int xxsW, xxsH, xxsHW, xxsHH;
	public float xxsScale;

	public void init(int w, int h, float lScale, float nScale, float sScale, float xsScale, float xxsScale) {
		this.w = w;
		this.h = h;
		// Integer division runs before rounding, so halves truncate: w 75 gives hw 37.
		hw = Math.round(this.w / 2);
		hh = Math.round(this.h / 2);

		this.lScale = lScale;
		lW = Math.round(this.w * lScale);
		lH = Math.round(this.h * lScale);
		lHW = Math.round(lW / 2);
		lHH = Math.round(lH / 2);

		this.nScale = nScale;
		// E.g. w 100, h 140, nScale 0.75 give nW 75, nH 105, nHW 37, nHH 52.
		nW = Math.round(this.w * nScale);
		nH = Math.round(this.h * nScale);
		nHW = Math.round(nW / 2);
		nHH = Math.round(nH / 2);

		this.sScale = sScale;
		sW = Math.round(this.w * sScale);
		sH = Math.round(this.h * sScale);
		sHW = Math.round(sW / 2);
		sHH = Math.round(sH / 2);
		
		this.xsScale = xsScale;
		xsW = Math.round(this.w * xsScale);
		xsH = Math.round(this.h * xsScale);
		xsHW = Math.round(xsW / 2);
		xsHH = Math.round(xsH / 2);

		this.xxsScale = xxsScale;
		xxsW = Math.round(this.w * xxsScale);
		xxsH = Math.round(this.h * xxsScale);
		xxsHW = Math.round(xxsW / 2);
		xxsHH = Math.round(xxsH / 2);
	}

	public abstract C createCard(byte cardId, boolean faceUp);

	public abstract TextureRegion getRegion(int id);

}
