package bratenia.ccma.app.ui.base;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.core.io.document.file.DocumentFile;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.ui.control.AutoFitScrollPane;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.geometry.Dimension2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.StackPane;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The content of a module's window, which also carries the window's settings: its title, which names the document
 * and marks unsaved changes, whether it can be resized, its icon and its geometry, which can be kept in a
 * preference. Placed as the root of the module's window, it applies these settings to that window. Must be used on
 * the FX thread.
 */
public abstract class BaseWindow extends StackPane
{
    /** The size of a window that neither sizes itself to its content nor has a saved geometry. */
    public static final Dimension2D BASE_SIZE = new Dimension2D(Sizes.em(60.0), Sizes.em(45.0));

    private final FeatureFlags type;
    private final LicenseStateBase state;
    private final Image icon;
    private final AutoFitScrollPane contentHolder = new AutoFitScrollPane();
    private final StateListener titleUpdater = key -> updateTitle();
    private final ObservableValue<Window> window = sceneProperty().flatMap(Scene::windowProperty);
    private String title;
    private boolean resizable = true;
    private boolean sizedToScene = false;
    private String geometryPref = null;
    private Rectangle2D geometry = null;
    private boolean saveGeometry = false;

    /**
     * @param type the module the window belongs to, which names it.
     * @param state the state of the module's document, whose file and changes the title shows.
     * @param icon the icon of the window, or null to keep the module's.
     */
    protected BaseWindow(FeatureFlags type, LicenseStateBase state, Image icon)
    {
        FxThreads.assertThread(true);
        this.type = type;
        this.state = state;
        this.icon = icon;
        this.title = type.getDisplayName();

        contentHolder.setFitToWidthEnabled(true);
        contentHolder.setFitToHeightEnabled(true);
        getChildren().add(contentHolder);

        state.addListener(titleUpdater, LicenseStateBase.Field.DOCUMENT_FILE, LicenseStateBase.Field.MODIFIED);
        window.addListener((observable, oldWindow, newWindow) -> {
            if (newWindow instanceof Stage) { attach((Stage) newWindow); }
        });
        updateTitle();
    }

    /** @return the pane that holds the window's content. */
    protected AutoFitScrollPane getContentHolder()
    {
        return contentHolder;
    }

    /** @return the window's title: the document's file name, a star if it has unsaved changes, and the module. */
    protected String computeTitle()
    {
        final DocumentFile file = state.getDocumentFile();
        return file == null ? type.getDisplayName()
            : FileUtils.fileName(file.getPath()) + (state.isModified() ? "*" : "") + " - " + type.getDisplayName();
    }

    /** @return the title the window has. */
    public String getTitle()
    {
        return title;
    }

    /** @param resizable whether the user may resize the window. */
    public void setResizable(boolean resizable)
    {
        this.resizable = resizable;
        if (getStage() != null) { getStage().setResizable(resizable); }
    }

    /** Sizes the window to fit its content. */
    public void sizeToScene()
    {
        sizedToScene = true;
        if (getStage() != null) { getStage().sizeToScene(); }
    }

    /**
     * Restores the window's position and size from a preference, unless it holds none or one off every screen.
     *
     * @param pref the preference, which holds "x,y,width,height".
     */
    protected void loadGeometry(String pref)
    {
        geometryPref = pref;
        geometry = parseGeometry(Prefs.getString(pref));
        if (geometry != null && Screen.getScreensForRectangle(geometry).isEmpty()) { geometry = null; }
        if (geometry != null && getStage() != null) { applyGeometry(getStage()); }
    }

    /** @param saveGeometry true to keep the window's geometry in the preference it was loaded from when disposed. */
    protected void setSaveGeometry(boolean saveGeometry)
    {
        this.saveGeometry = saveGeometry;
    }

    /** Stops following the document and keeps the window's geometry if asked to. */
    public void dispose()
    {
        state.removeListener(titleUpdater);
        final Stage stage = getStage();
        if (saveGeometry && geometryPref != null && stage != null)
        {
            Prefs.set(geometryPref, Joiner.on(',').join(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight()));
        }
    }

    private Stage getStage()
    {
        return window.getValue() instanceof Stage ? (Stage) window.getValue() : null;
    }

    private void attach(Stage stage)
    {
        stage.setTitle(title);
        stage.setResizable(resizable);
        if (icon != null) { stage.getIcons().setAll(icon); }
        if (sizedToScene) { stage.sizeToScene(); }
        else
        {
            stage.setWidth(BASE_SIZE.getWidth());
            stage.setHeight(BASE_SIZE.getHeight());
        }
        if (geometry != null) { applyGeometry(stage); }
    }

    private void applyGeometry(Stage stage)
    {
        stage.setX(geometry.getMinX());
        stage.setY(geometry.getMinY());
        stage.setWidth(geometry.getWidth());
        stage.setHeight(geometry.getHeight());
    }

    private void updateTitle()
    {
        title = computeTitle();
        if (getStage() != null) { getStage().setTitle(title); }
    }

    private static Rectangle2D parseGeometry(String text)
    {
        final List<String> parts = Splitter.on(',').trimResults().splitToList(text);
        Rectangle2D result = null;
        if (parts.size() == 4)
        {
            try
            {
                result = new Rectangle2D(Double.parseDouble(parts.get(0)), Double.parseDouble(parts.get(1)),
                    Double.parseDouble(parts.get(2)), Double.parseDouble(parts.get(3)));
            }
            catch (IllegalArgumentException e)
            {
                Log.logObject("WARNING: ignored window geometry " + text);
            }
        }
        return result;
    }
}
