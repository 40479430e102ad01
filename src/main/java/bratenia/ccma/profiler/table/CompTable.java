/*
 * Fills the compound table's cells from the window's project state, computing each CompTableColumn
 * value on demand in valueOf. Every such cell is a binding on a revision counter, so refreshValues
 * re-reads every cell at once by bumping it, and it also drops the cached curves when they may
 * have changed. Curves are sampled once per compound key and kept in a map until
 * refreshValues(true) clears it. The area and matched cells both use that cached curve, scaled by
 * the compound's concentration. refreshValues must be called on the FX thread.
 */
package bratenia.ccma.profiler.table;

import bratenia.ccma.application.prefs.groups.MiscPrefs;
import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.ConcentrationUnit;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.chemistry.MolarConcentration;
import bratenia.ccma.chemistry.MolecularWeight;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.compoundtable.cell.CellFactoryAssigner;
import bratenia.ccma.comptable.cell.ColumnCellFactory;
import bratenia.ccma.core.model.info.CompoundDatabase;
import bratenia.ccma.h.comptable.columns.CompTableColumn;
import bratenia.ccma.library.column.LibraryColumn;
import bratenia.ccma.library.column.TableColumnSpec;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.profile.meta.Annotations;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.control.ActionWithArgumentAdapter;
import bratenia.ccma.profiler.control.ConcentrationModel;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.table.menu.SelectionTableView;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;

/**
 * The Profiler's table of compounds: the library's compounds, with the concentration, maximum concentration,
 * area, annotations, transforms and fits that the window's document gives each of them.
 */
public final class CompTable extends SelectionTableView
{
    /** The value of a concentration cell whose concentration is not known. */
    public static final double UNKNOWN_VALUE = -1.213494232421553E07;

    /** Changes whenever the values of the document's columns may have changed. */
    private IntegerProperty revision;
    /**
     * Created on first request in getCellFactoryAssigner and then reused for every later request.
     */
    private CellFactoryAssigner cellFactory;
    /**
     * Keyed by compound; an empty Optional records that a compound had no curve, so
     * computeIfAbsent does not try to sample it again. Only refreshValues(true) clears it.
     */
    private Map<CompoundKey, Optional<ConcentrationModel.Samples>> curves;
    /**
     * Non-null only while an inline edit is in progress, as reported through setEditor;
     * cancelEditing reads it.
     */
    private TextField editor = null;

    /** @param window the Profiler window whose document the table shows */
    public CompTable(AppController window)
    {
        // The table offers the columns of both enums as one set, with the chosen columns kept
        // under the compound-table columns preference.
        super(window, ImmutableSet.<TableColumnSpec>builder().add(CompTableColumn.values()).add(LibraryColumn.values())
            .build(), MiscPrefs.COMPOUND_TABLE_COLUMNS);
        // the maximum concentrations are computed in the background, after the document's values
        window.getProjectState().getCompoundStates().addListener(new ActionWithArgumentAdapter()
        {
            @Override
            public void concentrationChanged(CompoundKey key, boolean userModified)
            {
                // The cached curves are kept, so the cells re-read their values without resampling
                // any curve.
                refreshValues(false);
            }
        });
        // Only the concentration cells edit inline: the other cells are not editable
        setEditable(true);
    }

    /**
     * Tells the table that the document changed: its values are read again. Must be called on the FX thread.
     *
     * @param curvesChanged true if the spectrum or the transforms changed, so that the compounds' curves change
     */
    public void refreshValues(boolean curvesChanged)
    {
        // The revision property and the curve map are used without locking, so they are only
        // touched from the FX thread.
        FxThreads.assertThread(true);
        if (curvesChanged)
        {
            // With the map empty, the next curveOf call for each key samples its curve again.
            getCurves().clear();
        }
        // Each binding made in validateColumn depends on this property, so any change invalidates
        // every compound-column cell and makes it call valueOf again.
        getRevision().set(getRevision().get() + 1);
    }

    /**
     * @param editor the editor of the cell being edited inline, or null once the edit ended; a document that changes
     *    ends the edit
     */
    public void setEditor(TextField editor)
    {
        this.editor = editor;
    }

    /** Ends the inline edit in progress, if any. */
    public void cancelEditing()
    {
        if (editor != null)
        {
            // A row of -1 ends the table's edit; clearing the editor makes a second call do
            // nothing.
            edit(-1, null);
            editor = null;
        }
    }

    @Override
    protected CellFactoryAssigner getCellFactoryAssigner()
    {
        if (cellFactory == null)
        {
            cellFactory = new ColumnCellFactory();
        }
        return cellFactory;
    }

