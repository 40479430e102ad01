package bratenia.ccma.chart.gesture;

import bratenia.ccma.ui.fx.control.handler.MouseEventHandler;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.chart.overlay.Chart;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyProperty;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

/*********************************************************************
 * Adds "crosshair" behavior for the mouse pointer. In addition to
 * the visible crosshair, clicking is supported.
 */
public abstract class ClickCrosshair extends InteractiveOverlay {
	/*****************************************************************
	 * Instantiate a ClickCrosshair for a chart.
	 * @param chart
	 */
	public ClickCrosshair(Chart chart) {
		super(chart);
		// The system pointer is hidden so only the crosshair lines mark the pointer position over
		// this overlay.
		setCursor(Cursor.NONE);
		createCrosshairs();
		installClickHandler();
	}

	/*****************************************************************
	 * Detach this overlay from the scene graph for collection at a
	 * later time.
	 * <p><b>NOTE</b>: subtypes may override but must ensure that this
	 *    method is called as part of their disposal.
	 */
	@Override
	public void dispose() {
		// Subtypes that override dispose() must still reach this line, or the click handler stays
		// registered on the hit area.
		removeClickHandler();
		super.dispose();
	}

	/*****************************************************************
	 * Install handlers for the crosshair behavior.
	 */
	private void installClickHandler() {
		clickHandler = e -> {
			final MouseEvent m = (MouseEvent)e;
			// Only a primary-button click with no movement between press and release counts, so a
			// drag that ends over the chart never reaches onClick().
			if (m.getEventType() == MouseEvent.MOUSE_CLICKED &&
					m.getButton() == MouseButton.PRIMARY && m.isStillSincePress()) {
				m.consume();
				final MouseEvent pm = retargetToPane(m);
				// The data point comes from the tracked pointer position, not the event
				// coordinates; the event is used only for the shortcut flag.
				final Point2D pos = getPointerPosition().getValue();
				onClick(getChart().toDataPoint(pos), pm.isShortcutDown());
			}
		};
		getHitArea().addEventHandler(MouseEvent.MOUSE_CLICKED, clickHandler);
	}

	/*****************************************************************
	 * Remove the handler installed by<i>installClickHandler()</i>.
	 */
	private void removeClickHandler() {
		getHitArea().removeEventHandler(MouseEvent.MOUSE_CLICKED, clickHandler);
	}

	/*****************************************************************
	 * Create the crosshair lines and bind them to the pointer
	 * position.
	 */
	private void createCrosshairs() {
		final ReadOnlyProperty<Point2D> clickPoint = getPointerPosition();
		final Rectangle hitArea = getHitArea();

		// Create the horizontal crosshair.

		final double stroke = 0.5;
		final Line horizontal = new Line();
		horizontal.setStrokeWidth(stroke);
		horizontal.setCursor(Cursor.NONE);
		horizontal.strokeProperty().bind(crosshairStroke());
		// Visible only while the pointer hovers the hit area, the overlay is enabled, no button is
		// held on the hit area, and the navigator is not busy.
		horizontal.visibleProperty().bind(
				hitArea.hoverProperty().
				and(enabledProperty()).
				and(hitArea.pressedProperty().not()).
				and(getChart().getNavigator().busyProperty().not()));
		// Mouse-transparent so the lines never take events meant for the hit area beneath them.
		horizontal.setMouseTransparent(true);

		// Horizontal references the Y position

		horizontal.startXProperty().bind(Bindings.selectDouble(clickPoint, "x").subtract(lineOffset));
		horizontal.startYProperty().bind(Bindings.selectDouble(clickPoint, "y"));
		horizontal.endXProperty().bind(Bindings.selectDouble(clickPoint, "x").add(lineOffset));
		horizontal.endYProperty().bind(Bindings.selectDouble(clickPoint, "y"));

		// Create the vertical crosshair.

		final Line vertical = new Line();
		vertical.setStrokeWidth(stroke);
		vertical.setCursor(Cursor.NONE);
		vertical.strokeProperty().bind(crosshairStroke());
		vertical.visibleProperty().bind(
				hitArea.hoverProperty().
				and(enabledProperty()).
				and(hitArea.pressedProperty().not()).
				and(getChart().getNavigator().busyProperty().not()));
		vertical.setMouseTransparent(true);

		// Vertical references the X position

		vertical.startXProperty().bind(Bindings.selectDouble(clickPoint, "x"));
		vertical.startYProperty().bind(Bindings.selectDouble(clickPoint, "y").subtract(lineOffset));
		vertical.endXProperty().bind(Bindings.selectDouble(clickPoint, "x"));
		vertical.endYProperty().bind(Bindings.selectDouble(clickPoint, "y").add(lineOffset));

		// Install the crosshair lines.

		getChildren().addAll(horizontal, vertical);
	}

	/*****************************************************************
	 * Respond to a click at a particular data coordinate.
	 * @param coord - the clicked point in data coordinates.
	 * @param extended - true if the shortcut modifier was down.
	 */
	protected abstract void onClick(Point2D coord, boolean extended);

	private static final double lineOffset = Sizes.em(2.0);
	private MouseEventHandler clickHandler;
}
