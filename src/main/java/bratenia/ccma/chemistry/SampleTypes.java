package bratenia.ccma.chemistry;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The known sample types, each with a stable numeric id under which it is stored (for example in the preferences).
 */
public final class SampleTypes {

    public static final SampleType TYPE_A = new SampleType();

    public static final SampleType TYPE_B = new SampleType();

    /** The sample type assumed when nothing else is known. */
    public static final SampleType DEFAULT_TYPE = TYPE_A;

    /** All known types; a type's id is its position here, so new types go at the end. */
    private static final List<SampleType> TYPES = ImmutableList.of(TYPE_A, TYPE_B);

    private SampleTypes() {
        throw new UnsupportedOperationException();
    }

    /**
     * @param type a known sample type
     * @return the type's stable id
     * @throws IllegalArgumentException if the type is not one of the known types
     */
    public static int getId(SampleType type) {
        final int id = TYPES.indexOf(type);
        Preconditions.checkArgument(id >= 0, "Unknown sample type: %s", type);
        return id;
    }

    /**
     * @param id a type's stable id
     * @return the known type with that id
     * @throws IllegalArgumentException if no known type has that id
     */
    public static SampleType fromId(int id) {
        Preconditions.checkArgument(id >= 0 && id < TYPES.size(), "Unknown sample type id: %s", id);
        return TYPES.get(id);
    }
}
