package bratenia.ccma.binning;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.profiler.dialog.bins.BinEntry;
import bratenia.utils.StringUtils2;
import bratenia.utils.log.Log;
import bratenia.utils.persist.CsvWriter;
import bratenia.utils.probability.Counter;
import bratenia.utils.probability.Flag;
import bratenia.utils.probability.Probability;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes the text files defining the bins in a custom binning
 * configuration.
 *
 * <p>The files are read line by line instead of with a parsing library.
 * 
 * <p>File format
 * <ul>
 * <li>The character set is UTF-8.</li>
 * <li>A Unicode BOM at the start of the first line is ignored.</li>
 * <li>Blank lines and lines starting with {@code //} are skipped.</li>
 * <li>the regex for data lines is: {@code (.+?)\s++([^\s]++)\s++([^\s]++)$}</li>
 * <li>Data lines are pulled out with {@link Matcher#reset(CharSequence)}, 
 * {@link Matcher#matches()}, in that order.</li>
 * <li>A line is invalid if it does not match, if its label is blank or
 * longer than 100 characters, or if col 2 or col 3 do not parse as
 * doubles.</li>
 * <li>It is allowed to have only one invalid, non-blank, non-comment line
 * at the beginning of the file before the bin definitions begin</li>
 * <li>If any other invalid line is found, then parsing the file fails.</li>
 * <li>The lower value can equal the upper value for a bin.</li>
 * <li>All parsing is trimmed.</li>
 * </ul>
 */
public final class BinDefFileIo {

    /**
     * Read the given bin definition file.
     * 
     * @param binFile        the file to read
     * @param hasCancelFlag  optional and may be null
     * @param probOfProgress optional and may be null
     * @return <tt>null</tt> if unable to read, cancelled or no bins were read
     */
    public static final List<BinEntry> readBinDefFile(
            Path binFile,
            Flag hasCancelFlag,
            Probability probOfProgress) {
        Preconditions.checkNotNull(binFile);

        Flag hasCancel = hasCancelFlag == null ? // 
                Flag.NEVER_SET : hasCancelFlag;
        Probability progress = probOfProgress == null ? // 
                Probability.ZERO : probOfProgress;

        List<BinEntry> binEntries = Lists.newArrayList();

        try (InputStream is = Files.newInputStream(binFile);
                InputStreamReader isr = new InputStreamReader(
                        is, StandardCharsets.UTF_8);
                LineNumberReader lnr = new LineNumberReader(isr)) {

            final long size = Files.size(binFile);
            // The lazy label stops at the last run of whitespace that leaves exactly two tokens
            // after it, so the label may contain spaces. For example "Low dose  0  1.5" gives
            // label "Low dose", lower 0 and upper 1.5.
            final Matcher matcher = Pattern.compile(
                    "(.+?)\\s++([^\\s]++)\\s++([^\\s]++)$").matcher("");
            boolean disregardedLine1 = false;
            String line = lnr.readLine();
            while (line != null) {
                if (lnr.getLineNumber() == 1) {
                    line = line.replaceFirst("^\ufeff?(.*)", "$1");
                }

                if (hasCancel.isSet()) {
                    // Cancelling discards the bins read so far, so the caller gets null rather
                    // than a partial list.
                    binEntries = null;
                    break;
                } else if (binEntries.size() >= 100010) {
                    Log.logFormatted(
                            "WARNING: file contains more than %d bins.\n",
                            100010);
                    binEntries = null;
                    break;
                }

                // Progress is the share of bytes taken from the file, e.g. size 1000 with 250
                // still available gives 0.75. The reader buffers ahead, so this can run ahead of
                // the line being parsed. An empty file never reaches this line because the first
                // readLine returns null, so size is never zero here.
                progress.setProbability((0d + size - is.available()) / size);
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("//")) {
                    // Blank line or comment
                    line = lnr.readLine();
                    continue;
                } else {
                    // Data line
                    matcher.reset(trimmed);
                    // matches() must cover the whole trimmed line, so a fourth token makes the
                    // line invalid rather than being ignored.
                    final boolean matches = matcher.matches();
                    final String label = //
                            matches ? matcher.group(1) : null;
                    final Double lower = //
                            matches ? parseDoubleOrNull(matcher.group(2))
                                    : null;
                    final Double upper = //
                            matches ? parseDoubleOrNull(matcher.group(3))
                                    : null;
                    final boolean bad = !matches
                            || StringUtils2.isBlank(label)
                            || label.length() > 100
                            || lower == null
                            || upper == null;

                    if (bad) {
                        // One invalid line is tolerated, and only before the first accepted bin,
                        // so that a header line is allowed. A bad line after any bin, or a second
                        // bad line, fails the read.
                        if (!disregardedLine1 && binEntries.isEmpty()) {
                            // Disregard this line and go to the next one.
                            disregardedLine1 = true;
                        } else {
                            // Fail
                            binEntries = null;
                            Log.logFormatted(
                                    "ERROR: invalid bin definition at "
                                    + "line %d in file: %s\n",
                                    lnr.getLineNumber(),
                                    binFile);
                            break;
                        }
                    } else {
                        // Accept
                        binEntries.add(new BinEntry(
                                label,
                                new DoubleRange(lower, upper)));
                    }

                    line = lnr.readLine();
                    continue;
                }
            }
        } catch (Exception e) {
            binEntries = null;
            Log.logWithThrowable(
                    "ERROR: error encountered reading file: " + binFile, e);
        }

        // A file with only comments, blank lines or the single tolerated line also ends up here.
        if (binEntries != null && binEntries.isEmpty()) {
            binEntries = null; // empty list when done is a failure
            Log.logObject("ERROR: no bins read from file: " + binFile);
        }

        return binEntries;
    }

    /**
     * Write out the given bin entries to the given path.
     * 
     * @param toFile         the file to write
     * @param binEntries     the bins to write
     * @param hasCancelFlag  and may be <tt>null</tt>
     * @param probOfProgress and may be <tt>null</tt>
     * @return <tt>false</tt> if an error occurred while writing the file
     */
    public static final boolean writeBinDefFile(
            Path toFile,
            List<BinEntry> binEntries,
            Flag hasCancelFlag,
            Probability probOfProgress) {

        Flag hasCancel = hasCancelFlag == null ? // 
                Flag.NEVER_SET : hasCancelFlag;
        Probability progress = probOfProgress == null ? // 
                Probability.ZERO : probOfProgress;

        boolean written = true;

        // Any existing file at this path is truncated before writing.
        try (OutputStream os = Files.newOutputStream(toFile)) {
            try (CsvWriter csvWriter = CsvWriter.open(os)) {
                final DateFormat format = new SimpleDateFormat(
                        UiStrings.binningFilesDateFormat$);
                csvWriter.writeComment(//
                        UiStrings.printf(
                                UiStrings.binDefFileCommentLine1$,
                                format.format(new Date())));
                csvWriter.writeComment(//
                        UiStrings.binDefFileCommentLine2$);
                csvWriter.writeComment(//
                        UiStrings.binDefFileCommentLine3$);
                csvWriter.writeComment(//
                        UiStrings.binDefFileCommentLine4$);
                csvWriter.writeComment(//
                        UiStrings.binDefFileCommentLine5$);
                csvWriter.endRecord();

                // Locale.ROOT keeps '.' as the decimal separator so Double.parseDouble can read
                // the value back. Values are fixed at five decimals, e.g. 1.5 is written as
                // "1.50000" and 2/3 as "0.66667", so finer precision does not survive a round
                // trip.
                final DecimalFormat numbers = new DecimalFormat(
                        "0.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
                numbers.setMinimumFractionDigits(5);
                numbers.setMaximumFractionDigits(5);

                final Counter counter = new Counter(
                        progress,
                        binEntries.size());
                for (BinEntry entry : binEntries) {
                    // Cancelling stops after the last complete record, and the rows already
                    // written stay in the file.
                    if (hasCancel.isSet()) {
                        break;
                    }
                    csvWriter.writeField(entry.getLabel());
                    final DoubleRange range = entry.getRange();
                    csvWriter.writeField(
                            numbers.format(range.lowerBound()));
                    csvWriter.writeField(
                            numbers.format(range.upperBound()));
                    csvWriter.endRecord();
                    counter.increment();
                }
            }
        } catch (IOException e) {
            written = false;
            Log.logWithThrowable(
                    "ERROR: error writing bin definition file: " + toFile, e);
        }

        return written;
    }

    /**
     * Anything Double.parseDouble accepts is allowed, including NaN, Infinity and a trailing d or
     * f.
     */
    private static Double parseDoubleOrNull(String str) {
        Preconditions.checkNotNull(str);

        Double value = null;
        try {
            value = Double.parseDouble(str);
        } catch (NumberFormatException e) {
            value = null;
        }
        return value;
    }

}
