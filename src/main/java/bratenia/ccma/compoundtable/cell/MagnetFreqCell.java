/*
 * Formats spectrometer frequencies with the application's configured number format.
 */
package bratenia.ccma.compoundtable.cell;

import bratenia.ccma.application.AppSettings;

import java.text.Format;
import java.text.NumberFormat;

/**
 * TableCell for spectrometer freq.
 */
class MagnetFreqCell extends StyledTableCell<Double> {

    private final Format numberFormat;

    MagnetFreqCell() {
        super(false);
        // The next line sets the minimum fraction digits to zero, so trailing zeros drop and 400.0
        // shows as 400. Its cast assumes createFormat returns a NumberFormat.
        numberFormat = AppSettings.magnetFreqFormat.createFormat();
        ((NumberFormat) numberFormat).setMinimumFractionDigits(0);
    }

    @Override
    protected String format(Double value) {
        return numberFormat.format(value);
    }

}
