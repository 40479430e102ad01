package bratenia.ccma.profiler.state;

import bratenia.ccma.app.ui.base.LicenseStateBase;
import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.ConcentrationUnit;
import bratenia.ccma.chemistry.TransformPpm;
import bratenia.ccma.cnxfile.CnxContents;
import bratenia.ccma.cnxfile.CnxDetails;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.profile.meta.Annotations;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profile.meta.NoOpListener;
import bratenia.ccma.profile.meta.ProfileListener;
import bratenia.ccma.profiler.control.CompoundStates;
import bratenia.ccma.profiler.control.ConcentrationModel;
import bratenia.ccma.profiler.project.CompoundStore;
import bratenia.ccma.session.MetaprofileHolder;
import bratenia.ccma.session.ProfileProvider;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.spectrum.Spectrum;
import bratenia.utils.fxthread.BusyTracker;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * The document of a CNX window: the CNX that it shows, with its details, spectrum and metaprofile, and the state of
 * its file. The metaprofile and the details are held by a {@link ProfileProvider}. It also holds what the window's
 * views share: the selected compounds and clusters, the concentration unit and the view settings, and the
 * compounds with their computed concentrations.
 */
public class ProjectState extends LicenseStateBase
{
    /** The properties of the document besides the state of its file. */
    public static enum Property
    {
        /** The CNX shown: its spectrum, metaprofile and details. */
        CONTENTS,
        /** Whether the window is loading a document. */
        LOADED,
        /** The metaprofile's content: a concentration, transform or annotation. */
        PROFILE,
        /** The selected compounds, or the active one. */
        SELECTION,
        /** The selected clusters, or the active one. */
        CLUSTER_SELECTION,
        /** The compound sets whose compounds the table offers. */
        ACTIVE_CSET_UUIDS,
    }

    /** The view settings of the document. */
    public static enum SettingKey
    {
        /** The unit concentrations are shown in. */
        CONC_UNIT,
        /** Whether clusters are kept within their transform windows. */
        ENFORCE_XFORM_WINDOWS,
        /** Whether the cluster navigator is shown. */
        CLUSTER_NAVIGATOR,
    }

    /**
     * The provider makes its holders as MetaprofileHolders bound to itself.
     */
    private final ProfileProvider profiles = new ProfileProvider(getClass().getSimpleName())
    {
        @Override
        public MetaprofileHolder createHolder()
        {
            return new MetaprofileHolder(this);
        }
    };
    /**
     * Field initializers run in order. profiles must exist before holder, and model before
     * compoundStore and compoundStates, or they would receive null.
     */
    private final MetaprofileHolder holder = profiles.createHolder();
    private final ConcentrationModel model = new ConcentrationModel(this);
    /**
     * A method reference, so the store always reads the current spectrum, which is still null at
     * construction.
     */
    private final CompoundStore compoundStore = new CompoundStore(model, this::getPeakList);
    private final CompoundStates compoundStates = new CompoundStates(model);
    /**
     * The tracker only counts open operations; becoming active or idle triggers nothing here.
     */
    private final BusyTracker updateScope = new BusyTracker()
    {
        @Override
        public void onActiveChanged(boolean active)
        {
        }
    };
    private final ProfileListener profileListener = new NoOpListener()
    {
        @Override
        public void onConcentrationChanged(CompoundKey conc, Concentration oldValue, Concentration newValue, boolean enabled)
        {
            // The compound states hear of the new concentration before the PROFILE event goes out.
            compoundStates.fireConcentrationChanged(conc, true);
            fireChanged(Property.PROFILE);
        }

        @Override
        public void onTransformChanged(ClusterKey cluster, TransformPpm oldValue, TransformPpm newValue, boolean enabled)
        {
            fireChanged(Property.PROFILE);
        }

        @Override
        public void onAnnotationsChanged(CompoundKey conc, Annotations oldValue, Annotations newValue,
                boolean enabled)
        {
            compoundStates.fireChanged();
            fireChanged(Property.PROFILE);
        }
    };
    private PeakList peakList = null;
    private boolean loading = true;
    private Set<CompoundKey> selection = ImmutableSet.of();
    private CompoundKey activeKey = null;
    private Set<ClusterKey> selectedClusters = ImmutableSet.of();
    private ClusterKey activeCluster = null;
    private Set<CompoundSet> activeCompoundSets = ImmutableSet.of();
    private ConcentrationUnit concentrationUnit = ConcentrationUnit.MMOL_PER_LITRE;
    private boolean absolute = false;
    private boolean clusterNavigatorVisible = false;

    public ProjectState()
    {
        // The listener lives as long as the document; dispose removes it.
        holder.addListener(false, profileListener);
    }

