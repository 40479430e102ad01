package bratenia.ccma.chart.gesture;

import bratenia.ccma.ui.fx.control.handler.KeyEventHandler;
import bratenia.ccma.ui.fx.control.handler.MouseEventHandler;
import bratenia.ccma.app.fx.support.property.ObservableBounds;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.app.binding.EventBus;
import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.chart.overlay.ChartState;
import bratenia.ccma.app.view.chart.overlay.Overlay;
import bratenia.utils.RectangleUtils;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyProperty;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.Rectangle;

/*********************************************************************
 * Support for overlays that support mouse movement tracking.
 */
public abstract class InteractiveOverlay extends Overlay {
	/*****************************************************************
	 * Construct an interactive overlay on a chart.
	 * @param chart
	 */
	public InteractiveOverlay(Chart chart) {
		super(chart, false);
		setMouseTransparent(false);
		setEnabled(true);
		bindHitArea();
		installHandlers();
	}

	/*****************************************************************
	 * Detach this overlay from the scene graph for collection at a
	 * later time.
	 * <p><b>NOTE</b>: subtypes may override but must ensure that this
	 *    method is called as part of their disposal.
	 */
	@Override
	public void dispose() {
		removeHandlers();
		setEscapeAction((Runnable)null);
		super.dispose();
	}

	/*****************************************************************
	 * Install the event handlers for this overlay.
	 */
	private void installHandlers() {
		// Track the pointer position over the hit area.

		mouseHandler = e -> {
			final MouseEvent m = retargetToPane((MouseEvent)e);
			Point2D pos = new Point2D(m.getX(), m.getY());
			final Rectangle2D bounds = clipTo(boundsProperty());
			pos = (bounds == null)? pos : RectangleUtils.clampPoint(pos, bounds);
			pointerPosition.set(pos);
		};
		hitArea.addEventHandler(MouseEvent.MOUSE_ENTERED, mouseHandler);
		hitArea.addEventHandler(MouseEvent.MOUSE_MOVED, mouseHandler);
		hitArea.addEventHandler(MouseEvent.MOUSE_DRAGGED, mouseHandler);
		hitArea.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseHandler);

		// Listen for stateful changes that may need updating.

		spectrumListener = s -> {updateState();};
		getChartState().register(spectrumListener, EventBus.Source.USER_INPUT, ChartState.Kind.SPECTRUM);
	}

	/*****************************************************************
	 * Remove the handlers installed by<i>installHandlers()</i>.
	 */
	private void removeHandlers() {
		hitArea.removeEventHandler(MouseEvent.MOUSE_ENTERED, mouseHandler);
		hitArea.removeEventHandler(MouseEvent.MOUSE_MOVED, mouseHandler);
		hitArea.removeEventHandler(MouseEvent.MOUSE_DRAGGED, mouseHandler);
		hitArea.removeEventHandler(MouseEvent.MOUSE_CLICKED, mouseHandler);
		getChartState().unregister(spectrumListener);
	}

	/*****************************************************************
	 * Bind the hit area for this overlay's handlers to the chart
	 * bounds. This method is called once, from the constructor.
	 */
	private void bindHitArea() {
		final ReadOnlyObjectProperty<Bounds> clip = getChart().boundsProperty();
		hitArea.xProperty().bind(Bindings.selectDouble(clip, "minX"));
		hitArea.yProperty().bind(Bindings.selectDouble(clip, "minY"));
		hitArea.widthProperty().bind(Bindings.selectDouble(clip, "width"));
		hitArea.heightProperty().bind(Bindings.selectDouble(clip, "height"));
		hitArea.setOpacity(0.0);	// invisible, but still receives events
		getChildren().add(hitArea);
	}

	/*****************************************************************
	 * Update the state for this interactive overlay.
	 */
	@Override
	protected void updateState() {
		super.updateState();
		final ChartState state = getChartState();
		toggleStyleClass(state.isInputDisabled(), "user-input-disabled");
		toggleStyleClass(state.getSpectrum() == null, "no-spectrum-loaded");
	}

	/*****************************************************************
	 * Set the action for ESC in this interactive overlay's context.
	 * @param action - the action to run (or null for no action).
	 */
	protected final void setEscapeAction(Runnable action) {
		if (escapeFilter != null) {
			getScene().removeEventFilter(KeyEvent.KEY_PRESSED, escapeFilter);
			escapeFilter = null;
		}
		if (action != null) {
			escapeFilter = e -> {
				KeyEvent k = (KeyEvent)e;
				if (KeyCombination.valueOf("ESC").match(k)) {
					action.run();
					k.consume();
				}
			};
			getScene().addEventFilter(KeyEvent.KEY_PRESSED, escapeFilter);
		}
	}
	private KeyEventHandler escapeFilter;

	// Properties

	protected final Rectangle getHitArea() {return hitArea;}
	protected final ReadOnlyProperty<Point2D> getPointerPosition() {return pointerPosition.getReadOnlyProperty();}
	private final Rectangle hitArea = new Rectangle();
	private final ReadOnlyObjectWrapper<Point2D> pointerPosition = new ObservableBounds<Point2D>(Point2D.ZERO) {
		@Override public void set(Point2D point) {
			point = (point == null)? Point2D.ZERO : point;
			point = RectangleUtils.clampPoint(point, getChart().getVisibleBounds());
			super.set(point);
		}
	};

	// Handlers defined for the lifetime of this overlay.

	private MouseEventHandler mouseHandler;
	private StateListener spectrumListener;
}
