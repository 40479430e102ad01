/*
 * Applies one batch operation to the metaprofiles of several CNX files. run checks the licence and
 * takes settings from the Autofit or Edit wizard. It then passes each file to apply under a
 * cancellable delay dialog and counts the outcomes for showSummary. apply loads a file, picks the
 * compounds, runs edit through FxThreads.runAndWaitSafely and writes the file back. edit
 * dispatches on the operation: per key for annotations, scaling and clear, then once to fit for
 * autofitting.
 */
package bratenia.ccma.profiler.control.commands.tasks;

import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.batch.wizard.AutoFitWizard;
import bratenia.ccma.batch.wizard.BatchEditWizard;
import bratenia.ccma.batch.wizard.BatchSettings;
import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.TransformPpm;
import bratenia.ccma.cnxfile.CnxContents;
import bratenia.ccma.cnxfile.CnxFile;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.dialogs.UnlicensedFeatureDialogs;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.profile.meta.Annotations;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.control.ConcentrationModel;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

/**
 * Batch Autofit and Batch Edit, where the licence allows the Profiler's batch edits: the wizard chooses CNX files, an
 * operation and compounds; the operation is applied to the metaprofile of each file, which is saved, and a summary is
 * shown.
 */
public final class BatchCommand extends BaseCommand
{
    /** What became of a file. */
    enum Outcome
    {
        /**
         * CHANGED means the file was written, SKIPPED that it has no metaprofile, and FAILED that
         * it could not be loaded or saved.
         */
        CHANGED, SKIPPED, FAILED
    }

    /**
     * The summary lists at most this many failed file names; the rest are counted in one line.
     */
    private static final int LISTED_FAILURES = 5;

    private final AppController window;
    private final boolean autoFit;

    /**
     * @param window the Profiler window
     * @param autoFit true for Batch Autofit, false for Batch Edit
     */
    public BatchCommand(AppController window, boolean autoFit)
    {
        super(false, false);
        Preconditions.checkNotNull(window);
        this.window = window;
        this.autoFit = autoFit;
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(false);
        // Set before any check, so every exit leaves the command silent, including an unlicensed
        // feature or a null wizard result.
        setSilent(true);
        if (!Activation.getInstance().canBatchEdit())
        {
            UnlicensedFeatureDialogs.showUnlicensedFeature(window.getWindow());
            return;
        }
        final MetaProfile current = window.getProjectState().getMetaProfile();
        // With no metaprofile in the window, the wizard gets an empty set of profiled compounds.
        final SortedSet profiled = current == null ? Sets.newTreeSet() : current.getConcepts();
        // Null settings end the command without touching any file or showing a summary.
        final BatchSettings settings = autoFit ? new AutoFitWizard(window, profiled).getSettings()
            : (BatchSettings) new BatchEditWizard(window, profiled).showAndGetResult();
        if (settings == null)
        {
            return;
        }

        int changed = 0;
        int skipped = 0;
        final List<String> failed = Lists.newArrayList();
        // Try-with-resources closes the delay dialog before the summary is shown.
        try (DelayDialog delay = DelayDialog.create(autoFit ? ProfilerMessages.batchAutoFitDelayDialogText$
            : ProfilerMessages.batchEditDelayDialogText$, window.getWindow()))
        {
            for (Object file : settings.getCnxFiles())
            {
                // Cancel is checked only between files, so a file already being processed is
                // finished and counted; files after it are neither processed nor counted.
                if (delay.getCancelAction().isSet())
                {
                    break;
                }
                final Outcome outcome = apply(settings, (Path) file);
                if (outcome == Outcome.CHANGED)
                {
                    changed++;
                }
                else if (outcome == Outcome.SKIPPED)
                {
                    skipped++;
                }
                else
                {
                    // Only the file name, not the full path, goes into the summary.
                    failed.add(FileUtils.fileName((Path) file).toString());
                }
            }
        }
        showSummary(changed, skipped, failed);
    }

