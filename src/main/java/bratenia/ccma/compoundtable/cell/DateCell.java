/*
 * Formats millisecond timestamps as date text. The pattern is chosen from preferences once, when
 * the class loads, and every cell shares it.
 */
package bratenia.ccma.compoundtable.cell;

import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.utils.log.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * TableCell for a date/time.
 * 
 */
class DateCell extends StyledTableCell<Long> {

    private static DateFormat dateFormat;

    static {
        // The format is picked only in this static block, so a later preference change does not
        // affect cells of the already loaded class.
        String dateFormatPref = Prefs.getString("platform.compoundtable.dateformat"); 
        if (!"** use hardcoded default **".equals(dateFormatPref)) {
            DateFormat customFormat = null;
            // If SimpleDateFormat rejects the pattern, a warning is logged and the built-in
            // pattern is used, so class initialization does not fail.
            try {
                customFormat = new SimpleDateFormat(dateFormatPref);
            } catch (Throwable t_) {
                Log.logObject("Warning: bad date format: " + dateFormatPref);
                customFormat = new SimpleDateFormat(UiStrings.cmpTableDateFormat$);
            }
            dateFormat = customFormat;
        } else { // standard default
            dateFormat = new SimpleDateFormat(UiStrings.cmpTableDateFormat$);
        }
    }

    /**
     * This Date is reused on each format call, so no new Date is allocated per cell update.
     */
    private final Date scratchDate = new Date();

    public DateCell() {
        super(true);
    }

    @Override
    protected String format(Long value) {
        scratchDate.setTime(value);
        return dateFormat.format(scratchDate);
    }

}
