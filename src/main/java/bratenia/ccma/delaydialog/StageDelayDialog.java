/*
 * Shows the delay pane in its own transparent, centred AppWindows window, which ignores close
 * requests while open and is hidden by onClose.
 */
package bratenia.ccma.delaydialog;

import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.util.BrandArtwork;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import javafx.scene.paint.Color;
import javafx.stage.StageStyle;

/** Stage-based delay dialog. */
@SuppressWarnings("restriction")
class StageDelayDialog extends AbstractDelayDialog {
    private final AppWindows stage;

    public StageDelayDialog (String message, ButtonKind buttonKind, boolean isDeterminate, Object icon) {
        super(message, buttonKind, isDeterminate, icon);
        // Assigned after super has built the pane and set the message, and before build, which
        // needs this window. The window comes from a ThreadBoundSupplier whose supply calls
        // create.
        stage = new ThreadBoundSupplier<AppWindows>() {

            protected AppWindows create () {
                return new AppWindows(StageStyle.TRANSPARENT);
            }

            @Override
            protected AppWindows supply () {
                return create();
            }
        }.evaluate();

        build();
    }

    @Override
    protected void build () {
        FxThreads.runAndWaitSafely(() -> {
            final DelayDialogPane pane = getPane();
            stage.getIcons().add(BrandArtwork.load((Object) null));
            stage.getHost().register(pane);

            stage.getScene().setFill(Color.TRANSPARENT);
            stage.setTitle(BuildInfo.getTitle());
            // Consuming the request keeps the window open when the user tries to close it; onClose
            // removes this handler before hiding.
            stage.setOnCloseRequest((evt) -> evt.consume());

            stage.centerOnScreen();
            stage.show();
        });
    }

    @Override
    protected void onClose () {
        FxThreads.runAndWaitSafely(() -> {
            // Hiding and disposal happen only for a showing stage. Disposal stops the elapsed
            // timer and detaches the pane's progress and button listeners.
            if (stage.isShowing()) {
                stage.setOnCloseRequest(null);
                stage.hide();
                getPane().dispose();
            }
        });
    }

}