    private void showSummary(int changed, int skipped, List<String> failed)
    {
        // pluralize gets true for any count other than one, zero included, and printf puts the
        // count into the message.
        final StringBuilder text = new StringBuilder(ProfilerMessages.printf(ProfilerMessages.pluralize(autoFit
            ? ProfilerMessages.batchAutoFitFinishedDialogCompletedText$
            : ProfilerMessages.batchEditFinishedDialogCompletedText$, changed != 1), changed));
        if (skipped > 0)
        {
            text.append('\n').append(ProfilerMessages.printf(ProfilerMessages.pluralize(
                ProfilerMessages.batchEditFinishedDialogSkippedText$, skipped != 1), skipped));
        }
        if (!failed.isEmpty())
        {
            text.append('\n').append(ProfilerMessages.printf(ProfilerMessages.pluralize(
                ProfilerMessages.batchEditFinishedDialogFailedText$, failed.size() != 1), failed.size()));
            // With 7 failures, for example, the first 5 names are listed and the following line
            // reports the remaining 2.
            for (String name : failed.subList(0, Math.min(LISTED_FAILURES, failed.size())))
            {
                text.append("\n   ").append(name);
            }
            if (failed.size() > LISTED_FAILURES)
            {
                text.append('\n').append(ProfilerMessages.printf(ProfilerMessages.batchEditFinishedDialogFailedMoreText$,
                    failed.size() - LISTED_FAILURES));
            }
        }
        // Any failure switches the dialog from the information to the warning type.
        Dialogs.showMessage(window.getWindow(), text.toString(), autoFit
            ? ProfilerMessages.batchAutoFitFinishedDialogTitle$ : ProfilerMessages.batchEditFinishedDialogTitle$,
            failed.isEmpty() ? Dialogs.INFORMATION : Dialogs.WARNING, false);
    }

    /**
     * Applies the chosen operation to the metaprofile of a CNX file and saves the file.
     *
     * @param settings the choices of the wizard
     * @param file the CNX file
     * @return what became of the file: a file without a metaprofile is skipped
     */
    static Outcome apply(BatchSettings settings, Path file)
    {
        // A file that cannot be loaded counts as FAILED and is never written.
        final CnxContents contents = CnxFile.load(file);
        if (contents == null)
        {
            return Outcome.FAILED;
        }
        final MetaProfile profile = contents.getMetaprofile();
        if (profile == null)
        {
            return Outcome.SKIPPED;
        }
        // With all profiled chosen, the keys are a copy of this file's own concepts; otherwise
        // they are the wizard's compounds, which may include ones this file has not profiled.
        final Set<CompoundKey> keys = settings.isAllProfiled() ? Sets.newHashSet(profile.getConcepts())
            : settings.getCompounds();
        // The write below runs only after runAndWaitSafely returns, so the file is saved after the
        // edit.
        FxThreads.runAndWaitSafely(() -> edit(settings, contents, profile, keys));
        try
        {
            CnxFile.write(file, contents);
            // Any file that is written counts as CHANGED, even when the operation altered nothing
            // in it.
            return Outcome.CHANGED;
        }
        catch (IOException e)
        {
            // A save failure is logged and returned as FAILED instead of thrown, so the loop in
            // run goes on to the next file.
            Log.logWithThrowable("ERROR: cannot save " + file, e);
            return Outcome.FAILED;
        }
    }

