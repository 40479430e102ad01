package bratenia.ccma.spectrum;

import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.PhValue;
import bratenia.ccma.chemistry.SampleTypes;
import bratenia.ccma.core.data.spectrum.effect.EffectHistory;
import bratenia.utils.fxthread.EventBus;
import bratenia.utils.range.DoubleRange;
import bratenia.utils.range.IntRange;

import com.google.common.base.Preconditions;

/**
 *  A {@link Spectrum} is the superclass for more specific types of spectrum classes.
 *  Property changes are reported to registered {@link SpectrumListener}s.
 */
public abstract class Spectrum {

   /**
    * Default value for 'vertical_sweep'
    */
   public static final DoubleRange DEFAULT_VERTICAL_SWEEP = DoubleRange.INFINITE;

   /**
    * Top level observer interface implemented by all classes observing a {@link Spectrum}.
    */
   public interface SpectrumListener {

      /**
       * Fires the "spectrum changed" event
       * 
       * @param spectrum the {@link Spectrum} having been modified
       * @param propertyIdentifier the property id describing the modification
       */
      void spectrumChanged(Spectrum spectrum, Object propertyIdentifier);
   };

   /**
    * The property identifiers that allocates event descriptions.
    */
   public enum SpectrumProperty {

      /** {@link Spectrum#getComment()} */
      COMMENT,
      /** {@link Spectrum#getFreqDomainSize()} */
      FREQ_DOMAIN_SIZE,
      /** {@link Spectrum#getPulseSequence()} */
      PULSE_SEQUENCE,

      /** {@link Spectrum#getNumTransients()} */
      NUM_TRANSIENTS,
      /** {@link Spectrum#getTemperature()} */
      TEMPERATURE,
      /** {@link Spectrum#getFirstDelay()} */
      FIRST_DELAY,
      /** {@link Spectrum#getSpectralWidth()} */
      SPECTRAL_WIDTH,
      /** {@link Spectrum#getVerticalSweep()} */
      VERTICAL_SWEEP,
      /** {@link Spectrum#getMagnetFreq()} */
      MAGNET_FREQ,
      /** {@link Spectrum#getAcquisitionDate()} */
      ACQUISITION_DATE,
      /** {@link Spectrum#getConversionDate()} */
      CONVERSION_DATE,
      /** {@link Spectrum#getCalibPeak()} */
      CALIB_PEAK,
      /** {@link Spectrum#getPh()} */
      PH,
      /** {@link Spectrum#getPhUncertainty()} */
      PH_UNCERTAINTY,

      /** {@link Spectrum#getEffectHistory()} */
      EFFECT_HISTORY,
      /** {@link Spectrum#getFid()} */
      READ_ONLY_FID
   }

   /******** FIELDS, GETTERS AND SETTERS *********************************************************************/

   /** Any comment, empty string as default */
   private String comment = "";

   /** Frequency domain size, i.e. the size of the 1D vector. */
   private int freqDomainSize = 1;

   /** Pulse sequence, empty string as default */
   private String pulseSequence = "";

   /** Number of Fid acquisition steps (transients), -5001 as initial value */
   private int numTransients = -5001;

   /** Temperature, -5003 as initial value */
   private double temperature = -5003.0;

   /** First delay, -5004 as initial value */
   private double firstDelay = -5004.0;

   /** Spectral width, 1.0 as initial value */
   private double spectralWidth = 1.0;

   /** Vertical sweep, default as described by {@link #DEFAULT_VERTICAL_SWEEP} */
   private DoubleRange verticalSweep = DEFAULT_VERTICAL_SWEEP;

   /** Magnet freq in MHz, 1.0 as initial value */
   private double magnetFreq = 1.0;

   /** Acquisition date, -5005 as initial value */
   private long acquisitionDate = -5005L;

   /** Conversion date, -1 as initial value */
   private long conversionDate = -1L;

   /**
    * The pH of the sample.
    */
   private PhValue ph = PhValue.DEFAULT;

   /** Uncertainty in ph units, default 0.5 */
   private double phUncertainty = 0.5;

   /** Calibration peak */
   private CalibrationPeak calibPeak = new CalibrationPeak(SampleTypes.DEFAULT_TYPE, Concentration.of(1.0), 0.0, 1.0, 1.0, false);

   /** Freq domain fid. */
   private Fid fid = Fid.create(16000);

