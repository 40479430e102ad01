/*
 * Holds the descriptive fields of one library: identity, build date, pH ranges, pulse sequence and
 * acquisition settings, each starting at a "not recorded" sentinel. Each typed setter rejects
 * out-of-range input with IllegalArgumentException, and each string overload parses its text and
 * delegates to the typed setter, so both paths apply the same rules. Callers fill the fields one
 * by one in any order and then call isValid, which logs every required field still at its
 * sentinel. The copy constructor and the fake-instance factory build on these same fields and
 * setters.
 */
package bratenia.ccma.compound;

import bratenia.ccma.chemistry.PhValue;
import bratenia.utils.StringUtils2;
import bratenia.utils.log.Log;
import bratenia.utils.range.DoubleRange;
import bratenia.utils.range.Range;

/** just a class for storing some fields of a Library; the setters validate their input.
 **/
public final class LibraryData {
    /**
     * These null sentinels are compared with == in isValid, so "unset" simply means the field is
     * still null.
     */
    private static final String noName = null;
    private static final DoubleRange noPhRange = null;
    private static final PulseSequence noPulseSequence = null;
    /**
     * Unlike phRange, this field starts with a usable default, so an instance never given a
     * transformable range still reports 4.0 to 9.0.
     */
    private static final DoubleRange defaultTransformablePhRange = new DoubleRange(4.0,9.0); //no checking!!

    /**negative number means no libraryID */
    private long libraryID = -1;
    private String displayName = noName;
    /**negative number means no build date */
    private long buildDate = -1;
    private DoubleRange phRange = noPhRange;
    private DoubleRange transformablePhRange = defaultTransformablePhRange;
    private PulseSequence pulseSequence = noPulseSequence;
    /*invalid, -1 means no recorded temperature*/
    private double temperatureKelvin = -1;
    /*invalid, -1 means no acquisition time*/
    private double acquisitionTime = -1;
    /*invalid, -1 means no preacquisition value*/
    private double preacquisitionDelay = -1;
    /**
     * Zero serves as the unset marker here because the setter accepts only values above zero, so
     * isValid's "<= 0" test can tell set from unset.
     */
    private double spectrometerFrequency = 0;
    /** empty comment means no comment */
    private String comment = "";

    /**@returns a fake, valid instance, mostly for testing; do not use for real library creation*/
    public static LibraryData createFakeInstance() {
        // Every field that isValid requires is filled in below, so the assert at the end holds;
        // the comment stays "" because it is optional.
        final LibraryData fake = new LibraryData();
        fake.setSpectrometerFrequency(600.0);
        fake.setPulseSequence(PulseSequence.NOESY);
        fake.setTemperatureKelvin(300.0);
        fake.setAcquisitionTime(1.0);
        fake.setPreacquisitionDelay(1.0);

        // A range whose ends are both 6.0 is a single pH point; it still has to pass the same
        // enclosure check as any other range.
        fake.setPHRange(new DoubleRange(6.0,6.0));

        // The current clock time in milliseconds is always above zero, so it passes setBuildDate's
        // "<= 0" rejection.
        fake.setBuildDate(System.currentTimeMillis());
        fake.setLibraryID(1337);

        fake.setDisplayName("Fake Library");

        // The assert runs only when the JVM has assertions enabled; otherwise the instance is
        // returned without this check.
        assert fake.isValid();
        return fake;
    }

    /**
     * pre:none
     * post:creates a new library data with all of it's fields initilaized
     * to "not-recorded" values (-1,"", null, etc.)
     */
    public LibraryData() {}

