/*
 * Lets the user choose files and folders to add, stores them in the shared CompSetModel and scans
 * them in the background for pack and XCPD files. When a scan finishes, it writes the pack and
 * loose-file counts, the pack names and the found source files to the model, and run gathers the
 * packs' fingerprints. A model listener on the source files and the add-reference-compounds flag
 * refreshes the checkbox, the step's completion and the status line. dispose detaches the chooser
 * handler and that listener.
 */
package bratenia.ccma.d.dialog.compset;

import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.libman.AppContext;
import bratenia.ccma.libman.Messages;
import bratenia.ccma.model.PackUtils;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.status.FileChooserControl;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.wizard.ui.BackgroundTask;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardStep;
import bratenia.utils.StringUtils2;
import bratenia.utils.file.FileFilter;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

/**
 * The first step of the Add Compounds wizard: the compound packs and compound files to add (folders are searched),
 * whether to add the reference compounds, and the name of a compound set to make of the added compounds.
 */
final class ChooseFilesStep extends WizardStep
{
    private final CompSetModel model;
    private final FileChooserControl chooser;
    private final CheckBox addRefComps = new CheckBox(Messages.addCompsWizardAddRefCompsText$);
    private final TextField setName = new TextField();
    private final StateListener listener = key -> refreshState();
    /**
     * False from a new choice until a scan has finished; the found-files status is shown only
     * while it is true.
     */
    private boolean scanned = false;

    ChooseFilesStep(AppContext context, Wizard wizard)
    {
        super("chooseFilesStep", wizard, Messages.addCompsWizardChooseFilesHeading$);
        Preconditions.checkNotNull(context);
        // The wizard's result is the model that all steps share.
        model = (CompSetModel) wizard.getResult();

        FileChooser2 fileChooser = new FileChooser2(context.getFileSettings());
        fileChooser.setTitle(Messages.addCompsWizardChooseFilesHeading$);
        fileChooser.getExtensionFilters().addAll(FileChooser2.PACK_FILTER,
            FileChooser2.createFilter(Messages.addCompsWizardCompoundFilesFilterText$, FileFormat.XCPD.getExtension()));
        chooser = new FileChooserControl(Messages.addCompsWizardChooseFilesPrompt$, fileChooser,
            FileChooserControl.ChooserMode.MULTI_OPEN);
        chooser.getPaths().setAll(model.getChosenFiles());
        chooser.setOnFilesChosen(event -> {
            Path[] paths = chooser.getPaths().toArray(new Path[0]);
            model.setChosenFiles(paths);
            // Reference compounds are switched on only when nothing is chosen: choosing three
            // files turns them off, and clearing the choice turns them on again. The checkbox can
            // still override this.
            model.setAddRefComps(paths.length == 0);
            // Hides the previous scan's status until the new scan finishes.
            scanned = false;
            wizard.getRunner().execute(new ScanTask(paths));
        });
        addRefComps.setSelected(model.getAddRefComps());
        addRefComps.setOnAction(event -> model.setAddRefComps(addRefComps.isSelected()));
        setName.setPromptText(Messages.addCompsWizardSetNamePrompt$);
        // A blank name is stored as null and any other name is trimmed, so "  Set A " becomes "Set
        // A".
        setName.textProperty().addListener(observable -> model.setCompSetName(
            StringUtils2.isBlank(setName.getText()) ? null : setName.getText().trim()));

        getChildren().add(new VBox(Sizes.em(1.0), chooser, addRefComps,
            new VBox(Sizes.em(0.5), new Label(Messages.addCompsWizardSetNameLabel$), setName)));
        model.addListener(listener, CompSetModel.Property.SOURCE_FILES, CompSetModel.Property.ADD_REF_COMPS);
        // Files the model already holds are scanned again, so that its source files and counts
        // match them.
        if (model.getChosenFiles().length > 0)
        {
            wizard.getRunner().execute(new ScanTask(model.getChosenFiles()));
        }
        refreshState();
    }

    @Override
    protected void dispose()
    {
        chooser.setOnFilesChosen(null);
        model.removeListener(listener);
    }

    private void refreshState()
    {
        // The checkbox follows the model, because choosing files also changes the flag.
        addRefComps.setSelected(model.getAddRefComps());
        int found = model.getSourceFiles().size();
        // The step is complete when reference compounds are added or at least one source file was
        // found.
        setComplete(model.getAddRefComps() || found > 0);
        if (scanned && model.getChosenFiles().length > 0)
        {
            if (found > 0)
            {
                // The plural form is used unless exactly one file was found; for example, 1 gives
                // the singular and 4 the plural.
                showStatus(Messages.printf(Messages.pluralize(Messages.addCompsWizardFilesFoundMsg$, found != 1),
                    found), IconLabel.Status.OK);
            }
            else
            {
                showStatus(Messages.addCompsWizardNoFilesFoundMsg$, IconLabel.Status.ERR);
            }
        }
        else
        {
            setStatusMessage(null);
        }
    }

    /** Finds the packs and compound files among the chosen files and folders, then reads the packs' fingerprints. */
    private final class ScanTask extends BackgroundTask
    {
        ScanTask(Path[] paths)
        {
            super(ChooseFilesStep.this, paths, new FileFilter(ImmutableList.<String>builder()
                .addAll(FileFormat.PACK.getExtensions()).addAll(FileFormat.XCPD.getExtensions()).build()));
        }

        @Override
        protected String getDelayMessage()
        {
            return Messages.addCompsWizardScanningDelayMsg$;
        }

        @Override
        protected void onFinished()
        {
            // A cancelled scan counts as finding nothing, so the model gets zero packs and zero
            // loose files.
            Set<Path> files = isCancelled() ? new HashSet<>() : getFoundFiles();
            Set<String> packNames = new TreeSet<>();
            int packs = 0;
            for (Path file : files)
            {
                if (FileFormat.PACK.matches(file))
                {
                    packs++;
                    packNames.add(file.getFileName().toString());
                }
            }
            model.setNumCompPacks(packs);
            // Every found file that is not a pack counts as a loose XCPD file: 5 files with 2
            // packs gives 3.
            model.setNumLooseXcpd(files.size() - packs);
            model.setPackfileNames(packNames);
            model.setPackPrints(null);
            // Must be set before setSourceFiles, whose listener calls refreshState, which shows
            // the result only when scanned is true.
            scanned = true;
            model.setSourceFiles(files);
        }

        @Override
        public void run()
        {
            super.run();
            Set<UUID> prints = new HashSet<>();
            // Only pack files are read; other files and packs without a fingerprint are skipped,
            // and the set keeps each fingerprint once.
            for (Object file : model.getSourceFiles())
            {
                UUID print = FileFormat.PACK.matches((Path) file) ? PackUtils.readFingerprint((Path) file) : null;
                if (print != null)
                {
                    prints.add(print);
                }
            }
            model.setPackPrints(prints);
        }
    }
}
