/*
 * Saves a spectrum document as a zip with three entries, and reads it back either whole or one
 * part at a time. load and the three public readers first check for the legacy marker entry. When
 * it is present they hand the file to CnxFileReader by path; otherwise they parse the details,
 * metaprofile and spectrum entries themselves. write renders the details and metaprofile into
 * memory first, then streams all three entries. The spectrum entry is a fixed sequence of binary
 * fields, so each write method and its matching read method must keep the same order.
 */
package bratenia.ccma.cnxfile;

import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.PhValue;
import bratenia.ccma.chemistry.SampleTypes;
import bratenia.ccma.cnxdetails.CnxDetailsSerializer;
import bratenia.ccma.core.converter.imports.ImportParameters.BaselineCorrection;
import bratenia.ccma.core.converter.imports.ImportParameters.BaselineType;
import bratenia.ccma.core.data.spectrum.effect.BaselineEffect;
import bratenia.ccma.core.data.spectrum.effect.DefaultEffect;
import bratenia.ccma.core.data.spectrum.effect.Effect;
import bratenia.ccma.core.data.spectrum.effect.EffectHistory;
import bratenia.ccma.core.data.spectrum.effect.ExpFidwEffect;
import bratenia.ccma.core.data.spectrum.effect.PhasingEffect;
import bratenia.ccma.core.data.spectrum.effect.ShimCorrection;
import bratenia.ccma.core.data.spectrum.effect.WaterDeletionEffect;
import bratenia.ccma.legacy.CnxFileReader;
import bratenia.ccma.metaprofile.MetaProfileAdapter;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.spectrum.CalibrationPeak;
import bratenia.ccma.spectrum.Fid;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.spectrum.Spectrum;
import bratenia.utils.log.Log;
import bratenia.utils.persist.ObjectWriter;
import bratenia.utils.persist.ZipArchive;
import bratenia.utils.range.DoubleRange;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.geometry.Point2D;

/**
 * Reads and writes CNX files. A CNX file is a zip with one entry for each part of its contents: the details
 * ({@value #DETAILS}, through {@link CnxDetailsSerializer}), the metaprofile ({@value #METAPROFILE}, through
 * {@link MetaProfileAdapter}) and the spectrum ({@value #SPECTRUM}, its properties, effects and points as binary
 * data). A CNX of version 7 or below that holds {@value #LEGACY_VERSION} instead is read through
 * {@link CnxFileReader}.
 * <p>
 * The readers return null, and log why, where a file cannot be read or its details are refused.
 */
public final class CnxFile
{
    /**
     * Entries are looked up by these exact names, so renaming one makes files written earlier
     * unreadable.
     */
    static final String DETAILS = "details.xml";
    static final String METAPROFILE = "metaprofile.xml";
    static final String SPECTRUM = "spectrum.dat";
    static final String LEGACY_VERSION = "version.xml";

    /** Written first in the spectrum entry; a reader refuses another value. */
    private static final int SPECTRUM_FORMAT = 1;

    private CnxFile()
    {
    }

    /**
     * Reads the whole file.
     *
     * @param path a CNX file
     * @return its contents, or null if it cannot be read
     */
    public static CnxContents load(Path path)
    {
        // Each part stays null until it is read, and a part is read only once the one before it is
        // non-null, so a failure at any step leaves the later parts null.
        CnxDetails details = null;
        MetaProfile profile = null;
        Spectrum spectrum = null;
        try (ZipArchive zip = new ZipArchive(path))
        {
            // Only the presence of the version entry selects the legacy path; its content is not
            // read here.
            if (zip.findEntry(LEGACY_VERSION) != null)
            {
                // The legacy reader opens the file again by path while this zip is still open.
                details = CnxFileReader.loadAnalysis(path);
                profile = details == null ? null : CnxFileReader.loadConcentrations(path);
                spectrum = profile == null ? null : CnxFileReader.loadSpectrum(path);
            }
            else
            {
                details = readDetails(zip);
                profile = details == null ? null : readMetaprofile(zip);
                spectrum = profile == null ? null : readSpectrum(zip);
            }
        }
        catch (Exception e)
        {
            // Runtime exceptions are caught here too, such as an unknown sample type id or
            // baseline type name; they are logged and leave the unread parts null.
            Log.logWithThrowable("Cannot read " + path, e);
        }
        // A non-null spectrum means the details and metaprofile were read as well, so the
        // CnxContents null checks pass here.
        return spectrum == null ? null : new CnxContents(details, spectrum, profile);
    }

    /**
     * @param path a CNX file
     * @return its details, or null if they cannot be read or are refused
     */
    public static CnxDetails readDetails(Path path)
    {
        return read(path, CnxFile::readDetails, CnxFileReader::loadAnalysis);
    }

