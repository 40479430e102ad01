package bratenia.ccma.chart.gesture;

import bratenia.ccma.app.ui.actions.HistoryGuard;
import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.chart.overlay.ChartPane;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.EnumSet;
import java.util.Map;

import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

/*********************************************************************
 * Support for key-based<i>nudge</i>gestures, for example where the
 * up/down/left/right keys are used to shift some element upward/etc.
 * A "nudge" is described by a pair of points: from the starting to
 * the target point.
 */
public abstract class KeyNudgeGesture extends BaseCommand {
	/*****************************************************************
	 * Command builder used to implement the nudging operation.
	 */
	public interface Builder {
		/*************************************************************
		 * Construct the move handler.
		 * @param chart - chart to be shifted.
		 * @param combination - key operation to be executed for
		 *    this move.
		 * @return the desired handler instance.
		 */
		KeyNudgeGesture build(Chart chart, KeyCodeCombination combination);
	}

	/*****************************************************************
	 * Instantiate a base key nudge gesture command.
	 * @param chart - chart being moved.
	 * @param combination - key combination that initiated the move.
	 *    The SHIFT key is consulted (SHIFT suppresses the scaling
	 *    factor).
	 */
	protected KeyNudgeGesture(Chart chart, KeyCodeCombination combination) {
		super(true, false);
		Preconditions.checkArgument(chart != null);
		this.chart = chart;
		// The key points are fixed here, from the pane's scale and view bounds at construction
		// time, so run() uses those values even if the view changes before it executes.
		this.combination = combination;

		// Invoke computeKeyPoints() to set the instance variables
		// that determine the positions to track along.

		keyPoints = computeKeyPoints(combination);

		// Mark the start of this nudge; it is ended in run().

		HistoryGuard.begin(combination);
	}

	/*****************************************************************
	 * Compute and return the movement points for this gesture.
	 * @param combination - key combination of this gesture.
	 */
	private final Point2D[] computeKeyPoints(KeyCodeCombination combination) {
		// An unknown or null combination fails here, before HistoryGuard.begin() is ever called in
		// the constructor.
		Preconditions.checkArgument(combination != null);
		final boolean shifted = combination.getShift() == KeyCombination.ModifierValue.DOWN;
		final ChartPane pane = chart.getChartPane();
		// Without SHIFT the step is ten scale units; with SHIFT it is one. For example, a y scale
		// of 0.5 gives a step of 5.0, or 0.5 with SHIFT.
		final double stepY = pane.getYScale() * ((shifted)? 1.0 : 10.0);
		final double stepX = pane.getXScale() * ((shifted)? 1.0 : 10.0);
		final Rectangle2D viewBounds = pane.getViewBounds();
		// Both points start at the view center, but run() only uses their difference, so the
		// center cancels out and the magnitude is just plus or minus the step.
		final double centerX = viewBounds.getMinX() + viewBounds.getWidth() / 2.0;
		final double centerY = viewBounds.getMinY() + viewBounds.getHeight() / 2.0;
		final Point2D[] points;

		switch (combination.getCode()) {
		// vertical movement.

		case UP:
		case KP_UP:
		case W:
			// NaN marks the axis that a vertical nudge does not move.
			points = new Point2D[] {
					new Point2D(Double.NaN, centerY),
					new Point2D(Double.NaN, centerY + stepY) };
			break;

		case DOWN:
		case KP_DOWN:
		case S:
			points = new Point2D[] {
					new Point2D(Double.NaN, centerY),
					new Point2D(Double.NaN, centerY - stepY) };
			break;

		// horizontal movement

		case LEFT:
		case KP_LEFT:
		case A:
			points = new Point2D[] {
					new Point2D(centerX, Double.NaN),
					new Point2D(centerX - stepX, Double.NaN) };
			break;

		case RIGHT:
		case KP_RIGHT:
		case D:
			points = new Point2D[] {
					new Point2D(centerX, Double.NaN),
					new Point2D(centerX + stepX, Double.NaN) };
			break;

		default:
			// install() only builds gestures for codes in NUDGE_KEYS; any other caller gets this
			// exception.
			throw new IllegalArgumentException("unrecognized keycode: " + combination);
		}
		return points;
	}

	// SUBTYPE RESPONSIBILITIES --------------------------------------

	/*****************************************************************
	 * Apply the vertical movement.
	 * @param magnitude - movement (note that this may be negative).
	 */
	protected abstract void applyVertical(double magnitude);

	/*****************************************************************
	 * Apply the horizontal movement.
	 * @param magnitude - movement (note that this may be negative).
	 */
	protected abstract void applyHorizontal(double magnitude);

	/*****************************************************************
	 * Apply the up nudge. By default, this calls the overridable
	 * applyVertical() method.
	 */
	protected void nudgeUp(double magnitude) {applyVertical(magnitude);}

	/*****************************************************************
	 * Apply the right nudge. By default, this calls the overridable
	 * applyHorizontal() method.
	 */
	protected void nudgeRight(double magnitude) {applyHorizontal(magnitude);}

