package bratenia.ccma.curve;

import bratenia.ccma.chart.overlay.ChartPane;
import bratenia.ccma.spinsim.SpinSpectrum;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A read-only curve that sums a set of peaks.
 */
public final class PeakMapCurve extends PeakSumCurve
    {
    public PeakMapCurve()
        {
        // The empty array skips setPeaks in the base constructor, so this curve stays empty and
        // trivial.
        super(new Peak[0]);
        }


    /**
     * @param amplitudes - a map of SpinSpectrum -> Double(amplitude).
     */
    public PeakMapCurve(Map amplitudes, ChartPane chartPane)
        {
        // Every spectrum is mapped to a null set, which makes buildPeaks take all of its spin
        // states.
        final Map selections = Maps.newHashMap();

        for(Iterator it=amplitudes.keySet().iterator();it.hasNext();)
            {
            final SpinSpectrum spec = (SpinSpectrum) it.next();

            selections.put(spec, null);
            }

        final Peak[] peaks = buildPeaks(selections, amplitudes, chartPane);
        setPeaks(peaks);
        }


    public PeakMapCurve(SpinSpectrum spec,
                        int[] transitions,
                        double amplitude,
                        ChartPane chartPane)
        {
        // A negative amplitude is rejected, but zero is accepted and yields peaks of zero height.
        if(spec == null || amplitude < 0.0)
            throw new IllegalArgumentException();

        final Map fakeSelections = Maps.newHashMap();
        final Set indices;

        // A null array selects all spin states of the spectrum. In a non-null array duplicates
        // collapse in the set, so each index is used once.
        if(transitions == null)
            {
            indices = null;
            }
        else
            {
            indices = Sets.newHashSet();

            // Each entry is used as the spin-state index passed to the spectrum.
            for(int transition : transitions)
                indices.add(transition);
            }

        fakeSelections.put(spec, indices);

        final Map fakeAmplitudes = ImmutableMap.of(spec, amplitude);
        final Peak[] peaks = buildPeaks(fakeSelections, fakeAmplitudes, chartPane);

        setPeaks(peaks);
        }


    /**
     * Build the peaks for the selected transitions of a set of spectra.
     *
     * @param spinSelections - a Map of SpinSpectrum -> Set(coordinate) representing the spins to which the range selection applies.
     *                       To include all transitions in a SpinSpectrum, associate it with a null set. If this parameter itself is
     *                       null, no peaks are built.
     * @param amplitudes     - a Map of SpinSpectrum->Double(amplitude).
     */
    private static Peak[] buildPeaks(Map spinSelections,
                                     Map amplitudes,
                                     ChartPane chartPane)
        {
        if(spinSelections == null)
            spinSelections = Collections.EMPTY_MAP;

        // This first pass only counts transitions to decide whether any peaks are built. A
        // spectrum with no selection is counted with the argument -1.
        int numTransitions = 0;

        for(Iterator iter=spinSelections.keySet().iterator();iter.hasNext();)
            {
            final SpinSpectrum spectrum = (SpinSpectrum) iter.next();

            final Set indices = (Set) spinSelections.get(spectrum);

            if(indices == null)
                {
                numTransitions += spectrum.getTransitionCount(-1);
                }
            else
                {
                for(Iterator innerIter2=indices.iterator();innerIter2.hasNext();)
                    {
                    final Integer iSpinState = (Integer) innerIter2.next();

                    numTransitions += spectrum.getTransitionCount(iSpinState.intValue());
                    }
                }
            }

        // we fill this map because sometimes there are overlapping
        // transitions for which we would like to get their summed
        // intensities, rather than each one on its own
        final SortedMap compMap = new TreeMap();
        // peaks displaced from compMap by a peak of another width at the same frequency
        final List extraPeaks = Lists.newArrayList();

        // With no transitions at all, both collections stay empty and an empty array is returned.
        if(numTransitions > 0.0)
            {
            for(Iterator iter=spinSelections.keySet().iterator();iter.hasNext();)
                {
                final SpinSpectrum spectrum = (SpinSpectrum) iter.next();

                // amplitudes must hold a Double for every selected spectrum, or unboxing fails
                // here.
                final double amplitude = ((Double) amplitudes.get(spectrum)).doubleValue();

                // a null set selects every spin state of the spectrum
                Set indices = (Set) spinSelections.get(spectrum);

                if(indices == null)
                    {
                    final int maxSpinstate = spectrum.getSpinCount();

                    indices = Sets.newHashSet();
                    for(int i=0; i<maxSpinstate; i++)
                        indices.add(i);
                    }

                for(Iterator innerIter2=indices.iterator();innerIter2.hasNext();)
                    {
                    final int iSpinState = ((Integer) innerIter2.next()).intValue();
                    final int tcount = spectrum.getTransitionCount(iSpinState);

                    for(int t=0; t<tcount; ++t)
                        {
                        final double intensity = spectrum.getIntensity(iSpinState, t)
                                                 * amplitude;

                        final Double freq = spectrum.getFrequency(iSpinState, t);
                        final Double width = spectrum.getWidth(iSpinState);
                        final Peak comp = (Peak) compMap.get(freq);
                        double summedIntensity = intensity;

                        // Merging needs an exactly equal frequency key and an exactly equal width.
                        // Example: two transitions at 100.0 with width 1.5 and intensities 2 and 3
                        // become one peak of 5. With a different width the earlier peak moves to
                        // extraPeaks and this one takes the key.
                        if(comp != null && (comp.width == width.doubleValue()))
                            {
                            summedIntensity += comp.amplitude;
                            compMap.remove(freq);
                            }
                        else if(comp != null)
                            extraPeaks.add(comp);

                        if(chartPane == null)
                            compMap.put(freq, Peak.create(summedIntensity, freq.doubleValue(), width.doubleValue()));
                        else
                            compMap.put(freq, Peak.createBounded(summedIntensity, freq.doubleValue(), width.doubleValue(), chartPane));
                        }
                    }
                }
            }

        // Result order is displaced peaks first, then the rest by ascending frequency.
        extraPeaks.addAll(compMap.values());
        final Peak[] retVal = (Peak[]) extraPeaks.toArray(new Peak[extraPeaks.size()]);

        return retVal;
        }
    }
