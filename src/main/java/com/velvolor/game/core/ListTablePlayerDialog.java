package com.velvolor.game.core;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.ShowProfileCallback;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.PlayerData;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Show list of player in a table. This dialog can be shown only when a table
 * is found from current place <code>GU.currentPlace</code>, otherwise it is
 * not shown.
 */
public class ListTablePlayerDialog extends AppDialog {

	private final Map<Long, PlayerData> pds = new LinkedHashMap<Long, PlayerData>();
	private final VisTable playerList = new VisTable();
	private final AbstractGameTable<?> gameTable;
	private final String gameId;

	/**
	 * Constructor.
	 *
	 * @param title     Title.
	 * @param gameTable The game table where player list retrieved.
	 */
	private ListTablePlayerDialog(String title, AbstractGameTable<?> gameTable) {
		super(title, true);
		this.gameTable = gameTable;
		this.gameId = gameTable.getCurrentGameId();
		for (PlayerData pd : gameTable.getTablePlayers().values()) {
			pds.put(pd.getPlayerId(), pd);
		}
		updatePlayerList();
		GU.showDialog(this);
		gameTable.setTablePlayerEnteredHandler(new ArgCallback<PlayerData>() {
			@Override
			public void call(PlayerData t) {
				ListTablePlayerDialog.this.pds.put(t.getPlayerId(), t);
				updatePlayerList();
			}
		});
		gameTable.setTablePlayerExitedHandler(new ArgCallback<Long>() {
			@Override
			public void call(Long t) {
				ListTablePlayerDialog.this.pds.remove(t);
				updatePlayerList();
			}
		});
	}

	/**
	 * Update player list, pack the window, and then center it on screen.
	 */
	private void updatePlayerList() {
		playerList.clearChildren();
		for (PlayerData pd : pds.values()) {
			addPlayer(pd);
		}
		pack();
		centerWindow();
	}

	@Override
	protected void createUI(Table contentTable) {
		// remove padding.
		getButtonsTable().pad(0);
		getContentTable().pad(0);
		contentTable.add(new VisScrollPane(playerList)).pad(16, 0, 16, 0).width(640).maxHeight(
				GU.landscapeMode() ? 480 : 720);
	}

	/**
	 * Show dialog contain player list of current table.
	 *
	 * @param title The Title.
	 */
	public static void show(String title) {
		AbstractGameTable gt = GU.currentPlace.findTable();
		if (gt == null)
			return;
		new ListTablePlayerDialog(title, gt);
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		if (stage == null) {
			this.gameTable.setTablePlayerEnteredHandler(null);
			this.gameTable.setTablePlayerExitedHandler(null);
		}
	}

	/**
	 * Add a player into player list.
	 *
	 * @param pd The player data.
	 */
	private void addPlayer(final PlayerData pd) {
		ShowProfileCallback cb = new ShowProfileCallback(pd.getPlayerId(), gameId);
		// create button to contain point label and player info.
		AbstractTableSlot slot = gameTable.getSlotByPlayerId(pd.getPlayerId());
		VisButton button = new VisButton();
		VisLabel pointLabel = new VisLabel(slot == null ? "" : slot.getPointLabel().getText(), "n-b-large-yellow");
		pointLabel.setAlignment(Align.right);
		button.add(pointLabel).width(68).padRight(8);
		button.pad(16, 24, 16, 24).defaults().space(16);
		if (playerList.getChildren().size > 0)
			playerList.add(new VisImage("horz_line")).fillX().row();
		playerList.add(UI.applyPlayerRowButton(button, pd, cb)).growX().row();
	}

}