    @Override
    protected void validateColumn(TableColumn<ChosenFile, ?> column)
    {
        super.validateColumn(column);
        // Only compound columns get a value factory here; library columns keep the setup from the
        // superclass.
        if (column.getUserData() instanceof CompTableColumn)
        {
            final CompTableColumn spec = (CompTableColumn) column.getUserData();
            @SuppressWarnings("unchecked")
            final TableColumn<ChosenFile, Object> values = (TableColumn<ChosenFile, Object>) column;
            // The binding's only dependency is the revision, so a cell updates only when
            // refreshValues runs, not when the state it reads changes.
            values.setCellValueFactory(features -> Bindings.createObjectBinding(
                () -> valueOf(spec, features.getValue()), getRevision()));
        }
    }

    private IntegerProperty getRevision()
    {
        if (revision == null)
        {
            revision = new SimpleIntegerProperty();
        }
        return revision;
    }

    private Map<CompoundKey, Optional<ConcentrationModel.Samples>> getCurves()
    {
        if (curves == null)
        {
            curves = Maps.newHashMap();
        }
        return curves;
    }

    private Object valueOf(CompTableColumn spec, ChosenFile row)
    {
        final ProjectState state = ((AppController) getHost()).getProjectState();
        final MetaProfile profile = state.getMetaProfile();
        // Without a profile or a spectrum, every compound cell is empty (null).
        if (row == null || profile == null || state.getPeakList() == null)
        {
            return null;
        }
        final CompoundKey key = row.getKey();
        final Concentration concentration = profile.getConcentration(key);
        switch (spec)
        {
            case CONCENTRATION:
                return inUnit(state, row, concentration);
            case MAXIMUM_CONC:
                return inUnit(state, row, state.getCompoundStates().getConcentration(key));
            case AREA:
                return areaOf(state, key, concentration);
            case COLOR:
                return profile.getAnnotations(key).getColor();
            case STARRED:
                return profile.getAnnotations(key).isStarred();
            case PINNED:
                return profile.getAnnotations(key).isPinned();
            case TRANSFORMED:
                return transformsOf(state, key);
            case MATCHED:
                return matchesOf(state, key, concentration);
            case AUTOFIT:
                return fitsOf(state, key);
            default:
                return null;
        }
    }

    private static Double inUnit(ProjectState state, ChosenFile row, Concentration concentration)
    {
        final ConcentrationUnit unit = state.getConcentrationUnit();
        final MolecularWeight mw = CompoundDatabase.lookup(row.getCompoundId()).getMolecularWeight();
        if (concentration.isUnknown() || (unit == ConcentrationUnit.MG_PER_DLITRE && mw.isUnknown()))
        {
            // Returns the sentinel when the concentration is unknown, or when mg/dL is asked for
            // but the molecular weight needed to convert is unknown.
            return UNKNOWN_VALUE;
        }
        return concentration.getValueIn(unit, mw);
    }

    private ConcentrationModel.Samples curveOf(ProjectState state, CompoundKey key)
    {
        // A missing compound stores an empty Optional, which orElse turns into null for the
        // callers.
        return getCurves().computeIfAbsent(key, k -> {
            final Compound compound = state.getCompoundStore().getCompound(k);
            return Optional.ofNullable(compound == null ? null
                : ConcentrationModel.sample(state.getPeakList(), compound, state.getMetaProfile(), k));
        }).orElse(null);
    }

    private MolarConcentration areaOf(ProjectState state, CompoundKey key, Concentration concentration)
    {
        // An unknown concentration skips sampling and yields the unknown area.
        final ConcentrationModel.Samples curve = concentration.isUnknown() ? null : curveOf(state, key);
        if (curve == null)
        {
            return MolarConcentration.UNKNOWN;
        }
        double sum = 0.0;
        for (double value : curve.values)
        {
            sum += value;
        }
        final PeakList peakList = state.getPeakList();
        // The area is concentration × sum of curve samples × ppm per point ÷ the SI-to-points
        // scale factor. For example, samples 0.2 and 0.3, concentration 2, 0.001 ppm per point and
        // a factor of 4 give 2 × 0.5 × 0.001 / 4 = 0.00025.
        return MolarConcentration.of(concentration.getValue() * sum * peakList.getPpmPerPoint()
            / peakList.convertScale(bratenia.ccma.chemistry.ScaleUnit.SI, bratenia.ccma.chemistry.ScaleUnit.PTS, 1.0));
    }

