/*
 * Quick-filter type for location text that begins with "@". createFilter parses "@x" or "@x to y"
 * into a DoubleRange and wraps it in a LocationFilter for the pane's document. describe builds a
 * hint in the same syntax from the current peak list's ppm span. Both methods cast the context to
 * LocationFilterPane.
 */
package bratenia.ccma.h.a.location;

import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.app.ui.quickfilter.Filter;
import bratenia.ccma.app.ui.quickfilter.FilterContext;
import bratenia.ccma.app.ui.quickfilter.QuickFilter;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.StringUtils2;
import bratenia.utils.range.DoubleRange;

/**
 * Allows the user to filter targets based on a match of location
 */
final class LocationQuickFilterType extends QuickFilter {
    LocationQuickFilterType() {

    }

    @Override
    public Filter createFilter(FilterContext context, String text) {
        // Text that does not start with "@" yields null. A LocationFilter is still created when
        // parsing fails, but its range is then null.
        if (isLocationText(text)) {
            DoubleRange range = parseRange(text);
            return new LocationFilter(((LocationFilterPane) context).getDocument(), text, range);
        }
        return null;
    }

    @Override
    public String describe(FilterContext context) {
        String retVal = new String();
        LocationFilterPane locationFilterPane = (LocationFilterPane) context;
        ProjectState document = locationFilterPane.getDocument().getProjectState();

        // Without a peak list, describe returns an empty string.
        PeakList s = document.getPeakList();

        if (s != null) {
            // Converts the point count and point 0 to ppm, giving the two ends shown in the hint.
            int range = s.getFreqDomainSize();
            double lowerPpm = s.convert(FrequencyUnit.PTS, FrequencyUnit.PPM, range);
            double upperPpm = s.convert(FrequencyUnit.PTS, FrequencyUnit.PPM, 0.0);

            retVal = ProfilerMessages.printf("@ %.3f to  %.3f", lowerPpm, upperPpm);
        }

        return retVal;
    }

    @Override
    public boolean isLocationText(String text) {
        // Whitespace-only or null text is rejected before the prefix check.
        return !StringUtils2.isBlank(text) && text.startsWith("@");
    }

    @Override
    public String getName() {
        return ProfilerMessages.quickFilterLocationQFTypeName$;
    }

    private DoubleRange parseRange(String rangeString) {
        DoubleRange retVal = null;

        if (rangeString != null) {
            // Spaces are removed first, so "@ 1.5 to 3" becomes "@1.5to3" and splits into "@1.5"
            // and "3".
            rangeString = rangeString.replaceAll(" ", "");

            String[] v = rangeString.split("to");

            for (int i = 0; i < v.length; i++) {
                v[i] = v[i].trim();
                if (v[i].startsWith("@")) {
                    v[i] = v[i].replace("@", "");
                }
            }

            try {
                // One piece gives a zero-width range at that ppm. Two pieces are kept in the order
                // typed. Any other count, such as "1to2to3", leaves the result null.
                if (v.length == 1) {
                    double position = Double.parseDouble(v[0]);
                    retVal = new DoubleRange(position, position);
                } else if (v.length == 2) {
                    double lowerpPpm = Double.parseDouble(v[0]);
                    double upperpPpm = Double.parseDouble(v[1]);
                    retVal = new DoubleRange(lowerpPpm, upperpPpm);
                }
            } catch (NumberFormatException e) {
                retVal = null;
            }
        }

        return retVal;
    }
}
