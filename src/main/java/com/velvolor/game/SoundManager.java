/*
 * Loads, caches and plays sound effects by name, honoring an on/off flag persisted in the
 * "setting" preferences. getSound loads each name once into a map, preferring a local cached file
 * named by the md5 of the asset path and otherwise the bundled mp3. preload warms that map,
 * playSound goes through it, and dispose releases every cached sound.
 */
package com.velvolor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.velvolor.util.Crypto;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoundManager implements Disposable {
	/**
	 * Stays true unless a stored "soundEnabled" value says otherwise.
	 */
	private boolean enabled = true;
	/**
	 * Guarded by synchronizing on the map itself.
	 */
	private final Map<String, Sound> sounds = new LinkedHashMap<String, Sound>();
	
	public SoundManager() {
		Preferences pref = Gdx.app.getPreferences("setting");
		if(pref.contains("soundEnabled")) {
			enabled = pref.getBoolean("soundEnabled");
		}
	}
	
	/**
	 * Loads these sounds up front so later playback skips file loading.
	 */
	public void preload() {
		getSound("beep");
		getSound("card_drop");
		getSound("card_open");
		getSound("card_take");
		getSound("chip_take");
		getSound("chip_throw");
		getSound("clock_hurry");
		getSound("clock_tick");
		getSound("completed");
		getSound("dice_open");
		getSound("dice_shake");
		getSound("door_close");
		getSound("draw");
		getSound("eat_lost");
		getSound("eat_win");
		getSound("lost");
		getSound("mini_poker_jackpot");
		getSound("mini_poker_reel@1");
		getSound("mini_poker_reel@2");
		getSound("mini_poker_reel@3");
		getSound("mini_poker_reel@4");
		getSound("mini_poker_reel@5");
		getSound("ready");
		getSound("slot_win");
		getSound("spinning");
		getSound("start_match");
		getSound("step");
		getSound("talk");
		getSound("throw_item_01");
		getSound("throw_item_02");
		getSound("throw_item_03");
		getSound("throw_item_04");
		getSound("throw_item_05");
		getSound("throw_item_06");
		getSound("update_level");
		getSound("win");
		getSound("chip_moving");
		getSound("ding");
	}
	
	public void playSound(String name) {
		// Returning here also skips loading the sound.
		if(!enabled) return;
		
		getSound(name).play(1.0f);
	}
	
	public Sound getSound(String name) {
		synchronized(sounds) {
			Sound sound = sounds.get(name);
			
			if(sound == null) {
				String fname = "sound/" + name + ".mp3";
				
				// Prefer a locally cached copy stored under the md5 of the asset path
				try {
					Crypto crypto = GU.getCrypto();
					if(crypto != null) {
						// Backslashes become slashes before hashing, so "sound/beep.mp3" resolves
						// to "tmp/<md5>.local".
						String hash = crypto.md5(fname.replace('\\', '/')) + ".local";
						
						FileHandle fileHandle = Gdx.files.local("tmp/" + hash);
						if(fileHandle.exists()) {
							sound = Gdx.audio.newSound(fileHandle);
						}
					}
				} catch(Exception e) {};
				
				if(sound == null) {
					// A failure here propagates, and nothing is cached for the name.
					sound = Gdx.audio.newSound(Gdx.files.internal(fname));
				}
				
				sounds.put(name, sound);
			}
			
			return sound;
		}
	}

	@Override
	public void dispose() {
		synchronized(sounds) {
			for(Sound sound : sounds.values()) {
				sound.dispose();
			}
		}
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		if(this.enabled == enabled) return;
		
		this.enabled = enabled;
		
		Preferences pref = Gdx.app.getPreferences("setting");
		// Writes and flushes only when the stored value is missing or differs.
		if(!pref.contains("soundEnabled") || this.enabled != pref.getBoolean("soundEnabled")) {
			pref.putBoolean("soundEnabled", this.enabled);
			pref.flush();
		}
	}
}
