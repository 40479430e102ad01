/*
 * Checks the concentration model against the bundled sample document. One test clears a known
 * concentration and asks the fit to recover it. The other imports a compound whose peaks follow
 * the pH and checks where its sampled curve peaks. Setup starts the sample environment in one
 * temporary home and registers the curve functions once, before any test runs. Each test then
 * loads the sample file itself, and both look compounds up through the shared ChangeManager.
 */
package bratenia.ccma.profiler.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.chemistry.PhValue;
import bratenia.ccma.cnxfile.CnxContents;
import bratenia.ccma.cnxfile.CnxFile;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.compound2.CurveFunctions;
import bratenia.ccma.core.io.compound.CompoundSerializer;
import bratenia.ccma.h.export.ProfilerSample;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.expression.Expression;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Profiler's curves and Autofit's computation on the sample spectrum. */
class ConcentrationModelTest
{
    /**
     * JUnit fills this static field with one temporary directory, shared by every test of the
     * class and used as the application home.
     */
    @TempDir
    static Path home;

    @BeforeAll
    static void start() throws Exception
    {
        // Starts the sample environment in the temporary home, and the tests then load
        // ProfilerSample.SAMPLE from it.
        ProfilerSample.start(home);
        // Registered once for the class, so that the compound expressions evaluated by the fit and
        // by the sampling can resolve the curve functions.
        CurveFunctions.registerFunctions();
    }

    /**
     * Clears the first concept's concentration and expects the fit to return it flagged and within
     * 5 %. For example, a stored 2.0 passes with any fitted value from 1.9 to 2.1.
     */
    @Test
    void aClearedConcentrationIsFittedBack() throws Exception
    {
        final CnxContents contents = CnxFile.load(ProfilerSample.SAMPLE);
        final MetaProfile profile = contents.getMetaprofile();
        final PeakList peakList = new PeakList(contents.getSpectrum());
        // The fit takes the compounds as a map, so each concept of the profile is cast to
        // CompoundKey and looked up in the shared ChangeManager.
        final Map<CompoundKey, Compound> compounds = Maps.newHashMap();
        for (Object key : profile.getConcepts())
        {
            compounds.put((CompoundKey) key, ChangeManager.getInstance().getCompound((CompoundKey) key));
        }
        final CompoundKey key = (CompoundKey) profile.getConcepts().first();
        // The expected value is read before it is cleared, because setting UNKNOWN replaces it in
        // the profile.
        final double expected = profile.getConcentration(key).getValue();
        profile.setConcentration(key, Concentration.UNKNOWN);

        // Only the cleared key is passed as the set to fit, and the returned map is read at that
        // same key.
        final Concentration fitted = ConcentrationModel.fit(peakList, profile, compounds, ImmutableSet.of(key)).get(key);
        assertTrue(fitted.isFlagged());
        assertEquals(expected, fitted.getValue(), expected * 0.05);
    }

    /**
     * The Compound Builder's sample, whose peaks follow the pH, added to the library: in a Profiler document its
     * curve peaks where its expressions put it at the spectrum's pH; a variable that nothing gives leaves no curve.
     */
    @Test
    void aCompoundIsEvaluatedAtTheSpectrumsPh() throws Exception
    {
        final Compound builder;
        try (InputStream in = Files.newInputStream(Paths.get("src/main/resources/Samples/customizer.xcpd")))
        {
            builder = (Compound) new CompoundSerializer().read(in);
        }
        // The read compound gets a fresh random UUID before import, so its identity differs from
        // the one stored in the sample file.
        builder.setUuid(UUID.randomUUID());
        // getOnlyElement fails the test unless the import returns exactly one key.
        final CompoundKey key = Iterables.getOnlyElement(
            ChangeManager.getInstance().importCompounds("pH", ImmutableList.of(builder)));
        final CnxContents contents = CnxFile.load(ProfilerSample.SAMPLE);
        // The pH is set on the loaded spectrum before the contents are handed to the ProjectState,
        // from which the peak list and compound come.
        contents.getSpectrum().setPh(new PhValue(9.7));
        final ProjectState state = new ProjectState();
        state.setContents(contents);

        final PeakList peakList = state.getPeakList();
        final Compound compound = state.getCompoundStore().getCompound(key);
        // Samples the curve with a null third argument; the result holds the values and a start
        // offset in points.
        final ConcentrationModel.Samples curve = ConcentrationModel.sample(peakList, compound, null, key);
        // Finds the index of the largest sample. The comparison is strict, so on ties the first
        // index is kept; values {1, 4, 4, 2} give top = 1.
        int top = 0;
        for (int i = 0; i < curve.values.length; i++)
        {
            top = curve.values[i] > curve.values[top] ? i : top;
        }
        // The expected peak lies midway between the first cluster's two peak centres at pH 9.7. If
        // they came to 3.20 and 3.30 ppm, the curve should top out at 3.25 ppm.
        final double expected = (builder.getPeakAlpha(0, 0).evaluate("ph", 9.7)
            + builder.getPeakAlpha(0, 1).evaluate("ph", 9.7)) / 2.0;
        // curve.start + top is a position in points, converted to ppm and compared within 0.005
        // ppm.
        assertEquals(expected, peakList.convert(FrequencyUnit.PTS, FrequencyUnit.PPM, curve.start + top), 0.005);

        // The compound taken from the store is changed in place, so the next sample call sees the
        // new expression.
        compound.setPeakAlpha(0, 0, Expression.parse("temp + 1.3"));
        assertNull(ConcentrationModel.sample(peakList, compound, null, key));
    }
}
