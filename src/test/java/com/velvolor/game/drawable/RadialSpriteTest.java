/*
 * Checks that RadialSprite draws a pie slice of its region, growing counter-clockwise from twelve
 * o'clock. A proxy Batch records the vertices of the first draw call. The test sums the triangle
 * areas and checks each vertex's side, packed colour and texture coordinates at 0, half and full
 * percent.
 */
package com.velvolor.game.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RadialSpriteTest {
	/**
	 * A 100 by 60 rectangle at (10, 20): the full area is 6000 and half is 3000.
	 */
	private static final float X = 10, Y = 20, W = 100, H = 60;

	/** Draws the sprite into a batch that keeps the vertices it is given (x, y, color, u, v each). */
	private static float[] draw(RadialSprite sprite) {
		List<float[]> drawn = new ArrayList<>();
		Batch batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] {Batch.class},
				(proxy, method, args) -> {
					// Only the draw that takes a vertex array, offset and count is recorded,
					// sliced to that count; every other Batch call returns null.
					if (method.getName().equals("draw") && args.length == 4 && args[1] instanceof float[])
						drawn.add(Arrays.copyOfRange((float[]) args[1], (int) args[2], (int) args[2] + (int) args[3]));
					return null;
				});
		sprite.draw(batch, X, Y, W, H);
		return drawn.isEmpty() ? new float[0] : drawn.get(0);
	}

	/** The area the quads cover; each is a triangle (centre, start, end, end). */
	private static float area(float[] v) {
		float sum = 0;
		// Each quad is four vertices of five floats, so 20 floats in all. The cross product of
		// centre-to-start and centre-to-end is twice the triangle's area.
		for (int q = 0; q < v.length; q += 20)
			sum += Math.abs((v[q + 5] - v[q]) * (v[q + 11] - v[q + 1]) - (v[q + 10] - v[q]) * (v[q + 6] - v[q + 1])) / 2;
		return sum;
	}

	@Test
	public void sectorCoversPercentOfTheRegionFromTwelveOClock() {
		TextureRegion region = new TextureRegion() { // u 0.25-0.75, v 0.5 (top)-1, no texture needed
			@Override
			public float getU() {
				return 0.25f;
			}

			@Override
			public float getU2() {
				return 0.75f;
			}

			@Override
			public float getV() {
				return 0.5f;
			}

			@Override
			public float getV2() {
				return 1f;
			}
		};
		RadialSprite sprite = new RadialSprite(region, false);
		sprite.setColor(Color.RED);

		sprite.setPercent(0);
		assertEquals(0, draw(sprite).length);

		sprite.setPercent(0.5f);
		float[] half = draw(sprite);
		assertEquals(W * H / 2, area(half), 0.01f);
		for (int i = 0; i < half.length; i += 5) {
			assertTrue(half[i] <= X + W / 2 + 1e-3f); // counter-clockwise from twelve o'clock: the left half
			assertEquals(Color.RED.toFloatBits(), half[i + 2], 0);
			// u maps x linearly onto 0.25 to 0.75: the middle, x = 60, gives 0.5.
			assertEquals(0.25f + (half[i] - X) / W * 0.5f, half[i + 3], 1e-5f);
			// v runs against y: the bottom, y = 20, gives 1, and the top, y = 80, gives 0.5.
			assertEquals(1f - (half[i + 1] - Y) / H * 0.5f, half[i + 4], 1e-5f);
		}

		sprite.setPercent(1);
		assertEquals(W * H, area(draw(sprite)), 0.01f);
	}
}