   /**
    * Object describing modifications done to this Spectrum.
    */
   private EffectHistory effectHistory = new EffectHistory();

   /******** TRIVIAL STUFF ***********************************************************************************/
   
   /** Constructor */
   Spectrum() {
   }

   /** 
    * Copies all properties of the given spectrum. Listeners are not copied.
    * 
    * @throws IAE On null argument
    * */
   Spectrum(Spectrum s) {
      if (s == null) {
         throw new IllegalArgumentException();
      }
      setMagnetFreq(s.getMagnetFreq());
      setSpectralWidth(s.getSpectralWidth());
      setVerticalSweep(s.getVerticalSweep());
      setCalibPeak(s.getCalibPeak());
      setAcquisitionDate(s.getAcquisitionDate());
      setConversionDate(s.getConversionDate());
      setPh(s.getPh());
      setPhUncertainty(s.getPhUncertainty());
      setComment(s.getComment());
      setFreqDomainSize(s.getFreqDomainSize());
      setPulseSequence(s.getPulseSequence());
      setNumTransients(s.getNumTransients());
      setTemperature(s.getTemperature());
      setFirstDelay(s.getFirstDelay());
      setEffectHistory(new EffectHistory(s.getEffectHistory()));
      setFid(s.getFid());
   }
   
   public String getComment() {
      synchronized (this) {
         return comment;
      }
   }

   /** Modifies the comment. An empty comment string is allowed but no null **/
   public void setComment(String c) {
      Preconditions.checkNotNull(c);
      boolean changed;

      synchronized (this) {
         changed = !c.equals(comment);
         if(changed) {
            comment = c.intern();
         }
      }
      
      if (changed) {
         fireChanged(SpectrumProperty.COMMENT);
      }
   }

   /**
    * @return frequency domain size
    * */
   public int getFreqDomainSize() {
      synchronized (this) {
         return freqDomainSize;
      }
   }

   /** Sets the frequency domain size
    * 
    * @param f new frequency domain size
    * @throws IAE If frequency domain size <= 0
    * */
   public void setFreqDomainSize(int f) {
      Preconditions.checkArgument(f > 0);
      boolean changed;
      
      synchronized (this) {
         changed = f != freqDomainSize;
         if(changed) {
            freqDomainSize = f;
         }
      }
      
      if (changed) {
         fireChanged(SpectrumProperty.FREQ_DOMAIN_SIZE);
      }
   }

   /**
    * @return pulse sequence. Returns the empty string if no pulse sequence is set
    * */
   public String getPulseSequence() {
      synchronized (this) {
         return pulseSequence;
      }
   }

   /** Sets the pulse sequence. Pulse sequence must not be null.
    * 
    * @param p The pulse sequence (or name of a data set)
    * @throws NPE If p is null
    */
   public void setPulseSequence(String p) {
      Preconditions.checkNotNull(p);
      boolean changed;

      synchronized (this) {
         changed = !p.equals(pulseSequence);
         if(changed) {
            pulseSequence = p.intern();
         }
      }
      
      if (changed) {
         fireChanged(SpectrumProperty.PULSE_SEQUENCE);
      }
   }

   /**
    * @return number of transients used to create the Fid. -5001 if not initialised, see {@link #setNumTransients(int)}
    * */
   public int getNumTransients() {
      synchronized (this) {
         return numTransients;
      }
   }

   /** Sets the number of transients
    * 
    * @param t The intended new number of transients. Any negative value or 0 sets it to -5001
    * */
   public void setNumTransients(int t) {
      if (t <= 0) {
         t = -5001;
      }
      boolean changed;

      synchronized (this) {
         changed = t != numTransients;
         if (changed) {
            numTransients = t;
         }
      }
      if (changed) {
         fireChanged(SpectrumProperty.NUM_TRANSIENTS);
      }
   }

   /**
    * @return sample temperature. -5003 if not initialised */
   public double getTemperature() {
      synchronized (this) {
         return temperature;
      }
   }

   /** Sets the sample temperature
    * 
    * @param t The intended temperature. A negative value sets it to -5003
    * */
   public void setTemperature(double t) {
      if (t < 0) {
         t = -5003.0;
      }
      boolean changed;
      
      synchronized (this) {
         changed = temperature != t;
         if (changed) {
            temperature = t;
         }
      }
      if (changed) {
         fireChanged(SpectrumProperty.TEMPERATURE);
      }
   }

