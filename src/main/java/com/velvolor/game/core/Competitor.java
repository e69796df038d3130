package com.velvolor.game.core;

/**
 * Represent another player in current match.
 */
public class Competitor {

	public final long id;
	public final String nickName;
	public final String fullName;
	public final short avatarId;
	public final String avatar;
	public final boolean isMale;
	public final long chipBalance;
	public final long starBalance;
	public final int score;
	public final byte level;

	/**
	 * Constructor.
	 *
	 * @param id          Player id.
	 * @param nickName    The nick name.
	 * @param fullName    The full name.
	 * @param avatarId    Registered avatar.
	 * @param avatar      The customized avatar.
	 * @param isMale      Gender.
	 * @param chipBalance Chip balance.
	 * @param starBalance Star balance.
	 * @param score       The score.
	 * @param level       The level.
	 */
	public Competitor(long id, String nickName, String fullName, short avatarId, String avatar, boolean isMale,
			long chipBalance, long starBalance, int score, byte level) {
		this.id = id;
		this.nickName = nickName;
		this.fullName = fullName;
		this.avatarId = avatarId;
		this.avatar = avatar;
		this.isMale = isMale;
		this.chipBalance = chipBalance;
		this.starBalance = starBalance;
		this.score = score;
		this.level = level;
	}

}
