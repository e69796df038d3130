/*
 * Resize hook; uiChanged tells the implementer whether to rebuild its UI or only reposition it.
 */
package com.velvolor.game.ui;

public interface AppResizeAware
{
	void resize(boolean uiChanged);
}