   public double getFirstDelay() {
      synchronized (this) {
         return firstDelay;
      }
   }

   /** Set the first delay.
    * 
    * @param d the first delay (negative and 0 values set it to -5004)
    * */
   public void setFirstDelay(double d) {
      if (d <= 0) {
         d = -5004.0;
      }
      boolean changed;
      
      synchronized (this) {
         changed = d != firstDelay;
         if (changed) {
            firstDelay = d;
         }
      }
      if (changed) {
         fireChanged(SpectrumProperty.FIRST_DELAY);
      }
   }

   /** Wrapper for {@link #spectralWidth}
    * 
    * @return spectral width in hertz (Hz)
    * */
   public double getSpectralWidth() {
      synchronized (this) {
         return spectralWidth;
      }
   }

   /**
    * Helper method
    * @return spectral width, converted to ppm
    */
   public double getWidthPpm() {
      return getSpectralWidth() / getMagnetFreq();
   }

   /** Set spectral width in Hz
    * 
    * @param s spectral width in Hz
    * @throws IAE If width is 0 or less
    * */
   public void setSpectralWidth(double s) {
      Preconditions.checkArgument(s > 0);
      boolean changed;
      
      synchronized (this) {
         changed = s != spectralWidth;
         if (changed) {
            spectralWidth = s;
         }
      }
      
      if (changed) {
         fireChanged(SpectrumProperty.SPECTRAL_WIDTH);
      }
   }

   /**
    * @return the spectral quantity represented by the possible range of y coordinates.
    */
   public DoubleRange getVerticalSweep() {
      synchronized (this) {
         return verticalSweep;
      }
   }

   /**
    * Sets the vertical sweep. Only spectrum subclasses may change the value
    * 
    * @param vs the new vertical sweep
    * @throws NPE if vs==null
    */
   protected void setVerticalSweep(DoubleRange vs) {
      Preconditions.checkNotNull(vs);
      boolean changed;
      
      synchronized (this) {
         changed = !vs.equals(verticalSweep);
         if (changed) {
            verticalSweep = vs;
         }
      }

      if (changed) {
         fireChanged(SpectrumProperty.VERTICAL_SWEEP);
      }
   }

   /**
    * @return the 'freq_domain_size'-dependent index range as an {@link IntRange} object.
    *         <p>
    *         The start of the range is the value 0, the end at 'freq_domain_size'-1
    */
   public IntRange getFreqDomainRange() {
      return new IntRange(0, getFreqDomainSize() - 1);
   }

   /** Returns the magnet frequency in MHz
    * 
    * @return the magnet frequency in MHz
    * */
   public double getMagnetFreq() {
      synchronized (this) {
         return magnetFreq;
      }
   }

   /** Set magnet frequency
    * @param frequency magnet frequency in MHz
    * @throws IAE If new frequency <= 0
    * */
   public void setMagnetFreq(double frequency) {
      Preconditions.checkArgument(frequency > 0);
      boolean changed;
      
      synchronized (this) {
         changed = magnetFreq != frequency;
         if (changed) {
            magnetFreq = frequency;
         }
      }

      if (changed) {
         fireChanged(SpectrumProperty.MAGNET_FREQ);
      }
   }

   public long getAcquisitionDate() {
      synchronized (this) {
         return acquisitionDate;
      }
   }

   /** If value distinct from what it used to be, it is set and the listeners are notified.
    * 
    * @param d New date */
   public void setAcquisitionDate(long d) {
      boolean changed;
      
      synchronized (this) {
         changed = d != acquisitionDate;
         if (changed) {
            acquisitionDate = d;
         }
      }
      
      if (changed) {
         fireChanged(SpectrumProperty.ACQUISITION_DATE);
      }
   }

   public long getConversionDate() {
      synchronized (this) {
         return conversionDate;
      }
   }

   /** If value distinct from what is used to be, it is set and the listeners are notified.
    * 
    * @param d New date */
   public void setConversionDate(long d) {
      boolean changed;
      synchronized (this) {
         changed = d != conversionDate;
         if (changed) {
            conversionDate = d;
         }
      }
      if (changed) {
         fireChanged(SpectrumProperty.CONVERSION_DATE);
      }
   }

   /**
    * Gets the ph value of this spectrum
    * 
    * @return the ph value of this spectrum
    * */
   public PhValue getPh() {
      synchronized (this) {
         return ph;
      }
   }

