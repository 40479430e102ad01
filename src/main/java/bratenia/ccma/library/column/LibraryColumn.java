package bratenia.ccma.library.column;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.model.ChosenFile;
import bratenia.utils.StringUtils2;

public enum LibraryColumn implements TableColumnSpec<ChosenFile>
{
    /*
     * Keys are used to persist column widths in a delimited string.
     */

    AUTHOR(UiStrings.cmpTableAuthorHeaderText$, null,
            null, "author", true,
            Sizes.em(2.5), -1d, Sizes.em(9.5),
            true, true),

    CCID(UiStrings.cmpTableCCIDHeaderText$, null,
            null, "cuid", true,
            Sizes.em(2.5), -1d, Sizes.em(8.5),
            true, true),

    CLUSTERS(UiStrings.cmpTableClustersHeaderText$, null,
            null, "clstrs", true,
            Sizes.em(2.5), -1d, Sizes.em(8.5),
            true, true),

    COMMENT(UiStrings.cmpTableCommentHeaderText$, null,
            null, "cmmt", true,
            Sizes.em(2.5), -1d, Sizes.em(16.5),
            true, true),

    MAGNET_FREQ(UiStrings.cmpTableMagnetFreqHeaderText$, UiStrings.cmpTableMagnetFreqHeaderUnitText$,
            null, "freq", true,
            Sizes.em(2.5), -1d, Sizes.em(11.0),
            true, true),

    MODIFIED(UiStrings.cmpTableModifiedHeaderText$, null,
            null, "mdate", true,
            Sizes.em(2.5), -1d, Sizes.em(11.5),
            true, true),

    MOL_FORUMLA(UiStrings.cmpTableMolFormulaHeaderText$, null,
            null, "molf", true,
            Sizes.em(2.5), -1d, Sizes.em(11.5),
            true, true),

    MOL_WEIGHT(UiStrings.cmpTableMolWeightHeaderText$, UiStrings.cmpTableMolWeightHeaderUnitText$,
            null, "molw", true,
            Sizes.em(2.5), -1d, Sizes.em(11.5),
            true, true),

    NAME(UiStrings.cmpTableNameColumnHeaderText$, null,
            null, "name", true,
            Sizes.em(2.5), -1d, Sizes.em(22.0),
            true, true),

    PULSE_SEQ(UiStrings.cmpTablePulseSeqHeaderText$, null,
            null, "pseq", true,
            Sizes.em(2.5), -1d, Sizes.em(10.0),
            true, true),

    STATUS(UiStrings.cmpTableStatusColumnHeaderText$, null,
            "/graphics/icons/common/comptable/14x14/status.header.png", "status", false,
            Sizes.em(3.3), Sizes.em(3.3), Sizes.em(3.3),
            false, false),


    FIT_STYLE(UiStrings.cmpTableFitStyleHeaderText$, null,
            null, "fstyle", true,
            Sizes.em(2.5), -1d, Sizes.em(10.0),
            true, true),

    UUID(UiStrings.cmpTableUUIDHeaderText$, null,
            null, "uuid", true,
            Sizes.em(2.5), -1d, Sizes.em(22.0),
            true, true),

    VALID_PH(UiStrings.cmpTableValidPHHeaderText$, null,
            null, "optph", true,
            Sizes.em(2.5), -1d, Sizes.em(8.5),
            true, true);

    private final String header;
    private final String headerText;
    private final String iconPath;
    private final boolean resizable;
    private final double minWidth;
    private final double maxWidth;
    private final double prefWidth;
    private final boolean visibleByDefault;
    private final boolean removable;
    private final String key;

    //  ---------------------------------------------------------------------
    //  Constructors
    //  ---------------------------------------------------------------------

    /**
     * Creates a new {@link LibraryColumn}.
     *
     * @param header the table column header, must not be null
     * @param unit optional unit appended to the header text
     * @param iconPath path to header graphic for the column
     * @param key the column key, must not be null
     * @param resizable whether the column is resizable
     * @param minWidth minimum column width, must not be negative
     * @param maxWidth maximum column width; if less than minWidth, a very
     *            large maximum is used
     * @param prefWidth preferred column width, must not be negative
     * @param visibleByDefault whether the column should be visible by default
     *            the first time it is loaded, before user changes persist its
     *            visibility setting
     * @param removable whether the column is removable
     */
    private LibraryColumn(final String header, final String unit, final String iconPath, final String key, final boolean resizable,
            final double minWidth, final double maxWidth, final double prefWidth, final boolean visibleByDefault, final boolean removable)
    {
        if (minWidth < 0.0d
                || header == null
                || key == null
                || prefWidth < 0.0d)
        {
            throw new IllegalArgumentException();
        }

        this.header = header;
        this.headerText = StringUtils2.isBlank(unit) ? header : header + " ("+unit+")";
        this.iconPath = iconPath;
        this.key = key;
        this.resizable = resizable;
        this.minWidth = minWidth;
        this.maxWidth = maxWidth < minWidth ? 9999999.0 : maxWidth;
        this.prefWidth = prefWidth;
        this.visibleByDefault = visibleByDefault;
        this.removable = removable;
    }

    //  ---------------------------------------------------------------------
    //  Public API Methods
    //  ---------------------------------------------------------------------

    @Override
    public String getHeaderText(final boolean withUnits)
    {
        return withUnits ? headerText : header;
    }

    @Override
    public String getIconPath()
    {
        return iconPath;
    }

    @Override
    public boolean isResizable()
    {
        return resizable;
    }

    @Override
    public double getMinWidth()
    {
        return minWidth;
    }

    @Override
    public double getMaxWidth()
    {
        return maxWidth;
    }

    @Override
    public double getPrefWidth()
    {
        return prefWidth;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public boolean isVisibleByDefault()
    {
        return visibleByDefault;
    }
}