    private static void edit(BatchSettings settings, CnxContents contents, MetaProfile profile, Set<CompoundKey> keys)
    {
        for (CompoundKey key : keys)
        {
            // Read once before the switch; STAR, PIN and COLOR each set one field and keep the
            // others.
            final Annotations annotations = profile.getAnnotations(key);
            switch (settings.getOperation())
            {
                case STAR:
                    profile.setAnnotations(key, annotations.withStarred(true));
                    break;
                case PIN:
                    profile.setAnnotations(key, annotations.withPinned(true));
                    break;
                case COLOR:
                    profile.setAnnotations(key, annotations.withColor(settings.getColor()));
                    break;
                case SCALE_CONC:
                    // Unknown concentrations are left alone. A known one is multiplied, capped at
                    // the valid range's upper bound and keeps its flag; for example 2.0 scaled by
                    // 3 becomes 6.0 unless the cap is lower.
                    final Concentration concentration = profile.getConcentration(key);
                    if (!concentration.isUnknown())
                    {
                        profile.setConcentration(key, Concentration.of(Math.min(Concentration.VALID_RANGE.upperBound(),
                            concentration.getValue() * settings.getScaleAmount()), concentration.isFlagged()));
                    }
                    break;
                case CLEAR:
                    clear(settings.getClearOperations(), profile, key);
                    break;
                // AUTO_FIT and any operation not listed do nothing per key; autofitting happens
                // once, after the loop, over all keys.
                default:
                    break;
            }
        }
        if (settings.getOperation() == BatchSettings.EditOperation.AUTO_FIT)
        {
            fit(settings, contents, profile, keys);
        }
    }

    /**
     * The FIT reset matches Clear Fit: the concentration becomes unknown only if the compound is
     * fitted, and every transform of its clusters returns to default. Annotation resets build on
     * one copy read at the start, and that copy is written back once, even when no annotation
     * option is chosen.
     */
    private static void clear(Set<BatchSettings.ClearOption> options, MetaProfile profile, CompoundKey key)
    {
        Annotations annotations = profile.getAnnotations(key);
        if (options.contains(BatchSettings.ClearOption.FIT))
        {
            if (profile.isFitted(key))
            {
                profile.setConcentration(key, Concentration.UNKNOWN);
            }
            for (Object cluster : profile.transformsFor(key).keySet())
            {
                profile.setTransform((ClusterKey) cluster, TransformPpm.DEFAULT);
            }
        }
        if (options.contains(BatchSettings.ClearOption.STAR))
        {
            annotations = annotations.withStarred(false);
        }
        if (options.contains(BatchSettings.ClearOption.PIN))
        {
            annotations = annotations.withPinned(false);
        }
        if (options.contains(BatchSettings.ClearOption.COLOR))
        {
            annotations = annotations.withColor(null);
        }
        profile.setAnnotations(key, annotations);
    }

    /**
     * If the settings carry ideal transforms, they are copied for every key first, whether or not
     * that key is refitted. A key is refitted when it is not yet fitted, or in every case when
     * fits are to be ignored.
     */
    private static void fit(BatchSettings settings, CnxContents contents, MetaProfile profile, Set<CompoundKey> keys)
    {
        final MetaProfile ideal = settings.getIdealTransforms();
        final Set<CompoundKey> fitted = Sets.newHashSet();
        for (CompoundKey key : keys)
        {
            if (ideal != null)
            {
                ideal.transformsFor(key).forEach((cluster, mode) -> profile.setTransform((ClusterKey) cluster, (TransformPpm) mode));
            }
            if (settings.isIgnoreFit() || !profile.isFitted(key))
            {
                fitted.add(key);
            }
        }
        final Map<CompoundKey, Compound> compounds = Maps.newHashMap();
        // Every profiled compound is passed, plus those to fit; a key that ChangeManager cannot
        // resolve is left out of the map.
        for (Object key : Sets.union(profile.getConcepts(), fitted))
        {
            final Compound compound = ChangeManager.getInstance().getCompound((CompoundKey) key);
            if (compound != null)
            {
                compounds.put((CompoundKey) key, compound);
            }
        }
        final PeakList peakList = new PeakList(contents.getSpectrum());
        // Each concentration returned by the model is written to the profile; keys absent from its
        // result keep their values.
        ConcentrationModel.fit(peakList, profile, compounds, fitted).forEach(profile::setConcentration);
    }
}
