package com.velvolor.game.android;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.velvolor.game.place.BuyAvatarDialog;
import com.velvolor.game.ui.LobbyPlayer;
import com.velvolor.standin.GameServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 73 and 74: the safe box, an avatar bought, and the recharge an ALERT 17 offers when chips run short (61). */
@RunWith(RobolectricTestRunner.class)
public class SafeBoxAvatarTest {
	/** The avatar pictures (atlas regions) that the player bar's avatar draws inside its frame. */
	private static List<String> avatarShown(User user) {
		List<String> drawn = new ArrayList<>();
		Batch batch = (Batch)Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] {Batch.class}, (proxy, method, args) -> {
			if(args != null && args.length > 0 && args[0] instanceof AtlasRegion && ((AtlasRegion)args[0]).name.startsWith("avatar@"))
				drawn.add(((AtlasRegion)args[0]).name);
			Class<?> type = method.getReturnType();
			return type == float.class ? 0f : type == int.class ? 0 : type == boolean.class ? false : type == Color.class ? new Color() : null;
		});
		for(Actor child : user.visible(LobbyPlayer.class).get(0).getChildren())
			if("cplayerAvatar".equals(child.getName()))
				((VisImageButton)child).getStyle().imageUp.draw(batch, 0, 0, 96, 96);
		return drawn;
	}

	/** The avatar buttons of the avatar dialog, in the order shown. */
	private static List<Button> avatars(User user) {
		List<Button> buttons = new ArrayList<>();
		for(BuyAvatarDialog dialog : user.visible(BuyAvatarDialog.class))
			for(Button button : user.visible(Button.class))
				if(button.isDescendantOf(dialog) && button.getClass().isAnonymousClass())
					buttons.add(button);
		return buttons;
	}

	@Test
	public void locksAndUnlocksChipsThenBuysAnAvatar() throws Exception {
		GameServer server = GameServer.start();
		GameServer.Account saver = server.register("saver", "secret1");
		saver.phone = "0912345678";
		saver.phoneVerified = true;
		try(User user = User.startLoggedIn(server, "saver", "secret1")) {
			// 73: the quick-add buttons add up to 600,000, which goes into the safe box
			user.tap("btn_menu").tap("Két sắt").until(() -> user.shows("100K") && user.shows("1,000,000"));
			user.tap("100K").tap("500K").until(() -> user.visible(VisValidatableTextField.class).get(0).getText().equals("600,000"));
			user.tap("Cất vào két").until(() -> user.shows("Đã cất 600,000 chip vào két."));
			assertEquals(List.of(600000L), server.received("LOCK_CHIP_BAL").get(0));
			assertEquals(400000, saver.chip);
			assertEquals(600000, saver.lockedChip);
			RechargeTest.dismiss(user);
			user.until(() -> user.shows("400,000") && user.shows("600,000"));
			// more than the chips left is refused before anything is sent
			user.fill(0, "500000").until(() -> user.visible(VisValidatableTextField.class).get(0).getText().equals("500,000"));
			user.tap("Cất vào két").until(() -> user.shows("Không được vượt quá 400,000 chip khả dụng."));
			assertEquals(1, server.received("LOCK_CHIP_BAL").size());
			RechargeTest.dismiss(user);
			// 100,000 back out, with an OTP sent to the phone on file
			user.tap("btn_text_clear").tap("100K").tap("Lấy ra").until(() -> user.shows("Gọi điện"));
			WithdrawTest.verify(user, "Gọi điện");
			user.until(() -> user.shows("Đã lấy 100,000 chip ra khỏi két."));
			assertEquals(100000L, server.received("UNLOCK_CHIP_BAL").get(0).get(0));
			assertEquals(500000, saver.chip);
			assertEquals(500000, saver.lockedChip);
			RechargeTest.dismiss(user);
			user.back().until(() -> !user.shows("100K"));

			// 74: the avatars come in pages; one tap buys one and the player's avatar changes
			assertEquals(List.of("avatar@0"), avatarShown(user));
			user.tap("btn_menu").tap("Đổi ảnh đại diện").until(() -> avatars(user).size() == 18);
			assertEquals(List.of("1", (short)1, (byte)18), server.received("LIST_AVATAR").get(0));
			// the last of the page scrolls the list to its end, which asks for the next page
			user.tap(avatars(user).get(17)).until(() -> saver.avatarId == 18 && avatars(user).isEmpty());
			assertEquals((short)19, server.received("LIST_AVATAR").get(1).get(1));
			assertEquals(List.of((short)18), server.received("BUY_AVATAR").get(0));
			user.until(() -> user.shows("496,000"));
			assertEquals(List.of("avatar@18"), avatarShown(user));

			// 61: short of chips, the refusal offers a recharge
			saver.chip = 1500;
			user.tap("btn_menu").tap("Đổi ảnh đại diện").until(() -> avatars(user).size() == 18);
			user.tap(avatars(user).get(0)).until(() -> user.shows("Bạn không đủ chip để đổi ảnh đại diện."));
			int sc = server.received("GET_SC_RECHARGE_DATA").size();
			user.tap("Nạp tiền").until(() -> server.received("GET_SC_RECHARGE_DATA").size() == sc + 1 && user.shows("card_viettel"));
		}
	}
}
