package bratenia.ccma.legacy;

import bratenia.ccma.cnxfile.CnxDetails;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.TransformPpm;
import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.compound.Compound;
import bratenia.ccma.compound.DepLibImporter;
import bratenia.ccma.compound.Library2;
import bratenia.ccma.compound.PeakIdentifier;
import bratenia.utils.fxthread.FxThreads;

import java.nio.file.Path;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Provides simple methods for extracting sections of data from legacy cnx files.
 */
public class CnxFileReader {
    
    /**
     * Fetch the primary analysis details from the arbitrary cnx file.
     * @param filePath the path of the cnx file
     * @return the analysis details in the file or null if these could not be loaded
     */
    public static CnxDetails loadAnalysis(Path filePath) {
        FxThreads.assertThread(false);
        CnxDetails details = null;
        // open returns null after logging any failure, so each loader here yields null for a
        // missing or unreadable file, or one whose version is above 7.
        LegacyCnxFile cnxFile = LegacyCnxFile.open(filePath);
        if (cnxFile != null) {
            CnxFileReader2 fileHeader = cnxFile.getFileHeader();
            if (fileHeader != null) {
                details = fileHeader.getInfo();
            }
            // The details are taken before disposing; any section getter called on cnxFile after
            // this point throws IllegalStateException.
            cnxFile.dispose();
        }
        return details;
    }
    
    /**
     * Fetch the concentration and transform data contained in the given cnx file. The metaprofile will be 
     * keyed according to the library that the analysis uses.
     * @param filePath the path of the cnx file
     * @return the metaprofile for the user concentrations and transforms in the analysis
     */
    public static MetaProfile loadConcentrations(Path filePath) {
        FxThreads.assertThread(false);
        MetaProfile profile = null;
        LegacyCnxFile cnxFile = LegacyCnxFile.open(filePath);
        if (cnxFile != null) {
            // open our sections, we'll need all three:
            ConcentrationSection cSection = cnxFile.getConcentrationSection();
            TransformSection xSection = cnxFile.getTransformSection();
            AnalysisSection aSection = cnxFile.getAnalysisSection();
            // All three sections must parse. If any of them is missing, the method returns null
            // rather than a partial profile.
            if ((cSection != null) && (xSection != null) && (aSection != null)) {
                // The profile exists from here on, so a file whose analysis section carries no
                // library returns an empty profile, not null.
                profile = new MetaProfile();
                // get the dep library cache of compounds so we can key by compound ID:
                Library2 dlib = aSection.getLibrary();
                if (dlib != null) {
                    Map<Long, bratenia.ccma.compound2.Compound> cidMap = DepLibImporter.convertDepLib(dlib);
                    // now pull the concentrations out of C section:
                    for (Entry<Long, Double> cSetting : cSection.getRecords().getMap().entrySet()) {            
                        // All of the concentrations map to compound IDs; entries whose compound
                        // is missing are ignored.
                        Long legacyID = cSetting.getKey();
                        // A null stored value is passed on as a null concentration instead of
                        // being skipped.
                        Concentration mMole = (cSetting.getValue() == null) ? null : Concentration.of(cSetting.getValue());
                        // Concentrations whose legacy ID has no converted compound are dropped
                        // without a log entry.
                        bratenia.ccma.compound2.Compound compound = cidMap.get(legacyID);
                        if (compound != null) {
                            profile.setConcentration(compound.getKey(), mMole);
                        }
                    }
                    // Now for the transforms:
                    for (Entry<PeakIdentifier, Double> xSetting : xSection.getRecords().getMap().entrySet()) {
                        // All of the transforms map to peak identifiers; entries whose compound
                        // is missing are ignored.
                        PeakIdentifier legacyMultiplet = xSetting.getKey();
                        TransformPpm transformPpm = (xSetting.getValue() == null) ? null : TransformPpm.of(xSetting.getValue());
                        long legacyID = legacyMultiplet.getCompoundId();
                        bratenia.ccma.compound2.Compound compound = cidMap.get(legacyID);
                        // Both lookups use the same legacy compound ID. The converted compound
                        // supplies the key, and the library compound maps the legacy cluster index
                        // to a group index. A transform is dropped unless both exist.
                        Compound library2 = dlib.getCompound(legacyID);
                        if ((compound != null) && (library2 != null)) {
                            // translate the legacy multiplet index into a group index
                            CompoundKey compoundKey = compound.getKey();
                            int groupIndex = library2.getGroupIndex(legacyMultiplet.getClusterIndex());
                            profile.setTransform(new ClusterKey(compoundKey, groupIndex), transformPpm);
                        }
                    }
                }
            }
            cnxFile.dispose();
        }
        return profile;
    }
    
    /**
     * Fetch the raw spectrum wrapped in the cnx file.
     * @param filePath the path of the cnx file
     * @return the spectrum in the file or null if it could not be loaded
     */
    public static PeakList loadSpectrum(Path filePath) {
        FxThreads.assertThread(false);
        PeakList spectrum = null;
        LegacyCnxFile cnxFile = LegacyCnxFile.open(filePath);
        if (cnxFile != null) {
            SpectrumSection spectrumSection = cnxFile.getSpectrumSection();
            if (spectrumSection != null) {
                spectrum = spectrumSection.getPeakList();
                if (spectrum != null) {
                    CnxFileReader2 header = cnxFile.getFileHeader();
                    if (header != null) {
                        // The conversion date comes from the header. When the header can't be
                        // read, the whole spectrum is discarded and null is returned.
                        spectrum.setConversionDate(header.getInfo().getTimestamp());
                    } else {
                        spectrum = null;
                    }
                }
            }
            cnxFile.dispose();
        }
        return spectrum;
    }
    
    /**
     * Fetch the identifying transforms from the cnx file. No concentrations will be provided.
     * @param filePath the path of the cnx file
     * @return the dep library cache from the cnx file, or null if it does not contain one
     */
    public static Library2 loadTransform(Path filePath) {
        FxThreads.assertThread(false);
        Library2 dlib = null;
        LegacyCnxFile cnxFile = LegacyCnxFile.open(filePath);
        if (cnxFile != null) {
            AnalysisSection aSection = cnxFile.getAnalysisSection();
            if (aSection != null) {
                // Null when the analysis section fails to parse; the library taken from a parsed
                // section may also be null.
                dlib = aSection.getLibrary();
            }
            cnxFile.dispose();
        }
        return dlib;
    }
}
