package bratenia.ccma.spectrum;

import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.SampleType;

import com.google.common.base.Preconditions;

import java.util.Objects;

/**
 * The peak of the chemical shift indicator (CSI) added to a sample: the kind of indicator, its concentration and
 * where its peak is, in Hz, in points and in ppm. A spectrum's ppm scale and its standard intensities are
 * measured from this peak.
 */
public final class CalibrationPeak {

   private final SampleType sampleType;
   private final Concentration concentration;
   private final double lowerHz;
   private final double peakIndex;
   private final double peakPpm;
   private final boolean fitted;

   /**
    * @param sampleType the kind of indicator
    * @param concentration the indicator's concentration
    * @param lowerHz the peak's position in Hz
    * @param peakIndex the peak's position in points
    * @param peakPpm the peak's position in ppm
    * @param fitted true if the position was found by fitting the peak, false if it was given
    * @throws NullPointerException if sampleType or concentration is null
    */
   public CalibrationPeak(SampleType sampleType, Concentration concentration, double lowerHz, double peakIndex,
         double peakPpm, boolean fitted) {
      this.sampleType = Preconditions.checkNotNull(sampleType);
      this.concentration = Preconditions.checkNotNull(concentration);
      this.lowerHz = lowerHz;
      this.peakIndex = peakIndex;
      this.peakPpm = peakPpm;
      this.fitted = fitted;
   }

   public SampleType getSampleType() {
      return sampleType;
   }

   public Concentration getConcentration() {
      return concentration;
   }

   /** @return the peak's position in Hz */
   public double getLowerHz() {
      return lowerHz;
   }

   /** @return the peak's position in points */
   public double getPeakIndex() {
      return peakIndex;
   }

   /** @return the peak's position in ppm */
   public double getPeakPpm() {
      return peakPpm;
   }

   /** @return true if the position was found by fitting the peak, false if it was given */
   public boolean isFitted() {
      return fitted;
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof CalibrationPeak)) {
         return false;
      }
      final CalibrationPeak that = (CalibrationPeak) obj;
      return sampleType.equals(that.sampleType) && concentration.equals(that.concentration)
            && lowerHz == that.lowerHz && peakIndex == that.peakIndex && peakPpm == that.peakPpm
            && fitted == that.fitted;
   }

   @Override
   public int hashCode() {
      return Objects.hash(sampleType, concentration, lowerHz, peakIndex, peakPpm, fitted);
   }
}
