package bratenia.ccma.library.table;

import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.library.column.TableColumnSpec;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.util.BrandArtwork;
import bratenia.utils.StringUtils2;
import bratenia.utils.fxthread.CoalescedTask;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.InvalidationListener;
import javafx.scene.control.TableColumn;

/**
 * Table whose columns come from specs; column order, visibility and widths are saved under the
 * settings key and restored on construction.
 */
public class PersistentColumnTable extends AbstractLibraryTable
{
    //  ---------------------------------------------------------------------
    //  Object and Reference Variables
    //  ---------------------------------------------------------------------

    private final CommandHost host;
    private final String settingsKey;

    /**
     * Column list, width and visibility changes all schedule this task, which rewrites the whole
     * saved layout.
     */
    private final CoalescedTask changeNotifier = new CoalescedTask()
    {
        @Override
        public void execute()
        {
            PersistentColumnTable.this.saveColumnWidths();
        }
    };

    private InvalidationListener columnsListener;

    //  ---------------------------------------------------------------------
    //  Constructors
    //  ---------------------------------------------------------------------

    /**
     * Creates a new {@link PersistentColumnTable}.
     *
     * @param settingsKey a key to use for saving/loading column widths; or null
     *            to disable width persistence
     */
    public PersistentColumnTable(final CommandHost host, final Set columns, final String settingsKey)
    {
        Preconditions.checkNotNull(host);
        this.host = host;
        this.settingsKey = settingsKey;
        // Columns are built before their list listener is registered, so the initial setAll does
        // not schedule a save. ImmutableSet.copyOf rejects null elements.
        buildColumns(ImmutableSet.copyOf(columns));
        registerColumnListeners();
    }

    @Override
    public void dispose()
    {
        unregisterColumnListeners();
        super.dispose();
    }

    private void registerColumnListeners()
    {
        // Reordering, adding or removing columns also schedules a save, so column order persists.
        columnsListener = observable -> changeNotifier.schedule();
        getColumns().addListener(columnsListener);
    }

    private void unregisterColumnListeners()
    {
        getColumns().removeListener(columnsListener);
    }

    //  ---------------------------------------------------------------------
    //  Column Methods
    //  ---------------------------------------------------------------------

    /**
     * Builds all the table columns from the given specs. Columns found in the
     * saved settings come first, in their saved order, and are visible with
     * their saved widths; the others follow and are hidden.
     *
     * @param colSpecs descriptions of the columns to create; must not be null
     */
    @SuppressWarnings({"unchecked"})
    private void buildColumns(final Set colSpecs)
    {
        // Loaded keys are lowercased, so only specs with lowercase keys can match. For example, a
        // saved "mass=6.5;name=12.0;" with specs name, mass and ph gives the order mass, name, ph,
        // with ph hidden.
        final Map savedWidths = loadColumnWidths();
        List newColSpecs = new ArrayList(colSpecs.size());
        Set colset = new HashSet(colSpecs);
        for (Iterator iter = savedWidths.keySet().iterator(); iter.hasNext(); )
        {
            final String key = (String) iter.next();
            for (final Iterator iter2 = colSpecs.iterator(); iter2.hasNext(); )
            {
                final TableColumnSpec spec = (TableColumnSpec) iter2.next();
                if (spec.getKey().equals(key))
                {
                    newColSpecs.add(spec);
                    colset.remove(spec);
                    break;
                }
            }
        }
        // Specs without a saved entry follow in HashSet order, which is unspecified.
        newColSpecs.addAll(colset);
        List<TableColumn<ChosenFile, ?>> newColumns = new ArrayList();

        if (colSpecs != null)
        {
            for (final Object colSpec : newColSpecs)
            {
                final TableColumnSpec spec = (TableColumnSpec) colSpec;
                final String key = spec.getKey();
                // A column is visible only if it has a saved entry; with no key, nothing stored or
                // a malformed value, every column starts hidden.
                final boolean visible = savedWidths.containsKey(key);
                final double width = visible ? ((Double) savedWidths.get(key)).doubleValue() : -1;
                TableColumn column = createColumn(spec, visible, width);
                newColumns.add(column);
            }
        }

        getColumns().setAll(newColumns);
    }

