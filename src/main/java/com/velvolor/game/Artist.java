package com.velvolor.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.ExclusiveDialog;
import com.velvolor.game.ui.IChatBox;
import com.velvolor.game.ui.NakedDialog;

/**
 * The designer for all the UI objects. Use a static instance to create and
 * layout the UI, as well as set the styles for the components.
 */
public class Artist {

	/**
	 * The interface for artist. The user shall implement it and create the UI for
	 * each Place instance.
	 */
	public interface IArtist {
		/**
		 * Custom process when an AppDialog is shown or closed.
		 * 
		 * @param dialog the app dialog
		 * @param onshow on show or on close
		 * @param addmask add mask to block input
		 */
		public void processAppDialog(AppDialog dialog, boolean onshow, boolean addmask);

		/**
		 * Add a function button with a text.
		 * 
		 * @param dialog app dialog
		 * @param text   text of the button
		 * @param id     the function id
		 * @param style  style of button
		 * @param cb     response on the function click
		 */
		public void addAppDialogButton(AppDialog dialog, String text, int id, int style, Callback cb);

		/**
		 * Create the background image of an exclusive dialog.
		 * 
		 * @param dialog the ExclusiveDialog object
		 * @return the background image of the dialog
		 */
		public Image createExclusiveDialogBgImage(ExclusiveDialog dialog);

		/**
		 * Destroy a background image of ExclusiveDialog.
		 * 
		 * @param dialog ExclusiveDialog object
		 */
		public void destroyExclusiveDialogBgImage(ExclusiveDialog dialog);

		/**
		 * Create the exit button for exclusive exit.
		 * 
		 * @param dialog the exclusive dialog object
		 * @return the exit button
		 */
		public Button createExclusiveDialogExitButton(ExclusiveDialog dialog);

		/**
		 * Start to layout the dialog.
		 * 
		 * @param dialog specific exclusive dialog object
		 */
		public void layoutExclusiveDialog(ExclusiveDialog dialog);

		/**
		 * Finish the layout process of an exclusive dialog.
		 * 
		 * @param dialog specific exclusive dialog object
		 */
		public void finishLayoutExclusiveDialog(ExclusiveDialog dialog);

		/**
		 * Start to layout the naked dialog.
		 * 
		 * @param dialog specific naked dialog object
		 */
		public void layoutNakedDialog(NakedDialog dialog);

		/**
		 * Finish the layout process of a naked dialog.
		 * 
		 * @param dialog specific naked dialog object
		 */
		public void finishLayoutNakedDialog(NakedDialog dialog);

		/**
		 * Create the background image for a place.
		 * 
		 * @param place place object
		 * @return background image object
		 */
		public Image createPlaceBgImage(Place place);

		/**
		 * Destroy the background image object of a place, you may do something cleaning
		 * actions.
		 * 
		 * @param place place object
		 */
		public void destroyPlaceBgImage(Place place);

		/**
		 * Create the chat box of a place.
		 * 
		 * @param place place object
		 * @param type  chatbox type
		 * @return chatbox object
		 */
		public IChatBox createPlaceChatBox(Place place, byte type) throws Exception;

		/**
		 * Create the UI elements of a place, for example buttons.
		 * 
		 * @param place place object
		 */
		public void createPlaceUI(Place place) throws Exception;

		/**
		 * Layout the place.
		 * 
		 * @param place place object
		 */
		public void layoutPlace(Place place) throws Exception;

		/**
		 * Finish the layout process of the place.
		 * 
		 * @param place place object
		 */
		public void finishLayoutPlace(Place place);

		/**
		 * Create a blocker for cutting input events to actors under this blocker.
		 * 
		 * @return an actor for filling the screen
		 */
		public Actor createBlocker();

		/**
		 * Create a progress blocker for blocking input events.
		 * 
		 * @return an actor for filling the screen
		 */
		public Actor createProgressBlocker();

		/**
		 * Add a dialog message.
		 * 
		 * @param table table that contains the message
		 * @param text  text message
		 * @param image image definition
		 */
		public void addDialogMessage(Table table, String text, String image);

		/**
		 * Show a menu dialog of a place, and access its entries.
		 * 
		 * @param place place object
		 */
		public void showPlaceMenu(Place place);

		/**
		 * Show the settings of a place dialog.
		 * 
		 * @param place place object
		 */
		public void showPlaceSetting(Place place);

		/**
		 * Hide a countdown box.
		 * 
		 * @param table the table
		 */
		public void hideMatchCountdown(AbstractGameTable table);

		/**
		 * Display a countdown box with a button.
		 * 
		 * @param table the table
		 * @param time  time to start
		 * @param btn   button text
		 */
		public void showMatchCountdown(AbstractGameTable table, long time, String btn);

		/**
		 * Get the style name of action buttons.
		 */
		public String getActionButtonStyle();

		/**
		 * Update the number of players in the table.
		 * 
		 * @param table       a game table
		 * @param numOfPlayer new number of players
		 */
		public void updateTablePlayerCount(AbstractGameTable table, int numOfPlayer);

		/**
		 * Prepare a table to start replaying, for example clear the states.
		 * 
		 * @param table a game table
		 */
		public void prepareReplaying(AbstractGameTable table);

		/**
		 * Fill the player profile context.
		 * 
		 * @param place      the place that contains the context
		 * @param context    context that will be filled
		 * @param profileUid player's uid
		 * @param profileUn  player's name
		 */
		public void fillPlayerProfileContextButton(Place place, Table context, long profileUid, String profileUn);

		/**
		 * Create event handlers for a place, for example option changing.
		 * 
		 * @param place event sending place
		 */
		public void createPlaceHandlers(Place place);

		/**
		 * Destroy event handlers created for a place.
		 * 
		 * @param place event sending place
		 */
		public void destroyPlaceHandlers(Place place);

