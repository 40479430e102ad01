package bratenia.ccma.maintenance.actions;

import bratenia.ccma.libman.AppContext;
import bratenia.ccma.ui.trace.Tracer;
import bratenia.ccma.pack.PackFile;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.model.ModelSpec;
import bratenia.ccma.model.PackUtils;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.files.FileUtils;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Imports a CompoundPack zipfile.
 */
public class CompoundPackImporter extends BaseCommand {
    private final AppContext context;

    public CompoundPackImporter(final AppContext ctx) {
        super(false, false);

        Preconditions.checkNotNull(ctx);
        context = ctx;
    }

    @Override
    public void run() {
        super.run();
        Tracer tracer = context.getTracer();
        tracer.begin(getClass().getName());
        DelayDialog delayDlg = DelayDialog.NO_OP;
        try {
            // Choose compound compound pack name:
            FileChooser2 chooser = new FileChooser2(context.getChooserSettings());
            chooser.getExtensionFilters().add(FileChooser2.createFilter("Compound Zipfile",
                    FileFormat.ZIP.getExtension()));
            List<Path> selectedFiles = chooser.chooseFiles(context.getWindow());
            setSilent(selectedFiles == null);

            // Import selections:
            if (!isSilent()) {
                for (Path srcPath : selectedFiles) {
                    if (isSilent()) {
                        break;
                    }

                    // Read the compound pack file:
                    Collection<Compound> packCpds = new LinkedList<>();
                    if (!isSilent()) {
                        delayDlg = DelayDialog.create("Reading compounds...",
                                context.getWindow());
                        packCpds = PackFile.listPack(srcPath);
                        delayDlg.close();
                        if (packCpds == null) {
                            setSilent(true);
                            Dialogs.showMessage(
                                    context.getWindow(),
                                    "Unable to read zipfile "
                                            + FileUtils.fileName(srcPath)
                                            + " as a compound pack.",
                                    "Error Encountered", Dialogs.ERROR, false);
                        }
                    }

                    // Compute PackKey:
                    Integer packKey = null;
                    if (!isSilent()) {
                        packKey = computePackKey(packCpds, srcPath);
                    }

                    // Parse magnet frequency:
                    Integer magnetFreq = null;
                    if (!isSilent()) {
                        magnetFreq = parseMagnetFrequency(srcPath);
                    }

                    // Write reference pack file:
                    if (!isSilent()) {
                        delayDlg = DelayDialog.create("Writing packfile...",
                                context.getWindow(), DelayDialog.ButtonKind.CANCEL, true);
                        writePackfile(srcPath, packCpds, magnetFreq, packKey,
                                delayDlg);
                        delayDlg.close();
                    }
                }
            }
        } finally {
            delayDlg.close();

            // All done!
            tracer.end(getClass().getName());
        }
    }

    /**
     * Calculates a PackKey for the given collection of compounds.
     * 
     * <p>
     * This method will fail if the PackFingerprint hasn't been added to the
     * LibraryDb yet.
     * 
     * @param packCpds
     *            the pack's Compounds
     * @param source
     *            the source zipfile
     * @return the pack key, or null if the compound fingerprint can't be found
     */
    private Integer computePackKey(Collection<Compound> packCpds, Path source) {
        Collection<CompoundKey> keys = Collections2.transform(packCpds,
                new Function<Compound, CompoundKey>() {
                    @Override
                    public CompoundKey apply(Compound input) {
                        return input.getKey();
                    }
                });
        UUID uuid = PackUtils.fingerprint(keys);
        ModelSpec spec = ModelSpec.forUuid(uuid);
        if (spec == null) {
            String message = "The compounds in "
                    + FileUtils.fileName(source)
                    + " have not been fingerprinted yet!\n Please record their fingerprint in LibraryUtils and run this\n feature again.";
            Dialogs.showMessage(context.getWindow(), message, "Error Encountered", Dialogs.ERROR,
                    false);
            setSilent(true);
            return null;
        } else {
            return spec.getLevel();
        }
    }

    /**
     * Parses the magnet frequency from the source filename. Writes an
     * informative dialog if the file name isn't a number.
     * 
     * @param source
     *            the source path from which to parse the frequency
     * @return the parsed frequency
     */
    private Integer parseMagnetFrequency(Path source) {
        Integer freq = null;
        Pattern pat = Pattern.compile("\\D*?(\\d{3,4})\\D*");
        Matcher m = pat.matcher(FileUtils.fileName(source).toString());
        if (m.matches()) {
            String s = m.group(1);
            if (s != null) {
                try {
                    freq = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    // ignore exception, let freq == null.
                }
            }
        }

        if (freq == null) {
            Dialogs.showMessage(
                    context.getWindow(),
                    "Source filename must be an integer that defines"
                            + " the pack's magnet frequency.",
                    "Error Encountered", Dialogs.ERROR, false);
            setSilent(true);
        }

        return freq;
    }

    /**
     * Writes the given set of compounds as a packfile.
     * 
     * @param source
     *            the source path (zipfile)
     * @param packCpds
     *            the compounds to add to the pack
     * @param magnetFreq
     *            the pack's magnet frequency
     * @param packKey
     *            the associated PackKey
     * @param delayDlg
     *            the delay dialog for progress reporting
     */
    private void writePackfile(Path source, Collection<Compound> packCpds,
            int magnetFreq, int packKey, DelayDialog delayDlg) {
        // Create output file:
        String packName = PackUtils.packName(magnetFreq, packKey);
        Path packPath = source.getParent().resolve(
                packName + FileFormat.PACK.getExtension());

        // Write the contents...
        boolean ok = PackFile.writePack(packPath, packName, packCpds,
                packCpds.size(), true,
                delayDlg.getCancelAction(),
                delayDlg.getProgress());
        if (!ok) {
            setSilent(true);
            Dialogs.showMessage(
                    context.getWindow(),
                    "Unable to write reference packfile: "
                            + FileUtils.fileName(packPath), "Error Encountered",
                    Dialogs.ERROR, false);
        }
    }
}
