/*
 * Shows a scrollable grid of buyable avatars, fetched page by page, and buys the one clicked.
 * createUI places the scroll pane, fixes six columns and starts the first page load only once.
 * Each page response builds one button per avatar and appends it through addAvatarButton, which
 * wraps the rows. Scrolling to the bottom requests the page at nextIndex until fullyLoaded is set.
 * A click sends BUY_AVATAR, and its reply sets the avatar id on GU.getCPlayer() and hides the
 * dialog.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.Shader;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedList;

public class BuyAvatarDialog extends AppDialog {
	private VisTable avatarTable = new VisTable();
	private LinkedList<Button> avatarButtons = new LinkedList<Button>(); 
	private float avatarWidth;
	private int colCount;
	private ScrollPane scrollPane = new ScrollPane(avatarTable);
	/**
	 * Start index for the next page request, taken from the last page response.
	 */
	private short nextIndex;
	@SuppressWarnings("unused")
	private short previousIndex;
	private boolean loaded = false, fullyLoaded = false;
	
	public BuyAvatarDialog() {
		super(GU.getString("CHANGE_AVATAR"), true);
		
		avatarTable.defaults().space(16);
		avatarTable.top().left();
		
		scrollPane.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) { 
				// The listener sees every scroll pane event, so it acts only when the pane is
				// scrolled fully to the bottom.
				if (scrollPane.getScrollPercentY() == 1f) {
					try { 
						if (! fullyLoaded ) loadData(nextIndex); 
					} catch (Exception e) {
						GU.handleException(e);
					}
				} 
				
				return false;
			}
		});
	}
	
	protected void createUI(Table table) { 
		table.add(scrollPane).size(1080, 520f).row();
		
		colCount = 6;
		// Integer arithmetic: (1080 - 5 * 16) / 6 = 1000 / 6 = 166, so each button is 166 wide.
		avatarWidth = (1080 - ((colCount - 1) * 16)) / colCount;
		
		// The flag stops a later createUI call from clearing the grid and fetching it again.
		if (!loaded) {
			this.loadData();
			loaded = true;
		}
	}

	private void loadData() {
		try {
			this.fullyLoaded = false;
			avatarTable.clearChildren();
			avatarButtons.clear();
			
			// Paging starts at index 1.
			loadData((short) 1);
		} catch (Exception e) { 
			GU.handleException(e);
		}
 	}
	
	public void loadData(final short index) throws Exception {
		final OutboundMessage out = new OutboundMessage("LIST_AVATAR");
		// Request layout: ASCII "1", the start index as a short, then the page size as a byte.
		out.writeAscii("1");
		out.writeShort(index);
		out.writeByte((byte) 18); // number of results per page
		
		GU.send(out, new ResponseProcessor() {
			
			public void process(InboundMessage in) throws Exception { 
				// Response layout: a byte count, then per avatar a short id, an ASCII name and a
				// short cost, then the previous and next indexes as shorts.
				final byte count = in.readByte();
				for (byte i = 0; i < count; i++) {  
					final short avatarId = in.readShort();
					final String avatarName = in.readAscii(); 
					final short avatarCost = in.readShort();
					
					final Button button = new Button(VisUI.getSkin(), "default") {
						@Override
						public void draw(Batch batch, float parentAlpha) { 
							// Disabled takes priority over pressed, and pressed over hover.
							if (this.isDisabled()) {
								batch.setShader(Shader.grayScale());
							} else if (this.isPressed()) {
								batch.setShader(Shader.darken());
							} else if (this.isOver()) {
								batch.setShader(Shader.lighten());
							}
							
							super.draw(batch, parentAlpha);
							
							// Resetting the shader keeps the tint off the actors drawn after this
							// button.
							batch.setShader(null);
						}
					};
					
					button.pad(12, 16, 12, 16);
					button.add(UI.createAvatarImage(avatarId)).width(128).height(128).pad(16).colspan(2).row();
					
					GU.addClickCallback(button, new Callback() { 
						public void call() throws Exception { 
							buyAvatar(avatarId, avatarName, avatarCost);
						} 
					});
					
					addAvatarButton(button);
				}
				
				previousIndex = in.readShort();
				nextIndex = in.readShort();
				// For example, index 1 with nextIndex 19 gives 18, so more pages remain; nextIndex
				// 10 gives 9 < 18, so loading stops.
				fullyLoaded = nextIndex < 0 || (nextIndex - index) < 18;
			}
		}, true, true);
	}
	
	private void buyAvatar(final short avatarId, final String avatarName, final short avatarCost) throws Exception { 
		final OutboundMessage out = new OutboundMessage("BUY_AVATAR"); 
		out.writeShort(avatarId);
		
		GU.send(out, new ResponseProcessor() { 
			// The reply body is not read; any reply counts as a completed purchase.
			public void process(InboundMessage in) { 
				GU.getCPlayer().setAvatarId(avatarId); 
				BuyAvatarDialog.this.hide();
			} 
		}, true, true);
	}
	
	public void addAvatarButton(final Button avatarButton) { 
		avatarButtons.add(avatarButton);
		avatarTable.add(avatarButton).width(avatarWidth);
		// A new row starts after every sixth button, e.g. the 6th and the 12th.
		if (avatarButtons.size() % colCount == 0) avatarTable.row();
	}
}
