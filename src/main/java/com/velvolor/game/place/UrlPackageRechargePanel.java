/*
 * Recharges a package through a server-provided URL. submit sends RECHARGE_BY_URL with the package
 * code and channel code, then reads a URL, an interaction mode and caption text from the reply.
 * Mode OPEN_URL opens the URL. Mode SHOW_IMAGE_WITH_CAPTION downloads the URL as an image and
 * shows it in a dialog whose header, footer, note, phone number and code come from the caption
 * text; any other mode does nothing. The shared imageTexture holds the latest image and is
 * disposed when a new image arrives or the panel leaves the stage.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.dic.Dic;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.io.StringReader;

public class UrlPackageRechargePanel extends AbstractPackageRechargePanel
{
	/**
	 * Values of the interaction-mode byte in the RECHARGE_BY_URL reply.
	 */
	public static final int OPEN_URL = 0, SHOW_IMAGE_WITH_CAPTION = 1;

	private final String channelCode;
	private final String packageNameFormat;
	private Texture imageTexture;
	
	public UrlPackageRechargePanel(String channelCode, String packageNameFormat) throws Exception
	{
		super();
		
		// The guide note is looked up per channel; the label and the 32-pixel side padding are
		// added only when the note is non-empty.
		String note = GU.getString("GUIDE.URL_RECHARGE." + channelCode);
		
		if (note != null && !note.isEmpty())
		{
			VisLabel label = new VisLabel(note);
			label.setWrap(true);
			padLeft(32).padRight(32);
			add(label).fillX().row();
		}
		
		this.channelCode = channelCode;
		this.packageNameFormat = packageNameFormat;
	}

	@Override
	protected String formatItemTitle(PackageItem packageItem)
	{
		// A null or empty format falls back to the base title.
		if (packageNameFormat == null || packageNameFormat.isEmpty())
		{
			return super.formatItemTitle(packageItem);
		}
		
		// Every "$money$" in the format is replaced with the package's money, formatted with the
		// "#,###.##" pattern.
		return packageNameFormat.replace("$money$", StringUtil.format(packageItem.money, "#,###.##"));
	}
	
	@Override
	public String getChannelCode()
	{
		return channelCode;
	}
	
	@Override
	public String getString(String key)
	{
		// All texts of this panel are read under the "RECHARGE_BY_URL." key prefix.
		return GU.getString("RECHARGE_BY_URL." + key);
	}

	@Override
	public void submit(final PackageItem packageItem) throws Exception
	{
		OutboundMessage request = new OutboundMessage("RECHARGE_BY_URL");
		request.writeAscii(packageItem.code);
		request.writeAscii(getChannelCode());

		GU.send(request, new ResponseHandler()
		{
			@Override
			public boolean handle(InboundMessage response, boolean success, String message) throws Exception
			{
				if (success)
				{
					// The reads follow the reply's field order: URL, mode byte, caption; the
					// caption is read whatever the mode.
					String url = response.readLongAscii();
					byte interactionMode = response.readByte();
					String captionContent = response.readString();
					
					if (interactionMode == OPEN_URL)
					{
						GU.openCustomizedURI(url);	
					}
					else if (interactionMode == SHOW_IMAGE_WITH_CAPTION)
					{
						final Dic dic = new Dic(new StringReader(captionContent));
						// The progress bar is hidden in the callback even when the download yields
						// null, in which case no dialog is shown.
						GU.showProgressBar(30);
						GU.getApp().tc.loadExternalImage(url, new ArgCallback<Pixmap>() {
							@Override
							public void call(Pixmap data)
							{
								GU.hideProgressBar();

								if (data != null) 
									showImageWithCaption(data, dic);
							}
						});
					}
				}
				
				// Returning the success flag passes the outcome back to the response handling in
				// GU.send.
				return success;
			}
		}, true, true);
	}
	
	private void showImageWithCaption(Pixmap pixmap, final Dic dic)
	{
		// Only one texture is kept: the previous image's texture is disposed before a new one is
		// made.
		disposeImageTexture();
		
		// When the panel is no longer on a stage, no texture or dialog is created, but the pixmap
		// is still disposed below.
		if (getStage() != null)
		{
			imageTexture = new Texture(pixmap);
			imageTexture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
			
			// The caption text is read as a Dic whose "Header", "Footer", "Note", "PhoneNum" and
			// "Code" entries fill the dialog.
			new AppDialog(dic.getString("Header"), true) {
				@Override
				protected void createUI(Table parent)
				{
					Image image = new Image(imageTexture);
					VisTable dataTable = new VisTable();
					dataTable.defaults().pad(8);

					VisLabel footerLabel = new VisLabel(dic.getString("Footer"), "m-medium");
					footerLabel.setWrap(true);
					final VisLabel copySuccessLabel = new VisLabel("");
					dataTable.add(copySuccessLabel).colspan(2).top().width(420).row();

					copySuccessLabel.setWrap(true);
					
					String note = dic.getString("Note");
					if (note != null && !note.isEmpty())
					{
						VisLabel noteLabel = new VisLabel(note, "m-medium");
						// The note blinks: it fades out over 0.5 seconds, fades back in over 0.5
						// seconds, then holds for 1 second, repeating every 2 seconds.
						noteLabel.addAction(Actions.forever(Actions.sequence(Actions.alpha(0, 0.5f), Actions.alpha(1, 0.5f), Actions.delay(1f))));
						noteLabel.setWrap(true);
						parent.add(noteLabel).colspan(2).growX().row();
					}

					parent.add(image).size(480);
					
					dataTable.add(footerLabel).colspan(2).top().width(420).row();
					
					VisTable buttonTable = new VisTable();
					buttonTable.defaults().pad(8);
					
					VisTextButton copyPhoneNumButton = new VisTextButton(UrlPackageRechargePanel.this.getString("COPY_PHONE_NUM"));
					GU.addClickCallback(copyPhoneNumButton, new Callback() {
						@Override
						public void call()
						{
							// Copies the caption's "PhoneNum" value to the clipboard and shows a
							// confirmation in the shared label.
							Gdx.app.getClipboard().setContents(dic.getString("PhoneNum"));
							copySuccessLabel.setText(UrlPackageRechargePanel.this.getString("COPY_PHONE_NUM_SUCCESS"));
						}
					});
					buttonTable.add(copyPhoneNumButton);
					
					VisTextButton copyCodeButton = new VisTextButton(UrlPackageRechargePanel.this.getString("COPY_CODE"));
					GU.addClickCallback(copyCodeButton, new Callback() {
						@Override
						public void call()
						{
							// Copies the caption's "Code" value the same way, with its own
							// confirmation text.
							Gdx.app.getClipboard().setContents(dic.getString("Code"));
							copySuccessLabel.setText(UrlPackageRechargePanel.this.getString("COPY_CODE_SUCCESS"));
						}
					});
					buttonTable.add(copyCodeButton);
					
					dataTable.add(buttonTable).top().row();
					
					dataTable.add(copySuccessLabel).colspan(2).bottom().width(420).grow().row();

					parent.add(dataTable).pad(16).padTop(0).top().grow().width(420);
				}
			}.show(GU.getStage());
		}
		
		// The texture was already built from the pixmap, so the pixmap can be released here in
		// both branches.
		pixmap.dispose();
	}
	
	@Override
	protected void setStage(Stage stage)
	{
		super.setStage(stage);
		
		// A null stage means the panel was removed, so the image texture is freed then.
		if (stage == null)
		{
			// Free the image texture once the panel leaves the stage
			disposeImageTexture();
		}
	}
	
	private void disposeImageTexture()
	{
		if (imageTexture != null)
		{
			imageTexture.dispose();
			// Clearing the field keeps a later call from disposing the same texture twice.
			imageTexture = null;
		}
	}

	@Override
	public String getDataCommandCode()
	{
		// Command code for requesting this panel's package data.
		return "GET_URL_RECHARGE_DATA";
	}
}
