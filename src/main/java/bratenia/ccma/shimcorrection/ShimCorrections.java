/*
 * Builds a ShimCorrection from a peak list by fitting the shim peak inside its search range, or by
 * falling back on the calibration peak when the fit fails. The ppm position and the Hz frequency
 * are each clamped into their allowed ranges. A half width is then taken from a line-shape fit,
 * raised to a minimum and clipped to the spectrum edges. Without a fit, the result is null in
 * strict mode or for an imaginary sample type.
 */
package bratenia.ccma.shimcorrection;

import bratenia.ccma.application.AppSettings;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.chemistry.SampleType;
import bratenia.ccma.chemistry.SampleTypes;
import bratenia.ccma.spectrum.CalibrationPeak;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.core.model.spectrum.fitting.ShimPeakFinder;
import bratenia.ccma.core.data.spectrum.effect.ShimCorrection;
import bratenia.ccma.util.LineShapeFitter;
import bratenia.ccma.reference.ReferenceConstants;
import bratenia.utils.log.Log;
import bratenia.utils.range.DoubleRange;

public final class ShimCorrections {
	
	public static final ShimCorrection createShimCorrection(PeakList peaks, boolean shouldBeStrict) {
		
		final double low = 3.34;
		
		final double high = 4.67;
		
		final CalibrationPeak initialPeak = peaks.getCalibPeak();
	
		// The fit result is read as [0] frequency in Hz, [1] position in points and [2] position
		// in ppm; null means no peak was found.
		double[] peakVals = ShimPeakFinder.fitPeak(peaks, peaks.getSearchRange());
		
		// Without a fitted peak, fall back on the calibration peak
		double peakFreqHz = peakVals == null ? initialPeak.getLowerHz() : peakVals[0];
		double peakPts = peakVals == null ? initialPeak.getPeakIndex() : peakVals[1];
		double peakPpm = peakVals == null ? initialPeak.getPeakPpm() : peakVals[2];
		
		
		final boolean isSearchPeak = (peakVals != null);
		
		// The shim peak range is given in Hz and is converted to ppm so that the ppm position can
		// be clamped to it.
		final DoubleRange adjustedPeakSearchRangePpm = new DoubleRange(
				peaks.convert(FrequencyUnit.HZ, FrequencyUnit.PPM, AppSettings.SHIM_PEAK_RANGE.lowerBound()),
				peaks.convert(FrequencyUnit.HZ, FrequencyUnit.PPM, AppSettings.SHIM_PEAK_RANGE.upperBound()));
		
		peakPpm = adjustedPeakSearchRangePpm.clamp(peakPpm);
		
		final int scale = 1000;
		
		final double freqMhz = peaks.getMagnetFreq();
		// Scaling the reference ppm limits by the magnet frequency gives the Hz range into which
		// the peak frequency is clamped.
		final DoubleRange adjustedRefRangeHz = new DoubleRange(
				ReferenceConstants.REFERENCE_PPM_RANGE.lowerBound() * freqMhz, 
				ReferenceConstants.REFERENCE_PPM_RANGE.upperBound() * freqMhz);
		
		final double modifiedFrequencyHz = adjustedRefRangeHz.clamp(peakFreqHz);
		
		// The fitter tolerance is a thousandth of the clamped frequency; for example 400 Hz gives
		// 0.4.
		final double epsilon = modifiedFrequencyHz / scale;
		
		// A position below 2 or above size minus 3 is replaced by the spectrum middle, for example
		// 1024 for 2048 points.
		if (peakPts < 2 || peakPts > (peaks.getFreqDomainSize() - 3)) {
			peakPts = peaks.getFreqDomainSize() / 2;
		}
		
		double hh = LineShapeFitter.fitLineShape(modifiedFrequencyHz, peakPts, peakPpm, epsilon).getWidth() / 2;
		
		// The half width is at least twice the lower reference distance
		final double lowerRefPts = peaks.convertFrequencySpan(FrequencyUnit.HZ, FrequencyUnit.PTS, low);
		// A half width at or below the lower reference distance in points is replaced by twice
		// that distance, not by the fit.
		if (hh <= lowerRefPts) {
			hh = 2 * lowerRefPts;
		}
		
		// Keep the half width within the spectrum
		if (peakPts - hh < 0) {
			hh = peakPts;
		}
		
		if ((peakPts + hh) > peaks.getFreqDomainSize() - 1) {
			hh = Math.min(hh, peaks.getFreqDomainSize() - 1 - peakPts);
		}
		
		final double A = 0.024493863421797966;
		
		ShimCorrection shimCorrection = null;
	
		final SampleType sampleType = peaks.getCalibPeak().getSampleType();
		final boolean isReferenceType = SampleTypes.TYPE_A.equals(sampleType) || SampleTypes.TYPE_B.equals(sampleType);
	
		// The correction is built even without a fitted peak; the checks below may discard it.
		shimCorrection = new ShimCorrection(
				peakPts, modifiedFrequencyHz, peakPpm, hh, isReferenceType, 
				lowerRefPts, A, Integer.MAX_VALUE
				);
		
		
		// Without a fit, strict mode or an imaginary sample type returns null; otherwise the
		// calibration-peak values are kept.
		if (!isSearchPeak) {
			
			Log.logObject("Couldn't autofit Shim Correction reference peak.");
			
			if (shouldBeStrict) {
				Log.logObject("Strict Shim Correction cannot be created.");
				shimCorrection = null;
			
			} else {
				if (initialPeak.getSampleType().isImaginary()) {
					Log.logObject("Can't use imaginary CSI to perform Shim Correction.");
					shimCorrection = null;
				} else {
					Log.logObject("Using the spectrum's calibration peak instead.");
				}
			}
		}
		
		return shimCorrection;
	
	}
}
