package bratenia.ccma.ui.fx.control.stage;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

/**
 * A window of the suite.
 */
public class AppWindows extends Stage
{
    private final ContentHost host = new ContentHost(this);
    private final double[] dragOffset = new double[2];
    private final EventHandler<MouseEvent> headerPressed = event -> {
        dragOffset[0] = getX() - event.getScreenX();
        dragOffset[1] = getY() - event.getScreenY();
    };
    private final EventHandler<MouseEvent> headerDragged = event -> {
        setX(event.getScreenX() + dragOffset[0]);
        setY(event.getScreenY() + dragOffset[1]);
    };
    private Node header;

    /** @param style the decoration of the window. */
    public AppWindows(StageStyle style)
    {
        super(style);
    }

    /** @return the content of this window, with the overlay shown above it. */
    public ContentHost getHost()
    {
        return host;
    }

    /**
     * Makes a node the header of this window: dragging it moves the window, which matters for windows without
     * decorations. The node stays wherever its parent lays it out. Must be called on the FX thread.
     *
     * @param header the node, or null for none.
     */
    public void setHeader(Node header)
    {
        if (this.header != null)
        {
            this.header.removeEventHandler(MouseEvent.MOUSE_PRESSED, headerPressed);
            this.header.removeEventHandler(MouseEvent.MOUSE_DRAGGED, headerDragged);
        }
        this.header = header;
        if (header != null)
        {
            header.addEventHandler(MouseEvent.MOUSE_PRESSED, headerPressed);
            header.addEventHandler(MouseEvent.MOUSE_DRAGGED, headerDragged);
        }
    }

    /** Closes this window and releases its header. Must be called on the FX thread. */
    public void dispose()
    {
        setHeader(null);
        hide();
    }

    /**
     * Must be called on the FX thread.
     *
     * @return the suite's window that has the focus, or null if none has.
     */
    public static AppWindows getActiveWindow()
    {
        for (Window window : Window.getWindows())
        {
            if (window.isFocused() && window instanceof AppWindows)
            {
                return (AppWindows) window;
            }
        }
        return null;
    }
}
