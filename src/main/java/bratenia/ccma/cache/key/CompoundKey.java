package bratenia.ccma.cache.key;

import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;

import java.util.Objects;
import java.util.UUID;

/**
 * Identifies one revision of a compound: its UUID, a serial number (the compound's timestamp) and its name.
 * Two keys are equal when all three parts are equal. Keys sort by name (ignoring case), then by UUID and serial.
 */
public final class CompoundKey implements Comparable<CompoundKey> {

    private final UUID uuid;
    private final long serial;
    private final String name;

    /**
     * @param uuid the compound's unique id; not null
     * @param serial the compound's serial number (its timestamp)
     * @param name the compound's name; not null
     */
    public CompoundKey(final UUID uuid, final long serial, final String name) {
        Preconditions.checkNotNull(uuid);
        Preconditions.checkNotNull(name);
        this.uuid = uuid;
        this.serial = serial;
        this.name = name;
    }

    /** Returns the compound's unique id. Never null. */
    public UUID getUuid() {
        return uuid;
    }

    /** Returns the serial number (timestamp) of this revision of the compound. */
    public long getSerial() {
        return serial;
    }

    /** Returns the compound's name. Never null. */
    public String getName() {
        return name;
    }

    @Override
    public int compareTo(final CompoundKey other) {
        return ComparisonChain.start()
                .compare(name, other.name, String.CASE_INSENSITIVE_ORDER)
                .compare(name, other.name)
                .compare(uuid, other.uuid)
                .compare(serial, other.serial)
                .result();
    }

    @Override
    public boolean equals(final Object other) {
        boolean same = (other == this);
        if (!same && other instanceof CompoundKey) {
            final CompoundKey key = (CompoundKey) other;
            same = serial == key.serial && uuid.equals(key.uuid) && name.equals(key.name);
        }
        return same;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, serial, name);
    }
}
