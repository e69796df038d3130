/*
 * Plays one looping background track at a time and fades it over half a second. Calls such as
 * play, stop, setPaused, setEnabled and setActiveMusicName set a pending command and call
 * startAnimating. startAnimating fades out and disposes the current track, and the fade's callback
 * re-enters it to fade in the track named by activeMusicName. Loaded tracks are cached in musics,
 * and the enabled flag is kept in the "setting" preferences.
 */
package com.velvolor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.velvolor.util.Crypto;

import java.util.LinkedHashMap;
import java.util.Map;

public class MusicManager implements Disposable
{
	private static final float animationDuration = 0.5F;
	/**
	 * About 1/30 second per step, so a half-second fade takes 15 steps.
	 */
	private static final float animationStep = 0.033333335F;
	
	private static final int COMMAND_NONE = 0;
	private static final int COMMAND_START = 1;
	private static final int COMMAND_STOP = -1;
	
	private float animationEndVolume;
	private float animationStartVolume;
	private float animationRemain;
	private Music animationMusic;
	private Runnable animationCallback;
	private String activeMusicName;
	private int command;
	private boolean paused = false;
	private boolean enabled = true;
	private final Map<String, Music> musics = new LinkedHashMap<String, Music>();
	
	public MusicManager()
	{
		this.animationRemain = 0;
		this.command = COMMAND_NONE;
		
		Preferences pref = Gdx.app.getPreferences("setting");
		if (pref.contains("musicEnabled"))
		{
			this.enabled = pref.getBoolean("musicEnabled");
		}
	}
	
	public synchronized void startAnimating()
	{
		// While a fade runs, the pending command stays stored, and the fade's callback calls this
		// method again to act on it.
		if (animationRemain > 0)
			return;
		
		if (command != MusicManager.COMMAND_NONE)
		{
			// Clearing the command here means the re-entry after the fade-out finds nothing to do,
			// so no track starts.
			if (command == MusicManager.COMMAND_STOP)
			{
				command = MusicManager.COMMAND_NONE;
				if (animationMusic == null)
					return;
			}
			
			// A start request with a track playing fades that track out first and leaves command
			// as START, so the callback's re-entry loads the new track. This happens even when the
			// name is unchanged.
			if (animationMusic != null)
			{
				animationStartVolume = 1;
				animationEndVolume = 0;
				animationRemain = animationDuration;
				animationCallback = new Runnable()
				{
					@Override
					public void run()
					{
						animationMusic.stop();
						animationMusic.dispose();
						synchronized (musics)
						{
							// Dropping the instance from the cache makes the next getMusic call
							// create a fresh Music in place of the disposed one.
							musics.values().remove(animationMusic);
						}
						animationMusic = null;
						MusicManager.this.startAnimating();
					}
				};
				animate();
				return;
			}
			else
			{
				// With no current track, the fade-in starts directly.
				command = MusicManager.COMMAND_NONE;
			}
			
			if (paused || !enabled)
				return;
			
			if (activeMusicName == null || activeMusicName.isEmpty())
				return;
			
			try
			{
				animationMusic = getMusic(activeMusicName);
			}
			catch (Exception e)
			{
				GU.handleException(e);
				return;
			}
			
			animationMusic.setLooping(true);
			animationStartVolume = 0;
			animationEndVolume = 1;
			animationRemain = animationDuration;
			animationCallback = new Runnable()
			{
				@Override
				public void run()
				{
					MusicManager.this.startAnimating();
				}
			};
			animate();
			
			// The first animate call has already set the volume to 0, since 1 - 1 * 0.5 / 0.5 = 0,
			// so playback starts silent.
			animationMusic.play();
		}
	}
	
	private Music getMusic(final String name)
	{
		synchronized (musics)
		{
			Music music = musics.get(name);
			if (music == null)
			{
				String path = "music/" + name + ".mp3";
				
				try
				{
					Crypto crypto = GU.getCrypto();
					if (crypto != null)
					{
						// Looks for a local copy under tmp named by the MD5 of the path. A missing
						// file or any error falls through to the internal asset.
						String filename = crypto.md5(path.replace('\\', '/')) + ".local";
						
						FileHandle file = Gdx.files.local("tmp/" + filename);
						if (file.exists())
							music = Gdx.audio.newMusic(file);
					}
					
					if (music == null)
						throw new Exception("Could not find music file for " + path);
				}
				catch (Exception e)
				{
					music = Gdx.audio.newMusic(Gdx.files.internal(path));
				}
					
				musics.put(name, music);
			}
			return music;
		}
	}
	
	public void preload()
	{
		getMusic("bg_music");
		getMusic("ed_bg_music");
		getMusic("ingame_bg_music");
	}
	
	private void animate()
	{
		// Linear interpolation. When fading in with 0.25 remaining, the volume is 1 - 1 * 0.25 /
		// 0.5 = 0.5.
		animationMusic.setVolume(animationEndVolume - (animationEndVolume - animationStartVolume) * animationRemain / animationDuration);
		animationRemain -= animationStep;
		if (animationRemain > 0)
			Timer.schedule(new Timer.Task()
			{
				@Override
				public void run()
				{
					animate();
				}
			}, animationStep);
		else
			animationCallback.run();
	}
	
	public void stop()
	{
		command = COMMAND_STOP;
		startAnimating();
	}
	
	public void play()
	{
		command = COMMAND_START;
		startAnimating();
	}
	
	@Override
	public void dispose()
	{
		stop();
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void setEnabled(boolean enabled)
	{
		if (this.enabled == enabled)
			return;
		
		this.enabled = enabled;
		
		Preferences pref = Gdx.app.getPreferences("setting");
		// Writes and flushes only when the stored value is absent or differs.
		if (!pref.contains("musicEnabled") || this.enabled != pref.getBoolean("musicEnabled"))
		{
			pref.putBoolean("musicEnabled", this.enabled);
			pref.flush();
		}
		
		play();
	}
	
	public boolean isPaused()
	{
		return paused;
	}
	
	public void setPaused(boolean paused)
	{
		if (paused == this.paused)
			return;
		
		this.paused = paused;
		play();
	}
	
	public void setActiveMusicName(String activeMusicName)
	{
		// The reference check covers both being null, and equals handles the other cases.
		if (activeMusicName == this.activeMusicName || (activeMusicName != null && activeMusicName.equals(this.activeMusicName)))
			return;
		
		this.activeMusicName = activeMusicName;
		play();
	}
}
