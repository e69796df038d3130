/*
 * Declares how a table is created under a parent place, configured, offered through a creation
 * form for a room, and how its attribute values are described.
 */
package com.velvolor.game.core;

import com.velvolor.game.callback.Callback;
import com.velvolor.game.place.Place;

public interface ITableBuilder {

	AbstractGameTable createTable(String id, Place parent);

	void showConfigurationForm(AbstractGameTable table);

	void showCreationForm(String roomId, Callback finishCallback);

	String getAttrDesc(String attrCode, String attrValue);

}