   /**
    * Sets the ph
    * 
    * @param ph1 New ph object to put in this spectrum
    * @throws NPE If ph1 is null
    * */
   public void setPh(PhValue ph1) {
      Preconditions.checkNotNull(ph1);
      boolean changed;

      synchronized (this) {
         changed = !ph1.equals(ph);
         if (changed) {
            ph = ph1;
         }
      }

      if (changed) {
         fireChanged(SpectrumProperty.PH);
      }
   }

   public double getPhUncertainty() {
      synchronized (this) {
         return phUncertainty;
      }
   }

   /**
    * Sets the ph uncertainty
    * 
    * @param uncertainty The wanted new uncertainty. Positive value or 0
    * @throws IAE If uncertainty is negative
    */
   public void setPhUncertainty(double uncertainty) {
      Preconditions.checkArgument(uncertainty >= 0);
      boolean changed;
      
      synchronized (this) {
         changed = phUncertainty != uncertainty;
         if (changed) {
            phUncertainty = uncertainty;
         }
      }

      if (changed) {
         fireChanged(SpectrumProperty.PH_UNCERTAINTY);
      }
   }

   /** Gets the calibration peak.
    * 
    * @return the calibration peak. */
   public CalibrationPeak getCalibPeak() {
      synchronized (this) {
         return calibPeak;
      }
   }

   /** Set the calibration peak.
    * 
    * @param cp Intended calibration peak
    * @throws NPE If cp is null */
   public void setCalibPeak(CalibrationPeak cp) {
      Preconditions.checkNotNull(cp);
      boolean changed;
      
      synchronized (this) {
         changed = !cp.equals(calibPeak);
         if (changed) {
            calibPeak = cp;
         }
      }
      
      if (changed) {
         fireChanged(SpectrumProperty.CALIB_PEAK);
      }
   }

   /**
    * Returns the effect history of this {@link Spectrum}
    * 
    * @return the effect history of this {@link Spectrum}
    * */
   public EffectHistory getEffectHistory() {
      synchronized (this) {
         return effectHistory;
      }
   }

   /**
    * Sets the effect history of this spectrum.
    * 
    * @param h the effect history. Null is allowed and reduced to an empty effect history.
    */
   public void setEffectHistory(EffectHistory h) {
      if (h == null) {
         h = new EffectHistory();
      }
      boolean changed;
      
      synchronized (this) {
         changed = !effectHistory.equals(h);
         if (changed) {
            effectHistory = h;
         }
      }
      if (changed) {
         fireChanged(SpectrumProperty.EFFECT_HISTORY);
      }
   }

   /**
    * Gets the frequency domain fid.
    * 
    * @return the frequency domain fid. Never null.
    */
   public Fid getFid() {
      synchronized (this) {
         return fid;
      }
   }

   /**
    * Sets the fid.
    * 
    * @param grr the new fid of this spectrum. Must not be null.
    * @throws NPE if grr==null
    */
   public void setFid(Fid grr) {
      Preconditions.checkNotNull(grr);
      boolean changed;
      
      synchronized (this) {
         changed = fid != grr;
         if (changed) {
            fid = grr;
         }
      }
      
      if (changed) {
         fireChanged(SpectrumProperty.READ_ONLY_FID);
      }
   }

    
   /******** EVENT STUFF *************************************************************************************/
   
   /** Objects interested in spectrum changes. */
   private final EventBus observers = new EventBus();

   /**
    * Add a new spectrum listener to the set of listeners.
    * 
    * @param l Listener to add
    * @param filter If non-null, only listen to events of the properties in this array
    */
   public final void registerListener(SpectrumListener l, Object... filter) {
      observers.addSubscription(false, l, filter);
   }

   /**
    * Removes a spectrum listener. A null listener is ignored.
    * 
    * @param l Listener to remove
    */
   public final void unregisterListener(SpectrumListener l, Object... filter) {
      if (l != null) {
         observers.unsubscribe(l, filter);
      }
   }

   /**
    * @return the event bus of this Spectrum
    */
   public final EventBus getObserverHub() {
      return observers;
   }

   /**
    * Fire a SpectrumChanged event to the {@link #observers}
    * 
    * @param propertyId the property that changed
    */
   protected void fireChanged(final Object propertyId) {
      Preconditions.checkNotNull(propertyId);
      observers.fire(propertyId, listener -> ((SpectrumListener)listener).spectrumChanged(this, propertyId));
   }
}
