package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.velvolor.game.place.CPlayerProfileTabbedDialog;
import com.velvolor.standin.GameServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/** The VIP dialog's arrow beside the level shown: -1 the previous, +2 the next. */
	private static Actor arrow(User user, String level, int offset) {
		// The level's label sits in a level table. The arrows are siblings in the content group:
		// with the table at index i, the previous arrow is at i - 1 and the next at i + 2.
		Actor levelTable = user.find(level).getParent();
		Group content = levelTable.getParent();
		return content.getChildren().get(content.getChildren().indexOf(levelTable, true) + offset);
	}

	/** Jobs 79 (own profile, its tabs and its history button) and 83 (VIP levels). */
	@Test
	public void ownProfileWithItsTabsThenTheVipLevels() throws Exception {
		GameServer server = GameServer.start();
		GameServer.Account account = server.register("hoso", "matkhau1");
		account.lockedChip = 250000;
		server.messages.transaction(account, "RECHARGE", 300000, "Nạp thẻ cào");
		try(User user = User.startLoggedIn(server, "hoso", "matkhau1")) {
			user.tap("btn_menu").tap("Hồ sơ").until(() -> user.shows("THÀNH TÍCH"));
			// The profile is asked for with tab byte -2; the security tab uses -3, and the safe
			// box uses -5 with one more empty argument.
			assertEquals(List.of(account.id, (byte)-2, ""), TableTest.last(server.received("PLAYER_PROFILE")));
			// 1,000,000 starting chips plus the 300,000 recharge.
			assertTrue(user.shows("1,300,000"));
			assertTrue(user.shows("250,000"));
			assertTrue(user.shows("Chưa xác thực"));
			assertTrue(user.shows("BẢO MẬT") && user.shows("KÉT SẮT"));

			user.tap("BẢO MẬT").until(() -> user.shows("Kích hoạt số điện thoại để bảo vệ tài khoản."));
			assertEquals(List.of(account.id, (byte)-3, ""), TableTest.last(server.received("PLAYER_PROFILE")));
			// The wait is on the tab byte, since the safe box's text alone doesn't show that its
			// request went out.
			user.tap("KÉT SẮT").until(() -> TableTest.last(server.received("PLAYER_PROFILE")).get(1).equals((byte)-5));
			assertEquals(List.of(account.id, (byte)-5, "", ""), TableTest.last(server.received("PLAYER_PROFILE")));

			// the history button of the profile
			user.tap("btn_history").until(() -> user.shows("Nạp thẻ cào"));
			// The first back closes the history and the second the profile.
			user.back().back().until(() -> CPlayerProfileTabbedDialog.instance == null);

			// the menu's security and safe-box entries open the profile on that tab
			user.tap("btn_menu").tap("Bảo mật").until(() -> user.shows("Kích hoạt số điện thoại để bảo vệ tài khoản."));
			user.back().until(() -> CPlayerProfileTabbedDialog.instance == null);
			user.tap("btn_menu").tap("Két sắt").until(() -> user.shows("Chip khả dụng"));
			assertEquals((byte)-5, TableTest.last(server.received("PLAYER_PROFILE")).get(1));
			user.back().until(() -> CPlayerProfileTabbedDialog.instance == null);

			// VIP: the levels, opened at the player's own (300 points reach VIP2), then each level's data as the arrows
			// step through them, down to VIP0, which has none before it
			user.tap("VIP").until(() -> user.shows("Điểm VIP của bạn: 300") && user.shows("Bạn đã đạt cấp này"));
			assertEquals(List.of((byte)2), server.received("VIP.GET_LEVEL_DATA").get(0));
			// VIP3 starts at 400, so 300 points need 100 more.
			user.tap(arrow(user, "VIP2", 2)).until(() -> user.shows("Cần thêm 100 điểm"));
			assertTrue(user.shows("Thưởng nạp: 6%"));
			user.tap(arrow(user, "VIP3", -1)).until(() -> user.shows("Điểm VIP từ 200 đến 399"));
			user.tap(arrow(user, "VIP2", -1)).until(() -> user.shows("Điểm VIP từ 100 đến 199"));
			// Every step asks for the level's data again, even for a level already seen: 2, 3, 2,
			// 1, 0.
			user.tap(arrow(user, "VIP1", -1)).until(() -> server.received("VIP.GET_LEVEL_DATA").size() == 5);
			// VIP0 has no level before it, so this tap sends nothing and the list stays at five.
			user.tap(arrow(user, "VIP0", -1)).run(0.5f);
			assertEquals(List.of(List.of((byte)2), List.of((byte)3), List.of((byte)2), List.of((byte)1), List.of((byte)0)),
					server.received("VIP.GET_LEVEL_DATA"));
		}
	}
}