    /**
     * @param path a CNX file
     * @return its metaprofile, or null if it cannot be read
     */
    public static MetaProfile readMetaprofile(Path path)
    {
        return read(path, CnxFile::readMetaprofile, CnxFileReader::loadConcentrations);
    }

    /**
     * @param path a CNX file
     * @return its spectrum, or null if it cannot be read
     */
    public static Spectrum readSpectrum(Path path)
    {
        return read(path, CnxFile::readSpectrum, CnxFileReader::loadSpectrum);
    }

    /**
     * Shared by the three single-part readers: the zip is opened only to check for the legacy
     * marker, and any exception from either reader is logged and turned into null, so null is the
     * only failure signal callers get.
     */
    private static <T> T read(Path path, EntryReader<T> reader, Function<Path, ? extends T> legacyReader)
    {
        try (ZipArchive zip = new ZipArchive(path))
        {
            return zip.findEntry(LEGACY_VERSION) != null ? legacyReader.apply(path) : reader.read(zip);
        }
        catch (Exception e)
        {
            Log.logWithThrowable("Cannot read " + path, e);
            return null;
        }
    }

    /** Reads one part of a CNX file from its entry. */
    private interface EntryReader<T>
    {
        /**
         * Declared to throw IOException, which Function cannot, so the private zip overloads can
         * be passed as method references.
         */
        T read(ZipArchive zip) throws IOException;
    }

    private static CnxDetails readDetails(ZipArchive zip) throws IOException
    {
        try (InputStream in = zip.openEntry(DETAILS))
        {
            return new CnxDetailsSerializer().parse(in);
        }
    }

    private static MetaProfile readMetaprofile(ZipArchive zip) throws IOException
    {
        try (InputStream in = zip.openEntry(METAPROFILE))
        {
            // The adapter's result is cast, so a different object type throws ClassCastException,
            // which the callers' catch turns into null.
            return (MetaProfile) new MetaProfileAdapter().readStream(in);
        }
    }

    private static Spectrum readSpectrum(ZipArchive zip) throws IOException
    {
        try (DataInputStream in = new DataInputStream(zip.openEntry(SPECTRUM)))
        {
            return readSpectrum(in);
        }
    }

    /**
     * Writes a CNX file, replacing any file at the path.
     *
     * @param path the file to write
     * @param contents what to write
     * @throws IOException if the file cannot be written
     */
    public static void write(Path path, CnxContents contents) throws IOException
    {
        // The details and metaprofile are produced in memory before the target file is opened, so
        // a failure in either leaves any existing file at the path untouched.
        final ByteArrayOutputStream details = new ByteArrayOutputStream();
        try (ObjectWriter writer = ObjectWriter.open(details))
        {
            new CnxDetailsSerializer().serialize(writer, contents.getDetails());
        }
        final byte[] profile = new MetaProfileAdapter().toBytes(contents.getMetaprofile());
        if (profile == null)
        {
            throw new IOException("Cannot write the metaprofile to " + path);
        }
        // Files.newOutputStream with no options creates the file or truncates an existing one; the
        // zip is finished and closed when this block ends.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(path)))
        {
            putEntry(zip, DETAILS).write(details.toByteArray());
            putEntry(zip, METAPROFILE).write(profile);
            // The data stream wraps the zip stream itself and is only flushed; the zip's own close
            // at the end of the block finishes this entry and the archive.
            final DataOutputStream out = new DataOutputStream(putEntry(zip, SPECTRUM));
            writeSpectrum(out, contents.getSpectrum());
            out.flush();
        }
    }

    /**
     * Returns the zip stream itself, so everything written next goes into this entry until the
     * next putNextEntry.
     */
    private static OutputStream putEntry(ZipOutputStream zip, String name) throws IOException
    {
        zip.putNextEntry(new ZipEntry(name));
        return zip;
    }

