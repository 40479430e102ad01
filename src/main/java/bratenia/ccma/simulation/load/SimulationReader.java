/*
 * Reads a stored simulation from a file and turns its simulated spectra into a Compound of peak
 * clusters, or returns null when the file yields nothing or the peaks fail a check. For each
 * subsystem and each split target it collects the peaks of that target's proton indices, sorts
 * them with PeakComparator and merges runs of peaks with equal center and width by summing their
 * amplitudes. Every merged run must contain exactly as many peaks as the target has proton
 * indices, otherwise the whole load is rejected. Only when all runs pass are the surviving peaks
 * scaled, converted to ppm and Hz, and added to the Compound one cluster per non-empty target.
 */
package bratenia.ccma.simulation.load;

import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.curve.Peak;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.spin.Simulation;
import bratenia.ccma.simulation.load.model.SimulationSerializer;
import bratenia.ccma.spinsim.SpinSpectrum;
import bratenia.utils.expression.Expression;
import bratenia.utils.log.Log;
import bratenia.utils.persist.Persister;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class SimulationReader extends Persister
{
    // orders peaks by descending center, then ascending width, then ascending amplitude
    private static final class PeakComparator implements Comparator
    {
        /**
         * Returns 0 only when center, width and amplitude are all equal; ties on center fall
         * through to width, so peaks sharing both center and width end up adjacent, which the
         * merge pass in loadCompound relies on.
         */
        public int comparePeaks(Peak peak1, Peak peak2)
        {
            if (peak1.center > peak2.center) {
                return -1;
            } else if (peak1.center < peak2.center) {
                return 1;
            } else {
                if (peak1.width < peak2.width) {
                    return -1;
                } else if (peak1.width > peak2.width) {
                    return 1;
                } else {
                    if (peak1.amplitude < peak2.amplitude) {
                        return -1;
                    } else if (peak1.amplitude > peak2.amplitude) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        }

        /**
         * Bridges the raw Comparator interface to comparePeaks by casting, so it must only be
         * given Peak instances.
         */
        @Override
        public int compare(Object o1, Object o2)
        {
            return comparePeaks((Peak)o1, (Peak)o2);
        }
    }

    public SimulationReader()
    {
        // The serializer class is handed to Persister, and the option is set here so that every
        // readFile call made by loadCompound uses it.
        super(SimulationSerializer.class);
        
        setXorEnabled(true);
    }
    
    /**
     * Throws IllegalArgumentException on a null path; the peaklist is dereferenced without a check
     * and supplies the simulation input, the points-to-ppm conversion and the magnet frequency.
     */
    public Compound loadCompound(Path path, PeakList peaklist)
    {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        
        Compound compound = null;
        // A null result from readFile skips all work, so the method returns null.
        Simulation sim = (Simulation)readFile(path);
        if (sim != null) {
            boolean isValid = true;
            int numSpectrum = sim.getSpinCount();
        
            List<int[]> multiplicities = Lists.newArrayList();
        
            List<List<Peak[]>> spectrum = Lists.newArrayList();
        
            for (int ss = 0; ss < numSpectrum; ++ss) {
                SpinSpectrum spectrum0 = sim.simulateSubsystem(ss, peaklist);
                int numSTs = sim.getPeakCount(ss);
                int[] m = new int[numSTs];
                multiplicities.add(m);
                List<Peak[]> sdpeaks = Lists.newArrayList();
                for (int st = 0; st < numSTs; ++st) {
                    List<Peak> stpeaks = Lists.newArrayList();
                    // The proton indices of the single split target st; their count is kept as the
                    // multiplicity each merged peak group must reach.
                    int[] sds = sim.getProtonIndices(ss, ImmutableSet.of(st));
                    m[st] = sds.length;
                    for (int sd : sds) {
                        int numPeaks = spectrum0.getTransitionCount(sd);
                        double fwhm = spectrum0.getWidth(sd);
                        for (int p = 0; p < numPeaks; ++p) {
                            Peak peak = Peak.create(spectrum0.getIntensity(sd, p), spectrum0.getFrequency(sd, p), fwhm);
                            stpeaks.add(peak);
                        }
                    }
                    // Sorting here is what makes equal-center, equal-width peaks contiguous for
                    // the merge pass below.
                    Peak[] array = stpeaks.toArray(new Peak[0]);
                    Arrays.sort(array, new PeakComparator());
                    sdpeaks.add(array);
                }
                spectrum.add(sdpeaks);
            }
            
            // merge peaks with equal center and width, checking the expected counts
            for (int ss = 0; ss < spectrum.size() && isValid; ++ss) {
                List<Peak[]> sdpeaks = spectrum.get(ss);
                int numSDs = sdpeaks.size();
                for (int sd = 0; sd < numSDs && isValid; ++sd) {
                    int m = multiplicities.get(ss)[sd];
                    Peak[] stpeaks = sdpeaks.get(sd);
                    Peak prev = null;
                    int prevIndex = -1;
                    int peakCount = 1;
                    // peakCount counts the peaks folded into the current anchor; e.g. with m = 2
                    // and sorted centers 100, 100, 80, 80 of equal width, both runs reach 2 and
                    // pass, while 100, 100, 100 gives 3 and fails.
                    for (int p0 = 0; p0 < stpeaks.length && isValid; ++p0) {
                        Peak cur = stpeaks[p0];
                        if (prevIndex < 0) {
                            // anchor
                            prev = cur;
                            prevIndex = p0;
                        } else {
                            // The merged peak replaces the anchor slot and the absorbed slot is
                            // set to null, so the array keeps its length and the compound stage
                            // skips the nulls.
                            if (prev.center == cur.center && prev.width == cur.width) {
                                prev = Peak.create(prev.amplitude + cur.amplitude, prev.center, prev.width);
                                stpeaks[p0] = null;
                                stpeaks[prevIndex] = prev;
                                ++peakCount;
                            } else {
                                // A differing center or width closes the previous run, so its
                                // count is checked before the current peak becomes the new anchor.
                                if (m != peakCount) {
                                    double freqPpm = peaklist.convert(FrequencyUnit.PTS, FrequencyUnit.PPM, prev.center);
                                    Log.logObject(
                                        "Expected " + m + " merged peaks but found " + peakCount + " in SD " + sd + " at " + freqPpm + " ppm in SS " +
                                        ss);
                                    isValid = false;
                                }
                            
                                prev = cur;
                                prevIndex = p0;
                                peakCount = 1;
                            }
                        }
                    }
                    
                    // The final run never meets a following peak, so its count has to be checked
                    // after the loop.
                    if (m != peakCount) {
                        double freqPpm = peaklist.convert(FrequencyUnit.PTS, FrequencyUnit.PPM, prev.center);
                        Log.logObject(
                            "Expected " + m + " merged peaks but found " + peakCount + " in SD " + sd + " at " + freqPpm + " ppm in SS " + ss);
                        isValid = false;
                    }
                }
            }
            
            if (isValid) {
            
                compound = new Compound();
                compound.setMagnetFreq(peaklist.getMagnetFreq());
                compound.setPeakList(peaklist);
                
                for (int ss = 0; ss < spectrum.size(); ++ss) {
                    double scaleFactor = sim.getScalingFactor(ss);
                
                    List<Peak[]> sdpeaks = spectrum.get(ss);
                    for (int sd = 0; sd < sdpeaks.size(); ++sd) {
                        Peak[] stpeaks = sdpeaks.get(sd);
                        if (stpeaks.length > 0) {
                            // The count taken before addCluster is the index of the cluster about
                            // to be created, which addPeak then targets.
                            int sdx = compound.getClusterCount();
                            compound.addCluster();
                            for (Peak peak : stpeaks) {
                                // Null slots left by merging and peaks without a positive
                                // amplitude are dropped.
                                if (peak != null && peak.amplitude > 0) {
                                    double a = peak.amplitude * scaleFactor;
                                    double c = peaklist.convert(FrequencyUnit.PTS, FrequencyUnit.PPM, peak.center);
                                    // Width is stored in points; dividing by points per Hz gives
                                    // Hz, e.g. 4 points at 2 points per Hz becomes 2 Hz.
                                    double w = peak.width / peaklist.getPointsPerHz();
                                    // Each value becomes an Expression parsed from its decimal
                                    // string form.
                                    Expression amp = Expression.parse(Double.toString(a));
                                    Expression cen = Expression.parse(Double.toString(c));
                                    Expression wid = Expression.parse(Double.toString(w));
                                    compound.addPeak(sdx, amp, cen, wid);
                                }
                            }
                        }
                    }
                }
            }
        }
        return compound;
    }
}
