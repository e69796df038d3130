/*
 * Table that paints grid lines and shading behind its cells. Before the children draw, it walks
 * the rows from the top, putting a horizontal line between rows and a background on every odd row.
 * It then rotates the same line drawable to separate the columns.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.velvolor.game.GU;
import com.kotcrab.vis.ui.widget.VisTable;

public class BorderedTable extends VisTable
{
	private TextureRegionDrawable borderDrawable = (TextureRegionDrawable) GU
			.getDrawable("horz_line");
	private Drawable oddRowDrawable = GU.getDrawable("table_row_odd");

	public BorderedTable()
	{
		super();
		top().defaults().pad(12f);
	}

	@Override
	protected void drawChildren(Batch batch, float parentAlpha)
	{
		float x = getX() + getPadLeft();
		float w = getWidth() - getPadLeft() - getPadRight();
		// Half the line height is subtracted so each separator is centered on the row boundary.
		float y = getY() + getHeight() - getPadTop() - borderDrawable.getMinHeight() / 2;

		// draw rows separator and background for odd rows
		for (int r = 0; r < getRows(); r++)
		{
			y -= getRowHeight(r);

			if (r % 2 != 0) // it's an odd row
				oddRowDrawable.draw(batch, x, y, w, getRowHeight(r));

			if (r < getRows() - 1)
				borderDrawable.draw(batch, x, y, w, borderDrawable.getMinHeight());
		}

		y = getY() + getPadTop();
		x = getX() + getPadLeft() - borderDrawable.getMinHeight() / 2;
		float h = getHeight() - getPadTop() - getPadBottom();

		// draw column separator
		for (int c = 0; c < getColumns() - 1; c++)
		{
			x += getColumnWidth(c);
			// Rotating 90 degrees about the origin turns the h-long line upward along the column
			// boundary.
			borderDrawable.draw(batch, x, y, 0, 0, h, borderDrawable.getMinHeight(), 1, 1, 90f);
		}

		super.drawChildren(batch, parentAlpha);
	}

}
