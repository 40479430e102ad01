package bratenia.ccma.h.export;

import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.core.app.status.StatusBar;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.PackUtils;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.binning.BinDefFileIo;
import bratenia.ccma.binning.BinningConfigSerializer;
import bratenia.ccma.cnxfile.CnxContents;
import bratenia.ccma.cnxfile.CnxFile;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardOutcome;
import bratenia.ccma.core.ui.dialogs.wizard.WizardTask;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.format.SignificantFormat;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.app.binding.ParentWindow;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.dialog.bins.BinEntry;
import bratenia.ccma.profiler.dialog.bins.BinFinder;
import bratenia.ccma.profiler.dialog.bins.Binner;
import bratenia.ccma.profiler.dialog.bins.types.BinningTypes;
import bratenia.ccma.profiler.dialog.bins.wizard.BinningWizard;
import bratenia.utils.Stopwatch;
import bratenia.utils.StringUtils2;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;
import bratenia.utils.probability.Counter;
import bratenia.utils.probability.Flag;
import bratenia.utils.probability.Probability;
import bratenia.utils.probability.ScaledProbability;
import bratenia.utils.persist.RecordWriter;
import bratenia.utils.tabular.XlsxRecordWriter;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Class handing all of the steps necessary to perform spectral binning.
 *
 */
public final class SpectralBinningTask extends WizardTask {
    // Access-ordered cache of loaded compounds for subtraction binning, holding at most 500 entries.
    private final LinkedHashMap compoundCache = new LinkedHashMap<CompoundKey, Compound>(16, 0.75f, true) {
        // With access order on, each get moves an entry to the youngest position. Adding entry 501
        // then evicts the least recently read compound.
        @Override
        protected boolean removeEldestEntry(java.util.Map.Entry eldest) {
            return size() > 500;
        }
    };

    /**
     * Main constructor for the spectral binning task.
     *
     * @param controller The main profiler controller.
     */
    public SpectralBinningTask(final AppController controller) {
        super(controller);
    }