    /**
     * Creates and returns a table column, given a spec.
     *
     * @param spec description of the column to create; must not be null
     * @param visible whether the column should be visible
     * @param width initial value for the column width; or -1 to use the
     *            preferred width defined in the columns spec
     * @return TableColumn
     */
    @SuppressWarnings({"unchecked"})
    private TableColumn createColumn(final TableColumnSpec spec, final boolean visible, final double width)
    {
        final TableColumn column = new TableColumn();

        // Set header
        if (spec.getIconPath() == null)
        {
            column.setText(spec.getHeaderText(true));
        }
        else
        {
            column.setGraphic(BrandArtwork.loadIcon(spec.getIconPath()));
        }

        // Set properties
        column.setId(spec.getKey());
        // getColumn matches this spec by identity, so callers must pass the same spec instance.
        column.setUserData(spec);

        column.setMinWidth(spec.getMinWidth());
        column.setMaxWidth(spec.getMaxWidth());
        column.setPrefWidth(width < 0 ? spec.getPrefWidth() : width);
        column.setResizable(spec.isResizable());
        column.setVisible(visible);

        // Add listeners, after properties are set.
        column.widthProperty().addListener((InvalidationListener) observable ->
        {
            // Every resize schedules a save; adding these listeners after the setters above keeps
            // the initial values from scheduling one.
            changeNotifier.schedule();
        });
        column.visibleProperty().addListener((InvalidationListener) observable ->
        {
            changeNotifier.schedule();
        });

        validateColumn(column);

        return column;
    }

    /**
     * Hook for subclasses to check each new column; here it only asserts that the column is
     * non-null.
     */
    protected void validateColumn(final TableColumn<ChosenFile, ?> column)
    {
        assert column != null;
    }

    @SuppressWarnings({"unchecked"})
    public TableColumn<ChosenFile, ?> getColumn(final TableColumnSpec item)
    {
        TableColumn<ChosenFile, ?> column = null;

        for (final Iterator iter = getColumns().iterator(); iter.hasNext(); )
        {
            final TableColumn col2 = (TableColumn) iter.next();
            final Object data = col2.getUserData();
            // Identity comparison; returns null when no column holds this exact spec.
            if (data == item)
            {
                column = col2;
                break;
            }
        }

        return column;
    }

    //  ---------------------------------------------------------------------
    //  Public API Methods
    //  ---------------------------------------------------------------------

    public CommandHost getHost()
    {
        return host;
    }

    //  ---------------------------------------------------------------------
    //  Private Methods
    //  ---------------------------------------------------------------------

    /**
     * Persists column widths to the user's preferences, if a settings key was
     * provided at construction time.
     */
    @SuppressWarnings({"unchecked"})
    private void saveColumnWidths()
    {
        // An empty column list never overwrites a saved layout.
        if (settingsKey == null || getColumns().isEmpty())
        {
            return;
        }

        // Format is "key=multiple;" per visible column in display order; hidden columns are left
        // out, so they load hidden.
        final StringBuffer buff = new StringBuffer();
        for (final Iterator iter = getColumns().iterator(); iter.hasNext(); )
        {
            final TableColumn column = (TableColumn) iter.next();
            final double width = column.getWidth();
            Object userData = column.getUserData();
            if (column.isVisible() && userData instanceof TableColumnSpec)
            {
                buff.append(((TableColumnSpec) userData).getKey());
                buff.append('=');
                // store the width as a multiple of the base size, to two decimals.
                buff.append("" + (((int) (width / Sizes.baseUnit * 100.0)) / 100.0));
                buff.append(';');

            }
        }

        Prefs.set(settingsKey, buff.toString());
    }

    /**
     * Loads column widths from the user's preferences, if any were previously
     * stored. Saved widths are multiples of the base size, so they are
     * converted back based on the current base size each time a table is
     * loaded. Nothing is loaded if no settings key was provided at
     * construction time.
     *
     * @return a map of column keys to saved widths; never null, but may be
     *         empty if no width info was found
     */
    private LinkedHashMap loadColumnWidths()
    {
        LinkedHashMap map = Maps.newLinkedHashMap();
        // With no settings key or no stored value, the result is an empty map.
        String widths = (settingsKey == null ? null : Prefs.getString(settingsKey));
        boolean good = widths != null;

        if (good)
        {
            final String[] parts = widths.split(";");

            for (String pstr : parts)
            {
                // Empty segments from doubled or leading separators are skipped.
                if (!StringUtils2.isBlank(pstr))
                {
                    String[] elm = pstr.split("=");

                    if (elm.length != 2)
                    {
                        // Any malformed entry discards the whole saved layout, including entries
                        // already parsed.
                        good = false;
                        break;
                    }
                    String key = elm[0];
                    String val = elm[1];

                    if (StringUtils2.isBlank(key) || StringUtils2.isBlank(val))
                    {
                        good = false;
                        break;
                    }

                    Double width = null;
                    try
                    {
                        width = Double.valueOf(val);

                    }
                    catch (NumberFormatException e)
                    {
                        good = false;
                        break;
                    }
                    if (width < 0)
                    {
                        // createColumn treats -1 as "use the spec's preferred width".
                        width = -1.0;           // magic width value, same as initial value.
                    }
                    else
                    {                           // convert the stored multiple back to a width.
                        width = Sizes.em(width);
                    }
                    // A repeated key overwrites the width but keeps its first position in the
                    // LinkedHashMap order.
                    map.put(key.toLowerCase().trim(), width);
                }

            }
        }
        if (!good)
        {
            map.clear();
        }
        return map;
    }
}
