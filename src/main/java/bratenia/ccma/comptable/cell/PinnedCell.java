package bratenia.ccma.comptable.cell;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.compoundtable.cell.StyledTableCell;
import bratenia.ccma.util.BrandArtwork;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.h.b.a.adjust.AdjustPinsAction;

import javafx.geometry.Pos;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;

/**
 * Extension of StyledTableCell class to display Pinned CompTable cell
 */
class PinnedCell extends StyledTableCell<Boolean>
{
    private static final Image PINNED_ICON      = BrandArtwork.load("/graphics/icons/profiler/comptable/14x14/pinned.png");
    private static final Image UNPINNED_ICON    = BrandArtwork.load("/graphics/icons/profiler/comptable/14x14/not.pinned.png");
    private final ToggleButton pinButton        = new IconToggleButton(PINNED_ICON, UNPINNED_ICON);

    /**
     * Public constructor.
     */
    public PinnedCell()
    {
        super(false);
        this.setAlignment(Pos.BASELINE_CENTER);
        this.setGraphic(pinButton);
        pinButton.setFocusTraversable(false);
        // The button takes no mouse input of its own. Every click lands on the cell and reaches
        // the button only through the filter below.
        pinButton.setMouseTransparent(true);
        // Mouse events aimed at the cell itself are consumed so the cell does not handle them. A
        // copy retargeted to the button lets a click anywhere in the cell toggle it. A disabled
        // button receives nothing.
        this.addEventFilter(MouseEvent.ANY, event ->
        {
            if (event.getTarget() == this)
            {
                event.consume();
                if (!pinButton.isDisabled())
                    pinButton.fireEvent(event.copyFor(event.getSource(), pinButton));
            }
        });
        pinButton.setOnAction(event ->
        {
            // Raise a pins adjustment request
            CompoundKey key = this.getCompound();
            AppController ac = (AppController)getDataModel();
            // Read after the toggle, so this is the newly requested pin state, not the previous
            // one.
            boolean pinned = pinButton.isSelected();
            if (key != null && ac != null)
            {
                MetaProfile mp = ac.getProjectState().getMetaProfile();
                if (mp != null)
                {
                    // Don't respond to button changes which do not change the value
                    if (mp.getAnnotations(key).isPinned() != pinned)
                        ac.execute(AdjustPinsAction.pinCompound(ac, key, pinned));
                }
            }
        });
        // Hides the button on empty rows. Unbound in onRowReady.
        pinButton.visibleProperty().bind(this.emptyProperty().not());
    }

    /**
     * Releases the button's action handler and visibility binding, then delegates to the base class.
     */
    @Override
    public void onRowReady()
    {
        // Undoes the handler and binding installed in the constructor. After this the button no
        // longer raises pin requests.
        pinButton.setOnAction(null);
        pinButton.visibleProperty().unbind();
        super.onRowReady();
    }

    /**
     * Sets this cell's state and value.
     *
     * @param pinned Value to be used for this cell when it is not empty.
     * @param empty Flag indicating whether this cell is empty.
     */
    public void setPinnedState(Boolean pinned, boolean empty)
    {
        super.updateItem(pinned, empty);
        // An empty row or a null item always shows as unpinned.
        pinButton.setSelected(!empty && pinned != null && pinned.booleanValue());
    }

    /**
     * Method that defines the format of custom text if empty != true
     * @param pinned object which custom format should be displayed.
     * @return String - custom info to display
     */
    @Override
    protected String format(Boolean pinned)
    {
        return pinned.booleanValue() ? UiStrings.cmpTableYesRenderString$ : UiStrings.cmpTableNoRenderString$;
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
        this.setPinnedState(item, empty);
    }
 }
