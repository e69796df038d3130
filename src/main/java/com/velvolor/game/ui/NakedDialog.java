/*
 * Base for modeless dialogs whose content subclasses build in layoutUI, with at most one
 * registered instance per class. The static show either brings the registered dialog to the front
 * and activates it, or creates one through the factory, registers it, passes it to GU.showDialog
 * and activates it. Exceptions from the callback go to GU.handleException. A full-screen backdrop
 * image is added beneath the dialog in show(Stage) and removed in hide. Leaving the stage removes
 * the registry entry, so the next show builds a fresh instance.
 */
package com.velvolor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.Artist;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;

import java.util.HashMap;
import java.util.Map;

public abstract class NakedDialog extends Group implements AppResizeAware {
    /**
     * setStage removes entries under getClass(), so registration clears correctly only when the
     * key given to show is the dialog's runtime class.
     */
    public static Map<Class, NakedDialog> instanceByClass = new HashMap<>();
    /**
     * Built by the overridable createStageBg during field initialization, before the subclass
     * constructor runs. A null result means no backdrop, which the null checks throughout allow
     * for.
     */
    private final Image stageBg = createStageBg();

    public interface NakedDialogFactory<T extends NakedDialog> {
        T create();
    }

    /**
     * Receives the resize flag; show(Stage) passes true.
     */
    protected abstract void layoutUI(boolean initial) throws Exception;

    public NakedDialog() {
        Image image = this.stageBg;
        if (image != null) {
            image.setTouchable(Touchable.disabled);
        }
    }

    @Override
    public void resize(boolean resizeAction) {
        // Order: centre the dialog, drop the old children, let Artist prepare, let the subclass
        // build, then let Artist finish. A layoutUI exception is reported, and
        // finishLayoutNakedDialog still runs.
        setDefaultPosition();
        clearChildren();
        Artist.layoutNakedDialog(this);
        try {
            layoutUI(resizeAction);
        } catch (Exception e) {
            GU.handleException(e);
        }
        Artist.finishLayoutNakedDialog(this);
        Image image = this.stageBg;
        if (image != null) {
            // The backdrop covers the whole client area, centred on the screen.
            image.setSize(GU.clientWidth(), GU.clientHeight());
            this.stageBg.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        }
    }

    protected void setDefaultPosition() {
        setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        Image image = this.stageBg;
        if (image != null) {
            image.setSize(GU.clientWidth(), GU.clientHeight());
            this.stageBg.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        }
    }

    public void hide() {
        remove();
        Image image = this.stageBg;
        if (image != null) {
            image.remove();
        }
    }

    public Image createStageBg() {
        return new Image(GU.tint("white", new Color(136)));
    }

    public void show(Stage stage) throws Exception {
        // Lays out before adding, and adds the backdrop first so it sits beneath the dialog in
        // draw order.
        resize(true);
        Image image = this.stageBg;
        if (image != null) {
            stage.addActor(image);
        }
        stage.addActor(this);
    }

    public static <T extends NakedDialog> T getInstance(Class<T> nakedDialogClass) {
        return (T) instanceByClass.get(nakedDialogClass);
    }

    public static <T extends NakedDialog> void setInstance(Class<T> nakedDialogClass, T nakedDialog) {
        if (nakedDialog != null) {
            instanceByClass.put(nakedDialogClass, nakedDialog);
        } else {
            instanceByClass.remove(nakedDialogClass);
        }
    }

    public static <T extends NakedDialog> void show(final Class<T> nakedDialogClass, NakedDialogFactory<T> nakedDialogFactory) {
        show(nakedDialogClass, nakedDialogFactory, null);
    }

    public static <T extends NakedDialog> void show(final Class<T> nakedDialogClass, NakedDialogFactory<T> nakedDialogFactory, ArgCallback<T> argCallback) {
        // A registered dialog is reused instead of built again.
        if (instanceByClass.get(nakedDialogClass) != null) {
            T nakedDialog = (T) instanceByClass.get(nakedDialogClass);
            nakedDialog.toFront();
            nakedDialog.activate();
            if (argCallback != null) {
                try {
                    argCallback.call(nakedDialog);
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }
        } else {
            final T dialog = nakedDialogFactory.create();
            // Any touch on the dialog reactivates it. Returning false leaves the touch unclaimed
            // by this listener.
            dialog.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    dialog.activate();
                    return false;
                }
            });
            // The dialog is registered before GU.showDialog, so getInstance already finds it
            // during showing.
            instanceByClass.put(nakedDialogClass, dialog);
            GU.showDialog(dialog);
            dialog.activate();
            if (argCallback != null) {
                try {
                    argCallback.call(dialog);
                } catch (Exception e2) {
                    GU.handleException(e2);
                }
            }
        }
    }

    public void activate() {
        setColor(1.0f, 1.0f, 1.0f, 1.0f);
        this.stageBg.setColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    public void inactivate() {
        // The inactive state is a half-transparent dialog over a fully transparent backdrop.
        setColor(1.0f, 1.0f, 1.0f, 0.5f);
        this.stageBg.setColor(1.0f, 1.0f, 1.0f, 0.0f);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        // A null stage means the dialog was removed, so its registry slot is freed.
        if (stage == null) {
            setInstance(getClass(), null);
        }
    }
}
