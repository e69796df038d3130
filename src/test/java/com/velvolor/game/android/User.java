package com.velvolor.game.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.core.Zone;
import com.velvolor.game.place.CPlayerProfileTabbedDialog;
import com.velvolor.game.place.LobbyImpl;
import com.velvolor.game.ui.FloatAccordion;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.standin.Device;
import com.velvolor.standin.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A user of the program on the phone: starts it as the phone does, with the game server stand-in, and then uses it
 * only as a person can, tapping what is shown on the 1280x720 screen, typing and pressing BACK.
 */
public final class User implements AutoCloseable {
	/**
	 * The size given to the device surface; onScreen uses the same bounds.
	 */
	public static final int WIDTH = 1280, HEIGHT = 720;

	public final GameServer server;
	public ActivityController<AndroidLauncher> controller;
	public Device device;

	private User(GameServer server, Intent intent) {
		this.server = server;
		open(intent);
	}

	/** The phone starts the program, with the intent it sends (a push notification's link as its data) or none. */
	private void open(Intent intent) {
		// a new process on the phone; here an earlier test's places, app data and caches remain in static fields
		GU.currentPlace = null;
		GU.currentVisiblePlace = null;
		App.allowAnonymousPlay = App.allowLoginByDevice = App.phoneVerificationRequired = false;
		App.phoneVerificationCallAvailable = App.phoneVerificationSmsAvailable = true;
		App.telegramBotUrl = null;
		App.appData = null;
		AndroidLauncher.iaUrl = null;
		Zone.betAmountsById.clear();
		FloatAccordion.instanceByClass.clear();
		NakedDialog.instanceByClass.clear();
		CPlayerProfileTabbedDialog.instance = null;
		// setup() takes the activity through create, start and resume, so the surface is sized on
		// a running activity.
		controller = Robolectric.buildActivity(AndroidLauncher.class, intent).setup();
		device = new Device(controller.get());
		device.surface(WIDTH, HEIGHT);
	}

	/** Starts the program with the given stand-in; close() ends both. */
	public static User start(GameServer server) {
		return new User(server, null);
	}

	/** Starts the program with the intent the phone sends it (a push notification's link as its data). */
	public static User start(GameServer server, Intent intent) {
		return new User(server, intent);
	}

	/** Starts the program and waits until it reaches the place or state. */
	public static User startUntil(GameServer server, BooleanSupplier condition) throws Exception {
		// Closed on failure, since no caller receives this User to close; the server stops with
		// it.
		User user = start(server);
		try {
			return user.until(condition);
		} catch(Throwable t) {
			user.close();
			throw t;
		}
	}

	/** Starts the program and logs in from the guest lobby with the nickname and password. */
	public static User startLoggedIn(GameServer server, String nickName, String password) throws Exception {
		User user = startUntil(server, () -> GU.currentPlace instanceof LobbyImpl);
		try {
			return user.login(nickName, password);
		} catch(Throwable t) {
			user.close();
			throw t;
		}
	}

	/** The user closes the program and starts it again; the stand-in and the phone's saved settings stay. */
	public User restart() throws InterruptedException {
		// The old activity ends before open, which resets the static fields as a new process
		// would.
		device.end(controller);
		open(null);
		return this;
	}

	/** Logs in from the guest lobby's menu with the nickname and password, and waits for the player's lobby. */
	public User login(String nickName, String password) throws InterruptedException {
		tap("Menu").tap("Đăng nhập bằng mật khẩu");
		fill(0, nickName).fill(1, password).tap("ĐĂNG NHẬP");
		// The guest lobby is a LobbyImpl too, so the wait also needs a non-anonymous player of
		// that name and a built UI.
		return until(() -> GU.currentPlace instanceof LobbyImpl && !app().isLoggedInAnonymous()
				&& nickName.equalsIgnoreCase(GU.getCPlayer().getNickName()) && GU.currentPlace.getUI() != null);
	}

	public App app() {
		return (App)Gdx.app.getApplicationListener();
	}

	/** Frames until the condition holds (at most 20 s), then half a second more for what follows it. */
	public User until(BooleanSupplier condition) throws InterruptedException {
		// 1200 frames with 16 ms sleeps: about 19 s of sleep plus the frames' own time.
		for(int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
			device.frame();
			Thread.sleep(16);
		}
		// The condition is read once more because the loop ends either way.
		assertTrue("the program did not reach the expected state", condition.getAsBoolean());
		device.run(0.5f);
		return this;
	}

