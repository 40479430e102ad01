package bratenia.ccma.legacy;

import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.PhValue;
import bratenia.ccma.chemistry.SampleTypes;
import bratenia.ccma.core.data.spectrum.effect.EffectHistory;
import bratenia.ccma.spectrum.CalibrationPeak;
import bratenia.ccma.spectrum.Fid;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.log.Log;
import bratenia.utils.persist.SaxTagHandler;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * The spectrum of a legacy cnx file, read from its entry {@value #ENTRY}:
 * <pre>
 * &lt;spectrum freqDomainSize="16384" spectralWidth="8000" magnetFreq="600" ph="7" phUncertainty="0.5"
 *         acquisitionDate="1500000000000" pulseSequence="noesy" numTransients="32" temperature="298"
 *         firstDelay="0.1" comment="..."&gt;
 *     &lt;calibPeak sampleType="0" mM="0.5" lowerHz="-10" index="2" ppm="0" fitted="true"/&gt;
 *     &lt;real&gt;1.5 2 ...&lt;/real&gt;
 *     &lt;imaginary&gt;0 0.5 ...&lt;/imaginary&gt;
 *     &lt;effects fixedOrder="true"&gt;
 *         &lt;phasing&gt;&lt;phasingX&gt;10&lt;/phasingX&gt;&lt;phasingY&gt;-2&lt;/phasingY&gt;&lt;/phasing&gt;
 *     &lt;/effects&gt;
 * &lt;/spectrum&gt;
 * </pre>
 * The spectrum's attributes are all optional. The points are the real and imaginary parts, separated by white space.
 * The effects are applied in the order they are written if fixedOrder is true, else in the old fixed order (see
 * {@link EffectHistoryBuilder}). The value elements of an effect are named after the builder's setters and the
 * effect is added when its element ends: phasing (phasingX, phasingY), waterDeletion (waterDeletionX, waterDeletionY),
 * dc (dcA, dcB, dcC, dcD, dcEnabled), bc (bcX, bcY for each curve point), rd (rdA, rdB, rdC, rdD, rdE, rdFlagF,
 * rdFlagG) and defaultEffect; exp fidw is expFidwValue followed by expFidwPoint, which adds it.
 */
final class SpectrumSection implements LegacyCnxFile.Disposable {
    static final String ENTRY = "spectrum.xml";
    
    private PeakList peakList = new PeakList();
    
    /**
     * Reads the spectrum of the given file.
     * @param source the file
     * @throws IOException if the entry is missing or can't be read
     */
    SpectrumSection(final LegacyCnxFile source) throws IOException {
        try (InputStream in = source.getReader().openEntry(ENTRY)) {
            new SpectrumHandler().parse(in);
        } catch (final SAXException | RuntimeException ex) {
            throw new IOException("Couldn't read " + ENTRY, ex);
        }
    }
    
    /**
     * @return the spectrum, or null once disposed
     */
    PeakList getPeakList() {
        return peakList;
    }
    
    @Override
    public void dispose() {
        peakList = null;
    }
    
    private class SpectrumHandler extends SaxTagHandler {
        private final EffectHistoryBuilder effects = new EffectHistoryBuilder();
        private final Map<String, String> calibPeak = Maps.newHashMap();
        private double[] real = null;
        private double[] imaginary = null;
        
        @Override
        public void onTag(String tagName) {
        }
        
        @Override
        public void onAttribute(String tagName, String attName, String attVal) {
            if ("spectrum".equals(tagName)) {
                setProperty(attName, attVal);
            } else if ("calibPeak".equals(tagName)) {
                calibPeak.put(attName, attVal);
            } else if ("effects".equals(tagName) && "fixedOrder".equals(attName)) {
                effects.setFixedOrder(Boolean.parseBoolean(attVal));
            }
        }
        
        private void setProperty(String name, String value) {
            switch (name) {
                case "freqDomainSize": peakList.setFreqDomainSize(Integer.parseInt(value)); break;
                case "spectralWidth": peakList.setSpectralWidth(Double.parseDouble(value)); break;
                case "magnetFreq": peakList.setMagnetFreq(Double.parseDouble(value)); break;
                case "ph": peakList.setPh(new PhValue(Double.parseDouble(value))); break;
                case "phUncertainty": peakList.setPhUncertainty(Double.parseDouble(value)); break;
                case "acquisitionDate": peakList.setAcquisitionDate(Long.parseLong(value)); break;
                case "pulseSequence": peakList.setPulseSequence(value); break;
                case "numTransients": peakList.setNumTransients(Integer.parseInt(value)); break;
                case "temperature": peakList.setTemperature(Double.parseDouble(value)); break;
                case "firstDelay": peakList.setFirstDelay(Double.parseDouble(value)); break;
                case "comment": peakList.setComment(value); break;
                default:
                    if (!DefaultAttributes.isDefault(name)) {
                        Log.logObject("Warning: found an unknown attribute: " + name);
                    }
            }
        }
        
        @Override
        public void onText(String tagName, String chars) throws SAXException {
            final String text = chars.trim();
            switch (tagName) {
                case "spectrum":
                    if ((real == null) || (imaginary == null)) {
                        throw new SAXException("spectrum without points");
                    }
                    peakList.setFid(Fid.of(real, imaginary));
                    break;
                case "calibPeak":
                    peakList.setCalibPeak(new CalibrationPeak(
                            SampleTypes.fromId(Integer.parseInt(calibPeak.get("sampleType"))),
                            Concentration.of(Double.parseDouble(calibPeak.get("mM"))),
                            Double.parseDouble(calibPeak.get("lowerHz")), Double.parseDouble(calibPeak.get("index")),
                            Double.parseDouble(calibPeak.get("ppm")), Boolean.parseBoolean(calibPeak.get("fitted"))));
                    break;
                case "real": real = parsePoints(text); break;
                case "imaginary": imaginary = parsePoints(text); break;
                case "effects":
                    final EffectHistory history = effects.buildHistory();
                    if (history == null) {
                        throw new SAXException("illegal effects");
                    }
                    peakList.setEffectHistory(history);
                    break;
                case "expFidwValue": effects.setExpFidwValue(Double.parseDouble(text)); break;
                case "expFidwPoint": effects.addExpFidwPoint(Double.parseDouble(text)); break;
                case "phasingX": effects.setPhasingX(Double.parseDouble(text)); break;
                case "phasingY": effects.setPhasingY(Double.parseDouble(text)); break;
                case "phasing": effects.addPhasing(); break;
                case "waterDeletionX": effects.setWaterDeletionX(Double.parseDouble(text)); break;
                case "waterDeletionY": effects.setWaterDeletionY(Double.parseDouble(text)); break;
                case "waterDeletion": effects.addWaterDeletion(); break;
                case "dcA": effects.setDcA(Double.parseDouble(text)); break;
                case "dcB": effects.setDcB(Double.parseDouble(text)); break;
                case "dcC": effects.setDcC(Double.parseDouble(text)); break;
                case "dcD": effects.setDcD(Double.parseDouble(text)); break;
                case "dcEnabled": effects.setDcEnabled(Boolean.parseBoolean(text)); break;
                case "dc": effects.addDc(); break;
                case "bcX": effects.addBcX(Double.parseDouble(text)); break;
                case "bcY": effects.addBcY(Double.parseDouble(text)); break;
                case "bc": effects.addBc(); break;
                case "rdA": effects.setRdA(Double.parseDouble(text)); break;
                case "rdB": effects.setRdB(Double.parseDouble(text)); break;
                case "rdC": effects.setRdC(Double.parseDouble(text)); break;
                case "rdD": effects.setRdD(Double.parseDouble(text)); break;
                case "rdE": effects.setRdE(Double.parseDouble(text)); break;
                case "rdFlagF": effects.setRdFlagF(Boolean.parseBoolean(text)); break;
                case "rdFlagG": effects.setRdFlagG(Boolean.parseBoolean(text)); break;
                case "rd": effects.addRd(); break;
                case "defaultEffect": effects.addDefaultEffect(); break;
                default:
                    Log.logObject("Warning: found an unknown tag: " + tagName);
            }
        }
        
        private double[] parsePoints(String text) {
            final String[] values = text.split("\\s+");
            final double[] points = new double[values.length];
            for (int i = 0; i < values.length; i++) {
                points[i] = Double.parseDouble(values[i]);
            }
            return points;
        }
    }
}
