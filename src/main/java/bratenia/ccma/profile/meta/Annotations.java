/*
 * Immutable value holding an optional color and pinned and starred flags. Each with-method returns
 * the same instance when the requested value already matches, otherwise a new instance with only
 * that field replaced. Equality and hashing cover all three fields, and isEmpty compares against
 * EMPTY.
 */
package bratenia.ccma.profile.meta;

import bratenia.utils.ObjectUtils;

import javafx.scene.paint.Color;

/**
 * Annotations for compound concs.
 */
public final class Annotations {
    
    /** The empty instance. */
    public static final Annotations EMPTY = new Annotations(null, false, false);
    
    
    /**
     * Null means no color is set; hasColor, hashCode and toString treat it that way.
     */
    private final Color color;
    private final boolean pinned;
    private final boolean starred;
    
    public Annotations(Color color, boolean pinned, boolean starred) {
        this.color = color;
        this.pinned = pinned;
        this.starred = starred;
    }
    
    /** Returns true iff all properties are the default/empty/unset values. */
    public boolean isEmpty() { return equals(EMPTY); }
    
    public Annotations withPinned(boolean pinned) {
        // Returning this is possible because every field is final, so callers may receive the very
        // reference they called on.
        if (pinned == this.pinned) return this;     // optimization
        return new Annotations(color, pinned, starred);
    }
    
    public boolean isPinned() { return pinned; }
    
    public Annotations withColor(Color color) {
        if (ObjectUtils.areEqual(color, this.color)) return this;     // optimization
        return new Annotations(color, pinned, starred);
    }
    
    public Color getColor() { return color; }
    
    public boolean hasColor() { return color != null; }
    
    public Annotations withStarred(boolean starred) {
        if (starred == this.starred) return this;     // optimization
        return new Annotations(color, pinned, starred);
    }
    
    public boolean isStarred() { return starred; }
    
    @Override
    public boolean equals(final Object other) {
        // The instanceof test also rejects null, so equals(null) returns false.
        if (!(other instanceof Annotations)) return false;
        Annotations that = (Annotations) other;
        return
            (this.pinned == that.pinned) &&
            (this.starred == that.starred) &&
            ObjectUtils.areEqual(this.color, that.color);
    }
    
    @Override
    public int hashCode() {
        // A null color contributes 0, so EMPTY (null color, both flags false) hashes to 0.
        return
            7723 * (color == null ? 0 : color.hashCode()) +
            (starred ? 0x5FB03 : 0) +
            (pinned ? 0x4205 : 0);
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[Annotations: ");
        sb.append(starred ? "starred, " : "unstarred, ");
        sb.append(pinned ? "pinned, " : "not pinned, ");
        // Only whether a color is set is reported, not which color.
        sb.append(color == null ? "no color]" : "colored]");
        
        return sb.toString();
    }
}
