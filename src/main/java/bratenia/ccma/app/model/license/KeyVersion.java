package bratenia.ccma.app.model.license;

/**
 * Versions of the license key, one per product release line; a license is valid only for the
 * product whose version it carries.
 */
public enum KeyVersion
{
    ONE("1"),
    TWO("2"),
    THREE("3"),
    FOUR("4"),
    FIVE("5"),
    SIX("6"),
    SEVEN("7"),
    EIGHT("8"),
    NINE("9"),
    TEN("10"),
    ELEVEN("11");

    private final String value;

    private KeyVersion(String value)
    {
        this.value = value;
    }

    /**
     * @return the text that stands for this version in a license file.
     */
    public String getValue()
    {
        return value;
    }

    /**
     * @param value the text of a license file's key version.
     * @return the version written as that text, or null if there is none.
     */
    public static KeyVersion fromString(String value)
    {
        if (value != null) {
            for (KeyVersion version : values()) {
                if (version.value.equals(value.trim())) {
                    return version;
                }
            }
        }
        return null;
    }
}
