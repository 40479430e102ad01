/*
 * Keeps a copy of requested divider positions and reapplies them on each width or height change of
 * the pane. Each change applies the positions at once and queues a second application through
 * FxThreads. Once more than 1500 ms have passed since the first layout, the next size change
 * removes the listener instead, so later user drags are left alone.
 */
package bratenia.ccma.ui.control;

import bratenia.utils.fxthread.FxThreads;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.SplitPane;

/**
 * Split-pane that saves and restores divider positions.
 */
public final class SavedDividerSplitPane extends SplitPane {

    /**
     * A private clone of the requested positions, or null when nothing is to be restored.
     */
    private double[] dividerPositions = null;

    /**
     * Stays -1 until the first layout, then holds that layout's wall-clock time in milliseconds.
     */
    private long firstLayoutTime = -1;

    /**
     * Creates split-pane that saves and restores divider positions.
     *
     * @param dividerPositions divider positions to save for restoration upon layout
     */
    public SavedDividerSplitPane(double... dividerPositions) {
        saveDividerPositions(dividerPositions);
    }

    /**
     * Saves the given divider positions or un-sets previously saved positions.
     *
     * @param dividerPositions divider positions to save for restoration upon layout
     */
    public void saveDividerPositions(double... dividerPositions) {
        this.dividerPositions = dividerPositions == null || dividerPositions.length == 0 ? null : dividerPositions.clone();
        // Each call adds its own listener to both size properties; any listener from an earlier
        // call stays until its own timeout.
        ChangeListener listener =
            new ChangeListener() {
                @Override
                public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                    onChanged(observable, (Number) oldValue, (Number) newValue);
                }

                public void onChanged(ObservableValue observable, Number oldValue, Number newValue) {
                    double[] positions = SavedDividerSplitPane.this.dividerPositions;
                    // No timeout before the first layout. Example: first layout at 10000 ms and a
                    // change at 11600 ms gives 1600 > 1500, so positions are not applied and the
                    // listener is detached.
                    boolean timeout = firstLayoutTime > 0 && System.currentTimeMillis() - firstLayoutTime > 1500;
                    if (positions != null && !timeout) {
                        applyDividerPositions();
                        FxThreads.enqueue(this::applyDividerPositions);
                    }
                    if (timeout) {
                        widthProperty().removeListener(this);
                        heightProperty().removeListener(this);
                    }
                }

                private void applyDividerPositions() {
                    double[] dividerPositions = SavedDividerSplitPane.this.dividerPositions;
                    if (dividerPositions != null) {
                        for (int index = 0; index < dividerPositions.length; index++) {
                            setDividerPosition(index, dividerPositions[index]);
                        }
                    }
                }
            };

        // Monitor for width or height changes
        widthProperty().addListener(listener);
        heightProperty().addListener(listener);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Only the first layout sets the time, so the 1500 ms window never restarts.
        if (firstLayoutTime <= 0) {
            firstLayoutTime = System.currentTimeMillis();
        }
    }
}
