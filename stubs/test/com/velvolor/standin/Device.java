package com.velvolor.standin;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.concurrent.TimeUnit;

/**
 * Stands in for the phone's GL thread, screen and keyboard (a phone without a SIM card): drives AndroidGraphics'
 * renderer callbacks with the GL stand-in and delivers touches and keys to the libGDX view as a user's arrive.
 * The main looper (runOnUiThread) runs between frames.
 */
public final class Device {
	public final GLStandIn gl = new GLStandIn();
	private final AndroidApplication app;
	private final AndroidGraphics graphics;
	private long lastFrame = System.nanoTime();
	private volatile boolean ended;

	public Device(AndroidApplication app) {
		this.app = app;
		graphics = (AndroidGraphics) app.getGraphics();
		// A phone without a SIM card names no carrier (Robolectric's default is null)
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		((ShadowTelephonyManager) Shadow.extract(telephony)).setSimOperatorName("");
		// Every sound and song plays for ten minutes
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/** The surface appears: the listener's create() and resize(width, height) run. */
	public void surface(int width, int height) {
		graphics.onSurfaceCreated(gl.gl10, null);
		graphics.setGL30(gl.gl30); // after setupGL, which installs the native GL classes
		graphics.onSurfaceChanged(gl.gl10, width, height);
	}

	/** One frame: main looper tasks up to now, then posted runnables, input and the listener's render(). */
	public void frame() {
		long now = System.nanoTime();
		// Unlike a phone, Robolectric's main looper clock moves only when told to. Advancing it by
		// the wall time since the last frame lets delayed posts fall due much as they would on a
		// phone.
		ShadowLooper.idleMainLooper((now - lastFrame) / 1000000, TimeUnit.MILLISECONDS);
		lastFrame = now;
		graphics.onDrawFrame(gl.gl10);
	}

	/** Frames at about 60 per second for the given time, or until the program closes its activity. */
	public void run(float seconds) throws InterruptedException {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while(System.nanoTime() < end && !app.isFinishing()) {
			frame();
			// The 16 ms sleep comes on top of the frame's own work, with no display vsync to pace
			// it, so frames come somewhat under 60 per second.
			Thread.sleep(16);
		}
	}

	/**
	 * The user closes the program: the activity finishes, is paused, stopped and destroyed, and libGDX disposes the
	 * program.
	 */
	public void end(ActivityController<? extends AndroidApplication> controller) throws InterruptedException {
		whileDrawing(() -> {
			app.finish();
			controller.pause().stop().destroy();
		});
	}

	/** The user switches to another app: the activity is paused (the program's pause() runs). */
	public void background(ActivityController<? extends AndroidApplication> controller) throws InterruptedException {
		whileDrawing(controller::pause);
	}

	/** The user comes back to the program: the activity resumes, and the next frame runs the program's resume(). */
	public void foreground(ActivityController<? extends AndroidApplication> controller) {
		controller.resume();
		frame();
	}

	/**
	 * Runs a lifecycle step of the activity. libGDX waits there for the GL thread to pause (and dispose) the program,
	 * so a thread goes on drawing frames meanwhile, as the phone's GL thread does.
	 */
	private void whileDrawing(Runnable step) throws InterruptedException {
		ended = false;
		Thread glThread = new Thread(() -> {
			while(!ended) {
				try {
					graphics.onDrawFrame(gl.gl10);
					Thread.sleep(5);
				} catch(Throwable t) {
					t.printStackTrace();
				}
			}
		}, "GLThread stand-in");
		glThread.start();
		try {
			step.run();
		} finally {
			ended = true;
			glThread.join();
		}
	}

	/** A finger touches the screen at (x, y) (pixels from the top left) and lifts a frame later. */
	public void tap(float x, float y) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		frame();
		touch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		frame();
	}

	/** Text typed on the soft keyboard, delivered as one multiple-character key event. */
	public void type(String text) {
		view().dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
		frame();
	}

	/** A key pressed and released (for example KeyEvent.KEYCODE_BACK or KEYCODE_ENTER). */
	public void key(int keyCode) {
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frame();
	}

	private void touch(MotionEvent event) {
		view().dispatchTouchEvent(event);
		event.recycle();
	}

	private View view() {
		return graphics.getView();
	}
}