    private static Integer transformsOf(ProjectState state, CompoundKey key)
    {
        final MetaProfile profile = state.getMetaProfile();
        final int moved = profile.countTransforms(key);
        // With no transforms, the compound is not looked up and 0 is returned.
        final Compound compound = moved == 0 ? null : state.getCompoundStore().getCompound(key);
        if (compound != null)
        {
            for (Object cluster : profile.transformsFor(key).keySet())
            {
                final int index = ((ClusterKey) cluster).getClusterIndex();
                // Cluster indices past the compound's cluster count are skipped. If a shifted
                // center falls outside its cluster's bounds, the count is returned negated; for
                // example, 3 transforms with one moved out of bounds give -3.
                if (index < compound.getClusterCount() && !compound.getClusterBounds(index).contains(
                    compound.getClusterCenter(index) + profile.getTransform((ClusterKey) cluster).getPpm()))
                {
                    return -moved;
                }
            }
        }
        return moved;
    }

    /**
     * @param key a compound of the document
     * @return the clusters of the compound that match the spectrum, as its Matched cell counts them
     */
    public ImmutableSet<Integer> getMatches(CompoundKey key)
    {
        final ProjectState state = ((AppController) getHost()).getProjectState();
        return matchesOf(state, key, state.getMetaProfile().getConcentration(key));
    }

    /** @return the clusters whose tallest peak explains at least half of the spectrum where it stands */
    private ImmutableSet<Integer> matchesOf(ProjectState state, CompoundKey key, Concentration concentration)
    {
        // An unknown concentration or a missing compound, which also skips sampling, gives an
        // empty set.
        final Compound compound = concentration.isUnknown() ? null : state.getCompoundStore().getCompound(key);
        final ConcentrationModel.Samples curve = compound == null ? null : curveOf(state, key);
        if (curve == null)
        {
            return ImmutableSet.of();
        }
        final PeakList peakList = state.getPeakList();
        final double[] points = peakList.getPeaks();
        final ImmutableSet.Builder<Integer> matched = ImmutableSet.builder();
        // The cluster and peak reads are done while holding the compound's monitor.
        synchronized (compound)
        {
            for (int cluster = 0; cluster < compound.getClusterCount(); cluster++)
            {
                int tallest = -1;
                for (int peak = 0; peak < compound.getPeakCount(cluster); peak++)
                {
                    // Only a strictly greater height replaces the current tallest peak, so on a
                    // tie the earliest peak is kept.
                    if (tallest < 0 || compound.getPeakHeight(cluster, peak) > compound.getPeakHeight(cluster, tallest))
                    {
                        tallest = peak;
                    }
                }
                // A cluster with no peaks keeps -1 and is never matched.
                if (tallest >= 0)
                {
                    final double shift = state.getMetaProfile().getTransform(new ClusterKey(key, cluster)).getPpm();
                    // The tallest peak's ppm position, plus the cluster's shift, is converted to a
                    // spectrum point index and rounded to the nearest point.
                    final int index = (int) Math.round(peakList.convert(FrequencyUnit.PPM, FrequencyUnit.PTS,
                        compound.getPeakPosition(cluster, tallest) + shift));
                    // A cluster matches when the point lies inside the spectrum, is positive, and
                    // the scaled curve there reaches half of it. For example, a point of 10,
                    // concentration 2 and curve value 3 give 6 ≥ 5, so the cluster is matched.
                    if (index >= 0 && index < points.length && points[index] > 0.0
                        && concentration.getValue() * curve.get(index) >= 0.5 * points[index])
                    {
                        matched.add(cluster);
                    }
                }
            }
        }
        return matched.build();
    }

    /** @return the clusters of an autofitted compound */
    private static ImmutableSet<Integer> fitsOf(ProjectState state, CompoundKey key)
    {
        // Only a flagged concentration leads to a compound lookup; otherwise the set stays empty.
        final Compound compound = state.getMetaProfile().getConcentration(key).isFlagged()
            ? state.getCompoundStore().getCompound(key) : null;
        final ImmutableSet.Builder<Integer> fitted = ImmutableSet.builder();
        // Lists every cluster index from 0 up to the cluster count; a null compound stops the loop
        // at once.
        for (int cluster = 0; compound != null && cluster < compound.getClusterCount(); cluster++)
        {
            fitted.add(cluster);
        }
        return fitted.build();
    }

    /** @return the keys of the rows shown */
    public Set<CompoundKey> getItemKeys()
    {
        final ImmutableSet.Builder<CompoundKey> keys = ImmutableSet.builder();
        // Rows sharing a key add it once, because the builder keeps only the first occurrence.
        getItems().forEach(row -> keys.add(row.getKey()));
        return keys.build();
    }
}