    /**
     * Shows the given CNX as the document. May be called on any thread.
     *
     * @param contents the CNX
     */
    public void setContents(CnxContents contents)
    {
        // The peak list is built on the caller's thread, so the FX thread only swaps the fields.
        final PeakList newPeakList = new PeakList(contents.getSpectrum());
        // The caller waits until the FX thread is done. The compound selection survives new
        // contents; the cluster selection does not. CONTENTS fires before the store is cleared and
        // the model refreshed.
        FxThreads.runAndWaitSafely(() -> {
            peakList = newPeakList;
            profiles.setDetails(contents.getDetails());
            profiles.setProfile(contents.getMetaprofile());
            selectedClusters = ImmutableSet.of();
            activeCluster = null;
            fireChanged(Property.CONTENTS);
            compoundStore.clear();
            model.refresh();
            compoundStates.fireReset();
        });
    }

    /** @return the CNX shown, or null if none is shown */
    public CnxContents getContents()
    {
        // Each call builds new contents from the current details, peak list and metaprofile, so
        // edits to the metaprofile are included.
        return peakList != null ? new CnxContents(getCnxDetails(), peakList, getMetaProfile()) : null;
    }

    /** @return true once the window finished loading, and while it does not load a document */
    public boolean isLoaded()
    {
        return !loading;
    }

    /** @param loading true while the window loads a document */
    public void setLoading(boolean loading)
    {
        FxThreads.runAndWaitSafely(() -> {
            // LOADED fires only on a real change.
            if (loading != this.loading)
            {
                this.loading = loading;
                fireChanged(Property.LOADED);
            }
        });
    }

    /** @return the spectrum shown, or null */
    public Spectrum getSpectrum()
    {
        return peakList;
    }

    /** @return the spectrum shown, or null */
    public PeakList getPeakList()
    {
        return peakList;
    }

    /** @return the metaprofile of the CNX shown, or null */
    public MetaProfile getMetaProfile()
    {
        return profiles.getProfile();
    }

    /** @return the details of the CNX shown, or null */
    public CnxDetails getCnxDetails()
    {
        return profiles.getDetails();
    }

    /** @return the compounds of the document */
    public CompoundStore getCompoundStore()
    {
        return compoundStore;
    }

    /** @return the state of the compounds as the views follow it */
    public CompoundStates getCompoundStates()
    {
        return compoundStates;
    }

    /** @return the model that computes the compounds' curves and concentrations */
    public ConcentrationModel getModel()
    {
        return model;
    }

    /** @return the selected compounds; never null */
    public Set<CompoundKey> getSelection()
    {
        return selection;
    }

    /**
     * Selects compounds. The active compound stays if it is still selected; otherwise it is the first selected.
     *
     * @param keys the compounds, or null for none
     */
    public void setSelection(Set<CompoundKey> keys)
    {
        // The copy is made on the caller's thread and keeps the order of the given set, so "first"
        // is the first in that order.
        final Set<CompoundKey> newSelection = keys == null ? ImmutableSet.of() : ImmutableSet.copyOf(keys);
        FxThreads.runAndWaitSafely(() -> {
            if (!newSelection.equals(selection))
            {
                selection = newSelection;
                // A null active key is never contained in the set, so a non-empty selection always
                // gets an active compound.
                if (!selection.contains(activeKey))
                {
                    activeKey = selection.isEmpty() ? null : selection.iterator().next();
                }
                fireChanged(Property.SELECTION);
            }
        });
    }

    /** @return the compound the user works on, among the selected ones, or null */
    public CompoundKey getActiveKey()
    {
        return activeKey;
    }

    /**
     * @param key the compound the user works on; it is selected if it is not
     */
    public void setActiveKey(CompoundKey key)
    {
        FxThreads.runAndWaitSafely(() -> {
            // A null key clears the active compound and leaves the selection as it is.
            if (key != null && !selection.contains(key))
            {
                // The new key goes after the compounds already selected.
                selection = ImmutableSet.<CompoundKey>builder().addAll(selection).add(key).build();
            }
            activeKey = key;
            // SELECTION fires even when nothing changed.
            fireChanged(Property.SELECTION);
        });
    }

    /** @return the active compound, or null */
    public Compound getCurrentCompound()
    {
        return activeKey == null ? null : compoundStore.getCompound(activeKey);
    }

    /** @return the selected clusters; never null */
    public Set<ClusterKey> getSelectedClusters()
    {
        return selectedClusters;
    }

