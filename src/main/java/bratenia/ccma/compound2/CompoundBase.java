package bratenia.ccma.compound2;

import bratenia.ccma.chemistry.PhValue;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.cache.listener.ClusterListener;
import bratenia.utils.StringUtils2;
import bratenia.utils.expression.Expression;
import bratenia.utils.fxthread.EventBus;
import bratenia.utils.range.DoubleRange;
import bratenia.utils.range.Range;

import com.google.common.base.Preconditions;

import java.util.UUID;

/**
 * Establishes a base for the Compound data model.
 *
 * Low level data management functionality for the standard compound properties:
 * identity (UUID, timestamp, name), fit style, scan id, comment, magnet frequency,
 * description, pH range, source and threshold.
 *
 * Compounds can be locked against edits, and listeners are notified of changes.
 */
public abstract class CompoundBase implements PeakCollection
{
    //----------------------------------------------------------------------------------
    // variables
    //----------------------------------------------------------------------------------
    private static final Expression defaultThreshold = Expression.valueOf(Double.valueOf(5.0));

    private FitStyle fitStyle = defaultStyle;
    private String name = defaultDisplayName;
    private String comment = "";
    private boolean readOnly = false;
    /**
     * The defaults already satisfy the setters' rules: a positive frequency, a range inside
     * VALID_RANGE, and -1 for no scan id.
     */
    private double magnetFreq = 800;
    private String description = "";
    private DoubleRange range = PhValue.VALID_RANGE;
    private String source = "";
    private long scanId = -1;
    /**
     * All compounds share one default threshold expression of 5.0.
     */
    private Expression threshold = defaultThreshold;

    /**
     * Holds the UUID, the timestamp (serial) and the name. It is replaced with a new key, never
     * mutated, when any of the three changes.
     */
    private CompoundKey identity = null;

    /**
     * Created lazily by getListeners.
     */
    private EventBus listeners = null;

    //----------------------------------------------------------------------------------
    // methods
    //----------------------------------------------------------------------------------
    /**
     * No-arg constructor
     * Creates a compound with a new random identity.
     */
    protected CompoundBase()
    {
        // The timestamp is the creation time in milliseconds, and the key carries the default
        // name.
        identity = new CompoundKey(UUID.randomUUID(), System.currentTimeMillis(), name);
    }

    /**
     * Constructs a new compound from the given compound. The resultant <code>CompoundKey</code>
     * has the same identity, and other fields are copied as well
     * for all fields which can be set via the public setter methods.
     *
     * @param rhs a non-null compound to copy
     */
    protected CompoundBase(CompoundBase rhs)
    {
        Preconditions.checkNotNull(rhs);
        // The key is shared with the source, so the UUID and timestamp setters below see equal
        // values and do nothing. The read-only flag and the listeners are not copied, so the copy
        // is writable and has no subscribers.
        identity = rhs.getKey();
        setUuid(rhs.getId());
        setTimestamp(rhs.getTimestamp());
        setStyle(rhs.getStyle());
        setScanId(rhs.getScanId());
        setName(rhs.getName());
        setComment(rhs.getComment());
        setMagnetFreq(rhs.getMagnetFreq());
        setDescription(rhs.getDescription());
        setRange(rhs.getRange());
        setSource(rhs.getSource());
        setThreshold(rhs.getThreshold());
        // clusters are not part of PeakCollection and this must be build by sub classes with each type of clusters...
    }

    @Override
    public CompoundKey getKey()
    {
        synchronized (this)
        {
            return identity;
        }
    }

    @Override
    public UUID getId()
    {
        synchronized (this)
        {
            UUID value = identity.getUuid();
            assert (value != null);

            return value;
        }
    }

