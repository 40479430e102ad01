/*
 * Maps data-type codes 0 to 3 to constants; fromCode throws IllegalArgumentException for any other
 * code, and codes 2 and 3 both print as Reserved.
 */
package bratenia.ccma.jeol;

import java.util.EnumSet;

/**
 * Values for data types
 *
 */
enum DataType {

	BIT64(0, "64Bit"),
	BIT32(1, "32Bit"),

	RESERVED0(2, "Reserved"),
	RESERVED1(3, "Reserved");

	private final int m_code;
	private final String m_label;

	private DataType(int code, String label) {
		m_code = code;
		m_label = label;
	}

	@Override
	public String toString() {
		return m_label;
	}

	static DataType fromCode(int code) {
		for (DataType type : EnumSet.allOf(DataType.class)) {
			if (type.m_code == code) {
				return type;
			}
		}
		throw new IllegalArgumentException("bad JEOLD data type code " + code);
	}
}
