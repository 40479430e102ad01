package bratenia.ccma.jeol;

import java.util.EnumSet;

/**
 * Values for the type of an axis: how its points are stored.
 */
enum DimensionType {

	NONE(0, "None"),
	REAL(1, "Real"),
	TPPI(2, "TPPI"),
	COMPLEX(3, "Complex"),
	REAL_COMPLEX(4, "Real_Complex"),
	ENVELOPE(5, "Envelope");

	private final int m_code;
	private final String m_label;

	private DimensionType(int code, String label) {
		m_code = code;
		m_label = label;
	}

	/**
	 * @return true if each point is stored as a real and an imaginary part
	 */
	boolean isComplex() {
		return this == COMPLEX || this == REAL_COMPLEX;
	}

	@Override
	public String toString() {
		return m_label;
	}

	static DimensionType fromCode(int code) {
		for (DimensionType type : EnumSet.allOf(DimensionType.class)) {
			if (type.m_code == code) {
				return type;
			}
		}
		throw new IllegalArgumentException("Bad JEOL dimension type code " + code);
	}
}