    /**
     * Set the UUID of the compound if it is different
     * Notify listeners with onUuidChanged if successful
     * @param uuid
     */
    public void setUuid(final UUID uuid)
    {
        // On a read-only compound this throws before uuid is checked for null.
        checkWritable();
        Preconditions.checkNotNull(uuid);

        boolean require = false;
        synchronized (this)
        {
            require = !uuid.equals(identity.getUuid());
            if(require)
            {
                // Only the UUID is replaced; the serial and the name carry over.
                identity = new CompoundKey(uuid, identity.getSerial(), identity.getName());
            }
        }
        if(require)
        {
            getListeners().fireAll(l -> ((ClusterListener) l).onUuidChanged());
        }
    }

    @Override
    public FitStyle getStyle()
    {
        assert (fitStyle != null);
        return fitStyle;
    }

    /**
     * Set the fit style of the compound if it is different
     * Notify listeners with onStyleChanged if successful
     * @param style
     */
    public void setStyle(final FitStyle style)
    {
        Preconditions.checkArgument(style != null);
        checkWritable();

        boolean require = false;
        synchronized (this)
        {
            // Styles are compared by reference.
            require = (style != fitStyle);
            fitStyle = style;
        }
        if(require)
        {
            getListeners().fireAll(l -> ((ClusterListener) l).onStyleChanged());
        }
    }

    @Override
    public long getTimestamp()
    {
        synchronized (this)
        {
            long value = identity.getSerial();
            assert (value >= 0);
            return value;
        }
    }

    /**
     * Set the DateTime of a compound.
     * Notify listeners with onTimestampChanged if the timestamp is different.
     * @param timestamp
     */
    public void setTimestamp(final long timestamp)
    {
        checkWritable();
        // Negative values are rejected; zero is allowed.
        Preconditions.checkArgument(timestamp >= 0);

        boolean require = false;
        synchronized (this)
        {
            require = (timestamp != identity.getSerial());
            if(require)
            {
                identity = new CompoundKey(identity.getUuid(), timestamp, identity.getName());
            }
        }
        if(require)
        {
            getListeners().fireAll(l -> ((ClusterListener) l).onTimestampChanged());
        }
    }

    @Override
    public long getScanId()
    {
        synchronized (this)
        {
            assert (scanId > 0 || scanId == -1);
            return scanId;
        }
    }

    /**
     * Set the ScanId of the compound; it must be positive or -1.
     * Notify listeners with onScanIdChanged if the scanId is different.
     * @param value to set s.
     */
    public void setScanId(final long value)
    {
        checkWritable();
        // Zero and every other negative value are rejected; -1 means there is no scan id.
        Preconditions.checkArgument(value > 0 || value == -1);

        boolean require = false;
        synchronized (this)
        {
            require = (value != scanId);
            if(require)
            {
                scanId = value;
            }
        }
        if(require)
        {
            getListeners().fireAll(l -> ((ClusterListener) l).onScanIdChanged());
        }
    }

    @Override
    public String getName()
    {
        synchronized (this)
        {
            assert (name != null);
            return name;
        }
    }

    /**
     * Rename a Compound
     * Notify listeners with onNameChanged if it changes name.
     * @param value to set s.
     */
    public void setName(final String value)
    {
        checkWritable();
        Preconditions.checkArgument(!StringUtils2.isBlank(value));

        // Blank names are rejected before truncation. The stored name is the untrimmed value
        // capped at 1000 characters, with no ellipsis.
        final String lname = StringUtils2.truncate(value, 1000, false /* no-ellipsis */);

        boolean require = false;
        synchronized (this)
        {
            require = !lname.equals(name);
            if(require)
            {
                name = lname.intern();
                // The key is rebuilt so that getKey and equals see the new name.
                identity = new CompoundKey(identity.getUuid(), identity.getSerial(), name);
            }
        }
        if(require)
        {
            getListeners().fireAll(l -> ((ClusterListener) l).onNameChanged());
        }
    }

    @Override
    public String getComment()
    {
        synchronized (this)
        {
            assert (comment != null);
            return comment;
        }
    }

    public boolean isCommentBlank()
    {
        synchronized (this)
        {
            // getComment takes the same monitor again; Java locks are reentrant.
            return StringUtils2.isBlank(getComment());
        }
    }

