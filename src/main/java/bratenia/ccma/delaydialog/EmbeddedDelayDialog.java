/*
 * Shows a delay dialog as an overlay inside an existing host window, building it as soon as it is
 * constructed. Opening replaces any delay dialog already in the host's overlay and sets the host's
 * "delaydialog" active flag; closing clears that flag and the overlay. Both steps run through
 * FxThreads.runAndWaitSafely.
 */
package bratenia.ccma.delaydialog;

import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

import javafx.scene.Node;

/** Delay dialog with specific host constructor argument. */
@SuppressWarnings("restriction")
class EmbeddedDelayDialog extends AbstractDelayDialog {
    private final AppWindows host;

    public EmbeddedDelayDialog (String message, AppWindows host,
                                ButtonKind buttonKind, boolean isDeterminate, Object icon) {
        // When no icon is given, the host itself is passed on as the icon argument.
        super(message, buttonKind, isDeterminate, (icon == null) ? host : icon);
        Preconditions.checkNotNull(host);
        FxThreads.assertThread(false);
        this.host = host;
        build();
    }

    @Override
    protected void build () {
        FxThreads.runAndWaitSafely(() -> {
            // Close a delay dialog already shown in this host.
            Node content = host.getHost().getOverlay();
            if (content instanceof DelayDialogPane) {
                ((DelayDialogPane) content).getDialog().onClose();
            }
            host.getHost().setOverlay(getPane());
            host.getHost().markActive("delaydialog", true);
        });
    }

    @Override
    protected void onClose () {
        FxThreads.runAndWaitSafely(() -> {
            host.getHost().markActive("delaydialog", false);

            final DelayDialogPane pane = getPane();
            // The overlay is cleared only while the pane is still visible, but the pane is
            // disposed either way.
            if (pane.isVisible()) {
                pane.setVisible(false);
                host.getHost().setOverlay(null);
            }
            pane.dispose();
        });
    }

}