    /**pre:non-null parmaeter
    * post:shallow clones library data object
    */
    public LibraryData(final LibraryData old) {
        if(old == null) {
            throw new IllegalArgumentException("received null argument");
        }

        // Field values and references are copied directly, bypassing the setters, so an unset or
        // invalid source produces an equally unset copy, and both objects share the same range and
        // pulse sequence objects.
        this.libraryID = old.libraryID;
        this.spectrometerFrequency = old.spectrometerFrequency;
        this.pulseSequence = old.pulseSequence;
        this.temperatureKelvin = old.temperatureKelvin;
        this.acquisitionTime = old.acquisitionTime;
        this.preacquisitionDelay = old.preacquisitionDelay;
        this.phRange = old.phRange;
        this.transformablePhRange = old.transformablePhRange;
        this.buildDate = old.buildDate;
        this.displayName = old.displayName;
        this.comment = old.comment;

    }

    /**
    * pre:none.
    * post:returns true if all required members have been set
    */
    public boolean isValid() {
        boolean ok = true;
        // Each check below logs its own message and clears the flag without returning early, so
        // one call reports every missing field, not just the first.
        if(spectrometerFrequency <= 0.) {
            Log.logObject(" * missing spectrometer freqency");
            ok = false;
        }
        if(pulseSequence == noPulseSequence) {
            Log.logObject(" * missing pulse sequence ");
            ok = false;
        }
        // The setter accepts only temperatures above zero, so any value that was set passes this
        // check and only the -1 sentinel fails; e.g. 300.0 passes and the untouched -1 fails.
        if(temperatureKelvin <= -1.){
            //0K = -273 and change C
            Log.logObject(" * missing temperature value ");
            ok = false;
        }
        // The acquisition and delay setters accept zero, so 0.0 counts as recorded here and only
        // the -1 sentinel fails.
        if(acquisitionTime <= -1.){
            Log.logObject(" * missing aquisition time");
            ok = false;
        }
        if(preacquisitionDelay <= -1.){
            Log.logObject(" * missing preacquisition delay");
            ok = false;
        }
        if(phRange == noPhRange) {
            Log.logObject(" * missing legal ph range");
            ok = false;
        }
        // A missing transformable range is logged but leaves ok unchanged, so it never makes the
        // instance invalid.
        if(transformablePhRange == noPhRange) {
            Log.logObject(" * missing legal transformable ph range");
            //not very serious really...
        }
        if(buildDate <= -1) {
            Log.logObject(" * missing legal build date");
            ok = false;
        }
        if(libraryID <= -1) {
            Log.logObject(" * missing library id");
            ok = false;
        }
        if(displayName == noName) {
            Log.logObject(" * missing legal display name");
            ok = false;
        }
        return ok;
    }

    public double getSpectrometerFrequency() {
        return this.spectrometerFrequency;
    }
    public void setSpectrometerFrequency(final double spectrometerFrequency) {
        // NaN has to be tested on its own because every comparison with NaN is false, so "<= 0."
        // alone would let it through.
        if(spectrometerFrequency <= 0. || Double.isInfinite(spectrometerFrequency) ||
            Double.isNaN(spectrometerFrequency)) {
            throw new IllegalArgumentException("illegal spectrometer freq: " + spectrometerFrequency);
           
        }
        this.spectrometerFrequency= spectrometerFrequency;
    }
    public void setSpectrometerFrequency(final String spectStr) {
        try {
            // Only the parse failure is wrapped here; an IllegalArgumentException from the typed
            // setter for zero or negative input passes through unchanged. A null string makes
            // parseDouble throw NullPointerException, which this catch does not convert.
            setSpectrometerFrequency(Double.parseDouble(spectStr));
        } catch(NumberFormatException exc) {
            throw new IllegalArgumentException("couldn't parse spectrometer freq: " + spectStr);
        }
    }

    public PulseSequence getPulseSequence() {
        return this.pulseSequence;
    }
    public void setPulseSequence(final PulseSequence pulseSequence) {
        if(pulseSequence == null) {
            throw new IllegalArgumentException("can't set null pulse sequence");
        }
        this.pulseSequence = pulseSequence;
    }
    public void setPulseSequence(final String pulseSequence) {
        // Whatever forName returns goes through the null check above, so a null result is rejected
        // there as well.
        setPulseSequence(PulseSequence.forName(pulseSequence));
    }