	// KEYNUDGEGESTURE OPERATION ------------------------------------------

	/*****************************************************************
	 * Apply the nudge for this gesture's key combination and record
	 * the time it was run.
	 */
	@Override
	public void run() {
		FxThreads.assertThread(true);
		try {
			super.run();

			switch (combination.getCode()) {
			case UP:
			case KP_UP:
			case W:
				// UP and RIGHT go through the overridable nudgeUp() and nudgeRight(), while DOWN
				// and LEFT call applyVertical() and applyHorizontal() directly, so overriding
				// nudgeUp() does not change DOWN.
				nudgeUp(keyPoints[1].getY() - keyPoints[0].getY());
				break;

			case DOWN:
			case KP_DOWN:
			case S:
				applyVertical(keyPoints[1].getY() - keyPoints[0].getY());
				break;

			case LEFT:
			case KP_LEFT:
			case A:
				applyHorizontal(keyPoints[1].getX() - keyPoints[0].getX());
				break;

			case RIGHT:
			case KP_RIGHT:
			case D:
				nudgeRight(keyPoints[1].getX() - keyPoints[0].getX());
				break;

			default:
				// Unreachable, because combination is final and the constructor already rejected
				// every other code.
				throw new IllegalStateException();	// already checked for valid codes.
			}

			// Save the time the gesture was invoked so we can track
			// closely repeated gestures.

			lastRunTimes.put(historyKey(), System.currentTimeMillis());
		} finally {
			// Pairs with HistoryGuard.begin() in the constructor. It sits in finally so it runs
			// even when a nudge throws.
			HistoryGuard.end(combination);
		}
	}

	/*****************************************************************
	 * Check for a recent run of this gesture.
	 * @return true if this gesture was run within the last 750 ms.
	 */
	protected final boolean wasRecentlyRun() {
		final Long lastRun = lastRunTimes.get(historyKey());
		// The window is inclusive. A run at time t counts as recent at t + 750 ms but not at t +
		// 751 ms. Entries are never removed from the map.
		return (lastRun == null)? false : (System.currentTimeMillis() - lastRun <= 750);
	}

	/*****************************************************************
	 * Create a unique key for this instance for the session. The
	 * key is derived from the chart this instance applies to, the
	 * arrow key invoked and the name of the concrete class of the
	 * command.
	 * @return the unique key for this instance for this session.
	 */
	private String historyKey() {
		// SHIFT is not part of the key, so shifted and unshifted presses of the same key share one
		// history entry.
		return Integer.toString(chart.hashCode()) + combination.getCode().getName() + this.getClass().getName();
	}

	// BASIC OPERATIONS ------------------------------------------------

	/*****************************************************************
	 * Install a keyboard gesture handler that implements the
	 * KeyNudgeGesture operation.
	 * @param chart - chart being adjusted.
	 * @param pane - pane receiving KeyNudgeGesture operations.
	 * @param builder - build instances for the KeyNudgeGesture operation.
	 */
	public static final void install(
			Chart chart, ChartPane pane, Builder builder) {
		Preconditions.checkArgument(chart != null);
		Preconditions.checkArgument(pane != null);

		// This replaces any key-pressed handler already on the pane, so each pane has at most one
		// nudge handler.
		pane.setOnKeyPressed(e -> {
			final KeyCode code = e.getCode();
			// Alt, Meta, Control or the shortcut modifier cancels the nudge and leaves the event
			// unconsumed; only SHIFT is carried into the combination.
			if (!e.isAltDown() && !e.isMetaDown() && !e.isControlDown() && !e.isShortcutDown()) {
				if (NUDGE_KEYS.contains(code)) {
					chart.execute(builder.build(chart,
							(e.isShiftDown())?
									new KeyCodeCombination(code, KeyCombination.SHIFT_DOWN) :
									new KeyCodeCombination(code)));
					e.consume();
				}
			}
		});
	}

	/*****************************************************************
	 * Remove the nudge key handler from a pane.
	 * @param pane - pane from which the gesture handler is to be
	 *    removed.
	 */
	public static final void uninstall(ChartPane pane) {
		// This clears whatever key-pressed handler the pane has, not only the one that install()
		// set.
		pane.setOnKeyPressed(null);
	}

	// INSTANCE VARIABLES ---------------------------------------

	private final Chart chart;
	private final KeyCodeCombination combination;
	private final Point2D[] keyPoints;

	/**
	 * These codes must match the cases in computeKeyPoints() and run(); a code added only here
	 * makes the constructor throw.
	 */
	private static final EnumSet<KeyCode> NUDGE_KEYS = EnumSet.of(
			KeyCode.UP, KeyCode.KP_UP, KeyCode.W,
			KeyCode.DOWN, KeyCode.KP_DOWN, KeyCode.S,
			KeyCode.LEFT, KeyCode.KP_LEFT, KeyCode.A,
			KeyCode.RIGHT, KeyCode.KP_RIGHT, KeyCode.D);

	/** Tracks the last run time for a particular nudge key. */

	private static final Map<String,Long> lastRunTimes = Maps.newHashMap();
}
