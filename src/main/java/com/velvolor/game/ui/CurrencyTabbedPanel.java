/*
 * Turns TabbedPanel's string-named tabs into CHIP and STAR tabs and hands the matching currency
 * constant to the subclass's createTabPanel(int).
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.velvolor.game.GU;

public abstract class CurrencyTabbedPanel extends TabbedPanel {

	public CurrencyTabbedPanel(String title, int currencyType) {
		// The star currency opens the STAR tab and the chip currency opens the CHIP tab; any other
		// value passes null.
		super(title, currencyType == GU.CURRENCY_STAR ? "STAR" : (currencyType == GU.CURRENCY_CHIP ? "CHIP" : null), "STAR");		
	}

	@Override
	public String[] getTabNames() {
		return new String[]{"CHIP", "STAR"};
	}
	
	@Override
	public Actor createTabPanel(String tabName) {
		// Any tab name other than STAR maps to the chip currency.
		return createTabPanel(tabName.equals("STAR") ? GU.CURRENCY_STAR : GU.CURRENCY_CHIP);
	}
	
	/**
	 * 
	 * @param currency
	 * @return
	 */
	public abstract Actor createTabPanel(int currency);
	
}