    private static void writeSpectrum(DataOutputStream out, Spectrum spectrum) throws IOException
    {
        // The field order here is the file format: readSpectrum must take each value back in the
        // same order and width, for example the int 1, then the comment as modified UTF-8, then
        // the domain size as four bytes. writeUTF throws UTFDataFormatException for a string
        // longer than 65535 encoded bytes.
        out.writeInt(SPECTRUM_FORMAT);
        out.writeUTF(spectrum.getComment());
        out.writeInt(spectrum.getFreqDomainSize());
        out.writeUTF(spectrum.getPulseSequence());
        out.writeInt(spectrum.getNumTransients());
        out.writeDouble(spectrum.getTemperature());
        out.writeDouble(spectrum.getFirstDelay());
        out.writeDouble(spectrum.getSpectralWidth());
        out.writeDouble(spectrum.getMagnetFreq());
        out.writeLong(spectrum.getAcquisitionDate());
        out.writeLong(spectrum.getConversionDate());
        // Only the pH number is stored; readSpectrum rebuilds the PhValue from it.
        out.writeDouble(spectrum.getPh().getValue());
        out.writeDouble(spectrum.getPhUncertainty());

        final CalibrationPeak peak = spectrum.getCalibPeak();
        // The sample type is stored as its position in SampleTypes, so TYPE_A is 0 and TYPE_B is
        // 1; getId throws IllegalArgumentException for any other type.
        out.writeInt(SampleTypes.getId(peak.getSampleType()));
        out.writeDouble(peak.getConcentration().getValue());
        out.writeBoolean(peak.getConcentration().isFlagged());
        // Three doubles in this order: lower bound in Hz, peak index and peak ppm; readSpectrum
        // takes them back as position[0] to position[2].
        writeDoubles(out, peak.getLowerHz(), peak.getPeakIndex(), peak.getPeakPpm());
        out.writeBoolean(peak.isFitted());

        // The count comes first so the reader can size its array; each effect then writes its tag
        // and payload.
        out.writeInt(spectrum.getEffectHistory().getEffects().size());
        for (Effect effect : spectrum.getEffectHistory().getEffects())
        {
            writeEffect(out, effect);
        }

        final Fid fid = spectrum.getFid();
        // A single size covers both halves: the reader reads that many real values and then that
        // many imaginary ones, so both arrays must hold exactly fid.size() values.
        out.writeInt(fid.size());
        writeDoubles(out, fid.getReal());
        writeDoubles(out, fid.getImaginary());
    }

    private static Spectrum readSpectrum(DataInputStream in) throws IOException
    {
        // A first int other than 1 stops reading before any other field is taken.
        if (in.readInt() != SPECTRUM_FORMAT)
        {
            throw new IOException("Unknown spectrum format");
        }
        final PeakList spectrum = new PeakList();
        spectrum.setComment(in.readUTF());
        spectrum.setFreqDomainSize(in.readInt());
        spectrum.setPulseSequence(in.readUTF());
        spectrum.setNumTransients(in.readInt());
        spectrum.setTemperature(in.readDouble());
        spectrum.setFirstDelay(in.readDouble());
        spectrum.setSpectralWidth(in.readDouble());
        spectrum.setMagnetFreq(in.readDouble());
        spectrum.setAcquisitionDate(in.readLong());
        spectrum.setConversionDate(in.readLong());
        spectrum.setPh(new PhValue(in.readDouble()));
        spectrum.setPhUncertainty(in.readDouble());

        // These values are read into locals before the constructor call; left-to-right argument
        // evaluation then reads the fitted flag last, matching the write order.
        final int sampleType = in.readInt();
        final Concentration concentration = Concentration.of(in.readDouble(), in.readBoolean());
        final double[] position = readDoubles(in, 3);
        spectrum.setCalibPeak(new CalibrationPeak(SampleTypes.fromId(sampleType), concentration,
            position[0], position[1], position[2], in.readBoolean()));

        // A negative count throws NegativeArraySizeException, which the callers log as an
        // unreadable file.
        final Effect[] effects = new Effect[in.readInt()];
        for (int i = 0; i < effects.length; i++)
        {
            effects[i] = readEffect(in);
        }
        spectrum.setEffectHistory(new EffectHistory(effects));

        // The real half is read into a local first, so it is read before the imaginary half, as it
        // was written.
        final int size = in.readInt();
        final double[] real = readDoubles(in, size);
        spectrum.setFid(Fid.of(real, readDoubles(in, size)));
        return spectrum;
    }

    private static void writeEffect(DataOutputStream out, Effect effect) throws IOException
    {
        // The tag is the class's simple name, so renaming an effect class makes readEffect reject
        // files written under the old name.
        out.writeUTF(effect.getClass().getSimpleName());
        if (effect instanceof PhasingEffect)
        {
            writeDoubles(out, ((PhasingEffect) effect).getX(), ((PhasingEffect) effect).getY());
        }
        else if (effect instanceof ExpFidwEffect)
        {
            writeDoubles(out, ((ExpFidwEffect) effect).getValue(), ((ExpFidwEffect) effect).getFidw());
        }
        else if (effect instanceof WaterDeletionEffect)
        {
            final DoubleRange range = ((WaterDeletionEffect) effect).getRange();
            writeDoubles(out, range.lowerBound(), range.upperBound());
        }
        else if (effect instanceof ShimCorrection)
        {
            final ShimCorrection shim = (ShimCorrection) effect;
            writeDoubles(out, shim.getPeakIndex(), shim.getPeakHz(), shim.getPeakPpm(), shim.getHalfWidth());
            out.writeBoolean(shim.isReference());
            writeDoubles(out, shim.getMinimumHalfWidth(), shim.getFactor());
            out.writeInt(shim.getIterations());
        }
        else if (effect instanceof BaselineEffect)
        {
            writeBaseline(out, (BaselineEffect) effect);
        }
        else if (!(effect instanceof DefaultEffect))
        {
            // A DefaultEffect has no payload, so only its tag is written.
            throw new IOException("Unknown effect " + effect);
        }
    }

