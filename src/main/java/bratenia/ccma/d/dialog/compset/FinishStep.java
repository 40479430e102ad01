/*
 * Each activation hands an AddTask to the wizard's runner. The task disables the wizard and
 * imports each source file, either as a pack or as a single compound. It imports the loose
 * compounds together under one name and runs the reference pack update when asked. Back on the FX
 * thread it stores a compound set of the added keys, commits the model and shows a report. Going
 * back clears the report and marks the step incomplete, so coming back runs the whole import
 * again.
 */
package bratenia.ccma.d.dialog.compset;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.cache.set.ListCompoundSet;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.core.io.compound.CompoundSerializer;
import bratenia.ccma.core.ui.layout.Labels;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.libman.Messages;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.PackUtils;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.ui.control.PlainTextFlow;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardStep;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import com.google.common.base.Joiner;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javafx.scene.text.TextFlow;

/**
 * The last step of the Add Compounds wizard: each time it is shown, it adds the chosen packs, compound files and
 * reference compounds to the library, makes the named compound set of the compounds added, and tells what was done.
 */
final class FinishStep extends WizardStep
{
    private final CompSetModel model;
    private final TextFlow report = new PlainTextFlow();

    FinishStep(Wizard wizard)
    {
        super("finishStep", wizard, Messages.addCompsWizardFinishHeading$);
        model = (CompSetModel) wizard.getResult();
        getChildren().add(report);
    }

    @Override
    protected void activate()
    {
        // The step becomes complete only in showReport, so the wizard cannot finish until the task
        // has run through.
        getWizard().getRunner().execute(new AddTask());
    }

    /** Back from this step: the report goes, and the wizard cannot finish until the step has added again. */
    @Override
    protected void deactivate()
    {
        report.getChildren().clear();
        setStatusMessage(null);
        setComplete(false);
    }

    /** Adds the compounds off the FX thread while the step is busy. */
    private final class AddTask extends BaseCommand
    {
        AddTask()
        {
            super(false, false);
        }

        @Override
        public void run()
        {
            super.run();
            // The task waits until the wizard is disabled, so the user cannot move between steps
            // during the import; the finally block on the FX thread enables it again.
            FxThreads.runAndWaitSafely(() -> getWizard().setDisabled(true));
            // Keys held before the import are snapshotted so that the report counts only new keys:
            // a pack of 5 keys, 2 of them already held, reports 3.
            Set<CompoundKey> held = ChangeManager.getInstance().getCompoundKeys();
            // A LinkedHashSet keeps the import order and counts a key that comes from two files
            // only once.
            Set<CompoundKey> added = new LinkedHashSet<>();
            List<String> refused = new ArrayList<>();
            boolean refsAdded = false;
            // Try-with-resources closes the delay dialog before the FX work below, even when an
            // import throws.
            try (DelayDialog delay = DelayDialog.create(Messages.addCompsWizardAddingDelayMsg$,
                getWizard().getStage()))
            {
                List<Compound> loose = new ArrayList<>();
                for (Object item : model.getSourceFiles())
                {
                    Path file = (Path) item;
                    // A file in pack format is imported whole; any other file is read as one
                    // serialized compound and collected with the loose ones.
                    if (FileFormat.PACK.matches(file))
                    {
                        Set<CompoundKey> keys = ChangeManager.getInstance().importPack(file);
                        // A null result marks the pack as refused, and it is reported by its file
                        // name.
                        if (keys == null)
                        {
                            refused.add(file.getFileName().toString());
                        }
                        else
                        {
                            added.addAll(keys);
                        }
                    }
                    else
                    {
                        Compound compound = readCompound(file);
                        if (compound == null)
                        {
                            refused.add(file.getFileName().toString());
                        }
                        else
                        {
                            loose.add(compound);
                        }
                    }
                }
                if (!loose.isEmpty())
                {
                    // Loose compounds are imported in one call, named after the compound set, or
                    // under the default loose pack name when no set is named.
                    String name = model.getCompSetName() == null ? Messages.addCompsWizardLoosePackName$
                        : model.getCompSetName();
                    Set<CompoundKey> keys = ChangeManager.getInstance().importCompounds(name, loose);
                    if (keys == null)
                    {
                        // When the batch import yields null, every loose compound is reported as
                        // refused, by compound name rather than file name.
                        loose.forEach(compound -> refused.add(compound.getName()));
                    }
                    else
                    {
                        added.addAll(keys);
                    }
                }
                // The reference update runs only when reference compounds are wanted and at least
                // one frequency is chosen; it uses the delay dialog's cancel action and progress.
                if (model.getAddRefComps() && !model.getRefFreqs().isEmpty())
                {
                    refsAdded = PackUtils.runUpdate(delay.getCancelAction(), delay.getProgress(), null);
                }
            }
            // This effectively final copy lets the FX lambda below read the result.
            boolean refs = refsAdded;
            FxThreads.runAndWaitSafely(() -> {
                try
                {
                    if (model.getCompSetName() != null && !added.isEmpty())
                    {
                        // The set takes every added key, including keys the library held before,
                        // though the report counts only the new ones.
                        ChangeManager.getStore().add(new ListCompoundSet(UUID.randomUUID(), model.getCompSetName(),
                            added), true, "libman.addcomps");
                    }
                    model.commit();
                    showReport(Sets.difference(added, held).size(), refs, refused);
                }
                finally
                {
                    // The wizard is enabled again even if storing the set or committing the model
                    // throws.
                    getWizard().setDisabled(false);
                }
            });
        }

        private void showReport(int count, boolean refs, List<String> refused)
        {
            // Pluralize is chosen on count != 1, so 0 and 2 take the plural and 1 the singular;
            // refused names follow after a blank line, one per line.
            String text = Messages.printf(Messages.pluralize(Messages.addCompsWizardAddedMsg$, count != 1), count)
                + (refs ? "\n" + Messages.addCompsWizardRefCompsAddedMsg$ : "")
                + (refused.isEmpty() ? "" : "\n\n" + Messages.printf(Messages.addCompsWizardRefusedMsg$,
                    Joiner.on('\n').join(refused)));
            report.getChildren().setAll(Labels.toTextNodes(text));
            setComplete(true);
            // Any refused item turns the final status into a warning.
            showStatus(refused.isEmpty() ? Messages.addCompsWizardDoneMsg$ : Messages.addCompsWizardDoneWithErrorsMsg$,
                refused.isEmpty() ? IconLabel.Status.OK : IconLabel.Status.WARN);
        }
    }

    private static Compound readCompound(Path file)
    {
        try (InputStream in = Files.newInputStream(file))
        {
            Object read = new CompoundSerializer().read(in);
            // Content that deserializes to anything other than a Compound gives null, so the
            // caller reports the file as refused, just as it does after a logged IOException.
            return read instanceof Compound ? (Compound) read : null;
        }
        catch (IOException e)
        {
            Log.logWithThrowable("ERROR: cannot read the compound file " + file, e);
            return null;
        }
    }
}
