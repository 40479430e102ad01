/*
 * Command that checks the compounds and preferred compound sets held in memory against those read
 * back from the library database, then reports pass or fail in a message box. run suspends the
 * shared info source, calls validateLibrary while a progress dialog counts compounds, and in a
 * finally block resumes the source and closes the dialog. validateLibrary builds keyed maps from
 * both sides and compares them. The first mismatch found on each side is logged and ends that
 * comparison, so the log holds at most one failure for compounds and one for sets.
 */
package bratenia.ccma.maintenance.actions;

import bratenia.ccma.libman.AppContext;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.model.CompoundInfoSource;
import bratenia.ccma.model.CompoundSetStore;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;
import bratenia.utils.log.Log;
import bratenia.utils.StringUtils2;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.UUID;

import javafx.scene.image.Image;

/**
 * Compares the compounds in memory and the embedded database to be sure they
 * are equivalent.
 */
public final class ValidateLibrary extends BaseCommand {
    private final AppContext context;

    public ValidateLibrary(AppContext ctx) {
        super(false, false);

        if (ctx == null){
            throw new IllegalArgumentException();
        }

        context = ctx;
    }

    @Override
    public void run() {
        super.run();

        DelayDialog delayDlg = DelayDialog.create("Validating...",
                context.getWindow(), DelayDialog.ButtonKind.NONE, true);
        // ok stays false only when validateLibrary returns false. If it throws, the finally block
        // still resumes the source and closes the dialog, but the exception propagates and no
        // result dialog is shown.
        boolean ok = false;
        try {
            // Suspend the info source while validating:
            FxThreads.runAndWaitSafely(new Runnable() {
                @Override
                public void run() {
                    ChangeManager.getInfoSource().setSuspended(
                            ValidateLibrary.class.getSimpleName(), true);
                }

            });
            ok = validateLibrary(delayDlg);
        } finally {
            FxThreads.runAndWaitSafely(new Runnable() {
                @Override
                public void run() {
                    ChangeManager.getInfoSource().setSuspended(
                            ValidateLibrary.class.getSimpleName(), false);
                }

            });
            delayDlg.close();
        }

        // Write results dialog:
        Image icon = ok ? Dialogs.INFORMATION : Dialogs.ERROR;
        String message = ok ? StringUtils2
                .wrapLines(
                        "Validation succeeded.  The library database"
                                + " was fully readable, and the compounds in memory"
                                + " were consistent with the ones stored in the database.",
                        60, 0)
                : StringUtils2
                        .wrapLines(
                                "Validation failed.  See the program application log"
                                        + " (debug stream) for more details.", 60,
                                0);
        Dialogs.showMessage(context.getWindow(), message,
                "Validation Results", icon, false);
    }

    /**
     * Runs the actual validation.
     * 
     * @param delayDlg
     *            the progress dialog reference
     * @return true if validation succeeded
     */
    private boolean validateLibrary(final DelayDialog delayDlg) {
        final ChangeManager changeManager = ChangeManager.getInstance();
        final CompoundInfoSource infoSource = ChangeManager.getInfoSource();
        final CompoundSetStore compoundSetStore = ChangeManager.getStore();

        // Collect the compounds in memory:
        Map<CompoundKey, ChosenFile> fsmap = new ThreadBoundSupplier<Map<CompoundKey, ChosenFile>>() {
            public Map<CompoundKey, ChosenFile> buildMap() {
                Map<CompoundKey, ChosenFile> map = Maps.newHashMap();
                for (ChosenFile cf : infoSource.getEntries()) {
                    map.put(cf.getKey(), cf);
                }
                return map;
            }

            @Override public Map<CompoundKey, ChosenFile> supply() {
                return buildMap();
            }
        }.evaluate();

        // Load from database:
        Map<CompoundKey, ChosenFile> dbmap = Maps.newHashMap();
        int index = 0;
        // Every key the ChangeManager reports must load. A null compound throws instead of
        // counting as a mismatch. Each loaded compound is wrapped in a ChosenFile so it can be
        // compared by equals with the in-memory entry.
        for (CompoundKey compKey : changeManager.getCompoundKeys()) {
            Compound c = changeManager.getCompound(compKey);
            if (c == null) {
                throw new RuntimeException();
            }
            dbmap.put(compKey, new ChosenFile(c));

            // Calculate new progress:
            delayDlg.getProgress().setProbability((double) index / changeManager.getCompoundCount());
            ++index;
            delayDlg.setMessage("Validating " + index + " of "
                    + changeManager.getCompoundCount() + " compounds...");
        }

        // Compare compounds:
        boolean compoundsOk = true;
        // Each matched entry is removed from dbmap, so whatever remains afterwards exists only in
        // the database. A key missing from the database, or an unequal pair, stops the loop at the
        // first problem.
        for (ChosenFile cf : fsmap.values()) {
            ChosenFile cf2 = dbmap.remove(cf.getKey());
            if (cf2 == null) {
                Log.logObject("VALIDATION FAILED: library has extra compound(s)");
                compoundsOk = false;
                break;
            } else if (!cf.equals(cf2)) {
                Log.logObject("VALIDATION FAILED: compounds differ");
                compoundsOk = false;
                break;
            }
        }
        // The leftover check runs only when the loop found nothing, which keeps the log to one
        // compound failure.
        if (compoundsOk && !dbmap.isEmpty()) {
            Log.logObject("VALIDATION FAILED: librarydatabase has extra compound(s)");
            compoundsOk = false;
        }

        // Fetch CompoundSets:
        Map<UUID, CompoundSet> localSets = Maps.newHashMap();
        for (CompoundSet ci : new ThreadBoundSupplier<CompoundSet[]>() {
            public CompoundSet[] buildSets() {
                return compoundSetStore.getSets();
            }

            @Override public CompoundSet[] supply() {
                return buildSets();
            }
        }.evaluate())
        {
            // Only preferred sets are compared and other stored sets are skipped. Every set id in
            // the database must still match one of the preferred sets, or the leftover check below
            // fails.
            if (ci.isPreferred()) {
                localSets.put(ci.getUuid(), ci);
            }
        }

        // Load database sets:
        Map<UUID, CompoundSet> dbSets = Maps.newHashMap();
        // As with compounds, a listed set id that loads as null throws rather than counting as a
        // mismatch.
        for (UUID setKey : changeManager.getCompoundSetIds()) {
            CompoundSet set = changeManager.getCompoundSet(setKey);
            if (set == null) {
                throw new RuntimeException();
            }
            dbSets.put(setKey, set);
        }

        // Compare sets:
        boolean setsOk = true;
        // Uses the same remove-and-compare pattern as the compounds: a missing or unequal set
        // stops the loop, and dbSets keeps only the sets found in the database alone.
        for (CompoundSet cset : localSets.values()) {
            CompoundSet cset2 = dbSets.remove(cset.getUuid());
            if (cset2 == null) {
                String message = "VALIDATION FAILED: setlibrary has extra compset(s)";
                Log.logObject(message);
                setsOk = false;
                break;
            } else if (!cset2.equals(cset)) {
                String message = "VALIDATION FAILED: compoundsets differ";
                Log.logObject(message);
                setsOk = false;
                break;
            }
        }
        if (setsOk && !dbSets.isEmpty()) {
            Log.logObject("VALIDATION FAILED: librarydatabase has extra csets(s)");
            setsOk = false;
        }

        // Fill progress bar:
        delayDlg.getProgress().setProbability(1.0);

        // Validation passes only when both the compound comparison and the set comparison found no
        // difference.
        return setsOk && compoundsOk;
    }
}
