package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;

public abstract class CurrencyTabbedPanel extends TabbedPanel {

	public CurrencyTabbedPanel(String title, int currencyType) {
		super(title, currencyType == 1 ? "STAR" : (currencyType == 0 ? "CHIP" : null), "STAR");		
	}

	@Override
	public String[] getTabNames() {
		return new String[]{"CHIP", "STAR"};
	}
	
	@Override
	public Actor createTabPanel(String tabName) {
		return createTabPanel(tabName.equals("STAR") ? 1 : 0);
	}
	
	/**
	 * 
	 * @param currency
	 * @return
	 */
	public abstract Actor createTabPanel(int currency);
	
}
