/*
 * Lays out the visible body of a delay dialog and wires it to the dialog's state: an icon beside a
 * message, progress bar, elapsed-time line and cancel button. The bar follows the dialog's
 * ProgressTracker through a listener, and the button sets the dialog's cancel Flag. A
 * SceneListener starts the ElapsedTimer once the pane's window is shown. dispose undoes the
 * listener wiring and stops the timer; StageDelayDialog calls it when it hides its window.
 */
package bratenia.ccma.delaydialog;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.ui.control.MnemonicButton;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.NamedThread;
import bratenia.utils.probability.Flag;

import com.google.common.base.Preconditions;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

/** Customized layout with progress and cancel UI for delay dialog UI components. */
@SuppressWarnings("restriction")
class DelayDialogPane extends StackPane {
    private static final double BAR_WIDTH   = Sizes.em(19);
    private final DelayDialog dialog;
    private ProgressTracker.CompletenessListener completionListener;
    private final ProgressBar progressBar;
    final ElapsedTimer timer;
    final Button cancelButton;
    private final Label elapsedLabel;
    private final Label messageLabel;

    public DelayDialogPane (DelayDialog dialog) {
        timer = new ElapsedTimer();
        elapsedLabel = new Label();
        messageLabel = new Label();
        cancelButton = new MnemonicButton();
        Preconditions.checkNotNull(dialog);
        this.dialog = dialog;
        // -1.0 is the JavaFX indeterminate value, which animates the bar; 0.0 starts a determinate
        // bar empty.
        progressBar = new ProgressBar(this.dialog.isDeterminate() ? 0.0 : -1.0);

        buildLayout();
        bindListeners();
    }

    DelayDialog getDialog () {
        return dialog;
    }

    void dispose () {
        unbindListeners();
        timer.shutdown();
    }

    void setMessage (String message) {
        messageLabel.setText(message);
    }

    void updateProgress (boolean isDeterminate) {
        // Resets only on a mode switch. Asking for determinate while the bar is indeterminate sets
        // 0.0, and asking for indeterminate while it shows a value sets -1.0. A matching mode
        // keeps the current progress.
        if (isDeterminate == progressBar.isIndeterminate()) {
            progressBar.setProgress(isDeterminate ? 0.0 : -1.0);
        }
    }

    private void buildLayout () {
        final boolean hasCancel = dialog.getCancelMode() != DelayDialog.ButtonKind.NONE;
        final GridPane grid = new GridPane();
        // Negative infinity is the JavaFX USE_PREF_SIZE value, which pins the grid to its
        // preferred size, so the StackPane centres it instead of stretching it.
        grid.setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        grid.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        grid.getStyleClass().add("dialog-root");

        final ImageView iconView = new ImageView(dialog.getIcon());
        // Change bar width before constraints.
        progressBar.setPrefWidth(BAR_WIDTH);
        progressBar.setMinWidth(BAR_WIDTH);

        // The icon spans rows 1 to 3 of column 1, and the message and bar span columns 2 and 3.
        // The elapsed label and the cancel button share row 3.
        GridPane.setConstraints(iconView, 1, 1, 1, 3, HPos.LEFT, VPos.CENTER);
        GridPane.setMargin(iconView, new Insets(0,0,0, Sizes.em(1)));
        GridPane.setConstraints(messageLabel, 2, 1, 2, 1);
        GridPane.setMargin(messageLabel, new Insets(Sizes.em(1), Sizes.em(1.25), 0, Sizes.em(1)));
        GridPane.setConstraints(progressBar, 2, 2, 2, 1);
        GridPane.setMargin(progressBar, new Insets(Sizes.em(0.5), Sizes.em(1.25), Sizes.em(0.5), Sizes.em(1)));
        GridPane.setConstraints(elapsedLabel, 2, 3);
        GridPane.setMargin(elapsedLabel, new Insets(0, 0, Sizes.em(0.75), Sizes.em(1)));
        GridPane.setConstraints(cancelButton, 3, 3);
        // The bottom margin applies only when a button is shown, since an invisible button still
        // takes its place in the grid.
        GridPane.setMargin(cancelButton, new Insets(0, Sizes.em(1.25), hasCancel ? Sizes.em(1) : 0, Sizes.em(0.42)));
        GridPane.setHalignment(cancelButton,  HPos.RIGHT);

        elapsedLabel.setTextFill(Color.rgb(0, 0, 0, 0.6));
        elapsedLabel.setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        elapsedLabel.setMinSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        elapsedLabel.setStyle("-fx-font-style: italic");
        cancelButton.setText(dialog.getCancelMode().getLabel());
        cancelButton.setVisible(hasCancel);

        grid.getChildren().addAll(iconView, messageLabel, progressBar, elapsedLabel, cancelButton);
        getChildren().add(grid);
        // A wait cursor covers the whole pane, and the grid gets the default cursor back when
        // there is a button to click.
        setCursor(Cursor.WAIT);
        if (hasCancel) {
            grid.setCursor(Cursor.DEFAULT);
        }

    }

