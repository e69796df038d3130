/*
 * Platform hooks to check, enable and configure the network connection.
 */
package com.velvolor.game;

public interface ConnectivityHelper {
	boolean isNetworkConnected();
	void turnOnWifi();
	void openNetworkSetting();
}
