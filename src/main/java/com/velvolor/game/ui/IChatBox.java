/*
 * Contract for a chat panel: channel and message-type codes, a line limit and debug prefix, plus
 * calls to show it, add lines and query its state.
 */
package com.velvolor.game.ui;

public interface IChatBox{
	/**
	 * Interface fields are implicitly static final; channel codes are 0, 1, 2 and 4.
	 */
	public static byte CHANNEL_GROUP = 0;
	public static byte CHANNEL_WORLD = 1;
	public static byte CHANNEL_ROOM = 2;
	public static byte CHANNEL_TABLE = 4;
	
	public static final String debugSyntax = "debug#";
	public static final int MAX_LINE_COUNT = 128;
	public static final byte TYPE_TEXT = 0;
	public static final byte TYPE_EMOTICON = 1;
	public static final byte TYPE_QUOTE = 2;
	
	public void show();
	public void addLine(long userId, String userLogin, String text, boolean atTop, boolean scrollTo) throws Exception;
	
	public boolean hasParent();
	public int getCurrentChannelType();
}//end class
