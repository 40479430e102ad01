/*
 * Builds a compound set from the concepts stored in the metaprofiles of chosen CNX files and
 * returns it as the dialog result. The user edits a name and picks files. Each file choice starts
 * a ReadCsTask, which merges the concepts of every readable file into one ListCompoundSet and
 * hands it back through onSucceeded. updateState is the single place that recomputes the status
 * message and the OK button from the name field, the chosen paths and the current result, and it
 * runs after every name edit and every finished read. The pristine flag keeps file-related
 * messages hidden until the first read has finished.
 */
package bratenia.ccma.d.dialog;

import bratenia.ccma.cache.set.ListCompoundSet;
import bratenia.ccma.cnxfile.CnxFile;
import bratenia.ccma.fx.control.text.ValidatedTextField;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.libman.AppContext;
import bratenia.ccma.libman.Messages;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.status.FileChooserControl;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.ui.fx.control.handler.BasicEventHandler;
import bratenia.ccma.ui.action.compound.NewCompoundSetAction;
import bratenia.utils.ObjectUtils;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.BackgroundTask;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import javafx.beans.InvalidationListener;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public final class CsFromProfileDialog extends ChooserDialog
    {
    private final AppContext owner;
    /**
     * Paths given at construction. When this is not empty, the paths are loaded once, after the
     * window is first shown, and each element is used as a Path.
     */
    private final Collection initialFiles;
    /**
     * True until the first ReadCsTask completes. While it is true, updateState reports only an
     * empty name and no file results.
     */
    private boolean pristine = true;
    private ValidatedTextField nameField;
    private FileChooserControl fileField;

    public CsFromProfileDialog(final AppContext owner, final Collection files)
        {
        super(owner.getOwnerWindow(), Messages.newCSFromProfileDialogTitle$, null, false, true);
        Preconditions.checkNotNull(owner);

        this.owner = owner;
        // ImmutableSet.copyOf takes a snapshot, so later changes to the caller's collection do not
        // affect what is loaded. It also drops duplicates, keeps the caller's iteration order and
        // rejects null elements.
        initialFiles = ImmutableSet.copyOf(files);
        }

    @Override
    protected void onClose()
        {
        // Detaching the files-chosen handler first means no further file event can start a read
        // while the dialog closes.
        clearFileSelection();
        // A cancelled dialog always reports a null result, even if a set was already built from
        // the chosen files.
        if (isCancelled())
            {
            setResult(null);
            }
        super.onClose();
        }

    @Override
    protected Region createContent()
        {
        final FileChooser2 chooser = new FileChooser2(owner.getFileSettings());

        chooser.getExtensionFilters().add(FileChooser2.CNX_FILTER);

        fileField = new FileChooserControl(Messages.newCSFromProfileDialogFileFieldTitle$, chooser,
            FileChooserControl.ChooserMode.MULTI_OPEN);

        nameField = new ValidatedTextField(NewCompoundSetAction.DEFAULT_NAME);
        nameField.setPrefColumnCount(30);
        // Double.NEGATIVE_INFINITY is the value of JavaFX's USE_PREF_SIZE, so the field keeps its
        // 30-column preferred width instead of stretching across the VBox.
        nameField.setMaxWidth(Double.NEGATIVE_INFINITY);

        final VBox nameRow = new VBox(Sizes.em(0.583333), new Label(Messages.newCSFromProfileDialogNameLabel$),
            nameField);

        final VBox content = new VBox(Sizes.em(3), nameRow, fileField);
        content.setPadding(
            new Insets(Sizes.em(1), Sizes.em(1), Sizes.em(2), Sizes.em(1)));

        // Listeners are bound before the first updateState. With pristine true and no result, that
        // first call shows at most the empty-name error and leaves OK disabled.
        bindListeners();
        updateState();

        if (!initialFiles.isEmpty())
            {
            // Loading waits until the window is shown. The handler clears itself at the end, so
            // showing the window again does not add the paths a second time.
            getWindow().setOnShown(event ->
                {
                fileField.getPaths().addAll(initialFiles);

                // The chooser's last directory becomes the parent of the first initial path, so a
                // later browse opens next to the preloaded files.
                owner.getFileSettings().setLastDirectory(((Path)initialFiles.stream().findFirst().get()).getParent());

                // Fires an ActionEvent on the file control, the event type the files-chosen
                // handler casts to, so the preloaded paths are read the same way a user choice is.
                fileField.fireEvent(new ActionEvent());
                getWindow().setOnShown(null);
                });
            }

        return content;
        }

    private void bindListeners()
        {
        nameField.setOnAction(event -> updateState());

        nameField.textProperty().addListener(
            (InvalidationListener)observable -> updateState());

        fileField.setOnFilesChosen(new BasicEventHandler()
            {
            public void onAction(final ActionEvent event)
                {
                // The task gets its own copy of the current paths, so later edits in the control
                // do not change what it reads.
                final Set selected = new HashSet(fileField.getPaths());

                // An empty selection clears the result and refreshes at once. No task is started
                // here, because ReadCsTask rejects empty sets.
                if (selected.isEmpty())
                    {
                    setResult(null);
                    updateState();
                    }
                else
                    {
                    new ReadCsTask(selected).start();
                    }
                }

            @Override
            public void handle(final Event event)
                {
                onAction((ActionEvent)event);
                }
            });
        }

    private void clearFileSelection()
        {
        fileField.setOnFilesChosen(null);
        }

    /**
     * Chooses the message in a fixed order. An empty name is an error, and before the first read
     * nothing else is shown. After that first read, paths with no result mean no compounds were
     * found, no paths mean no message, and a result gives its key count: 1 key gets the singular
     * text and 3 keys the plural one.
     */
    private void updateState()
        {
        IconLabel.StatusMessage message = null;

        if (!nameField.hasText())
            {
            message = new IconLabel.StatusMessage(Messages.newCSFromProfileDialogEmptyNameMsg$, IconLabel.Status.ERR);
            }
        else if (!pristine)
            {
            final int size;

            if ((getResult() == null) && !fileField.getPaths().isEmpty())
                {
                message = new IconLabel.StatusMessage(Messages.newCSFromProfileDialogNoCompsMsg$,
                    IconLabel.Status.ERR);
                }
            else if (getResult() == null)
                {
                message = null;
                }
            else
                {
                // Keep the compound name and the name field consistent.
                if (!ObjectUtils.areEqual(nameField.getValue(), ((ListCompoundSet)getResult()).getName()))
                    {
                    // The result is replaced by a copy that carries the field's name instead of
                    // being changed in place, so the set returned on OK has the name currently
                    // typed.
                    setResult(new ListCompoundSet((ListCompoundSet)getResult(), (String)nameField.getValue()));
                    }

                size = ((ListCompoundSet)getResult()).getKeys().size();

                message = new IconLabel.StatusMessage(
                    Messages.printf(Messages.pluralize(Messages.newCSFromProfileDialogNumCompsMsg$, size > 1),
                        size), IconLabel.Status.OK);
                }
            }

        // Clearing first means a null message leaves the label empty instead of keeping a stale
        // one.
        getStatusLabel().clear();

        if (message != null)
            {
            getStatusLabel().setMessage(message);
            }

        // OK is enabled only when a set was built and the name is not empty.
        getOkButton().setDisable((getResult() == null) || !nameField.hasText());
        }

    /**
     * Reads the chosen paths in the task's compute step and passes the built set, or null, to
     * onSucceeded. Inside this class an unqualified getResult means the task's own method, so the
     * dialog's result is set through CsFromProfileDialog.this.
     */
    private class ReadCsTask extends BackgroundTask
        {
        private final Set files = new HashSet();

        /************************************************************************************/

        private ReadCsTask(final Set paths)
            {
            // A null set fails with NullPointerException and an empty one with
            // IllegalArgumentException, so callers must rule out an empty selection first.
            Preconditions.checkNotNull(paths);
            Preconditions.checkArgument(!paths.isEmpty());

            this.files.addAll(paths);
            }

        /************************************************************************************/

        protected ListCompoundSet getResult()
            {
            ListCompoundSet result = null;
            // Starting from NO_OP lets the finally block call close even if creating the real
            // delay dialog throws.
            DelayDialog delayDialog = DelayDialog.NO_OP;

            try
                {
                delayDialog = DelayDialog.create(Messages.newCSFromProfileDialogReadingDelayTxt$,
                    getWindow());

                // Expand the chosen paths into the list of CNX files.
                final Set paths = FileUtils.collectFiles(files, FileFormat.CNX::matches, 20, null,
                    null);

                // Visit each file and add its metaprofile concepts to the resulting compound set.
                final Set ccs = new HashSet();
                // Files whose metaprofile reads as null add nothing. All concepts go into one
                // HashSet, so files holding {a, b} and {b, c} give three keys.
                paths.forEach((Consumer<Path>)path ->
                    {
                    final MetaProfile metaprofile = CnxFile.readMetaprofile(path);

                    if (metaprofile != null)
                        {
                        ccs.addAll(metaprofile.getConcepts());
                        }
                    });

                // With no concepts at all the result stays null, and updateState then shows the
                // no-compounds error while paths are chosen.
                if (!ccs.isEmpty())
                    {
                    String name = NewCompoundSetAction.DEFAULT_NAME;

                    // Only a single collected file names the set after that file's name without
                    // its CNX extension. Two or more files keep the default name.
                    if (paths.size() == 1)
                        {
                        name = Messages.printf(
                            Messages.newCSFromProfileDialogCSNameTxt$,
                            FileUtils.replaceExtension(FileUtils.fileName((Path)paths.stream().findFirst().get()), "",
                                FileFormat.CNX.getExtension()).toString());
                        }

                    // Every read creates a new random UUID, so rereading the same files gives a
                    // distinct set.
                    result = new ListCompoundSet(UUID.randomUUID(), name, ccs);
                    }
                }
            finally
                {
                delayDialog.close();
                }

            return result;
            }

        /************************************************************************************/

        @Override
        protected void onResult(final Object result)
            {
            onSucceeded((ListCompoundSet)result);
            }

        /************************************************************************************/

        @Override
        protected Object compute()
            {
            return getResult();
            }

        /************************************************************************************/

        protected void onSucceeded(final ListCompoundSet compound)
            {
            CsFromProfileDialog.this.setResult(compound);

            boolean setName = false;

            if (compound != null)
                {
                // The name field is overwritten only while it still holds the default name, so a
                // name the user typed survives later reads.
                setName = NewCompoundSetAction.DEFAULT_NAME.equals(nameField.getValue());
                }

            if (setName)
                {
                nameField.setValue(compound.getName());
                }

            // Cleared after any completed read, including one that found nothing, so updateState
            // starts reporting file results.
            pristine = false;

            updateState();
            }
        }
    }
