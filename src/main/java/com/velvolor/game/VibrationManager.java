/*
 * Holds a vibration on/off flag, defaulting to enabled, loaded from the "setting" preferences at
 * construction and saved back when it changes.
 */
package com.velvolor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class VibrationManager {
    private boolean enabled = true;

    public VibrationManager() {
        Preferences settings = Gdx.app.getPreferences("setting");
        if (settings.contains("vibrationEnabled")) {
            enabled = settings.getBoolean("vibrationEnabled");
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Returning early on an unchanged value avoids opening the preferences at all.
        if (this.enabled == enabled) {
            return;
        }

        this.enabled = enabled;

        Preferences settings = Gdx.app.getPreferences("setting");
        // Writing and flushing happen only if the key is missing or stored differently, so no
        // needless flush occurs.
        if (!settings.contains("vibrationEnabled") || this.enabled != settings.getBoolean("vibrationEnabled")) {
            settings.putBoolean("vibrationEnabled", this.enabled);
            settings.flush();
        }
    }
}
