package bratenia.ccma.spectrum;

import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.chemistry.SampleTypes;
import bratenia.ccma.chemistry.ScaleUnit;
import bratenia.ccma.reference.ReferenceConstants;
import bratenia.utils.range.DoubleRange;

/**
 * A spectrum as the list of its real points, with the conversions between its units.
 * <p>
 * Frequencies: a point's index (PTS) is converted to ppm through the calibration peak, whose index and ppm are
 * known, and the width of a point ({@link #getPpmPerPoint()}); ppm run down as the index runs up. Hz are ppm
 * times the magnet frequency.
 * <p>
 * Intensities: a raw point value (PTS) is a standard intensity (SI) times the height of the calibration peak, or a
 * normalized intensity (NI) times the largest point.
 * The calibration peak's width is the standard width, in points {@link #getPointScale()}.
 */
public final class PeakList extends Spectrum {

   /** A spectrum of default properties. */
   public PeakList() {
   }

   /**
    * Copies all properties of the given spectrum. Listeners are not copied.
    *
    * @throws IllegalArgumentException on a null argument
    */
   public PeakList(Spectrum s) {
      super(s);
   }

   /** @return the real points of this spectrum */
   public double[] getPeaks() {
      return getFid().getReal();
   }

   /** @return the width of a point in Hz */
   public double getHzPerPoint() {
      return getSpectralWidth() / getFreqDomainSize();
   }

   /** @return the number of points in one Hz */
   public double getPointsPerHz() {
      return 1.0 / getHzPerPoint();
   }

   /** @return the width of a point in ppm */
   public double getPpmPerPoint() {
      return getHzPerPoint() / getMagnetFreq();
   }

   /**
    * Converts a position on the frequency axis.
    *
    * @param from the unit of the value
    * @param to the unit of the result
    * @param value the position
    * @return the position in the unit to
    */
   public double convert(FrequencyUnit from, FrequencyUnit to, double value) {
      final CalibrationPeak peak = getCalibPeak();
      double ppm;
      switch (from) {
         case PTS:
            ppm = peak.getPeakPpm() + (peak.getPeakIndex() - value) * getPpmPerPoint();
            break;
         case HZ:
            ppm = value / getMagnetFreq();
            break;
         default:
            ppm = value;
      }
      switch (to) {
         case PTS:
            return peak.getPeakIndex() - (ppm - peak.getPeakPpm()) / getPpmPerPoint();
         case HZ:
            return ppm * getMagnetFreq();
         default:
            return ppm;
      }
   }

   /**
    * Converts a distance on the frequency axis, such as a width.
    *
    * @param from the unit of the distance
    * @param to the unit of the result
    * @param span the distance
    * @return the distance in the unit to
    */
   public double convertFrequencySpan(FrequencyUnit from, FrequencyUnit to, double span) {
      return span * hzPer(from) / hzPer(to);
   }

   private double hzPer(FrequencyUnit unit) {
      switch (unit) {
         case PTS:
            return getHzPerPoint();
         case PPM:
            return getMagnetFreq();
         default:
            return 1.0;
      }
   }

   /**
    * Converts an intensity.
    *
    * @param from the unit of the value
    * @param to the unit of the result
    * @param value the intensity
    * @return the intensity in the unit to
    */
   public double convertScale(ScaleUnit from, ScaleUnit to, double value) {
      return value * pointsPer(from) / pointsPer(to);
   }

   /**
    * @return the raw value of one unit: for SI the height of the calibration peak, for NI the largest point; 1
    *    where that is not positive
    */
   private double pointsPer(ScaleUnit unit) {
      double points = 1.0;
      if (unit == ScaleUnit.SI) {
         final double[] peaks = getPeaks();
         final int index = (int) Math.round(getCalibPeak().getPeakIndex());
         points = (index >= 0 && index < peaks.length) ? peaks[index] : 0.0;
      } else if (unit == ScaleUnit.NI) {
         points = getRange().upperBound();
      }
      return points > 0.0 ? points : 1.0;
   }

   /**
    * @return the standard width in points: the width at half height of the calibration peak, or one Hz where the
    *    spectrum has no positive point at the peak
    */
   public double getPointScale() {
      final double[] points = getPeaks();
      final int index = (int) Math.round(getCalibPeak().getPeakIndex());
      if (index < 0 || index >= points.length || points[index] <= 0.0) {
         return getPointsPerHz();
      }
      final double half = points[index] / 2.0;
      int low = index;
      while (low > 0 && points[low - 1] > half) {
         low--;
      }
      int high = index;
      while (high < points.length - 1 && points[high + 1] > half) {
         high++;
      }
      final double left = (low == 0) ? 0.0 : low - (points[low] - half) / (points[low] - points[low - 1]);
      final double right = (high == points.length - 1)
            ? high : high + (points[high] - half) / (points[high] - points[high + 1]);
      return right - left;
   }

   /** @return the range of the real points' values */
   public DoubleRange getRange() {
      double min = Double.POSITIVE_INFINITY;
      double max = Double.NEGATIVE_INFINITY;
      for (double point : getPeaks()) {
         min = Math.min(min, point);
         max = Math.max(max, point);
      }
      return new DoubleRange(min, max);
   }

   /**
    * @return the points in which the reference (calibration) peak is looked for: those of
    *    {@link ReferenceConstants#REFERENCE_PPM_RANGE}, around the calibration peak's ppm
    */
   public DoubleRange getSearchRange() {
      final double offset = getCalibPeak().getPeakPpm();
      return new DoubleRange(
            convert(FrequencyUnit.PPM, FrequencyUnit.PTS, offset + ReferenceConstants.REFERENCE_PPM_RANGE.lowerBound()),
            convert(FrequencyUnit.PPM, FrequencyUnit.PTS, offset + ReferenceConstants.REFERENCE_PPM_RANGE.upperBound()));
   }

   /**
    * A spectrum for work without a measured one, such as a simulation: 32768 points from 11 to -1 ppm at the given
    * magnet frequency, holding only its calibration peak at 0 ppm, one point high and one Hz wide, which makes the
    * standard intensity and width.
    *
    * @param magnetFreq the magnet frequency in MHz
    * @return the spectrum
    */
   public static PeakList createDefault(double magnetFreq) {
      final int size = 32768;
      final PeakList spectrum = new PeakList();
      spectrum.setMagnetFreq(magnetFreq);
      spectrum.setSpectralWidth(12.0 * magnetFreq);
      spectrum.setFreqDomainSize(size);
      final int index = size * 11 / 12;
      spectrum.setCalibPeak(new CalibrationPeak(SampleTypes.DEFAULT_TYPE, Concentration.of(1.0), 0.0, index, 0.0,
            false));
      final double width = spectrum.getPointsPerHz();
      final double[] real = new double[size];
      for (int i = 0; i < size; i++) {
         final double delta = i - index;
         real[i] = width * width / (width * width + 4.0 * delta * delta);
      }
      spectrum.setFid(Fid.of(real, new double[size]));
      return spectrum;
   }
}