    private static Effect readEffect(DataInputStream in) throws IOException
    {
        final String kind = in.readUTF();
        if (kind.equals(PhasingEffect.class.getSimpleName()))
        {
            return new PhasingEffect(in.readDouble(), in.readDouble());
        }
        else if (kind.equals(ExpFidwEffect.class.getSimpleName()))
        {
            return new ExpFidwEffect(in.readDouble(), in.readDouble());
        }
        else if (kind.equals(WaterDeletionEffect.class.getSimpleName()))
        {
            return new WaterDeletionEffect(new DoubleRange(in.readDouble(), in.readDouble()));
        }
        else if (kind.equals(ShimCorrection.class.getSimpleName()))
        {
            // Same sequence as writeEffect: peak index, Hz, ppm and half width, then the reference
            // flag, then minimum half width and factor, then the iteration count.
            final double[] peak = readDoubles(in, 4);
            final boolean reference = in.readBoolean();
            final double[] limits = readDoubles(in, 2);
            return new ShimCorrection(peak[0], peak[1], peak[2], peak[3], reference, limits[0], limits[1],
                in.readInt());
        }
        else if (kind.equals(BaselineEffect.class.getSimpleName()))
        {
            return readBaseline(in);
        }
        else if (kind.equals(DefaultEffect.class.getSimpleName()))
        {
            return new DefaultEffect();
        }
        // Reached only when the tag matches no known effect class.
        throw new IOException("Unknown effect " + kind);
    }

    private static void writeBaseline(DataOutputStream out, BaselineEffect effect) throws IOException
    {
        final BaselineCorrection correction = effect.getCorrection();
        // A leading flag tells readBaseline which of the two layouts follows.
        out.writeBoolean(correction != null);
        if (correction == null)
        {
            // Without a correction only the DC parameters are written, with no count in front;
            // readBaseline reads exactly four, so this array must hold four values.
            writeDoubles(out, effect.getDcParameters());
            return;
        }
        out.writeUTF(correction.getType().name());
        // The settings are written as a count followed by key and value pairs in the map's
        // iteration order; a null value throws NullPointerException when it is unboxed.
        out.writeInt(correction.getSettings().size());
        for (Map.Entry<String, Double> setting : correction.getSettings().entrySet())
        {
            out.writeUTF(setting.getKey());
            out.writeDouble(setting.getValue());
        }
        final Point2D[] points = effect.getPoints();
        out.writeInt(points.length);
        for (Point2D point : points)
        {
            writeDoubles(out, point.getX(), point.getY());
        }
    }

    private static BaselineEffect readBaseline(DataInputStream in) throws IOException
    {
        if (!in.readBoolean())
        {
            final double[] dc = readDoubles(in, 4);
            return new BaselineEffect(dc[0], dc[1], dc[2], dc[3]);
        }
        // valueOf throws IllegalArgumentException for a name that is not in BaselineType, and the
        // callers' catch turns it into null.
        final BaselineType type = BaselineType.valueOf(in.readUTF());
        // A LinkedHashMap keeps the settings in the order they were written.
        final Map<String, Double> settings = new LinkedHashMap<>();
        // Counts down from the stored count, so a count of zero or below reads no pairs.
        for (int i = in.readInt(); i > 0; i--)
        {
            settings.put(in.readUTF(), in.readDouble());
        }
        final Point2D[] points = new Point2D[in.readInt()];
        for (int i = 0; i < points.length; i++)
        {
            points[i] = new Point2D(in.readDouble(), in.readDouble());
        }
        return new BaselineEffect(new BaselineCorrection(type, settings), points);
    }

    /**
     * Each value is written as eight bytes with no count, so the reader must already know how many
     * to expect.
     */
    private static void writeDoubles(DataOutputStream out, double... values) throws IOException
    {
        for (double value : values)
        {
            out.writeDouble(value);
        }
    }

    /**
     * Reads exactly count doubles; a count of zero returns an empty array, and a stream that ends
     * early throws EOFException.
     */
    private static double[] readDoubles(DataInputStream in, int count) throws IOException
    {
        final double[] values = new double[count];
        for (int i = 0; i < count; i++)
        {
            values[i] = in.readDouble();
        }
        return values;
    }
}
