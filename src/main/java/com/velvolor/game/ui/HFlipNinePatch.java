/*
 * A NinePatch drawn as the mirror image of its region. Each piece is cut from the region, flipped
 * horizontally and stored in the opposite column's slot: pieces from the source's left column fill
 * the RIGHT slots and those from its right column fill the LEFT slots. left and right are widths
 * of the source columns, top and bottom heights of its rows.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class HFlipNinePatch extends NinePatch{
	public HFlipNinePatch(TextureRegion region, int left, int right, int top, int bottom){
		super(hFlipPatches(region, left, right, top, bottom));
	}

	private static TextureRegion[] hFlipPatches(TextureRegion region, int left, int right, int top, int bottom){
		if(region == null) throw new IllegalArgumentException("region cannot be null.");
		// Example: a 64 px wide region with left 10 and right 20 leaves a 34 px middle column.
		int middleWidth = region.getRegionWidth() - left - right;
		int middleHeight = region.getRegionHeight() - top - bottom;

		TextureRegion[] patches = new TextureRegion[9];
		if(top > 0){
			// The source's top-left corner, once flipped, becomes the top-right piece.
			if(left > 0) patches[NinePatch.TOP_RIGHT] = hFlipRegion(region, 0, 0, left, top);
			if(middleWidth > 0) patches[NinePatch.TOP_CENTER] = hFlipRegion(region, left, 0, middleWidth, top);
			if(right > 0) patches[NinePatch.TOP_LEFT] = hFlipRegion(region, left + middleWidth, 0, right, top);
		}
		if(middleHeight > 0){
			if(left > 0) patches[NinePatch.MIDDLE_RIGHT] = hFlipRegion(region, 0, top, left, middleHeight);
			if(middleWidth > 0) patches[NinePatch.MIDDLE_CENTER] = hFlipRegion(region, left, top, middleWidth, middleHeight);
			if(right > 0) patches[NinePatch.MIDDLE_LEFT] = hFlipRegion(region, left + middleWidth, top, right, middleHeight);
		}
		if(bottom > 0){
			if(left > 0) patches[NinePatch.BOTTOM_RIGHT] = hFlipRegion(region, 0, top + middleHeight, left, bottom);
			if(middleWidth > 0) patches[NinePatch.BOTTOM_CENTER] = hFlipRegion(region, left, top + middleHeight, middleWidth, bottom);
			if(right > 0) patches[NinePatch.BOTTOM_LEFT] = hFlipRegion(region, left + middleWidth, top + middleHeight, right, bottom);
		}

		// Shift the patches inwards when the outer column or row has no size.
		if(left == 0 && middleWidth == 0){
			patches[NinePatch.TOP_CENTER] = patches[NinePatch.TOP_RIGHT];
			patches[NinePatch.MIDDLE_CENTER] = patches[NinePatch.MIDDLE_RIGHT];
			patches[NinePatch.BOTTOM_CENTER] = patches[NinePatch.BOTTOM_RIGHT];
			patches[NinePatch.TOP_RIGHT] = null;
			patches[NinePatch.MIDDLE_RIGHT] = null;
			patches[NinePatch.BOTTOM_RIGHT] = null;
		}
		if(top == 0 && middleHeight == 0){
			// Only the bottom row has height, so its pieces move up into the middle row.
			patches[NinePatch.MIDDLE_LEFT] = patches[NinePatch.BOTTOM_LEFT];
			patches[NinePatch.MIDDLE_CENTER] = patches[NinePatch.BOTTOM_CENTER];
			patches[NinePatch.MIDDLE_RIGHT] = patches[NinePatch.BOTTOM_RIGHT];
			patches[NinePatch.BOTTOM_LEFT] = null;
			patches[NinePatch.BOTTOM_CENTER] = null;
			patches[NinePatch.BOTTOM_RIGHT] = null;
		}

		return patches;
	}
	
	/**
	 * Cuts a sub-region at x, y relative to src, then flips it horizontally so it draws mirrored;
	 * each call returns a new region over the same texture.
	 */
	public static TextureRegion hFlipRegion(TextureRegion src, int x, int y, int w, int h){
		TextureRegion region = new TextureRegion(src, x, y, w, h);
		region.flip(true, false);
		
		return region;
	}
}
