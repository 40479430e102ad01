/*
 * Maps the numeric data-format code read from a file to an enum constant with a display label.
 */
package bratenia.ccma.jeol;

import java.util.EnumSet;

enum DataFormat {
	ONE_D(1, "One_D"),
	TWO_D(2, "Two_D"),
	THREE_D(3, "Three_D"),
	FOUR_D(4, "Four_D"),
	FIVE_D(5, "Five_D"),
	SIX_D(6, "Six_D"),
	SEVEN_D(7, "Seven_D"),
	EIGHT_D(8, "Eight_D"),

	NON_NMR0(9, "Non_NMR"),
	NON_NMR1(10, "Non_NMR"),
	NON_NMR2(11, "Non_NMR"),

	SMALL_TWO_D(12, "Small_Two_D"),
	SMALL_THREE_D(13, "Small_Three_D"),
	SMALL_FOUR_D(14, "Small_Four_D");

	private final int m_code;
	private final String m_label;

	private DataFormat(int code, String label) {
		m_code = code;
		m_label = label;
	}

	@Override
	public String toString() {
		return m_label;
	}

	/**
	 * Scans every constant for a matching code, so codes 1 to 14 resolve and anything else throws
	 * IllegalArgumentException; codes 9, 10 and 11 all print as Non_NMR.
	 */
	static DataFormat fromCode(int code) {
		for (DataFormat format : EnumSet.allOf(DataFormat.class)) {
			if (format.m_code == code) {
				return format;
			}
		}
		throw new IllegalArgumentException("Bad data format code " + code);
	}
}
