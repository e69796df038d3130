/*
 * Captcha input row made of a required text field, an image fetched from the server and a refresh
 * button. Joining a stage triggers updateCaptcha. It clears the field, requests an image sized to
 * the widget over the web socket, decodes the reply into a texture and stores the server's
 * clientId. Leaving the stage disposes the texture and closes the socket. getResult pairs that
 * clientId with the typed code. openWebSocket, closeWebSocket and getWebSocket are public and
 * overridable, so another connection can be used.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.velvolor.game.CaptchaResult;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.util.PixmapParser;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class CaptchaTable extends VisTable
{
	private VisImage captchaImage = new VisImage(GU.getDrawable("clear"));
	private VisValidatableTextField captchaField = new VisValidatableTextField("");
	private int imageWidth = 180;
	private int imageHeight;
	private long clientId;
	private Texture captchaTexture;

	public CaptchaTable(FormValidator formValidator)
	{
		captchaField.setMessageText(GU.getString("CAPTCHA"));
		formValidator.notEmpty(captchaField, GU.getString("REQUIRED"));

		defaults().space(8f);
		add(captchaField).minWidth(imageWidth).growX();
		add(captchaImage).width(imageWidth).fillY();

		pack();
		// Height is read after pack, so the request asks for an image matching the laid-out cell;
		// the width stays fixed at 180.
		imageHeight = (int) captchaImage.getHeight();
		add(UI.createImageButton("ic_refresh", new Callback()
		{
			@Override
			public void call()
			{
				updateCaptcha();
			}
		})).growY();
	}

	public void updateCaptcha()
	{
		// Without a stage no request is sent; setStage calls this again once the table is added.
		if (getStage() == null)
			return;

		try
		{
			captchaField.setText("");

			captchaImage.setDrawable(GU.getDrawable("clear"));

			closeWebSocket();
			openWebSocket(new ArgCallback<AbstractWebSocketClient>()
			{
				@Override
				public void call(AbstractWebSocketClient webSocket) throws Exception
				{
					OutboundMessage m = new OutboundMessage("GET_CAPTCHA_IMAGE");
					m.writeInt(imageWidth);
					m.writeInt(imageHeight);

					webSocket.send(m, new ResponseProcessor()
					{
						@Override
						public void process(InboundMessage msg) throws Exception
						{
							final byte[] data = msg.readBytes();
							clientId = msg.readLong();

							// Disposing here frees the previous image's texture before a new one
							// replaces it; the image already shows the clear drawable.
							if (captchaTexture != null) // dispose old captcha texture
								captchaTexture.dispose();

							PixmapParser.parse(data, new ArgCallback<Pixmap>()
							{
								@Override
								public void call(Pixmap pixmap)
								{
									// If the table left the stage during decoding, no texture is
									// created and only the pixmap is freed.
									if (getStage() != null)
									{
										captchaTexture = new Texture(pixmap);
										captchaTexture.setFilter(GU.MIN_FILTER,
												GU.MAG_FILTER);

										captchaImage.setDrawable(
												new TextureRegionDrawable(new TextureRegion(captchaTexture)));
									}

									pixmap.dispose();
								}
							});

							// The response is handled, so the connection from openWebSocket is
							// released.
							closeWebSocket();
						}
					}, true, false);
				}
			});
		}
		catch (Exception ex)
		{
			GU.handleException(ex);
		}
	}

	@Override
	public void setStage(Stage stage)
	{
		super.setStage(stage);

		if (stage == null)
		{
			if (captchaTexture != null)
				captchaTexture.dispose();

			closeWebSocket();
		}
		else
		{
			updateCaptcha();
		}
	}

	public String getText()
	{
		return captchaField.getText();
	}

	public VisValidatableTextField getCaptchaField()
	{
		return captchaField;
	}

	public void closeWebSocket()
	{
		// specific to the usage of this class
	}

	public void openWebSocket(ArgCallback<AbstractWebSocketClient> callback) throws Exception
	{
		// By default the shared client from GU is handed straight to the callback.
		callback.call(getWebSocket());
	}

	public AbstractWebSocketClient getWebSocket()
	{
		return GU.getWebSocketClient();
	}

	public long getClientId()
	{
		return clientId;
	}

	public CaptchaResult getResult()
	{
		CaptchaResult result = new CaptchaResult();

		result.clientId = getClientId();
		result.code = getText();

		return result;
	}
}