    /**
     * Set the comment for the Compound.
     * Notify listeners with onCommentChanged if it is different.
     * @param value to set to.
     */
    public void setComment(final String value)
    {
        checkWritable();
        Preconditions.checkNotNull(value);

        boolean require = false;
        synchronized (this)
        {
            require = !value.equals(comment);
            if(require)
            {
                comment = value.intern();
            }
        }

        if(require)
        {
            getListeners().fireAll(l -> ((ClusterListener) l).onCommentChanged());
        }
    }

    @Override
    public double getMagnetFreq()
    {
        synchronized (this)
        {
            assert (magnetFreq > 0);
            return magnetFreq;
        }
    }

    /**
     * Set the magnet frequency of a Compound.
     * Notify listeners with onMagnetFreqChanged if it is a different value.
     * @param value
     */
    public void setMagnetFreq(final double value)
    {
        checkWritable();
        Preconditions.checkArgument(value > 0);
        // Positive infinity passes the value > 0 check, so it needs this one. NaN already fails
        // value > 0.
        Preconditions.checkArgument(!Double.isInfinite(value));
        Preconditions.checkArgument(!Double.isNaN(value));

        boolean require = false;
        synchronized (this)
        {
            // Compared exactly, so any change in the value, however small, notifies listeners.
            require = (value != magnetFreq);
            if(require)
            {
                magnetFreq = value;
            }
        }
        if(require)
        {
            getListeners().fireAll(l -> ((ClusterListener) l).onMagnetFreqChanged());
        }
    }

    @Override
    public String getDescription()
    {
        synchronized (this)
        {
            assert (description != null);
            return description;
        }
    }

    /**
     * Set the trimmed description of a compound.
     * Notify listeners with onDescriptionChanged if the value is different.
     * @param value to set to
     */
    public void setDescription(final String value)
    {
        checkWritable();
        Preconditions.checkNotNull(value);

        boolean require = false;

        synchronized (this)
        {
            // Trimmed before comparing, so a change only in surrounding whitespace neither stores
            // nor notifies.
            final String temp = value.trim();
            require = !temp.equals(description);
            if(require)
            {
                description = temp.intern();
            }
        }

        if(require)
        {
            getListeners().fireAll(l -> ((ClusterListener) l).onDescriptionChanged());
        }
    }

    @Override
    public DoubleRange getRange()
    {
        synchronized (this)
        {
            assert (range != null && PhValue.VALID_RANGE.encloses((Range) range));
            return range;
        }
    }

    /**
     * Set the valid range of the compound.
     * Notify listeners with onPhRangeChanged if the range is different.
     * @param value to set to
     */
    public void setRange(final DoubleRange value)
    {
        checkWritable();
        Preconditions.checkNotNull(value);
        // The range must lie entirely within PhValue.VALID_RANGE; the object is stored by
        // reference.
        Preconditions.checkArgument(PhValue.VALID_RANGE.encloses((Range) value)); // IMPORTANT: check constant ranges!

        boolean require = false;
        synchronized (this)
        {
            require = !value.equals(range);
            if(require)
            {
                range = value;
            }
        }
        if(require)
        {
            getListeners().fireAll(l -> ((ClusterListener) l).onPhRangeChanged());
        }
    }

    @Override
    public String getSource()
    {
        synchronized (this)
        {
            assert (source != null);

            return source;
        }
    }

    /**
     * Set the source (notes) of the compound.
     * Notify listeners with onSourceChanged if the source is different.
     * @param value to set to
     */
    public void setSource(final String value)
    {
        checkWritable();
        Preconditions.checkNotNull(value);

        boolean require = false;

        synchronized (this)
        {
            require = !value.equals(source);
            if(require)
            {
                source = value.intern();
            }
        }

        if(require)
        {
            getListeners().fireAll(l -> ((ClusterListener) l).onSourceChanged());
        }
    }

    public Expression getThreshold()
    {
        synchronized (this)
        {
            assert (threshold != null);
            return threshold;
        }
    }

