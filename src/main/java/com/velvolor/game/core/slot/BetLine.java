/*
 * Holds one bet line's per-reel row indices and its button, and saves or loads whether that button
 * is checked in the panel's preferences under a key built from the id.
 */
package com.velvolor.game.core.slot;

import com.badlogic.gdx.Preferences;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class BetLine {
    public final byte id;
    public final byte[] lineIds;
    public float initPosX = 0;
    public float initPosY = 0;

    public boolean initPosFirst = true;

    public String prefKey;

    public VisTextButton button;

    public BetLine(byte id, byte[] lineIds) {
        this.id = id;
        this.lineIds = lineIds;
        prefKey = "betLine" + id;
    }

    public void setupInitPos(float x, float y, boolean first) {
        initPosX = x;
        initPosY = y;
        initPosFirst = first;
    }

    public void saveState(SlotPanel slotPanel) {
        Preferences preferences = slotPanel.getPreferences();
        // Needs button to be set. The state is flushed at once, then the panel recounts the
        // selected lines.
        preferences.putBoolean(prefKey, button.isChecked());
        preferences.flush();
        if (slotPanel != null) {
            slotPanel.updateSelectedBetLineCount();
        }
    }

    public void loadState(SlotPanel slotPanel) {
        Preferences preferences = slotPanel.getPreferences();
        // A line with no saved entry loads as checked.
        button.setChecked(!preferences.contains(prefKey) || preferences.getBoolean(prefKey));
    }
}