    // Returns the host as the profiler controller.
    protected AppController getController() {
        // This cast holds because the constructor only accepts an AppController as host.
        return (AppController) super.getHost();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isEnabled() {
        return Activation.getInstance().canSpectralBinning();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Wizard createWizard() {
        return new BinningWizard(getController());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected DelayDialog createDelayDialog() {
        final DelayDialog dialog =
            DelayDialog.create(ProfilerMessages.spectralBinningCreatingDelayDialogText$,
                getController().getParentWindow(), DelayDialog.ButtonKind.CANCEL, true);
        return dialog;
    }

    /**
     * Here we handle the common set-up required to perform any binning operation. Each spectrum uses the same set
     * of bin definitions and the results are saved to the binning output files.
     *
     * @param binning The settings that were flagged in the Binning Wizard
     * @param dialog  The delay dialog used for progress and cancellation
     */
    protected void startBinning(final BinningTypes binning, DelayDialog dialog) {
        // Convenience references
        final ParentWindow parent = getController().getParentWindow();
        List<Path> paths = Lists.newArrayList();
        List<BinEntry> bins = null;

        if (!isCancelled()) {
            // Bins that aren't custom have to be found first, reported through a new delay dialog
            if (binning.getMethod() != BinningTypes.BinningMethod.CUSTOM) {
                // From here on, dialog refers to this new dialog for progress, cancellation and
                // closing, not the one passed in.
                dialog = DelayDialog.create(ProfilerMessages.spectralBinningCreatingDelayDialogText$, parent,
                    DelayDialog.ButtonKind.CANCEL, true);
                bins = BinFinder.findBins(binning, dialog.getCancelAction(), dialog.getProgress());
                // Cancellation can come either from the task or from the bin-finding dialog.
                setCancelled(isCancelled() || dialog.getCancelAction().isSet());
                if (isCancelled()) {
                    dialog.close();
                }
            } else {
                bins = binning.getCustomBins();
                assert bins != null && !bins.isEmpty();
            }
        }

        // Stop and tell the user when no bins could be produced.
        if (!isCancelled() && (bins == null || bins.isEmpty())) {
            setCancelled(true);
            dialog.close();
            Dialogs.showMessage(parent, ProfilerMessages.spectralBinningNoBinsDialogText$,
                ProfilerMessages.spectralBinningNoBinsDialogTitle$, Dialogs.ERROR, true);
        }

        if (!isCancelled()) {
            // Setup the output paths
            final Path outDir = binning.getOutputDirectory();
            boolean success = true;
            try {
                // If the directory cannot be created, binning is skipped and the run ends with the
                // failure dialog.
                Files.createDirectories(outDir);
            } catch (IOException e) {
                Log.logWithThrowable("Unable to create binning output directory!", e);
                success = false;
            }

            final Path results = outDir.resolve(ProfilerMessages.spectralBinningResultsFileName$);
            final Path defs = outDir.resolve(ProfilerMessages.spectralBinningDefinitionsFileName$);
            final Path config = outDir.resolve(ProfilerMessages.spectralBinningConfigurationFileName$);
            final Path failureLog = outDir.resolve(ProfilerMessages.spectralBinningFailuresFileName$);

            paths.add(results);
            paths.add(defs);
            paths.add(config);
            paths.add(failureLog);

            // Clear the paths out if anything already exists.
            for (Path path : paths) {
                // Outputs left from an earlier run are removed, so a failed or cancelled run never
                // leaves stale results behind.
                FileUtils.delete(path);
            }

            dialog.getProgress().setProbability(0.0);
            Object[] outputs;
            // Holds the outcome of each path
            Map<Path, BinStatus> outcomes = null;
            boolean isTsv = false;

            if (success) {
                // Perform the actual binning operation
                outputs = binSpectra(binning, bins, results, dialog);
                // Pull out the various results
                outcomes = (Map<Path, BinStatus>) outputs[0];
                // outputs[1] is true when only the TSV was written because there were too many
                // bins for XLSX.
                isTsv = (Boolean) outputs[1];
                success = (outcomes != null);
            }

            // Write out the definition file
            if (success && !isCancelled()) {
                // Update the dialog message
                dialog.setMessage(ProfilerMessages.spectralBinningWritingDelayDialogText$);
                Log.logObject("Writing bin definition file: " + defs);

                // Report progress for the definition file on a 0->70 scale
                final Probability progress = dialog.getProgress();
                final ScaledProbability scaledProgress = new ScaledProbability(progress, 0.7);
                success = BinDefFileIo.writeBinDefFile(defs, new ArrayList<>(bins),
                    dialog.getCancelAction(), scaledProgress);
                setCancelled(dialog.getCancelAction().isSet());
            }

            // Write out the configuration file
            if (success && !isCancelled()) {
                final BinningConfigSerializer serializer = new BinningConfigSerializer();
                success = serializer.writeFile(binning.getConfiguration(), config);
                // The configuration write jumps progress to the end; the definition file took the
                // first 70%.
                dialog.getProgress().setProbability(1.0);

                setCancelled(dialog.getCancelAction().isSet());
            }

            // Write the failure log
            if (success && !isCancelled()) {
                // writeFailureLog rejects a null or empty map. outcomes is non-null here because
                // success requires it.
                success = writeFailureLog(failureLog, outcomes);
            }

            dialog.close();

            if (success && !isCancelled()) {
                // Update the status bar
                final StatusBar statusBar = getController().getStatusBar();
                statusBar.setMessage(ProfilerMessages.spectralBinningSuccessStatusBarText$);

                String message;
                message = buildResultsMessage(outcomes, outDir, isTsv);
                // The warning icon is used when only the TSV was written, because the message then
                // starts with the XLSX notice.
                Dialogs.showMessage(parent, message,
                    ProfilerMessages.spectralBinningResultsDialogTitle$,
                    isTsv ? Dialogs.WARNING : Dialogs.INFORMATION, true);
            } else if (!success) {
                // Update the status bar
                final StatusBar statusBar = getController().getStatusBar();
                statusBar.setMessage(ProfilerMessages.spectralBinningFailureStatusBarText$);
                Dialogs.showMessage(parent, ProfilerMessages.spectralBinningFailsDialogText$,
                    ProfilerMessages.spectralBinningFailsDialogTitle$,
                    Dialogs.WARNING, true);
            }

            // Clean up the output files if something went wrong
            if (!success || isCancelled()) {
                // Every output is deleted on failure or cancel, including files already completed,
                // so no partial set remains.
                for (final Path path : paths) {
                    FileUtils.delete(path);
                }
            }
        }

        // This covers cancellation at any stage, including during bin finding before any output
        // exists.
        if (isCancelled()) {
            final StatusBar statusBar = getController().getStatusBar();
            statusBar.setMessage(ProfilerMessages.spectralBinningCancelledStatusBarText$);
        }
    }

    /**
     * The main workhorse of this task. This method handles the looping over the specified spectra, performing
     * either spectrum or subtraction based binning, writing the results to the output files and collecting/returning
     * the failure information for use by the rest of the operation
     *
     * @param binning    The wizard settings from the binning wizard
     * @param bins       The definitions of the bins to be used
     * @param resultFile The path to the Excel file holding all of the binning results
     * @param dialog     The delay dialog to use for progress reporting and cancellation
     * @return Object[] containing a Map of Path to BinStatus holding the outcome for each file processed (null on
     *                  a write error) and a boolean flag indicating that there were too many bins for the XLSX file
     */
    private Object[] binSpectra(final BinningTypes binning, final List<BinEntry> bins, final Path resultFile,
                                final DelayDialog dialog) {
        Map<Path, BinStatus> outcomes = Maps.newHashMap();

        final SignificantFormat format = new SignificantFormat();
        // Bin values use 5 significant digits. The header ranges use 5 fraction digits instead.
        format.setSignificantDigits(5);
        Set<Integer> bordersIndices = Sets.newHashSet(binning.getBorderIndices());
        final List<BinEntry> headerBins = Binner.prepareOutputBins(bins, bordersIndices);

        // Paths are ordered by StringUtils2.compareVersions on their strings. Paths that compare
        // equal collapse into one entry and are binned once.
        final Set<Path> files = new TreeSet<>((file1, file2) ->
            StringUtils2.compareVersions(file1.toString(), file2.toString()));
        files.addAll(binning.getFiles());

        // The XLSX file is only written when all bins fit into its columns; the TSV is always written
        final boolean writeXlsx = bins.size() <= 16382;

        // The TSV path is the results path with its XLSX extension replaced. A null resource in
        // try-with-resources is skipped on close.
        try (OutputStream xlsOut = writeXlsx ? Files.newOutputStream(resultFile) : null;
             OutputStream tsvOs = Files.newOutputStream(FileUtils.replaceExtension(resultFile,
                 FileFormat.TSV.getExtension(), FileFormat.XLSX.getExtension()));
             RecordWriter xlsx = writeXlsx
                 ? RecordWriter.create(xlsOut, RecordWriter.Format.XLSX, false)
                 : null;
             RecordWriter tsvWriter = RecordWriter.create(tsvOs, RecordWriter.Format.TSV,
                 Prefs.getBoolean("platform.output.tabular.writebom"))) {

            int numProcessed = 0;
            dialog.setMessage(ProfilerMessages.printf(ProfilerMessages.spectralBinningBinningDelayDialogText$,
                numProcessed, files.size()));

            if (xlsx != null) {
                writeResultsHeader(xlsx, headerBins, binning);
            }

            // Always write the TSV
            writeResultsHeader(tsvWriter, headerBins, binning);

            // Use full paths as row labels unless the short names tell the spectra apart
            final boolean combineForSpectrum = !FileUtils.haveDistinctDisplayNames(files);
            // Example with 1000 bins: budget is 182000, load share about 0.989, bin and write
            // shares about 0.0055 each. The three shares sum to exactly 1.
            BinTiming budgeter = new BinTiming(bins.size());
            for (final Path file : files) {
                // Files not reached before cancellation get no entry in outcomes.
                if (dialog.getCancelAction().isSet()) {
                    break;
                } // Cancelled

                numProcessed++;
                // Each spectrum gets an equal share of the progress
                final Probability spectrumProg = new ScaledProbability(dialog.getProgress(), 1.0 / files.size());

                dialog.setMessage(ProfilerMessages.printf(ProfilerMessages.spectralBinningBinningDelayDialogText$,
                    numProcessed, files.size()));

                // Try to calculate the binning results for this spectrum
                BinStatus stat = BinStatus.SUCCESSFUL;
                String spectrumKey = null;
                Map<BinEntry, Double> result = Maps.newLinkedHashMap();
                try {
                    if (combineForSpectrum) {
                        spectrumKey = file.toAbsolutePath().toString();
                    } else {
                        spectrumKey = FileUtils.fileName(file).toString();
                    }

                    // Progress share for loading the file
                    final Probability fileLoadProg = new ScaledProbability(spectrumProg, budgeter.getBudgetRatio());

                    CnxContents contents = null;
                    PeakList pl = null;
                    if (stat == BinStatus.SUCCESSFUL) {
                        contents = CnxFile.load(file);
                        // A file that cannot be loaded gets FAILED_TO_OPEN and no result row.
                        if (contents == null) {
                            stat = BinStatus.FAILED_TO_OPEN;
                        } else {
                            // Creating a spectrum/peak list
                            pl = new PeakList(contents.getSpectrum());
                        }
                    }

                    fileLoadProg.setProbability(1.0);

                    if (stat == BinStatus.SUCCESSFUL) {
                        final Stopwatch binningTimer = new Stopwatch();
                        // Offset the binning progress
                        final Probability binProg = new ScaledProbability(spectrumProg, budgeter.getBinRate());

                        // Compute the actual binning based on the desired mode
                        switch (binning.getTargetLine()) {
                            case SPECTRUM:
                                result = Binner.binSpectrum(binning.getNormalization(), bordersIndices,
                                    bins, pl, dialog.getCancelAction(), binProg);
                                break;
                            case SUBTRACTION: {
                                // contents is non-null here because stat is still SUCCESSFUL.
                                final MetaProfile mprof = contents.getMetaprofile();

                                // This break leaves only the switch. result stays empty and the
                                // status marks the spectrum as failed.
                                if (mprof.concentrationCount() == 0) {
                                    stat = BinStatus.SUBTRACTION_LINE_NO_CONC;
                                    break;
                                }

                                mprof.refresh();
                                // May throw IOException, which the catch below records as UNKNOWN.
                                Set<Compound> compounds = collectSubtractionCompounds(mprof, dialog.getCancelAction());

                                // On cancel, result stays empty and no row is written, because the
                                // write step also checks for cancellation.
                                if (!dialog.getCancelAction().isSet()) {
                                    if (compounds == null) {
                                        stat = BinStatus.SUBTRACTION_LINE_MISSING_COMP;
                                        break;
                                    }
                                    for (Compound compound : compounds) {
                                        // Cached compounds are shared across spectra, so each
                                        // spectrum overwrites their peak list and metaprofile
                                        // before binning.
                                        compound.setPeakList(pl);
                                        compound.setMetaProfile(mprof);
                                    }

                                    result = Binner.binSubtraction(binning.getNormalization(), bordersIndices,
                                        bins, pl, compounds, dialog.getCancelAction(), binProg);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        Log.logFormatted("Binned %s in %.3fs.\n",
                            new Object[]{spectrumKey, binningTimer.elapsedSeconds()});
                    }
                }
                // Trap I/O failures so that we can write the proper failure status and get on with the processing
                catch (IOException ioe) {
                    // Only IOException is handled per file. Any other exception reaches the outer
                    // catch and discards all outcomes.
                    Log.logWithThrowable("Unexpected exception binning " + file + ": ", ioe);
                    stat = BinStatus.UNKNOWN;
                }

                // Update the progress and write out what we have when nothing has gone wrong
                final Probability writeProg = new ScaledProbability(spectrumProg, budgeter.getBinDensity());

                // Only successful spectra get a result row. Failed ones appear only in the failure
                // log.
                if (stat == BinStatus.SUCCESSFUL && !dialog.getCancelAction().isSet()) {
                    // Show a 0->1 progress for the writeout of each individual bin
                    final Counter recordProg = new Counter(writeProg, result.size());

                    if (xlsx != null) {
                        xlsx.writeField(spectrumKey);
                    }

                    tsvWriter.writeField(spectrumKey);

                    // Iterate over the bins
                    for (final BinEntry bin : result.keySet()) {
                        // A row interrupted here is still ended below. The cancelled run later
                        // deletes all outputs.
                        if (dialog.getCancelAction().isSet()) {
                            break;
                        }

                        final double val = result.get(bin);
                        if (xlsx != null) {
                            xlsx.writeField(format.format(val));
                        }

                        tsvWriter.writeField(format.format(val));

                        recordProg.increment();
                    }

                    if (xlsx != null) {
                        xlsx.endRecord();
                    }

                    tsvWriter.endRecord();
                }

                // Record the status of this row for the summary page
                outcomes.put(file, stat);
                spectrumProg.setProbability(1.0);
            }
        } catch (Exception e2) {
            // Any error, including one while closing the writers, makes outcomes null, which
            // startBinning treats as failure.
            outcomes.clear();
            outcomes = null;
            Log.logWithThrowable("WARNING: error encountered writing to binning results file: " + resultFile, e2);
        }

        if (dialog.getCancelAction().isSet()) {
            setCancelled(true);
        }

        // Index 0 holds outcomes (null on error) and index 1 holds the TSV-only flag.
        return new Object[]{outcomes, !writeXlsx};
    }

    /**
     * Load the compounds of the given metaprofile required to perform subtraction-based spectral binning.
     * Compounds that are not cached are loaded through the ChangeManager, which blocks until they are available.
     *
     * @return set of compounds to use for subtraction; null if a compound failed to load, and possibly incomplete
     *         if the operation was cancelled
     * @throws IOException if the ChangeManager could not load the compounds
     */
    private Set<Compound> collectSubtractionCompounds(MetaProfile metaprofile, Flag cancelAction) throws IOException {

        // For cancel checking within the change manager call back
        Flag cancel = cancelAction == null ? Flag.NEVER_SET : cancelAction;

        // Set of compounds to use for the subtraction
        Set<Compound> subtractionCompounds = Sets.newHashSet();

        // The compounds that still have to be loaded
        Set<CompoundKey> needFlush = Sets.newHashSet();
        SortedSet<CompoundKey> compounds;
        // refresh runs on the FX thread, and this thread waits for it before reading the concepts.
        FxThreads.runAndWaitSafely(metaprofile::refresh);
        compounds = metaprofile.getConcepts();

        for (final CompoundKey compound : compounds) {
            // containsKey does not change access order, but the get on the next line does.
            if (compoundCache.containsKey(compound)) {
                subtractionCompounds.add((Compound) compoundCache.get(compound));
            } else {
                needFlush.add(compound);
            }
        }

        ChangeManager cm = ChangeManager.getInstance();
        // Array so the anonymous class below can report a compound that failed to load
        final boolean[] broke = new boolean[]{false};
        // runExclusive is entered only when something is missing. A false return, from a compound
        // still absent after a successful load, becomes an IOException.
        if (!needFlush.isEmpty() && !cm.runExclusive(new ChangeManager.Task() {
            @Override
            public boolean run() {
                boolean missing = false;
                for (final CompoundKey key : needFlush) {
                    if (cancel.isSet()) {
                        // On cancel the set is emptied but still returned. The caller checks the
                        // cancel flag before using it.
                        subtractionCompounds.clear();
                        break;
                    }
                    if (!cm.load(key)) {
                        Log.logObject("Failed to load missing compound for subtraction binning: " + key.getName());
                        // A failed load returns true from the task but makes the method return
                        // null, which the caller reports as a missing compound.
                        broke[0] = true;
                        break;
                    }
                    final Compound compound = cm.getCompound(key);
                    if (compound == null) {
                        missing = true;
                        break;
                    }
                    subtractionCompounds.add(compound);
                    // Cached under the compound's own key rather than the requested key.
                    compoundCache.put(compound.getKey(), compound);
                }
                return !missing;
            }
        }, true)) {
            throw new IOException("couldn't load compounds.");
        }

        return broke[0] ? null : subtractionCompounds;
    }

    /**
     * Convenience method for writing out all of the wizard settings as well as the bin definitions themselves to the
     * proper heading for our various binning file formats
     *
     * @param output   The record writer used to format the header records
     * @param bins     The collection of bins whose labels and ranges are written
     * @param settings The settings from the wizard for output
     * @throws IOException
     */
    private void writeResultsHeader(final RecordWriter output,
                                    final List<BinEntry> bins,
                                    final BinningTypes settings) throws IOException {
        final DateFormat formatter = new SimpleDateFormat(UiStrings.binningFilesDateFormat$);
        // Header layout: comment lines, a blank record, then rows of labels, bin starts and bin
        // ends, then a blank row.
        output.writeComment(ProfilerMessages.printf(
            ProfilerMessages.spectralBinningResultsFileCommentLine1$, formatter.format(new Date())));
        output.writeComment(ProfilerMessages.printf(
            ProfilerMessages.spectralBinningResultsFileCommentLine2$,
            ProfilerMessages.pluralize(ProfilerMessages.spectralBinningResultsFileLineText$,
                (settings.getTargetLine() == BinningTypes.TargetLine.SUBTRACTION)),
            ProfilerMessages.pluralize(ProfilerMessages.spectralBinningResultsFileNormalizationText$,
                (settings.getNormalization() == BinningTypes.Normalization.TOTAL_AREA))
        ));
        output.writeComment(ProfilerMessages.printf(
            ProfilerMessages.spectralBinningResultsFileCommentLine3$, settings.getFiles().size(), bins.size()));

        // End the metadata block
        output.endRecord();

        // Bin names are row headers
        output.writeField(ProfilerMessages.spectralBinningResultsBinLabelHeader$);
        for (final BinEntry bin : bins) {
            output.writeField(bin.getLabel());
        }

        // End the row
        output.endRecord();

        // Format the columns as 5 decimal precision for viewing
        final DecimalFormat decimalFormat = new DecimalFormat();
        // Always exactly 5 fraction digits, e.g. 0.5 becomes "0.50000". Grouping follows the
        // default locale, e.g. "1,234.50000" for en-US.
        decimalFormat.setMinimumFractionDigits(5);
        decimalFormat.setMaximumFractionDigits(5);
        // Bin Start values
        output.writeField(ProfilerMessages.spectralBinningResultsBinStartHeader$);
        for (final BinEntry bin : bins) {
            output.writeField(decimalFormat.format(bin.getRange().lowerBound()));
        }

        // End the second row
        output.endRecord();

        // Bin end values
        output.writeField(ProfilerMessages.spectralBinningResultsBinEndHeader$);
        for (final BinEntry bin : bins) {
            output.writeField(decimalFormat.format(bin.getRange().upperBound()));
        }

        // End the third row
        output.endRecord();

        // Blank row before the binned values
        output.endRecord();

        if (output instanceof XlsxRecordWriter) {
            // Set the default column width and widen the label column.
            ((XlsxRecordWriter) output).setColumnWidth(-1, 15);
            ((XlsxRecordWriter) output).setColumnWidth(0, 30);
        }
    }

    /**
     * Write out a file containing the error information pertaining to files that had errors and how they failed
     *
     * @param logFile  The path to the log file to write
     * @param outcomes The map of source Path to the BinStatus describing what happened during the binning operation
     * @return boolean indicating the success/failure of writing out the log (True signifies the log was written
     *         successfully)
     */
    private boolean writeFailureLog(final Path logFile, final Map<Path, BinStatus> outcomes) {
        // Throws IllegalArgumentException for a null or empty map.
        Preconditions.checkArgument(outcomes != null && !outcomes.isEmpty());
        boolean success = true;

        // Get the spectrum paths with failures, sorted by path
        final Map<Path, String> failedOnly = Maps.newTreeMap();
        // The TreeMap sorts failed paths by their natural Path order.
        for (final Path path : outcomes.keySet()) {
            if (outcomes.get(path) != BinStatus.SUCCESSFUL) {
                failedOnly.put(path, outcomes.get(path).toString());
            }
        }

        // If there were no failures, skip this step
        if (!failedOnly.isEmpty()) {
            // No failure log file is created when every spectrum succeeded, and the method still
            // returns true.
            try (Writer logWriter = Files.newBufferedWriter(logFile, StandardCharsets.UTF_8)) {
                // Write the header with timestamp
                final Date ts = new Date();
                final DateFormat formatter = new SimpleDateFormat(UiStrings.binningFilesDateFormat$);
                logWriter.write(ProfilerMessages.printf(ProfilerMessages.spectralBinningFailuresFileHeader$,
                    formatter.format(ts)));
                logWriter.write(FileUtils.LINE_SEPARATOR);
                logWriter.write(FileUtils.LINE_SEPARATOR);

                for (final Path path : failedOnly.keySet()) {
                    logWriter.write(ProfilerMessages.printf(
                        ProfilerMessages.spectralBinningFailuresFileReason$, path.toString(), failedOnly.get(path)));
                    logWriter.write(FileUtils.LINE_SEPARATOR);
                }

                success = true;
                Log.logObject("Wrote binning failure log file: " + logFile);
            } catch (IOException e) {
                success = false;
                Log.logObject("WARNING: error encountered writing binning failure log: " + logFile);
            }
        }

        return success;
    }

    /**
     * Build the message shown in the dialog displayed upon completion of binning that describes the number of
     * successfully binned spectra, whether anything failed and where the output files can be found.
     *
     * @param outcomes The map of source Path to the BinStatus describing what happened during the binning operation
     * @param outDir   The output directory for the binning process (which is where all of the output files reside)
     * @param tsvOnly  boolean signalling that only the TSV was written due to having too many columns
     * @return String message to show
     */
    private String buildResultsMessage(final Map<Path, BinStatus> outcomes, final Path outDir, final boolean tsvOnly) {
        // Build the message body, which always explains how many succeeded and
        // where the files are, but may also describe the failed cases
        final int total = outcomes.size();
        int successes = 0;
        for (final BinStatus bs : outcomes.values()) {
            if (bs == BinStatus.SUCCESSFUL) {
                successes++;
            }
        }

        // Add the description of what failed
        String failMessage = "";
        // Show any failures
        final boolean someFailures = successes < total;
        // someFailures also selects the plural form of the output-directory text.
        if (someFailures) {
            failMessage += ProfilerMessages.printf(ProfilerMessages.spectralBinningResultsDialogFailureLog$,
                ProfilerMessages.spectralBinningFailuresFileName$);
        }

        // Describe where the output files can be found
        String resultStr = ProfilerMessages.spectralBinningResultsFileName$;
        // When only the TSV was written, name the TSV file instead
        if (tsvOnly) {
            // Uses the same extension replacement as the TSV file written in binSpectra, so the
            // name shown matches the file on disk.
            resultStr = FileUtils.replaceExtension(resultStr, FileFormat.TSV.getExtension(),
                FileFormat.XLSX.getExtension());
        }

        String retVal = ProfilerMessages.printf(ProfilerMessages.spectralBinningResultsDialogText$,
            successes, total, resultStr, failMessage,
            ProfilerMessages.printf(ProfilerMessages.pluralize(
                ProfilerMessages.spectralBinningResultsDialogOutputDir$, someFailures),
                outDir.toAbsolutePath().toUri().toString()));

        // Add this paragraph as a prefix to the message when only the TSV is presented
        if (tsvOnly) {
            // The XLSX notice is prepended so it appears before the counts.
            retVal = ProfilerMessages.spectralBinningResultsDialogCouldUseXLSXText$ +
                retVal;
        }

        return retVal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performTask(final WizardOutcome outcome, final DelayDialog dialog) {
        startBinning((BinningTypes) outcome, dialog);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CommandHost getHost() {
        return getController();
    }

    /**
     * Splits the progress of a single spectrum between loading the file, binning it and writing the results.
     * The total budget is a fixed 180000 units plus 2 units per bin; loading takes the fixed part, binning and
     * writing take a share that grows with the number of bins.
     */
    private static class BinTiming {
        private final int binCount;

        /**
         * Example with 2000 bins: 180000 + 4000 = 184000.
         */
        private final double timeBudget;

        private BinTiming(final int binCount) {
            this.binCount = binCount;

            // Fixed budget of 3 * 60 * 1000 plus 2 per bin
            this.timeBudget = 3 * 60 * 1000 + (2 * binCount);
        }

        /**
         * @return the share of the budget for loading the spectrum
         */
        private double getBudgetRatio() {
            // Shrinks as the bin count grows, e.g. about 0.978 for 2000 bins.
            return (3 * 60 * 1000) / timeBudget;
        }

        /**
         * @return this is just the bin budget over the total allotment
         */
        private double getBinRate() {
            return (double) binCount / timeBudget;
        }

        /**
         * @return the share of the budget for writing the results
         */
        private double getBinDensity() {
            return (double) binCount / timeBudget;
        }
    }

    /**
     * Enum holding the various status conditions that are recorded against each source spectrum file to which
     * spectral binning is being applied
     */
    private enum BinStatus {
        SUCCESSFUL(ProfilerMessages.spectralBinningSuccessfulStatus$),
        UNKNOWN(ProfilerMessages.spectralBinningUnknownErrorStatus$),
        FAILED_TO_OPEN(ProfilerMessages.spectralBinningFailedOpenStatus$),
        SUBTRACTION_LINE_NO_CONC(ProfilerMessages.spectralBinningSublineNoConcs$),
        SUBTRACTION_LINE_MISSING_COMP(ProfilerMessages.spectralBinningSublineMissingComp$);

        /**
         * toString returns this text, which is what the failure log prints for each path.
         */
        private String text;

        // Constructor for const setting of the status text
        BinStatus(final String text) {
            this.text = text;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return this.text;
        }
    }
}
