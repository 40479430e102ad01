package bratenia.ccma.profiler.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.AppPaths;
import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.cnxfile.CnxContents;
import bratenia.ccma.cnxfile.CnxFile;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.PackUtils;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.spectrum.PeakList;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Autofit's computation: a compound's concentration fitted to the sample spectrum comes back to the sample's. */
class ConcentrationModelTest
{
    @TempDir
    static Path home;

    @Test
    void aClearedConcentrationIsFittedBack() throws Exception
    {
        Unlicensed.start(home);
        Files.createDirectories(AppPaths.getLibraryDir());
        ChangeManager.getInstance().restart();
        assertTrue(PackUtils.runUpdate(null, null, null));

        final CnxContents contents = CnxFile.load(Paths.get("src/main/resources/Samples/profiler.cnx"));
        final MetaProfile profile = contents.getMetaprofile();
        final PeakList peakList = new PeakList(contents.getSpectrum());
        final Map<CompoundKey, Compound> compounds = Maps.newHashMap();
        for (Object key : profile.getConcepts())
        {
            compounds.put((CompoundKey) key, ChangeManager.getInstance().getCompound((CompoundKey) key));
        }
        final CompoundKey key = (CompoundKey) profile.getConcepts().first();
        final double expected = profile.getColor(key).getValue();
        profile.setColor(key, Concentration.UNKNOWN);

        final Concentration fitted = ConcentrationModel.fit(peakList, profile, compounds, ImmutableSet.of(key)).get(key);
        assertTrue(fitted.isFlagged());
        assertEquals(expected, fitted.getValue(), expected * 0.05);
    }
}