    public double getTemperatureKelvin() {
        return this.temperatureKelvin;
    }
    public void setTemperatureKelvin(final double temp) {
        if(temp <= 0 || Double.isInfinite(temp) || Double.isNaN(temp)) {
            throw new IllegalArgumentException("illegal temperature found: " + temp);
        }
        this.temperatureKelvin= temp;
    }
    public void setTemperatureKelvin(final String temperatureKelvin) {
        try {
            setTemperatureKelvin(Double.parseDouble(temperatureKelvin));
        } catch(NumberFormatException exc) {
            throw new IllegalArgumentException("couldn't parse temperature: " + temperatureKelvin);
        }
    }

    public long getBuildDate() {
        return this.buildDate;
    }
    public void setBuildDate(final long buildDate_) {
        // Zero is rejected together with negatives, so a build date of 0 cannot be stored even
        // though isValid's "<= -1" test would accept it.
        if(buildDate_ <= 0) {
            throw new IllegalArgumentException("buildDate is <= 0: " + buildDate_);
        }
        this.buildDate = buildDate_;
    }
    public void setBuildDate(final String buildDate_) {
        try {
            setBuildDate(Long.parseLong(buildDate_));
        } catch(NumberFormatException exc) {
            throw new IllegalArgumentException("couldn't parse builddate: " + buildDate_);
        }
    }

    public long getLibraryID() {
        // With assertions enabled, reading the ID while it still holds the -1 sentinel throws
        // AssertionError instead of returning it.
        assert this.libraryID >= 0;
        return this.libraryID;
    }
    public void setLibraryID(final long libraryID) {
        if(libraryID <= 0) {
            throw new IllegalArgumentException("library id <= 0: " + libraryID);
        }
        this.libraryID = libraryID;
    }
    public void setLibraryID(final String libraryID) {
        try {
            // Long.parseLong reports a null string as NumberFormatException, so null input also
            // ends up as IllegalArgumentException here.
            setLibraryID(Long.parseLong(libraryID));
        } catch(NumberFormatException exc) {
            throw new IllegalArgumentException("couldn't parse library id: " + libraryID);
        }
    }

    public String getDisplayName() {
        return this.displayName;
    }
    public void setDisplayName(final String displayName_) {
        // Trimming is used only for the emptiness test; a name such as "  Lib " is stored with its
        // spaces, while "   " is rejected.
        if(displayName_ == null || "".equals(displayName_.trim())) {
            throw new IllegalArgumentException("can't use empty display name");
        }
        this.displayName = displayName_;
    }

    /** the library's ph range.*/
    public DoubleRange getPHRange() {
        return this.phRange;
    }
    public void setPHRange(final DoubleRange ph) {
        // The range must lie entirely inside PhValue.VALID_RANGE; the cast selects the encloses
        // overload that takes a Range.
        if(ph == null || !PhValue.VALID_RANGE.encloses((Range) ph)) {
            throw new IllegalArgumentException("can't set bad ph range: " + ph);
        }
        this.phRange = ph;
    }
    public void setPHRange(final String minPh, final String maxPh) {
        try {
            final double min = Double.parseDouble(minPh);
            final double max = Double.parseDouble(maxPh);
            // This call sits inside the try only to share the parse handling; a range rejected by
            // setPHRange still surfaces as that method's own IllegalArgumentException, not as a
            // parse error.
            setPHRange(new DoubleRange(min,max));
        } catch(NumberFormatException exc) {
            throw new IllegalArgumentException("can't parse ph values: "+minPh+" to "+maxPh);
        }
    }
    
    public DoubleRange getTransformablePhRange() {
        return transformablePhRange;
    }
    public void setTransformablePhRange(final DoubleRange ph) {
        // The same enclosure rule as for the main pH range applies, so the two ranges are checked
        // alike against PhValue.VALID_RANGE but not against each other.
        if(ph == null || !PhValue.VALID_RANGE.encloses((Range) ph)) {
            throw new IllegalArgumentException("can't set bad ph range:" + ph);
        }
        this.transformablePhRange = ph;
    }
    public void setTransformablePhRange(final String minPh, final String maxPh) {
        try {
            final double min = Double.parseDouble(minPh);
            final double max = Double.parseDouble(maxPh);
            setTransformablePhRange(new DoubleRange(min, max));
        } catch(NumberFormatException exc) {
            throw new IllegalArgumentException("can't parse transformable ph values: "+minPh+" to "+maxPh);
        }
    }

