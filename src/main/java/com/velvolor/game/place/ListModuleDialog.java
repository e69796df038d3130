/*
 * Shows a scrollable dialog of test buttons, each of which runs one callback or opens one dialog
 * with fixed sample arguments. A private helper adds every button to a single inner table at a
 * fixed size. Calls to row() split that table into rows, so buttons added between two row() calls
 * share one row. Most buttons pass a ready-made callback object. Others use anonymous callbacks
 * that raise alerts, close the web socket, open dialogs, or ask for a URI and open it on the
 * render thread.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ActivatePhoneCallback;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.BuyAvatarCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ChangePasswordCallback;
import com.velvolor.game.callback.ChangePhoneCallback;
import com.velvolor.game.callback.FeedbackCallback;
import com.velvolor.game.callback.IMCallback;
import com.velvolor.game.callback.ListScratchCardCallback;
import com.velvolor.game.callback.NotifyJackpotCallback;
import com.velvolor.game.callback.OpenTelegramBotCallback;
import com.velvolor.game.callback.RefineProfileCallback;
import com.velvolor.game.callback.ResetPasswordCallback;
import com.velvolor.game.callback.ShowAladdinSlotCallback;
import com.velvolor.game.callback.ShowCPlayerHistoryCallback;
import com.velvolor.game.callback.ShowCPlayerProfileCallback;
import com.velvolor.game.callback.ShowGuideCallback;
import com.velvolor.game.callback.ShowHighLowBetCallback;
import com.velvolor.game.callback.ShowLadySlotCallback;
import com.velvolor.game.callback.ShowLoginCallback;
import com.velvolor.game.callback.ShowMarioSlotCallback;
import com.velvolor.game.callback.ShowMarketCallback;
import com.velvolor.game.callback.ShowMiniPokerCallback;
import com.velvolor.game.callback.ShowOnePieceSlotCallback;
import com.velvolor.game.callback.ShowOracleSlotCallback;
import com.velvolor.game.callback.ShowProfileCallback;
import com.velvolor.game.callback.ShowRacingSlotCallback;
import com.velvolor.game.callback.ShowRechargeCallback;
import com.velvolor.game.callback.ShowRegisterCallback;
import com.velvolor.game.callback.ShowSupportCallback;
import com.velvolor.game.callback.ShowTopPlayerCallback;
import com.velvolor.game.callback.ShowTopScoreCallback;
import com.velvolor.game.callback.ShowUIExampleCallback;
import com.velvolor.game.callback.ShowVIPCallback;
import com.velvolor.game.callback.ShowVampireSlotCallback;
import com.velvolor.game.callback.TransferCallback;
import com.velvolor.game.callback.UpdateStarLevelCallback;
import com.velvolor.game.core.BuyInDialog;
import com.velvolor.game.core.playingcard.poker.PokerBetDialog;
import com.velvolor.game.ui.AppDialog;

public class ListModuleDialog extends AppDialog {

	/**
	 * The second constructor argument is passed to AppDialog; its meaning depends on that class.
	 */
	public ListModuleDialog() {
		super("Các chức năng cần test", true);
	}

	/**
	 * Every button gets the same 200 by 64 cell and the "default" text button style, so all rows
	 * line up as a grid.
	 */
	private void addButton(Table ui, String label, Callback cb) {
		ui.add(UI.createTextButton(label, "default", cb)).width(200).height(64);
	}

	@Override
	protected void createUI(Table ui) {
		Table buttonContainer = new Table();
		// The 8-unit spacing set through defaults() applies to every cell added afterwards, so it
		// must be set before any button is added.
		buttonContainer.defaults().space(8.0f);

		// The button table is wrapped in a scroll pane, so buttons past the visible height can
		// still be reached by scrolling.
		ScrollPane scrollPane = new ScrollPane(buttonContainer);

		// The pane takes 70% of the client height; on a 720-unit-tall client that is 504 units,
		// whatever the number of rows.
		ui.add(scrollPane).height(GU.clientHeight() * 0.7f).expand();

		// types and names are parallel arrays read with the same index, so they must keep the same
		// length and order. Five entries give five alert buttons in the first row.
		final int[] types = new int[] { GU.ALERT_GENERAL, GU.ALERT_OUT_OF_MONEY, GU.ALERT_REGISTRATION, GU.ALERT_OUT_OF_SYNC, GU.ALERT_UNKNOWN };

		final String[] names = new String[] { "thường", "hết xu", "đăng ký", "tải lại", "khác" };

		for (int i = 0; i < types.length; i++) {
			// Copying into final locals lets each anonymous callback keep its own alert type and
			// label, rather than the loop counter.
			final int type = types[i];
			final String name = names[i];
			addButton(buttonContainer, "Cảnh báo " + name, new Callback() {
				public void call() {
					GU.alert(
						"Đầu voi phất ngọn cờ vàng,\nSơn thôn mấy cõi chiến trường xông pha\nChông gai một cuộc quan hà,\nDù khi chiến tử còn là hiển linh", type);
				}
			});
		}
		// Ends the alert row, so the callbacks below start on a new row.
		buttonContainer.row();
		// The inner callback is passed to ActivatePhoneCallback. When it runs, it shows a plain
		// alert reading "REFRESH CALL BACK".
		addButton(buttonContainer, "ActivatePhoneCallback phone", new ActivatePhoneCallback(new Callback() {
			public void call() throws Exception {
				GU.alert("REFRESH CALL BACK", GU.ALERT_GENERAL);
			}
		}));
		addButton(buttonContainer, "BuyAvatar", new BuyAvatarCallback());
		addButton(buttonContainer, "ChangePassword", new ChangePasswordCallback());
		addButton(buttonContainer, "ChangePhone", new ChangePhoneCallback(new Callback() {
			public void call() throws Exception {
				GU.alert("REFRESH CALL BACK", GU.ALERT_GENERAL);
			}
		}, "0123456789"));
		addButton(buttonContainer, "RefineProfile", new RefineProfileCallback());
		buttonContainer.row();
		addButton(buttonContainer, "Register", new ShowRegisterCallback(GU.getString("REGISTER"), null));
		addButton(buttonContainer, "ListScratchCard", new ListScratchCardCallback(null, (byte) 10));
		// The current player's nickname is read when the dialog builds its UI, not when the button
		// is pressed. So GU.getCPlayer() must already be set at that point.
		addButton(buttonContainer, "ResetPassword", new ResetPasswordCallback(GU.getCPlayer().getNickName()));
		addButton(buttonContainer, "ShowHighLowBet", new ShowHighLowBetCallback(Byte.valueOf((byte) 0)));
		addButton(buttonContainer, "ShowTopScore", new ShowTopScoreCallback("1"));

		buttonContainer.row();
		addButton(buttonContainer, "ShowVIP", new ShowVIPCallback());
		addButton(buttonContainer, "OpenTelegramBot", new OpenTelegramBotCallback());
		addButton(buttonContainer, "ShowTopPlayer", new ShowTopPlayerCallback(null));
		addButton(buttonContainer, "ShowRecharge", new ShowRechargeCallback(null));
		addButton(buttonContainer, "Phone verify", new Callback() {
			public void call() throws Exception {
				// Math.random() <= 0.5 sends an empty string about half the time and a fixed digit
				// string otherwise. Repeated presses can therefore pass either form to verify.
				GU.getApp().getPhoneVerifier().verify("Thử nào", null, Math.random() <= 0.5 ? "" : "89473987", new ArgCallback<String>() {
					public void call(String s) throws Exception {

					}
				});
			}
		});
		buttonContainer.row();
		addButton(buttonContainer, "ShowOracleSlot", new ShowOracleSlotCallback());
		addButton(buttonContainer, "ShowOnePieceSlot", new ShowOnePieceSlotCallback(0));
		addButton(buttonContainer, "ShowLadySlot", new ShowLadySlotCallback());
		addButton(buttonContainer, "ShowVampireSlot", new ShowVampireSlotCallback());
		buttonContainer.row();
		addButton(buttonContainer, "ShowRacingSlot", new ShowRacingSlotCallback());
		addButton(buttonContainer, "ShowMarioSlot", new ShowMarioSlotCallback());
		addButton(buttonContainer, "ShowMiniPoker", new ShowMiniPokerCallback());
		// All jackpot values here are fixed literals, so every press sends the same notification.
		addButton(buttonContainer, "NotifyJackpot", new NotifyJackpotCallback("racing_slot", (byte) 0, 1000, "songoku", 74839479L, (byte) 0));
		addButton(buttonContainer, "ShowCPlayerProfile", new ShowCPlayerProfileCallback("SECURITY"));
		buttonContainer.row();
		addButton(buttonContainer, "ShowGuide", new ShowGuideCallback("MiniPoker"));
		addButton(buttonContainer, "ShowMarket", new ShowMarketCallback(null));
		addButton(buttonContainer, "ShowProfile", new ShowProfileCallback(0L, "1"));
		addButton(buttonContainer, "IM", new IMCallback(null));
		addButton(buttonContainer, "Feedback", new FeedbackCallback());
		buttonContainer.row();
		addButton(buttonContainer, "ShowUIExample", new ShowUIExampleCallback());
		addButton(buttonContainer, "Transfer", new TransferCallback(Long.valueOf(0), "master"));
		addButton(buttonContainer, "UpdateStarLevel", new UpdateStarLevelCallback(0, 1, "Kim cương"));
		addButton(buttonContainer, "ShowLogin", new ShowLoginCallback());
		addButton(buttonContainer, "Disconnect", new Callback() {
			public void call() throws Exception {
				// Closes the shared web socket client directly, without going through Lobby.close.
				GU.getWebSocketClient().close();
			}
		});
		buttonContainer.row();
		addButton(buttonContainer, "ShowCPlayerHistory", new ShowCPlayerHistoryCallback());
		addButton(buttonContainer, "ShowSupport", new ShowSupportCallback());
		addButton(buttonContainer, "ShowAladdinSlot", new ShowAladdinSlotCallback());
		buttonContainer.row();
		addButton(buttonContainer, "Poker bet", new Callback() {
			@Override
			public void call() {
				// Builds a new PokerBetDialog on each press with fixed amounts and a null final
				// argument, then shows it.
				PokerBetDialog dialog = new PokerBetDialog(1000L, 100L, 10000L, 100, null);
				dialog.show();
			}
		});
		addButton(buttonContainer, "BuyIn", new Callback() {
			@Override
			public void call() {
				// The underscores only group digits. 20_000000L is 20,000,000 and 1000_0000L is
				// 10,000,000.
				BuyInDialog.prompt((byte)0, 20_000000L, 100L, 1000_0000L, 10, null);
			}
		});
		addButton(buttonContainer, "Ribbon message", new Callback() {
			@Override
			public void call() {
				// Uses whatever place is current when the button is pressed.
				GU.currentPlace.debugShowRibbonMessage(null);
				// ListModuleDialog.this refers to the enclosing dialog, not the anonymous
				// callback, so this hides the test dialog itself.
				ListModuleDialog.this.hide();
			}
		});
		addButton(buttonContainer, "Throw item", new Callback() {
			@Override
			public void call() throws Exception {
				ThrowItemDialog dialog = new ThrowItemDialog(new ArgCallback<Byte>() {
					@Override
					public void call(Byte arg) {
						
					}
				});
				// This dialog is shown on the stage from GU.getStage(), unlike the poker dialog,
				// which uses the no-argument show().
				dialog.show(GU.getStage());
			}
		});
		addButton(buttonContainer, "URI", new Callback() {
			@Override
			public void call() {
				GU.getTextInputHelper().prompt("Enter uri", "", false, new ArgCallback<String>() {
					@Override
					public void call(final String arg) throws Exception {
						// Null or empty input, for example from a cancelled prompt, is ignored and
						// nothing is opened.
						if (arg != null && !arg.isEmpty()) {
							// postRunnable runs the opening on the application thread during a
							// later frame. arg must be final so the runnable can capture it.
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									// The runnable cannot throw checked exceptions, so any failure
									// from openCustomizedURI is passed to GU.handleException.
									try {
										GU.openCustomizedURI(arg);
									} catch (Exception e) {
										GU.handleException(e);
									}
								}
							});
						}
					}
				});
			}
		});
	}

}
