/*
 * Lays pages out side by side in one table row inside a horizontal scroll pane, and snaps to the
 * nearest page once a user pan, drag or fling ends. `act` watches the scroll state each frame;
 * when motion stops it calls the private `scrollToPage()` to center a page and then fires
 * `pageChanged` if the page index moved. `draw` overlays one dot per page, with the current page's
 * dot drawn brighter.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.velvolor.game.GU;

public class PagedScrollPane extends ScrollPane {
	/**
	 * Horizontal distance in pixels between the centers of neighbouring page dots drawn in `draw`.
	 */
	private static final int pageIconPadding = 32;

	/**
	 * Last page index reported through `pageChanged`, or set by `scrollToPage(int)` or
	 * `setCurrentPageIndex`; compared with `getCurrentPageIndex()` to decide whether a page change
	 * happened.
	 */
	private int currentPage;
	/**
	 * Set on any frame with scroll motion, so the snap runs once, on the first frame after the
	 * motion stops.
	 */
	private boolean wasPanDragFling = false;
	private final Table content = new Table();

	public PagedScrollPane() {
		super(null);
		setActor(content);
	}

	public PagedScrollPane(Actor widget, ScrollPaneStyle style) {
		super(null, style);
		setActor(content);
	}

	public PagedScrollPane(Skin skin) {
		super(null, skin);
		setActor(content);
	}

	public PagedScrollPane(Skin skin, String styleName) {
		super(null, skin, styleName);
		setActor(content);
	}

	public Cell<Actor> addPage(Actor page) {
		return content.add(page).expandY().fillY();
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// `pageChanged` runs before `currentPage` is updated, so a subclass should read the new
		// index from `getCurrentPageIndex()`.
		if ((wasPanDragFling && !isPanning() && !isDragging() && !isFlinging())) {
			wasPanDragFling = false;
			scrollToPage();

			int newCurrentPage = getCurrentPageIndex();
			if (currentPage != newCurrentPage) {
				pageChanged();
				this.currentPage = newCurrentPage;
			}
		} else if (isPanning() || isDragging() || isFlinging()) {
			wasPanDragFling = true;
		}
	}

	/** Called when a pan, drag or fling has settled on a different page. */
	public void pageChanged () {
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		// `content` is assigned only after the superclass constructor returns, so this check
		// covers any `setWidth` call made during construction.
		if (content != null) {
			// Makes every existing page exactly one pane width wide; pages added afterwards keep
			// their own width until this runs again.
			for (Cell<Actor> cell : content.getCells())
				cell.width(width);
			content.invalidate();
		}
	}

	public void setPageSpacing(float value) {
		if (content != null) {
			// Defaults cover cells added later, and the loop updates cells already present.
			content.defaults().space(value);
			for (Cell<Actor> cell : content.getCells())
				cell.space(value);
			content.invalidate();
		}
	}

	private void scrollToPage() {
		final float width = getWidth();
		final float scrollX = getScrollX();
		final float maxX = getMaxX();
		// No snapping happens at either scroll limit.
		if (scrollX >= maxX || scrollX <= 0) return;
		Array<Actor> pages = content.getChildren();
		if (pages.size <= 0) return;

		float pageX = 0, pageWidth = 0;
		// Picks the first page whose midpoint lies right of `scrollX`; if none does, the loop
		// variables are left holding the last page.
		for (Actor a : pages) {
			pageX = a.getX();
			pageWidth = a.getWidth();
			if (scrollX < (pageX + pageWidth * 0.5)) break;
		}
		// Centers that page in the viewport: with width 800 and a 600-wide page at x 1000, the
		// scroll becomes 1000 - 100 = 900, clamped to `[0, maxX]`.
		setScrollX(MathUtils.clamp(pageX - (width - pageWidth) / 2, 0, maxX));
	}

	public void scrollToPage (int pageIndex) {
		final Array<Actor> pages = content.getChildren();
		if (pages.size <= 0) return;
		// Out-of-range indices are clamped to the first or last page.
		this.currentPage = MathUtils.clamp(pageIndex, 0, pages.size - 1);
		Actor page = pages.get(currentPage);
		float pageX = page.getX();
		float pageWidth = page.getWidth();
		setScrollX(MathUtils.clamp(pageX - (getWidth() - pageWidth)/2, 0, getMaxX()));
	}
	
	public int getCurrentPageIndex() {
		final Array<Actor> pages = content.getChildren();
		if (pages.size <= 0) return -1;

		final float x = getScrollX();
		int index = 0;
		for (Actor a : pages) {
			// Compares the left edge of the view with each page's midpoint: with 600-wide pages at
			// x 0 and 600, `scrollX` 250 gives 0 and 350 gives 1.
			if (x < a.getX() + (a.getWidth() * 0.5))
				return index;
			index++;
		}
		return pages.size - 1;
	}

	public Actor getCurrentPage () {
		int i = getCurrentPageIndex();
		return i >= 0 ? content.getChildren().get(i) : null;
	}

	public Actor getPage (int pageIndex) {
		return content.getChildren().get(pageIndex);
	}

	public Cell getPageCell (int pageIndex) {
		return content.getCell(content.getChildren().get(pageIndex));
	}

	public void setCurrentPageIndex (int pageIndex) {
		this.currentPage = pageIndex;
		// Positions by multiples of the client width rather than by the page's actual x, and
		// stores the index unclamped.
		setScrollX(pageIndex * GU.clientWidth());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		final Array<Actor> pages = content.getChildren();
		final int n = pages.size;
		if (n <= 0) return;
		final float firstPageY = pages.get(0).getY();
		// Centers the row of dots: with 3 pages, the first dot sits 32 pixels left of the pane's
		// center.
		float x = getX() + getWidth() / 2 - ((n - 1) * pageIconPadding / 2);
		final float y = getY() + firstPageY;
		float selectedX = 0.f;
		final int curIndex = getCurrentPageIndex();
		ShapeRenderer shapeRenderer = GU.beginShape(batch, ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(1, 1, 1, 0.3f);
		for (int i = 0; i < n; ++i, x += pageIconPadding) {
			if (i != curIndex)
				shapeRenderer.ellipse(x - 6, y - 6, 12, 12);
			else selectedX = x;
		}
		shapeRenderer.setColor(1, 1, 1, 0.6f);
		// The current dot is drawn last, at 0.6 alpha, over the others at 0.3.
		shapeRenderer.ellipse(selectedX - 6, y - 6, 12, 12);
		GU.endShape(batch);
	}
}