		/**
		 * Apply a style for the button with specific option state.
		 * 
		 * @param gameId id of the current game
		 * @param position position of this button
		 * @param commandCode code of the button's command, or null
		 * @return style name of the button
		 */
		public String getStateButtonStyle(String gameId, byte position, String commandCode);
	}

	/**
	 * Holds the single artist that every static method delegates to. It stays null until
	 * setInstance is called, and no method checks for that, so any call made earlier throws a
	 * NullPointerException.
	 */
	private static IArtist instance = null;

	/**
	 * Replaces any earlier artist, and all later calls go to the new one. Passing null returns the
	 * class to the unset state, where every delegating call fails.
	 */
	public static void setInstance(IArtist artist) {
		instance = artist;
	}

	/**
	 * The two booleans are forwarded in the same order, onshow then addmask. Swapping them at a
	 * call site still compiles, so keep the order as declared.
	 */
	public static void processAppDialog(AppDialog dialog, boolean onshow, boolean addmask) {
		instance.processAppDialog(dialog, onshow, addmask);
	}

	/**
	 * Both id and style are plain ints forwarded positionally, so a mix-up between them is not
	 * caught at compile time.
	 */
	public static void addAppDialogButton(AppDialog dialog, String text, int id, int style, Callback cb) {
		instance.addAppDialogButton(dialog, text, id, style, cb);
	}

	public static Image createExclusiveDialogBgImage(ExclusiveDialog dialog) {
		return instance.createExclusiveDialogBgImage(dialog);
	}

	public static void destroyExclusiveDialogBgImage(ExclusiveDialog dialog) {
		instance.destroyExclusiveDialogBgImage(dialog);
	}

	public static Button createExclusiveDialogExitButton(ExclusiveDialog dialog) {
		return instance.createExclusiveDialogExitButton(dialog);
	}

	public static void layoutExclusiveDialog(ExclusiveDialog dialog) {
		instance.layoutExclusiveDialog(dialog);
	}

	public static void finishLayoutExclusiveDialog(ExclusiveDialog dialog) {
		instance.finishLayoutExclusiveDialog(dialog);
	}

	public static void layoutNakedDialog(NakedDialog dialog) {
		instance.layoutNakedDialog(dialog);
	}

	public static void finishLayoutNakedDialog(NakedDialog dialog) {
		instance.finishLayoutNakedDialog(dialog);
	}

	public static Image createPlaceBgImage(Place place) {
		return instance.createPlaceBgImage(place);
	}

	public static void destroyPlaceBgImage(Place place) {
		instance.destroyPlaceBgImage(place);
	}

	/**
	 * Any exception thrown by the artist while building the chat box reaches the caller unchanged.
	 * The caller must handle it, since this method adds no handling of its own.
	 */
	public static IChatBox createPlaceChatBox(Place place, byte type) throws Exception {
		return instance.createPlaceChatBox(place, type);
	}

	/**
	 * Exceptions thrown while creating the place UI pass straight through to the caller.
	 */
	public static void createPlaceUI(Place place) throws Exception {
		instance.createPlaceUI(place);
	}

	/**
	 * Exceptions thrown during layout pass straight through. This is one of only three delegating
	 * methods that declare checked exceptions.
	 */
	public static void layoutPlace(Place place) throws Exception {
		instance.layoutPlace(place);
	}

	/**
	 * This method declares no checked exception, so an artist's finishLayoutPlace cannot throw
	 * one. Only unchecked exceptions can escape here.
	 */
	public static void finishLayoutPlace(Place place) {
		instance.finishLayoutPlace(place);
	}

	public static Actor createBlocker() {
		return instance.createBlocker();
	}

	public static Actor createProgressBlocker() {
		return instance.createProgressBlocker();
	}

	public static void addDialogMessage(Table table, String text, String image) {
		instance.addDialogMessage(table, text, image);
	}

	public static void showPlaceMenu(Place place) {
		instance.showPlaceMenu(place);
	}

	public static void showPlaceSetting(Place place) {
		instance.showPlaceSetting(place);
	}

	public static void hideMatchCountdown(AbstractGameTable table) {
		instance.hideMatchCountdown(table);
	}

	/**
	 * The time value is forwarded without any conversion or range check. How it is interpreted is
	 * left to the artist.
	 */
	public static void showMatchCountdown(AbstractGameTable table, long time, String btn) {
		instance.showMatchCountdown(table, time, btn);
	}

	public static void updateTablePlayerCount(AbstractGameTable table, int numOfPlayer) {
		instance.updateTablePlayerCount(table, numOfPlayer);
	}

	public static void prepareReplaying(AbstractGameTable table) {
		instance.prepareReplaying(table);
	}

	/**
	 * The uid and name are forwarded as given. This method does not check whether they refer to
	 * the same player.
	 */
	public static void fillPlayerProfileContextButton(Place place, Table context, long profileUid,
			String profileUn) {
		instance.fillPlayerProfileContextButton(place, context, profileUid, profileUn);
	}

	public static void createPlaceHandlers(Place place) {
		instance.createPlaceHandlers(place);
	}

	public static void destroyPlaceHandlers(Place place) {
		instance.destroyPlaceHandlers(place);
	}

	/**
	 * Per the interface contract, commandCode may be null, and it is forwarded without any
	 * substitution. The artist must handle null itself.
	 */
	public static String getStateButtonStyle(String gameId, byte position, String commandCode) {
		return instance.getStateButtonStyle(gameId, position, commandCode);
	}

	/**
	 * This returns whatever name the artist supplies, and no default is applied if that name is
	 * null.
	 */
	public static String getActionButtonStyle() {
		return instance.getActionButtonStyle();
	}

}
