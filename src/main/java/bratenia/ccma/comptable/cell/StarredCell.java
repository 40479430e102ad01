package bratenia.ccma.comptable.cell;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.compoundtable.cell.StyledTableCell;
import bratenia.ccma.util.BrandArtwork;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.h.b.a.adjust.AdjustStarsAction;

import javafx.geometry.Pos;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;

/**
 * Extension of StyledTableCell class to display Starred CompTable cell
 */
class StarredCell extends StyledTableCell<Boolean>
{
    private static final Image STARRED_ICON       = BrandArtwork.load("/graphics/icons/profiler/comptable/14x14/starred.png");
    private static final Image UNSTARRED_ICON     = BrandArtwork.load("/graphics/icons/profiler/comptable/14x14/not.starred.png");
    private final ToggleButton starButton         = new IconToggleButton(STARRED_ICON, UNSTARRED_ICON);

    /**
     * Public constructor.
     */
    public StarredCell()
    {
        super(false);
        this.setAlignment(Pos.BASELINE_CENTER);
        this.setGraphic(starButton);
        starButton.setFocusTraversable(false);
        starButton.setMouseTransparent(true);
        // Mouse events aimed at the cell itself are consumed and a retargeted copy is fired at the
        // mouse-transparent button. A click anywhere in the cell toggles the star unless the
        // button is disabled.
        this.addEventFilter(MouseEvent.ANY, event ->
        {
            if (event.getTarget() == this)
            {
                event.consume();
                if (!starButton.isDisabled())
                    starButton.fireEvent(event.copyFor(event.getSource(), starButton));
            }
        });
        // Installs the action handler and visibility binding once per cell. onRowReady removes
        // both through setStyleSet.
        refreshDisplay();
    }

    /**
     * Releases the button's action handler and visibility binding, then delegates to the base class.
     */
    @Override
    public void onRowReady()
    {
        // Detaches the handler and binding before the base class runs. After this the button no
        // longer raises star requests.
        this.setStyleSet();
        super.onRowReady();
    }

    /**
     * Installs the button's action handler and binds its visibility to the cell's non-empty state.
     */
    private void refreshDisplay()
    {
        starButton.setOnAction(event ->
        {
            // Raise a stars adjust action request
            CompoundKey key = this.getCompound();
            AppController ac = (AppController)getDataModel();
            // Read after the toggle, so this is the newly requested star state.
            boolean starred = starButton.isSelected();
            if (key != null && ac != null)
            {
                MetaProfile mp = ac.getProjectState().getMetaProfile();
                if (mp != null)
                {
                    // Don't respond to button changes which do not change the value
                    if (mp.getAnnotations(key).isStarred() != starred)
                        ac.execute(AdjustStarsAction.toggleStar(ac, key, starred));
                }
            }
        });
        // Hides the button on empty rows. The binding must be released with unbind() before it can
        // be set directly.
        starButton.visibleProperty().bind(this.emptyProperty().not());
    }

    /**
     * Removes the button's action handler and visibility binding.
     */
    private void setStyleSet()
    {
        starButton.setOnAction(null);
        starButton.visibleProperty().unbind();
    }

    /**
     * Sets this cell's state and value.
     *
     * @param starred Value to be used for this cell when it is not empty.
     * @param empty Flag indicating whether this cell is empty.
     */
    public void setStarredState(Boolean starred, boolean empty)
    {
        super.updateItem(starred, empty);
        // An empty row or a null item always shows as unstarred.
        starButton.setSelected(!empty && starred != null && starred.booleanValue());
    }

    /**
     * Method that defines the format of custom text if empty != true
     * @param starred object which custom format should be displayed.
     * @return String - custom info to display
     */
    @Override
    protected String format(Boolean starred)
    {
        return starred.booleanValue() ? UiStrings.cmpTableYesRenderString$ : UiStrings.cmpTableNoRenderString$;
    }

    @Override
    public String getTooltipText()
    {
        // No tooltip for this cell
        return null;
    }

    @Override
    @SuppressWarnings({"unchecked"})    // between column setup and AppController, Boolean will be passed in
    public void updateItem(Boolean item, boolean empty)
    {
        this.setStarredState(item, empty);
    }

}
