/*
 * Implemented by components whose data can be reloaded; reloading may throw.
 */
package com.velvolor.game;

public interface DataReloadable {
	void reloadData() throws Exception;
}
