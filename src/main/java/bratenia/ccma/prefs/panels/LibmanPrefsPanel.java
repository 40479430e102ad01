/*
 * Edits the directory that overrides the reference card location, using a directory chooser
 * control. load puts the stored path into the chooser, and refreshState reports to the
 * controller's panel state whether the chosen path differs from it. Each choice re-runs that check
 * until save or onHide detaches the handler, and save writes the chooser's path back as a string.
 */
package bratenia.ccma.prefs.panels;

import static bratenia.ccma.prefs.PrefsStrings.*;

import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.common.ui.files.FileChooserFactory;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.status.FileChooserControl;
import bratenia.ccma.prefs.PrefMode;
import bratenia.ccma.prefs.PrefsController;
import bratenia.ccma.prefs.state.PanelState;

import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.scene.layout.VBox;

/**
 * Facilitates setting the reference card location override preference.
 *
 */
final class LibmanPrefsPanel extends PrefsPanel
    {
    /**
     * Directory mode limits choices to folders, which matches a location override.
     */
    private final FileChooserControl pathChooser = new FileChooserControl(
        null,
        new FileChooser2(FileChooserFactory.getInstance()),
        FileChooserControl.ChooserMode.DIRECTORY);


    /**
     * Constructor.
     *
     * @param controller the preferences dialog controller
     */
    LibmanPrefsPanel(PrefsController controller)
        {
        super(controller, PrefMode.LIBMAN);
        
        pathChooser.getChooser().setTitle(libmanRefLocationDirChooserTitle$);

        buildLayout();

        bindListeners();
        }

    /** Stores the controls' values into preferences. */
    @Override
    public void save()
        {
        // Detaching first stops later chooser events from re-running refreshState once the value
        // is being committed.
        unbindListeners();

        Prefs.set("platform.refcards.override.location", pathChooser.getPath().toString());
        }

    /** Releases listeners when preferences dialog is hidden. */
    @Override
    public void onHide()
        {
        unbindListeners();
        }

    /** Loads the controls with the preferences value. */
    @Override
    protected void load()
        {
        // Clearing first leaves exactly one stored path in the list instead of adding it to
        // earlier entries.
        pathChooser.getPaths().clear();
        pathChooser.getPaths().add(Paths.get(Prefs.getString("platform.refcards.override.location")));

        refreshState();
        }


    /** Builds layout from components. */
    private void buildLayout()
        {
        getChildren().add(new IndentedTitledRow(libmanRefLocationPanelTitle$, new VBox(pathChooser)));
        }

    /** Records the panel dirty state. */
    private void refreshState()
        {
        PanelState state = getController().getPanelState();

        Path path = pathChooser.getPath();
        // A null path counts as a change; otherwise the path's string is compared with the stored
        // string, so identical text gives false and a clean panel.
        boolean change = !(path != null &&
            path.toString().equals(Prefs.getString("platform.refcards.override.location")));
        state.setDirty(change, getClass().getSimpleName());
        }

    /**************************************************************************
     *
     * Listeners
     *
     **************************************************************************/

    /** Binds listeners. */
    private void bindListeners()
        {
        // Each files-chosen event re-evaluates the dirty state against the stored location.
        pathChooser.setOnFilesChosen(action -> refreshState());
        }

    /** Unbinds listeners. */
    private void unbindListeners()
        {
        pathChooser.setOnFilesChosen(null);
        }
    }