    /**
     * Set the threshold of the Compound if it is different.
     * Notify listeners with onThresholdChanged if the threshold is different.
     * @param value to set to
     */
    public void setThreshold(final Expression value)
    {
        Preconditions.checkNotNull(value);
        // This is a reference check: only the Expression.ZERO constant is rejected, not an equal
        // expression built elsewhere.
        Preconditions.checkArgument(value != Expression.ZERO);

        checkWritable();
        boolean require = false;
        synchronized (this)
        {
            require = !value.equals(threshold);
            if(require)
            {
                threshold = value;
            }
        }

        if(require)
        {
            getListeners().fireAll(l -> ((ClusterListener) l).onThresholdChanged());
        }
    }

    /**
     * Place the compound into read-only mode.
     * Subsequent attempts to change any field will generate an exception.
     */
    public void lockEdits()
    {
        synchronized (this)
        {
            // There is no unlock; once locked, every setter that calls checkWritable throws.
            this.readOnly = true;
        }
    }

    /**
     * Internal function for derived classes that want to check whether this compound
     * has been locked against changes or not. This method throws an unchecked exception
     * if the operation should not be allowed.
     */
    protected void checkWritable()
    {
        synchronized (this)
        {
            if (readOnly)
            {
                throw new UnsupportedOperationException("Cannot perform this action on a read-only compound");
            }
        }
    }

    /**
     * Return the listeners of the compound, creating them if needed
     * @return the listeners of the compound
     */
    public final EventBus getListeners()
    {
        if(listeners == null)
        {
            // Created on first use, so a compound with no listeners never allocates a bus.
            listeners = new EventBus();
        }
        return listeners;
    }

    /**
     * Add or remove a listener of the compound.
     * @param value is true to add and false to delete a listener.
     * @param listener the listener to modify
     */
    public void setListening(boolean value, ClusterListener listener)
    {
        if (value) { getListeners().subscribe(listener); }
        else       { getListeners().unsubscribe(listener); }
    }

    /**
     * Remove a listener from the event bus
     * @param listener the listener to remove
     */
    public void removeListener(ClusterListener listener)
    {
        getListeners().unsubscribe(listener);

    }

    //--------------------------------------------------------------------------------------
    // value-based methods
    //--------------------------------------------------------------------------------------
    /**
     * Return <code>true</code> if the given object is equal to this object. A
     * compound may only equal another compound.
     * <p>
     * Two compounds are equal if and only if every field of the compounds are
     * respectively equal. These include:
     * <ul>
     * <li>the identity => UUID, name and serial creation date</li>
     * <li>the scan id</li>
     * <li>the name</li>
     * <li>the magnet frequency of the compound</li>
     * <li>the description text</li>
     * <li>the fitting style of FitStyle</li>
     * <li>the pH range</li>
     * <li>the comment text</li>
     * <li>the source text</li>
     * <li>the read-only flag</li>
     * <li>the threshold</li>
     * </ul>
     * </p>
     *
     * @param rhs the object to compare with
     * @return <code>true</code> if the given object is equal to this object
     */
    @Override
    public boolean equals(Object rhs)
    {
        synchronized (this)
        {
            boolean outcome = false;

            if (rhs instanceof CompoundBase)
            {
                CompoundBase c = (CompoundBase) rhs;
                // readOnly takes part, so a locked compound never equals an otherwise identical
                // writable one. Frequencies are compared exactly.
                outcome = identity.equals(c.identity) && scanId == c.scanId && name.equals(c.name) &&
                        magnetFreq == c.magnetFreq && description.equals(c.description) && fitStyle == c.fitStyle &&
                        range.equals(c.range) && comment.equals(c.comment) && source.equals(c.source) &&
                        readOnly == c.readOnly && threshold.equals(c.threshold);
            }

            return outcome;
        }
    }

    @Override
    public int hashCode()
    {
        synchronized (this)
        {
            // Changing the UUID, timestamp or name replaces the key, and the hash can change with
            // it.
            return identity.hashCode();
        }
    }

}