	/** Frames for the given time. */
	public User run(float seconds) throws InterruptedException {
		device.run(seconds);
		return this;
	}

	/**
	 * Taps the visible actor that shows this text or drawable, waiting (at most 30 s) until it is there and a tap on
	 * its centre reaches it: on the screen (a headline moves in), with no dialog or progress blocker over it.
	 */
	public User tap(String textOrDrawable) throws InterruptedException {
		Actor actor = null;
		// 1800 tries with 16 ms sleeps: about 29 s.
		for(int i = 0; i < 1800; i++) {
			actor = find(textOrDrawable);
			if(actor != null && reachable(actor))
				break;
			device.frame();
			Thread.sleep(16);
		}
		// An actor that is found but never reachable goes on to tap(Actor), which waits again and
		// then fails, naming what covers it.
		if(actor == null)
			fail("nothing on the screen shows " + textOrDrawable);
		return tap(actor);
	}

	/** Scrolls the actor's ScrollPanes to it, waits (at most 30 s) until a tap reaches it, then taps its centre. */
	public User tap(Actor actor) throws InterruptedException {
		for(int i = 0; i < 1800 && !reachable(actor); i++) {
			device.frame();
			Thread.sleep(16);
		}
		// Scrolled again because the wait above may have ended without reaching the actor.
		Vector2 centre = scrollTo(actor);
		if(!reachable(actor)) {
			Vector2 at = GU.getStage().screenToStageCoordinates(new Vector2(centre));
			Actor hit = GU.getStage().hit(at.x, at.y, true);
			fail(describe(actor) + " can't be reached at " + centre + (hit == null ? "" : ": " + describe(hit) + " is there"));
		}
		device.tap(centre.x, centre.y);
		return this;
	}

	/** Whether a tap on the actor's centre, scrolled into view, lands on the screen and on the actor. */
	private boolean reachable(Actor actor) {
		Vector2 centre = scrollTo(actor);
		// With no stage the actor has been removed, and its coordinates mean nothing.
		if(!onScreen(centre) || actor.getStage() == null)
			return false;
		Vector2 at = GU.getStage().screenToStageCoordinates(new Vector2(centre));
		Actor hit = GU.getStage().hit(at.x, at.y, true);
		// a hit on an ancestor reaches an actor only when the actor itself takes no touch (a caption in its button)
		return hit != null && (hit == actor || hit.isDescendantOf(actor)
				|| (actor.getTouchable() != Touchable.enabled && actor.isDescendantOf(hit)));
	}

