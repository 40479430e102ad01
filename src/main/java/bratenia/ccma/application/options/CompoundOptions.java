/*
 * Reads an optional Compound model and a "compound.new" flag out of a string-keyed option map, on
 * top of what the superclasses read from the same map. The constructor checks that the new flag is
 * set only when a model is present and no opened file is set. Once a model is present, isUnopened
 * and shouldDeleteOpenedFile return false. getCompoundModel needs a model, so callers should check
 * hasNoCompoundModel first.
 */
package bratenia.ccma.application.options;

import bratenia.ccma.compound2.Compound;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.nio.file.Path;
import java.util.Map;

/**
 * Defines the public interface for reading the options that can be passed to
 * the customizer.
 */
public final class CompoundOptions extends OverlayOptions
{
    private final Compound mCompoundModel;
    private final boolean mCompoundNew;

    public CompoundOptions()
    {
        this((Map<String, ?>) null);
    }

    public CompoundOptions( Path openedFile )
    {
        // A null path passes a null map, the same as the no-argument constructor.
        this(openedFile == null ? null : ImmutableMap.<String, Object> of("opened.file", openedFile));
    }

    public CompoundOptions( Map<String, ?> source )
    {
        super(source);

        Compound compound = null;
        // A mapped value that is not a Boolean fails the cast below; a null value fails the null
        // check.
        Boolean compoundNew = false;

        if ( source != null )
        {
            if ( source.containsKey("compound.model") )
            {
                compound = (Compound) source.get("compound.model");
            }

            if ( source.containsKey("compound.new") )
            {
                compoundNew = (Boolean) source.get("compound.new");
                Preconditions.checkNotNull(compoundNew);
            }
        }

        // The compoundNew flag is private and can only be set at construction
        // time, so enforce contract obligations about how it is related to the other flags
        if ( compound == null )
        {
            // A map holding only "compound.new" true, with no model, is rejected here with
            // IllegalArgumentException.
            Preconditions.checkArgument(!compoundNew);
        }

        // An opened file also rules out marking the compound as new.
        if ( getOpenedFile() != null )
        {
            Preconditions.checkArgument(!compoundNew);
        }

        mCompoundModel = compound;
        mCompoundNew = compoundNew;
    }

    @Override
    public boolean isUnopened()
    {
        // Because the model is checked first, the superclass is consulted only when no model is
        // held.
        return mCompoundModel == null && super.isUnopened();
    }

    @Override
    public boolean shouldDeleteOpenedFile()
    {
        return mCompoundModel == null && super.shouldDeleteOpenedFile();
    }

    public boolean hasNoCompoundModel()
    {
        return mCompoundModel == null;
    }

    public boolean isCompoundNew()
    {
        return mCompoundNew;
    }

    public Compound getCompoundModel()
    {
        // Throws NullPointerException when no model was supplied.
        Preconditions.checkNotNull(mCompoundModel);

        return mCompoundModel;
    };
}