    public double getAcquisitionTime() {
        return this.acquisitionTime;
    }
    /**catches bad or negative input*/
    public void setAcquisitionTime(double acquisitionTime_) {
        // Zero is allowed here, unlike spectrometer frequency and temperature, so an acquisition
        // time of 0.0 is stored and counts as set.
        if(acquisitionTime_ < 0. || Double.isInfinite(acquisitionTime_) || Double.isNaN(acquisitionTime_)) {
            throw new IllegalArgumentException("got bad acquisition time: " + acquisitionTime_);
        }
        this.acquisitionTime = acquisitionTime_;
    }
    /** Parses input. catches bad or negative input*/
    public void setAcquisitionTime(final String preacqStr){
        try {
            setAcquisitionTime(Double.parseDouble(preacqStr));
        } catch(NumberFormatException exc) {
            throw new IllegalArgumentException("couldn't parse acquisition time: " + preacqStr);
        }
    }

    public double getPreacquisitionDelay() {
        return preacquisitionDelay;
    }
    /**catches bad or negative input*/
    public void setPreacquisitionDelay(double preacquisitionDelay_) {
        // As with acquisition time, only negative, infinite or NaN values are rejected; 0.0 is
        // kept.
        if(preacquisitionDelay_ < 0. || Double.isInfinite(preacquisitionDelay_) || Double.isNaN(preacquisitionDelay_)) {
            throw new IllegalArgumentException("got bad preacq delay: " + preacquisitionDelay_);
        }
        this.preacquisitionDelay = preacquisitionDelay_;
    }
    /**Parses input, catches bad or negative input*/
    public void setPreacquisitionDelay(final String preacqStr) {
        try {
            setPreacquisitionDelay(Double.parseDouble(preacqStr));
        } catch(NumberFormatException exc) {
            throw new IllegalArgumentException("couldn't parse preacquisition delay: " + preacqStr);
        }
    }

    public String getComment() {
        return this.comment;
    }
    public void setComment(final String comment_) {
        // Null is refused so that getComment always returns a string; an empty string stays
        // allowed and is the "no comment" value.
        if(comment_ == null) {
            throw new IllegalArgumentException("received null parameter");
        }
        this.comment = comment_;
    }

    /**returns the display name and library id as a string */
    public String toString() {
        // The %d placeholder receives the long from getLibraryID, so this string shows the ID
        // number next to the display name.
        return StringUtils2.format("[libraryData: %s (%d) ]", this.getDisplayName(), this.getLibraryID());
    }

    public String toDebugString() {
        final StringBuffer buff = new StringBuffer();
        buff.append("\n" + StringUtils2.centerWithDashes(" LIBRARY DATA "));
        buff.append("\nname: " + getDisplayName()  + " (id: " + getLibraryID() + ")\n");
        buff.append("build date: " + getBuildDate() + "\n");
        buff.append("pulse sequence: " + getPulseSequence() + "\n");
        buff.append("spec freq: " + getSpectrometerFrequency() + "\n");
        buff.append("ph: " + getPHRange() + "\n");
        buff.append("transformable ph range: " + getTransformablePhRange() + "\n");
        buff.append("temp: " + getTemperatureKelvin() + "\n");
        // The preacquisition delay is printed before the "+" and the acquisition time after it,
        // e.g. "delay: 1.0+1.0" for the fake instance.
        buff.append("delay: " + getPreacquisitionDelay() + "+" + getAcquisitionTime() + "\n");
        buff.append("comment: " + getComment() + "\n");
        buff.append(StringUtils2.centerWithDashes(null));
        return buff.toString();
    }
    
}
