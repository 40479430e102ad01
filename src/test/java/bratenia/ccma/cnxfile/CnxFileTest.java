/*
 * Round-trips a .cnx file through CnxFile.write and CnxFile.load. The file holds details, a
 * PeakList spectrum and a metaprofile, with equality checks on each part read back. The spectrum
 * is filled with a calibration peak, a three-effect history and a four-point FID, so that reading
 * them back exercises each of those parts. A second test writes a zip by hand whose only entry is
 * a details document with cnxVersion 6. It expects both load and readDetails to give null for that
 * file rather than throw.
 */
package bratenia.ccma.cnxfile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import bratenia.ccma.application.JavaFX;
import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.PhValue;
import bratenia.ccma.chemistry.SampleTypes;
import bratenia.ccma.chemistry.TransformPpm;
import bratenia.ccma.compound2.FitStyle;
import bratenia.ccma.core.converter.imports.ImportParameters.BaselineCorrection;
import bratenia.ccma.core.converter.imports.ImportParameters.BaselineType;
import bratenia.ccma.core.data.spectrum.effect.BaselineEffect;
import bratenia.ccma.core.data.spectrum.effect.Effect;
import bratenia.ccma.core.data.spectrum.effect.EffectHistory;
import bratenia.ccma.core.data.spectrum.effect.PhasingEffect;
import bratenia.ccma.core.data.spectrum.effect.ShimCorrection;
import bratenia.ccma.core.importer.nmr.fid.FidSource;
import bratenia.ccma.profile.meta.Annotations;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.spectrum.CalibrationPeak;
import bratenia.ccma.spectrum.Fid;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.spectrum.Spectrum;

import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.geometry.Point2D;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CnxFileTest
{
    @BeforeAll
    static void startFx()
    {
        // JavaFX is initialized once before the tests, since the annotations use a JavaFX Color
        // and the baseline effect holds Point2D values.
        JavaFX.initialize();
    }

    @Test
    void writtenFileReadsBackTheSameDetailsMetaprofileAndSpectrum(@TempDir Path dir) throws IOException
    {
        // The details carry version 7; the hand-written file in the second test declares version
        // 6, and that file is expected to be refused.
        final CnxDetails details = new CnxDetails(7, "Processor", 1500000000000L, FidSource.JEOL, "line 1\nline 2");
        final CompoundKey key = new CompoundKey(UUID.randomUUID(), 42L, "Alanine");
        final MetaProfile profile = new MetaProfile();
        // Each metaprofile setting is keyed by the same compound key, or by a cluster key derived
        // from it, so the equality check at 195 covers all four settings.
        profile.setConcentration(key, Concentration.of(1.25, true));
        profile.setTransform(new ClusterKey(key, 1), TransformPpm.of(-0.01));
        profile.setAnnotations(key, new Annotations(Color.RED, true, true));
        profile.setFitStyle(key, FitStyle.REGION_BASED);
        final PeakList spectrum = new PeakList();
        // Four frequency-domain points, matching the four real and four imaginary FID values set
        // at 188.
        spectrum.setFreqDomainSize(4);
        spectrum.setSpectralWidth(8000.0);
        spectrum.setMagnetFreq(600.0);
        spectrum.setPh(new PhValue(6.8));
        spectrum.setCalibPeak(new CalibrationPeak(SampleTypes.TYPE_B, Concentration.of(0.5), -3.0, 2.0, 0.0, true));
        // One effect of each kind the test uses (phasing, baseline, shim), so the history
        // comparison at 199 checks each kind survives the file.
        spectrum.setEffectHistory(new EffectHistory(new Effect[] {
            new PhasingEffect(12.0, -3.0),
            new BaselineEffect(new BaselineCorrection(BaselineType.CMX_SPLINE, ImmutableMap.of("windows", 8)),
                new Point2D[] {new Point2D(0, 1), new Point2D(3, 2)}),
            new ShimCorrection(2, -3, 0, 1.5, true, 0.5, 0.02, 1)}));
        spectrum.setFid(Fid.of(new double[] {1, 2, 8, 3}, new double[] {0, 1, 0, -1}));

        final Path file = dir.resolve("a.cnx");
        // A write followed by a load of the same path; read is the whole decoded contents,
        // compared part by part below.
        CnxFile.write(file, new CnxContents(details, spectrum, profile));
        final CnxContents read = CnxFile.load(file);

        assertEquals(details, read.getDetails());
        assertEquals(profile, read.getMetaprofile());
        assertEquals(FitStyle.REGION_BASED, read.getMetaprofile().getFitStyle(key));
        final Spectrum back = read.getSpectrum();
        assertEquals(spectrum.getCalibPeak(), back.getCalibPeak());
        assertEquals(spectrum.getEffectHistory(), back.getEffectHistory());
        // pH is compared through its numeric value rather than the PhValue object.
        assertEquals(6.8, back.getPh().getValue());
        assertEquals(600.0, back.getMagnetFreq());
        // The FID arrays must come back exactly, element by element, with no tolerance.
        assertArrayEquals(spectrum.getFid().getReal(), back.getFid().getReal());
        assertArrayEquals(spectrum.getFid().getImaginary(), back.getFid().getImaginary());
    }

    @Test
    void fileWhoseDetailsAreRefusedIsNotRead(@TempDir Path dir) throws IOException
    {
        final Path file = dir.resolve("old.cnx");
        // The try-with-resources block closes the zip before loading, so the archive's central
        // directory has been written when CnxFile reads it.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file)))
        {
            // The entry name is the one CnxFile.DETAILS gives, so the reader finds the details
            // where it looks for them.
            zip.putNextEntry(new ZipEntry(CnxFile.DETAILS));
            // Writing through the ZipOutputStream as a plain OutputStream puts the bytes into the
            // entry just opened.
            final OutputStream out = zip;
            out.write(("<?xml version=\"1.0\"?><cnxDetails xmlns=\"bratenia:oddjob:cnxdetails:1\"><cnxVersion>6"
                + "</cnxVersion><cnxCreator>x</cnxCreator><creationDateMs>1</creationDateMs></cnxDetails>")
                .getBytes(StandardCharsets.UTF_8));
        }

        // A refused file yields null from both entry points instead of an exception.
        assertNull(CnxFile.load(file));
        assertNull(CnxFile.readDetails(file));
    }
}