    /** @param keys the selected clusters, or null for none */
    public void setSelectedClusters(Set<ClusterKey> keys)
    {
        final Set<ClusterKey> newSelection = keys == null ? ImmutableSet.of() : ImmutableSet.copyOf(keys);
        FxThreads.runAndWaitSafely(() -> {
            if (!newSelection.equals(selectedClusters))
            {
                selectedClusters = newSelection;
                fireChanged(Property.CLUSTER_SELECTION);
            }
        });
    }

    /** @return the cluster under the user's pointer or last clicked, or null */
    public ClusterKey getActiveCluster()
    {
        return activeCluster;
    }

    /** @param key the cluster under the user's pointer or last clicked, or null */
    public void setActiveCluster(ClusterKey key)
    {
        FxThreads.runAndWaitSafely(() -> {
            activeCluster = key;
            // CLUSTER_SELECTION fires at every call, even for the same cluster.
            fireChanged(Property.CLUSTER_SELECTION);
        });
    }

    /** @return true if a compound of the metaprofile is starred */
    public boolean hasStars()
    {
        final MetaProfile profile = getMetaProfile();
        return profile != null && profile.streamAnnotations().anyMatch(a -> ((Annotations) a).isStarred());
    }

    /** @return the compound sets whose compounds the table offers */
    public Set<CompoundSet> getActiveCompoundSets()
    {
        return activeCompoundSets;
    }

    /** @param sets the compound sets whose compounds the table offers */
    public void setActiveCompoundSets(Set<CompoundSet> sets)
    {
        // ImmutableSet.copyOf rejects a null set and null elements with a NullPointerException,
        // before the FX thread is involved.
        final Set<CompoundSet> copy = ImmutableSet.copyOf(sets);
        FxThreads.runAndWaitSafely(() -> {
            if (!copy.equals(activeCompoundSets))
            {
                activeCompoundSets = copy;
                fireChanged(Property.ACTIVE_CSET_UUIDS);
            }
        });
    }

    /** @return the unit concentrations are shown in */
    public ConcentrationUnit getConcentrationUnit()
    {
        return concentrationUnit;
    }

    /** @param unit the unit concentrations are shown in */
    public void setConcentrationUnit(ConcentrationUnit unit)
    {
        FxThreads.runAndWaitSafely(() -> {
            if (unit != concentrationUnit)
            {
                concentrationUnit = unit;
                fireChanged(SettingKey.CONC_UNIT);
            }
        });
    }

    /** @return true if clusters are kept within their transform windows */
    public boolean isAbsolute()
    {
        return absolute;
    }

    /** @param absolute true to keep clusters within their transform windows */
    public void setAbsolute(boolean absolute)
    {
        FxThreads.runAndWaitSafely(() -> {
            if (absolute != this.absolute)
            {
                this.absolute = absolute;
                fireChanged(SettingKey.ENFORCE_XFORM_WINDOWS);
            }
        });
    }

    /** @return true if the cluster navigator is shown */
    public boolean isClusterNavigatorVisible()
    {
        return clusterNavigatorVisible;
    }

    /** @param visible true to show the cluster navigator */
    public void setClusterNavigatorVisible(boolean visible)
    {
        FxThreads.runAndWaitSafely(() -> {
            if (visible != clusterNavigatorVisible)
            {
                clusterNavigatorVisible = visible;
                fireChanged(SettingKey.CLUSTER_NAVIGATOR);
            }
        });
    }

    /**
     * Starts an operation of several steps, during which the views may wait to follow the document.
     *
     * @param name the operation, which {@link #endOperation(String)} ends
     */
    public void beginOperation(String name)
    {
        // Tokens are matched by name: each begin needs an end with the same name.
        updateScope.addToken(name);
    }

    /** @param name the operation that ends */
    public void endOperation(String name)
    {
        updateScope.removeToken(name);
    }

    /** @return active while an operation is under way */
    public BusyTracker getUpdateScope()
    {
        return updateScope;
    }

    /** Closes the CNX shown: the document is empty again. */
    @Override
    public void reset()
    {
        // Unlike setContents, this also clears the compound selection and fires SELECTION after
        // CONTENTS. The base class is reset last.
        FxThreads.runAndWaitSafely(() -> {
            peakList = null;
            profiles.reset();
            selection = ImmutableSet.of();
            activeKey = null;
            selectedClusters = ImmutableSet.of();
            activeCluster = null;
            fireChanged(Property.CONTENTS);
            fireChanged(Property.SELECTION);
            model.refresh();
            compoundStates.fireReset();
            super.reset();
        });
    }

    /** Stops computing concentrations and following the metaprofile. */
    @Override
    public void dispose()
    {
        // The listener is removed first, so later profile changes no longer reach the compound
        // states while the model shuts down.
        holder.removeListener(profileListener);
        model.dispose();
        super.dispose();
    }
}
