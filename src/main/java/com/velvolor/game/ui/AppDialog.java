/*
 * Base dialog whose content subclasses build in createUI. The first time the dialog is put on a
 * stage, resize(true) clears both tables, calls createUI, packs and centers the dialog. Later
 * resizes either rebuild it the same way or, when the UI is unchanged, only re-center it. Buttons
 * are added through Artist. When a result arrives, result looks up the Callback registered under
 * that result object and reports any exception through GU. The close button sits at the right end
 * of the title bar.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.Artist;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.kotcrab.vis.ui.widget.VisImageButton;

import java.util.HashMap;
import java.util.Map;

public abstract class AppDialog extends VisDialog implements AppResizeAware
{
	private boolean uiCreated = false;
	private final Map<Object, Callback> callbackMap = new HashMap<>();

	public AppDialog(String title)
	{
		super(title);
	}

	public AppDialog(String title, String windowStyleName)
	{
		super(title, windowStyleName);
	}

	public AppDialog(String title, WindowStyle windowStyle)
	{
		super(title, windowStyle);
	}

	public AppDialog(String title, boolean hasOkButton)
	{
		super(title);
		Artist.processAppDialog(this, hasOkButton, true);
	}

	@Override
	protected void setStage(Stage stage)
	{
		super.setStage(stage);

		// The flag keeps a dialog that is shown again from rebuilding its content.
		if (!uiCreated)
		{
			// Here, we create UI
			resize(true);
			uiCreated = true;
		}
	}

	@Override
	public void resize(boolean uiChanged)
	{
		if (!uiChanged)
		{
			// don't have to recreate UI, just re-center
			centerWindow();
			return;
		}

		Table cTable = getContentTable();
		cTable.clearChildren();
		getButtonsTable().clearChildren();

		createUI(cTable);
		pack();
		centerWindow();
	}

	public void addButton(String text, int resultObj, Callback callback)
	{
		addButton(text, resultObj, 0, callback);
	}

	public void addButton(String text, int resultObj, int align, Callback callback)
	{
		Artist.addAppDialogButton(this, text, resultObj, align, callback);
	}

	public void addCallback(String buttonKey, Callback callback)
	{
		callbackMap.put(buttonKey, callback);
	}

	@Override
	protected void result(Object object)
	{
		// Keys come from addCallback; a result with no registered callback does nothing.
		Callback callback = callbackMap.get(object);

		if (callback != null)
		{
			try
			{
				callback.call();
			}
			catch (Exception ex)
			{
				GU.handleException(ex);
			}
		}
	}

	/**
	 * Adds the close button to the title bar, where {@link #layoutCloseButton} puts it.
	 */
	@Override
	public void addCloseButton()
	{
		Label titleLabel = getTitleLabel();
		Table titleTable = getTitleTable();

		VisImageButton closeButton = new VisImageButton("close-window");
		layoutCloseButton(closeButton);
		closeButton.addListener(new ChangeListener()
		{
			@Override
			public void changed(ChangeEvent event, Actor actor)
			{
				close();
			}
		});
		closeButton.addListener(new ClickListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				// Cancelling the press keeps it from propagating to the dialog window behind the
				// button.
				event.cancel();
				return true;
			}
		});

		// When the title is centered and holds just the label and this button, left padding
		// balances the button on the right so the text stays centered.
		if (titleLabel.getLabelAlign() == Align.center && titleTable.getChildren().size == 2)
			titleTable.getCell(titleLabel).padLeft(closeButton.getWidth() * 2);
	}

	/**
	 * Puts the close button into the title bar, at its right end.
	 */
	protected void layoutCloseButton(VisImageButton closeButton)
	{
		// Negative right padding pulls the button over the window's own right padding.
		getTitleTable().add(closeButton).padRight(-getPadRight() + 0.7f);
	}

	/**
	 * Hook for dialogs that style their title label from the title text.
	 */
	protected void updateTitleStyle(String titleText)
	{
	}

	public int getContentWidth()
	{
		return UI.DIALOG_CONTENT_WIDTH;
	}

	public int getContentHeight()
	{
		return UI.DIALOG_CONTENT_HEIGHT;
	}

	protected abstract void createUI(Table cTable);
}
