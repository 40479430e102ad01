/*
 * Shows, in a centred table cell, how many indices are in the cell's set of matched peaks, or a
 * placeholder text when the compound's chosen file uses region-based fitting. Its tooltip looks up
 * the compound in the project's compound store through the data model, formats the cluster centre
 * of each matched index in ppm, and joins them into a singular or plural message.
 */
package bratenia.ccma.comptable.cell;

import bratenia.ccma.compound2.Compound;
import bratenia.ccma.compound2.FitStyle;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.compoundtable.cell.StyledTableCell;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javafx.geometry.Pos;

/**
 * Extension of StyledTableCell class to display matched peaks cell
 */
class MatchedCell extends StyledTableCell<ImmutableSet<Integer>>
{
    /**
     * Two decimal places with a ppm suffix, so a centre of 1.2345 shows as 1.23 ppm.
     */
    private static final NumberFormat PPM_FORMAT = new DecimalFormat("0.00 ppm");

    /**
     * Public constructor.
     */
    public MatchedCell()
    {
        super(false);
        this.setAlignment(Pos.BASELINE_CENTER);
    }

    /**
     * Method that defines custom text to be displayed if item != null.
     * @param item Item which is custom info should be displayed, not null.
     * @return String - custom text for display
     */
    @Override
    protected String format(ImmutableSet<Integer> item)
    {
        CompoundKey key = this.getCompound();
        // A missing compound key gives no chosen file, which keeps the count shown.
        ChosenFile file = (key == null) ? null : ChangeManager.getInstance().getChosenFile(key);
        boolean unknown = (file != null && file.getFitStyle() == FitStyle.REGION_BASED);
        // For example, a set {3, 7} shows 2.
        return unknown ? ProfilerMessages.unknownTableText$ : Integer.toString(item.size());
    }

    /** {@inheritDoc} */
    @Override
    @SuppressWarnings({"unchecked"})
    public String getTooltipText()
    {
        AppController ac = (AppController)getDataModel();
        CompoundKey key = this.getCompound();
        // Without a data model or compound key no compound is found, so the list stays empty and
        // the tooltip is null.
        Compound compound = (ac == null || key == null) ? null : ac.getProjectState().getCompoundStore().getCompound(key);
        Set<Integer> matches = (Set<Integer>)this.getItem();
        // Each matched index becomes the compound's formatted cluster centre.
        List<String> ppmDisplays = (compound == null || matches == null) ? new LinkedList<>() : Lists.newLinkedList(Iterables.transform(matches, (index) -> PPM_FORMAT.format(compound.getClusterCenter(index))));
        // Sorting the formatted text and then reversing it gives descending string order.
        Collections.sort(ppmDisplays);
        Collections.reverse(ppmDisplays);
        // Create the tooltip display string
        String tooltip = null;
        if (ppmDisplays == null || ppmDisplays.isEmpty())
            tooltip = null;
        else
        {
            String displays = Joiner.on(", ").join(ppmDisplays);
            // One match picks the singular message, more than one the plural; both take the
            // comma-joined list.
            if (ppmDisplays.size() == 1)
                tooltip = ProfilerMessages.printf(ProfilerMessages.singular(ProfilerMessages.cmpTableMatchedTooltipText$), displays);
            else
                tooltip = ProfilerMessages.printf(ProfilerMessages.plural(ProfilerMessages.cmpTableMatchedTooltipText$), displays);
        }
        return tooltip;
    }
}