    private void bindListeners () {
        // The cast needs the dialog's Probability to be a ProgressTracker; any other type throws
        // ClassCastException here.
        final ProgressTracker tracker = ((ProgressTracker) dialog.getProgress());
        // Kept in a field so unbindListeners removes the same instance it added.
        completionListener = () -> { progressBar.setProgress(tracker.getProbability()); };
        tracker.addListener(completionListener);

        cancelButton.setOnAction((evt) -> {
            final Flag actionFlag = dialog.getCancelAction();
            assert actionFlag != null;
            final DelayDialog.ButtonKind cancelMode = dialog.getCancelMode();
            assert cancelMode != DelayDialog.ButtonKind.NONE;
            // Disabling before setting the flag stops further clicks from this button; the worker
            // sees the request through the dialog's getCancelAction.
            cancelButton.setDisable(true);
            actionFlag.set();
        });

        sceneProperty().addListener(new SceneListener(this));
    }

    private void unbindListeners () {
        final ProgressTracker tracker = ((ProgressTracker) dialog.getProgress());
        tracker.removeListener(completionListener);
        cancelButton.setOnAction(null);
    }

    /**
     * Daemon thread that leaves the elapsed label blank for 30 s, then refreshes it every 5 s with
     * whole minutes and seconds since run began. For example, 95,000 ms shows 1 minute and 35
     * seconds.
     */
    class ElapsedTimer extends NamedThread {
        private boolean stopped = false;

        private ElapsedTimer () {
            super("dd-elapsed-time");
            setDaemon(true);
        }

        @Override
        public void run () {
            try {
                final long start = System.currentTimeMillis();

                synchronized (this) {
                    // Shutdown ends this first wait early too, because the interrupt raises
                    // InterruptedException here.
                    wait(30_000L);
                }

                while (true) {
                    final long elapsedTime = System.currentTimeMillis() - start;
                    final long elapsedMins = elapsedTime / 60_000L;
                    final long elapsedSecs = (elapsedTime % 60_000L) / 1_000L;

                    FxThreads.runLater(() -> elapsedLabel.setText(UiStrings.printf(UiStrings.delayDialogElapsedTimeText$, elapsedMins, elapsedSecs)));

                    synchronized (this) {
                        // Checked under the same lock shutdown takes, so a stop that arrives
                        // between waits ends the loop before the next wait.
                        if (stopped) {
                            break;
                        }
                        wait(5_000L);
                    }
                }
            } catch (final InterruptedException ex) {
                // Interrupted by shutdown.
            }
        }

        /**
         * Either the stopped flag or the interrupt ends run, whichever the thread meets first.
         */
        private synchronized void shutdown () {
            stopped = true;
            interrupt();
        }
    }

}
