/*
 * Holds the state that the compound set wizard pages share, with one field per Property constant.
 * Every setter does its compare-and-store inside FxThreads.runAndWaitSafely, stores only a value
 * that differs from the current one, and then fires the matching Property, so listeners hear each
 * real change once. Array and set setters store a copy, turning null into an empty value, so
 * callers cannot alter the stored state afterwards. The constructor fixes the excluded reference
 * prints and picks the default for adding reference compounds. describe and hasConflictingPack
 * read several properties together.
 */
package bratenia.ccma.d.dialog.compset;

import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.ModelSpec;
import bratenia.ccma.wizard.ui.WizardOutcome;
import bratenia.utils.ObjectUtils;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

/** Primary shared model for the compound set creation wizard and its controller. */
public final class CompSetModel extends WizardOutcome
    {
    /** Change notification topics. */
    public enum Property
        {
        /** See {@link #getAddRefComps()} or {@link #setAddRefComps(boolean)} */
        ADD_REF_COMPS,

        /** See {@link #isRefAreSimulated()} or {@link #setRefAreSimulated(boolean)} */
        REF_ARE_SIMULATED,

        /** See {@link #getChosenFiles()} or {@link #setChosenFiles(Path[])} */
        CHOSEN_FILES,

        /** See {@link #getSourceFiles()} or {@link #setSourceFiles(Set)} */
        SOURCE_FILES,

        /** See {@link #getRefFreqs()} or {@link #setRefFreqs(Set)} */
        REF_FREQS_MHZ,

        /** See {@link #getPackfileNames()} or {@link #setPackfileNames(Set)} */
        PACKFILE_NAMES,

        /** See {@link #getNumCompPacks()} or {@link #setNumCompPacks(int)} */
        NUM_COMP_PACKS,

        /** See {@link #getNumLegacySources()} or {@link #setNumLegacySources(int)} */
        NUM_LEGACY_SOURCES,

        /** See {@link #getNumLooseXcpd()} or {@link #setNumLooseXcpd(int)} */
        NUM_LOOSE_XCPD,

        /** See {@link #getCompSetName()} or {@link #setCompSetName(String)} */
        COMP_SET_NAME,

        /** See {@link #getPackPrints()} or {@link #setPackPrints(Set)} */
        PACK_PRINTS,

        /** See {@link #getReplaceRefComps()} or {@link #setReplaceRefComps(boolean)} */
        REPLACE_REF_COMPS,

        /** See {@link #isUnknownSealedPack()} or {@link #setUnknownSealedPack(boolean)} */
        UNKNOWN_SEALED_PACK,
        }

    /**
     * Never null: it starts empty, the constructor replaces it only with a non-null array, and
     * setChosenFiles maps null to an empty array.
     */
    private Path[] chosenFiles = new Path[0];

    /**
     * Replaced as a whole by setSourceFiles with an immutable copy. getSourceFiles returns the
     * stored set itself, not a copy.
     */
    private Set sourceFiles = Sets.newHashSet();

    /**
     * getRefFreqs hands out a copy. describe reports the size of this set when reference compounds
     * are added.
     */
    private Set refFreqs = new HashSet();

    /**
     * A TreeSet, so the names come back sorted. Its elements must be mutually comparable.
     */
    private Set packfileNames = new TreeSet();

    private int numCompPacks = 0;

    private int numLegacySources = 0;

    private int numLooseXcpd = 0;

    /**
     * Null means no name has been set, and describe then leaves out the name line.
     */
    private String compSetName = null;

    /**
     * The constructor always overrides this initial value from the chosen paths.
     */
    private boolean addRefComps = true;

    private boolean refAreSimulated = false;

    /**
     * Holds UUIDs, which hasConflictingPack looks up as model specs.
     */
    private Set packPrints = new HashSet();

    private boolean replaceRefComps = true;

    private boolean unknownSealedPack = false;

    /**
     * Reference prints that never count as a conflict in hasConflictingPack.
     */
    private final Set excluded;

    /****************************************************************************************/

    public CompSetModel(final Set refPrints, final Path... paths)
        {
        // A null varargs array keeps the empty default, and a non-null one is stored as given. For
        // example, new CompSetModel(prints) gets an empty array and so adds reference compounds,
        // while passing one path turns that off.
        if (paths != null)
            {
            chosenFiles = paths;
            }

        // ImmutableSet.copyOf throws NullPointerException for a null set or a null element.
        excluded = ImmutableSet.copyOf(refPrints);
        // By default, add reference compounds if no files were chosen.
        addRefComps = (paths == null) || (paths.length == 0);
        }

    /****************************************************************************************/

    @Override
    public void commit()
        {
        // Only delegates to the wizard outcome's commit.
        super.commit();
        }

    /****************************************************************************************/

    Set getExcluded()
        {
        return excluded;
        }

    /****************************************************************************************/

    @Override
    public String describe()
        {
        // A one-element array lets the lambda write a result that this method reads afterwards,
        // since a lambda cannot assign a local variable.
        final boolean[] hasConflictingPack = { false };
        FxThreads.runAndWaitSafely(() -> hasConflictingPack[0] = hasConflictingPack());

        // Uses one of two layouts. When reference compounds are added, only the number of chosen
        // frequencies is shown, such as "3 chosen". Otherwise it shows the chosen and source file
        // counts, the replace flag only when a conflicting pack exists, and the name only when one
        // is set.
        return (addRefComps ? "   Ref Compound Packs:             " + refFreqs.size() + " chosen"
                            : "     Chosen Files:                 " + getChosenFiles().length
                              + "\n     Source Files:                 " + getSourceFiles().size()
                              + (hasConflictingPack[0] ? ("\nReplace Ref Comps:                 " + replaceRefComps)
                                                       : "")
                              + (compSetName != null ? ("\nCompound Set Name:              " + compSetName) : "")
        );
        }

    /****************************************************************************************/

    boolean isUnknownSealedPack()
        {
        return unknownSealedPack;
        }

    /****************************************************************************************/

    void setUnknownSealedPack(final boolean unknownSealedPack)
        {
        FxThreads.runAndWaitSafely(
            () ->
                {
                // This comparison limits notifications to real changes. The same pattern holds in
                // every setter below.
                if (unknownSealedPack != this.unknownSealedPack)
                    {
                    this.unknownSealedPack = unknownSealedPack;
                    firePropertyChanged(Property.UNKNOWN_SEALED_PACK);
                    }
                });
        }

    /****************************************************************************************/

    public Set getPackPrints()
        {
        return packPrints;
        }

    /****************************************************************************************/

    void setPackPrints(final Set packPrints)
        {
        // Null becomes an empty set. The immutable copy is compared with Set.equals, so the same
        // UUIDs in another order fire nothing.
        final Set tmp = (packPrints == null) ? new HashSet() : packPrints;
        final Set uuids = ImmutableSet.copyOf(tmp);

        FxThreads.runAndWaitSafely(
            () ->
                {
                if (!uuids.equals(this.packPrints))
                    {
                    this.packPrints = uuids;
                    firePropertyChanged(Property.PACK_PRINTS);
                    }
                });
        }

    /****************************************************************************************/

    public boolean hasConflictingPack()
        {
        // Reports whether any pack print maps to a model spec whose rating is among the ratings
        // ChangeManager returns for getRatings(true), provided the print is not excluded. With 3
        // prints and 3 source files, each print is looked up. With 2 prints and 3 files, it
        // returns false without any lookup.
        final boolean[] hasConflictingPack = { false };

        if (packPrints.size() == sourceFiles.size())
            {
            // Only checked when there is a pack print for every source file.
            FxThreads.runAndWaitSafely(() ->
                {
                final Set refPacks =
                    ChangeManager.getInstance().getRatings(true);

                // Elements are cast to UUID, so an element of any other type fails here with
                // ClassCastException.
                for (final UUID uuid : (Set<UUID>)packPrints)
                    {
                    // Prints with no model spec are skipped, and the loop stops at the first
                    // conflict found.
                    final ModelSpec complete = ModelSpec.forUuid(uuid);

                    if ((complete != null) && refPacks.contains(complete.getRating()) &&
                        !excluded.contains(uuid))
                        {
                        hasConflictingPack[0] = true;
                        break;
                        }
                    }
                });
            }

        return hasConflictingPack[0];
        }

    /****************************************************************************************/

    public boolean getReplaceRefComps()
        {
        return replaceRefComps;
        }

    /****************************************************************************************/

    void setReplaceRefComps(final boolean replaceRefComps)
        {
        // Read by describe only when hasConflictingPack is true.
        FxThreads.runAndWaitSafely(
            () ->
                {
                if (replaceRefComps != this.replaceRefComps)
                    {
                    this.replaceRefComps = replaceRefComps;
                    firePropertyChanged(Property.REPLACE_REF_COMPS);
                    }
                });
        }

    /****************************************************************************************/

    public boolean getAddRefComps()
        {
        return addRefComps;
        }

    /****************************************************************************************/

    void setAddRefComps(final boolean addRefComps)
        {
        // Toggling this switches describe between its two layouts.
        FxThreads.runAndWaitSafely(
            () ->
                {
                if (this.addRefComps != addRefComps)
                    {
                    this.addRefComps = addRefComps;
                    firePropertyChanged(Property.ADD_REF_COMPS);
                    }
                });
        }

    /****************************************************************************************/

    boolean isRefAreSimulated()
        {
        return refAreSimulated;
        }

    /****************************************************************************************/

    void setRefAreSimulated(final boolean refAreSimulated)
        {
        FxThreads.runAndWaitSafely(
            () ->
                {
                if (this.refAreSimulated != refAreSimulated)
                    {
                    this.refAreSimulated = refAreSimulated;
                    firePropertyChanged(Property.REF_ARE_SIMULATED);
                    }
                });
        }

    /****************************************************************************************/

    Path[] getChosenFiles()
        {
        assert chosenFiles != null;
        // The clone means a caller can reorder or overwrite the returned array without touching
        // the stored one.
        return chosenFiles.clone();
        }

    /****************************************************************************************/

    void setChosenFiles(final Path[] files)
        {
        // Cloned before the comparison, so later changes to the caller's array are not seen.
        // Arrays.equals compares in order, so the same paths in a different order count as a
        // change and fire CHOSEN_FILES.
        final Path[] copy = (files == null) ? new Path[0] : files.clone();

        FxThreads.runAndWaitSafely(
            () ->
                {
                if (!Arrays.equals(copy, chosenFiles))
                    {
                    chosenFiles = copy;
                    firePropertyChanged(Property.CHOSEN_FILES);
                    }
                });
        }

    /****************************************************************************************/

    public Set getSourceFiles()
        {
        assert sourceFiles != null;

        return sourceFiles;
        }

    /****************************************************************************************/

    void setSourceFiles(final Set paths)
        {
        final Set tmp = (paths == null) ? new HashSet() : paths;
        // Compared with Set.equals, so only a different set of paths fires SOURCE_FILES.
        final Set files = ImmutableSet.copyOf(tmp);

        FxThreads.runAndWaitSafely(
            () ->
                {
                if (!files.equals(sourceFiles))
                    {
                    sourceFiles = files;
                    firePropertyChanged(Property.SOURCE_FILES);
                    }
                });
        }

    /****************************************************************************************/

    public Set getRefFreqs()
        {
        // A fresh copy, so callers may change it freely.
        return new HashSet(refFreqs);
        }

    /****************************************************************************************/

    void setRefFreqs(final Set freqs)
        {
        // Built here as a new set and stored directly, since nothing else holds a reference to it.
        final Set tmp = new HashSet();

        if (freqs != null)
            {
            tmp.addAll(freqs);
            }

        FxThreads.runAndWaitSafely(
            () ->
                {
                if (!refFreqs.equals(tmp))
                    {
                    refFreqs = tmp; // Already copied.
                    firePropertyChanged(Property.REF_FREQS_MHZ);
                    }
                });
        }

    /****************************************************************************************/

    SortedSet getPackfileNames()
        {
        // Returned as a new TreeSet, so the copy keeps the sorted order.
        return new TreeSet(packfileNames);
        }

    /****************************************************************************************/

    void setPackfileNames(final Set packfileNames)
        {
        // The new TreeSet sorts and drops duplicate names before comparing, so the same names
        // given in any order fire nothing.
        final Set tmp = new TreeSet();

        if (packfileNames != null)
            {
            tmp.addAll(packfileNames);
            }

        FxThreads.runAndWaitSafely(
            () ->
                {
                if (!this.packfileNames.equals(tmp))
                    {
                    this.packfileNames = tmp; // Already copied.
                    firePropertyChanged(Property.PACKFILE_NAMES);
                    }
                });
        }

    /****************************************************************************************/

    int getNumCompPacks()
        {
        return numCompPacks;
        }

    /****************************************************************************************/

    void setNumCompPacks(final int numCompPacks)
        {
        // Counts are stored as given, with no range check.
        FxThreads.runAndWaitSafely(
            () ->
                {
                if (numCompPacks != this.numCompPacks)
                    {
                    this.numCompPacks = numCompPacks;
                    firePropertyChanged(Property.NUM_COMP_PACKS);
                    }
                });
        }

    /****************************************************************************************/

    int getNumLegacySources()
        {
        return numLegacySources;
        }

    /****************************************************************************************/

    void setNumLegacySources(final int numLegacySources)
        {
        FxThreads.runAndWaitSafely(
            () ->
                {
                if (numLegacySources != this.numLegacySources)
                    {
                    this.numLegacySources = numLegacySources;
                    firePropertyChanged(Property.NUM_LEGACY_SOURCES);
                    }
                });
        }

    /****************************************************************************************/

    int getNumLooseXcpd()
        {
        return numLooseXcpd;
        }

    /****************************************************************************************/

    void setNumLooseXcpd(final int numLooseXcpd)
        {
        FxThreads.runAndWaitSafely(
            () ->
                {
                if (numLooseXcpd != this.numLooseXcpd)
                    {
                    this.numLooseXcpd = numLooseXcpd;
                    firePropertyChanged(Property.NUM_LOOSE_XCPD);
                    }
                });
        }

    /****************************************************************************************/

    public String getCompSetName()
        {
        return compSetName;
        }

    /****************************************************************************************/

    void setCompSetName(final String compSetName)
        {
        // Null is accepted and clears the name, after which describe omits the name line.
        FxThreads.runAndWaitSafely(
            () ->
                {
                if (!ObjectUtils.areEqual(compSetName, this.compSetName))
                    {
                    this.compSetName = compSetName;
                    firePropertyChanged(Property.COMP_SET_NAME);
                    }
                });
        }
    }
