/*
 * Formats a valid pH range with the configured pH format, either as one number or as a
 * bottom-to-top range text.
 */
package bratenia.ccma.compoundtable.cell;

import bratenia.ccma.application.AppSettings;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.utils.range.DoubleRange;

import java.math.BigDecimal;
import java.text.Format;

class PhRangeCell extends StyledTableCell<DoubleRange> {

    private final Format phFormat;

    PhRangeCell() {
        super(false);
        phFormat = AppSettings.phRangeFormat.createFormat();
    }

    @Override
    protected String format(DoubleRange range) {
        String resultText;
        // A zero-length range collapses to a single value, so a range of 7 to 7 shows only the
        // upper bound, 7.
        if (range.length().equals(BigDecimal.ZERO)) {
            resultText = phFormat.format(range.upperBound());
        } else {
            // For a range of 6 to 8, each bound is formatted on its own and then placed into the
            // localized range pattern.
            String formattedTop = phFormat.format(range.upperBound());
            String formattedBottom = phFormat.format(range.lowerBound());
            resultText = UiStrings.printf(UiStrings.cmpTablePHRangeFormat$, formattedBottom, formattedTop); // bottom then top in a range
        }
        return resultText;
    }

}
