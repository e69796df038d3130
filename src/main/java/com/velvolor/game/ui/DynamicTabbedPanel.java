/*
 * A tabbed panel built from a configuration node, with one tab per child of its Children node.
 * Each tab's content comes from GU.createDynamicPanel at level + 1. args holds one tab name per
 * nesting level. With args {"Stats","Combat"}, this panel at level 0 starts on Stats, and a panel
 * it builds can read Combat at level 1.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.velvolor.dic.DicNode;
import com.velvolor.game.GU;

import java.util.List;

public class DynamicTabbedPanel extends TabbedPanel {

	protected DicNode /*----*/ config;
	protected String[] /*---*/ args;
	protected int /*--------*/ level;

	/**
	 * 
	 * @param config
	 * @param args
	 * @param level
	 */
	public DynamicTabbedPanel(final DicNode config, final String[] args, final int level) {
		// The args entry for this level, if there is one, picks the initial tab. The Exclusive
		// node counts only by being present.
		super(config.getString("Name"), 
				args != null && level < args.length ? args[level] : null, 
						config.getString("Default"), 
						determineTabPosition(config.getString("Position")), 
						config.getChild("Exclusive") != null);

		this.config = config;
		this.args = args;
		this.level = level;
	}

	/**
	 * 
	 * @param tabPosition
	 * @return
	 */
	private static int determineTabPosition(final String tabPosition) {
		// Matching ignores case, and any value not listed falls back to the top.
		switch(tabPosition.toLowerCase()) {
		case "bottom":
			return Align.bottom;
		case "left":
			return Align.left;
		case "right":
			return Align.right;
		case "top":
		default:
			return Align.top;
		}
	}

	@Override
	public String[] getTabNames() {

		DicNode childrenNode = config.getChild("Children");

		if(childrenNode != null) {
			List<DicNode> childList = childrenNode.getChildList();

			String[] childName = new String[childList.size()];

			int i = 0;
			for(DicNode child : childList) {
				childName[i++] = child.getNodeName();
			}

			return childName;
		}

		// Without a Children node there are no tab names to return.
		return null;
	}

	@Override
	public Actor createTabPanel(String tabName) throws Exception {
		DicNode node = config.getChild("Children").getChild(tabName);

		if(node == null) {
			return null;
		}

		return GU.createDynamicPanel(node, args, level + 1);
	}

}
