package bratenia.ccma.refeditor.state;

import bratenia.ccma.app.ui.base.LicenseStateBase;
import bratenia.ccma.core.data.compound.Context;
import bratenia.ccma.metacompound.binding.MetaCompoundBuilder;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * The reference compound's metadata that the Reference Editor edits: the text of each field, as the user typed it.
 * It becomes metadata only when {@link MetaCompoundBuilder} and {@link Context} accept every field. Every change of
 * a field is reported with that {@link MetaField}.
 */
public final class MetaCompoundState extends LicenseStateBase
{
    /** Text that the builder accepts for every field, against which one field at a time is tried. */
    private static final Map<MetaField, String> ACCEPTED = ImmutableMap.of(MetaField.CCID, "1",
        MetaField.COMMON_NAME, "-", MetaField.FORMULA, "-", MetaField.WEIGHT, "1", MetaField.SYSTEM, "false");

    private final Map<MetaField, String> values = Maps.newEnumMap(MetaField.class);

    /** Starts with a new compound: every field empty. */
    public MetaCompoundState()
    {
        for (MetaField field : MetaField.values())
        {
            values.put(field, field == MetaField.SYSTEM ? "false" : "");
        }
    }

    /** Returns to a new compound, without a file. */
    @Override
    public void reset()
    {
        super.reset();
        FxThreads.runAndWaitSafely(() -> {
            for (MetaField field : MetaField.values())
            {
                set(field, field == MetaField.SYSTEM ? "false" : "");
            }
        });
        setDocumentFile(null);
    }

    /**
     * @param field a field.
     * @return its text.
     */
    public String get(MetaField field)
    {
        return values.get(field);
    }

    /**
     * @param field a field.
     * @param text its new text.
     */
    public void set(MetaField field, String text)
    {
        Preconditions.checkNotNull(text);
        FxThreads.runAndWaitSafely(() -> {
            if (!text.equals(values.get(field)))
            {
                values.put(field, text);
                fireChanged(field);
            }
        });
    }

    /** @param context metadata whose fields replace those of the state. */
    public void copyFrom(Context context)
    {
        Preconditions.checkNotNull(context);
        FxThreads.runAndWaitSafely(() -> {
            for (MetaField field : MetaField.values())
            {
                set(field, field.format(context));
            }
        });
    }

    /** @return the metadata the fields give, or null if a field is not accepted. */
    public Context snapshot()
    {
        return build(values);
    }

    /** @return the fields that the builder or the metadata do not accept, each tried alone. */
    public Set<MetaField> getRefusedFields()
    {
        Set<MetaField> refused = EnumSet.noneOf(MetaField.class);
        for (MetaField field : MetaField.values())
        {
            Map<MetaField, String> probe = Maps.newEnumMap(MetaField.class);
            for (MetaField other : MetaField.values())
            {
                probe.put(other, ACCEPTED.getOrDefault(other, ""));
            }
            probe.put(field, values.get(field));
            if (build(probe) == null)
            {
                refused.add(field);
            }
        }
        return refused;
    }

    private static Context build(Map<MetaField, String> fields)
    {
        MetaCompoundBuilder builder = new MetaCompoundBuilder();
        try
        {
            for (Map.Entry<MetaField, String> field : fields.entrySet())
            {
                field.getKey().apply(builder, field.getValue());
            }
            return builder.build();
        }
        catch (IllegalArgumentException refused)
        {
            return null;
        }
    }
}