	/** Scrolls each ScrollPane holding the actor to it; answers the actor's centre on the screen. */
	private Vector2 scrollTo(Actor actor) {
		for(Actor parent = actor.getParent(); parent != null; parent = parent.getParent()) {
			if(parent instanceof ScrollPane) {
				ScrollPane pane = (ScrollPane)parent;
				Vector2 at = actor.localToActorCoordinates(pane.getActor(), new Vector2());
				// Centred on the actor on both axes.
				pane.scrollTo(at.x, at.y, actor.getWidth(), actor.getHeight(), true, true);
				// Jumps the shown scroll to the target instead of easing toward it.
				pane.updateVisualScroll();
				pane.layout(); // the pane moves its content there now, not when it is next drawn
			}
		}
		return GU.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(
				new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
	}

	private static boolean onScreen(Vector2 point) {
		// Half-open bounds: an x of 1280 or a y of 720 is already off the screen.
		return point.x >= 0 && point.y >= 0 && point.x < WIDTH && point.y < HEIGHT;
	}

	/** Taps the n-th visible text field (in the order they are drawn; waits for it), clears it and types the text. */
	public User fill(int index, String text) throws InterruptedException {
		List<VisTextField> fields = visible(VisTextField.class);
		// Up to 600 frames, about 10 s, for the field to appear.
		for(int i = 0; i < 600 && index >= fields.size(); i++) {
			device.frame();
			Thread.sleep(16);
			fields = visible(VisTextField.class);
		}
		if(index >= fields.size())
			fail("no text field " + index + " among " + fields.size());
		VisTextField field = fields.get(index);
		tap(field);
		// One MOVE_END and one DEL per character. The tap leaves the cursor where it landed, so
		// each deletion starts again from the end.
		for(int i = field.getText().length(); i > 0; i--) {
			device.key(KeyEvent.KEYCODE_MOVE_END);
			device.key(KeyEvent.KEYCODE_DEL);
		}
		return type(text);
	}

	/** Taps the item showing this text in the list of an open select box (waits for it at most 30 s). */
	public User pick(String item) throws InterruptedException {
		for(int i = 0; i < 1800; i++) {
			for(com.badlogic.gdx.scenes.scene2d.ui.List<?> list : visible(com.badlogic.gdx.scenes.scene2d.ui.List.class)) {
				for(int index = 0; index < list.getItems().size; index++) {
					if(item.equals(String.valueOf(list.getItems().get(index)))) {
						Drawable background = list.getStyle().background;
						float top = background == null ? 0 : background.getTopHeight();
						// Items are drawn top down, below the background's top padding. For
						// example, height 200, padding 10, item height 40 and index 1 give y = 200
						// - 10 - 60 = 130.
						Vector2 at = GU.getStage().stageToScreenCoordinates(list.localToStageCoordinates(new Vector2(
								list.getWidth() / 2, list.getHeight() - top - (index + 0.5f) * list.getItemHeight())));
						device.tap(at.x, at.y);
						return this;
					}
				}
			}
			device.frame();
			Thread.sleep(16);
		}
		// fail throws, so this return is never reached.
		fail("no list shows " + item);
		return this;
	}

	/** Text typed on the keyboard into the focused field. */
	public User type(String text) {
		device.type(text);
		return this;
	}

	/** The phone's BACK key. */
	public User back() {
		device.key(KeyEvent.KEYCODE_BACK);
		return this;
	}

	/** Whether something on the screen shows this text or drawable. */
	public boolean shows(String textOrDrawable) {
		return find(textOrDrawable) != null;
	}

	/** The topmost visible actor showing the text (whole or as a line of it) or the drawable; null if none. */
	public Actor find(String textOrDrawable) {
		List<Actor> found = new ArrayList<>();
		collect(GU.getStage().getRoot(), Actor.class, found);
		// Actors are collected in draw order, so walking back finds the topmost first.
		for(int i = found.size() - 1; i >= 0; i--)
			if(shows(found.get(i), textOrDrawable))
				return found.get(i);
		return null;
	}

	/** The visible actors of the type, in the order they are drawn. */
	public <T extends Actor> List<T> visible(Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(GU.getStage().getRoot(), type, found);
		return found;
	}

	private static boolean shows(Actor actor, String textOrDrawable) {
		if(actor instanceof Label) {
			// Matches the whole trimmed text, or any one trimmed line of it.
			String text = ((Label)actor).getText().toString().trim();
			if(text.equals(textOrDrawable))
				return true;
			for(String line : text.split("\n"))
				if(line.trim().equals(textOrDrawable))
					return true;
		}
		if(actor instanceof Image)
			return named(((Image)actor).getDrawable(), textOrDrawable);
		// ImageButton is checked before Button: it is a Button whose picture is in imageUp, not in
		// up.
		if(actor instanceof ImageButton)
			return named(((ImageButton)actor).getStyle().imageUp, textOrDrawable);
		if(actor instanceof Button && ((Button)actor).getStyle() != null)
			return named(((Button)actor).getStyle().up, textOrDrawable);
		return false;
	}

	/** A drawable of that name, or drawn from the atlas region of that name. */
	private static boolean named(Drawable drawable, String name) {
		// Atlas regions match by region name, other BaseDrawables by their set name.
		if(drawable instanceof TextureRegionDrawable && ((TextureRegionDrawable)drawable).getRegion() instanceof AtlasRegion
				&& name.equals(((AtlasRegion)((TextureRegionDrawable)drawable).getRegion()).name))
			return true;
		return drawable instanceof BaseDrawable && name.equals(((BaseDrawable)drawable).getName());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Actor> void collect(Actor actor, Class<T> type, List<T> found) {
		// Hidden or fully transparent actors are skipped with everything they hold, so faded-out
		// screens never match.
		if(!actor.isVisible() || actor.getColor().a == 0)
			return;
		if(type.isInstance(actor))
			found.add((T)actor);
		if(actor instanceof Group)
			for(Actor child : ((Group)actor).getChildren())
				collect(child, type, found);
	}

	private static String describe(Actor actor) {
		return actor.getClass().getSimpleName() + (actor instanceof Label ? " '" + ((Label)actor).getText() + "'" : "")
				+ (actor instanceof Image ? " " + ((Image)actor).getDrawable() : "");
	}

	/** The user closes the program; the stand-in stops. */
	@Override
	public void close() throws Exception {
		try {
			// The server stops even if ending the activity throws.
			device.end(controller);
		} finally {
			server.shutdown();
		}
	}
}
