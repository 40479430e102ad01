/*
 * Holds one unit as a prefix code, a power and a base-unit code, checked once at construction and
 * then turned into names, a power of ten, or a text form such as Kilo-Hertz. The constructor's
 * ranges match the cases in the switches, so each accepted prefix and base unit has a name.
 */
package bratenia.ccma.jeol;

import bratenia.utils.log.Log;

/**
 * Unit.
 */
final class Unit {
	private final int prefix;
	private final int power;
	private final int baseUnit;

	/**
	 * Prefix must lie in -8..7 and base unit in 0..42; a power of 0 is allowed only with base unit
	 * 0, the no-unit case. Any violation throws IllegalArgumentException.
	 */
	Unit(final int prefix, final int power, final int baseUnit) {
		if (prefix < -8 || prefix > 7) {
			throw new IllegalArgumentException("bad prefix " + prefix);

		}

		if (baseUnit < 0 || baseUnit > 42) {
			throw new IllegalArgumentException("bad base unit " + baseUnit);
		}

		if (power == 0 && baseUnit != 0) {
			throw new IllegalArgumentException("bad power " + power);
		}

		this.prefix = prefix;
		this.power = power;
		this.baseUnit = baseUnit;
	}

	int getBaseUnit() {
		return baseUnit;
	}

	/**
	 * Negative prefix codes name multiples and positive codes name fractions, so -1 is Kilo and 1
	 * is Milli; 0 gives (none).
	 */
	String getPrefixName() {
		String prefixName = "";
		switch (prefix) {
			case 0:
				prefixName = "(none)";
				break;
			case -8:
				prefixName = "Yotta";
				break;
			case -7:
				prefixName = "Zetta";
				break;
			case -6:
				prefixName = "Exa";
				break;
			case -5:
				prefixName = "Pecta";
				break;
			case -4:
				prefixName = "Tera";
				break;
			case -3:
				prefixName = "Giga";
				break;
			case -2:
				prefixName = "Mega";
				break;
			case -1:
				prefixName = "Kilo";
				break;
			case 1:
				prefixName = "Milli";
				break;
			case 2:
				prefixName = "Micro";
				break;
			case 3:
				prefixName = "Nano";
				break;
			case 4:
				prefixName = "Pico";
				break;
			case 5:
				prefixName = "Femto";
				break;
			case 6:
				prefixName = "Atto";
				break;
			case 7:
				prefixName = "Zepto";
				break;
			default:
				Log.logObject("Unsupported prefix" + prefix);
				break;
		}
		return prefixName;
	}

	/**
	 * Returns the base-ten exponent of the prefix, which equals -3 times the code: -1 gives 3, 2
	 * gives -6, -8 gives 24.
	 */
	double getPrefixPower() {
		double prefixPower = 0;
		switch (prefix) {
			case 0:
				prefixPower = 0.0;
				break;
			case -8:
				prefixPower = 24.0;
				break;
			case -7:
				prefixPower = 21.0;
				break;
			case -6:
				prefixPower = 18.0;
				break;
			case -5:
				prefixPower = 15.0;
				break;
			case -4:
				prefixPower = 12.0;
				break;
			case -3:
				prefixPower = 9.0;
				break;
			case -2:
				prefixPower = 6.0;
				break;
			case -1:
				prefixPower = 3.0;
				break;
			case 1:
				prefixPower = -3.0;
				break;
			case 2:
				prefixPower = -6.0;
				break;
			case 3:
				prefixPower = -9.0;
				break;
			case 4:
				prefixPower = -12.0;
				break;
			case 5:
				prefixPower = -15.0;
				break;
			case 6:
				prefixPower = -18.0;
				break;
			case 7:
				prefixPower = -21.0;
				break;
			default:
				Log.logObject("Unsupported prefix" + prefix);
				break;
		}
		return prefixPower;
	}

	/**
	 * Code 0 names no unit; codes 1 to 42 map one to one onto the names below.
	 */
	String getBaseUnitName() {
		String baseName = "";
		switch (baseUnit) {
			case 0:
				baseName = "(none)";
				break;
			case 1:
				baseName = "Abundance";
				break;
			case 2:
				baseName = "Ampere";
				break;
			case 3:
				baseName = "Candela";
				break;
			case 4:
				baseName = "Celsius";
				break;
			case 5:
				baseName = "Coulomb";
				break;
			case 6:
				baseName = "Degree";
				break;
			case 7:
				baseName = "Electronvolt";
				break;
			case 8:
				baseName = "Farad";
				break;
			case 9:
				baseName = "Sievert";
				break;
			case 10:
				baseName = "Gram";
				break;
			case 11:
				baseName = "Gray";
				break;
			case 12:
				baseName = "Henry";
				break;
			case 13:
				baseName = "Hertz";
				break;
			case 14:
				baseName = "Kelvin";
				break;
			case 15:
				baseName = "Joule";
				break;
			case 16:
				baseName = "Liter";
				break;
			case 17:
				baseName = "Lumen";
				break;
			case 18:
				baseName = "Lux";
				break;
			case 19:
				baseName = "Meter";
				break;
			case 20:
				baseName = "Mole";
				break;
			case 21:
				baseName = "Newton";
				break;
			case 22:
				baseName = "Ohm";
				break;
			case 23:
				baseName = "Pascal";
				break;
			case 24:
				baseName = "Percent";
				break;
			case 25:
				baseName = "Point";
				break;
			case 26:
				baseName = "Ppm";
				break;
			case 27:
				baseName = "Radian";
				break;
			case 28:
				baseName = "Second";
				break;
			case 29:
				baseName = "Siemens";
				break;
			case 30:
				baseName = "Steradian";
				break;
			case 31:
				baseName = "Tesla";
				break;
			case 32:
				baseName = "Volt";
				break;
			case 33:
				baseName = "Watt";
				break;
			case 34:
				baseName = "Weber";
				break;
			case 35:
				baseName = "Decibel";
				break;
			case 36:
				baseName = "Dalton";
				break;
			case 37:
				baseName = "Thompson";
				break;
			case 38:
				baseName = "Ugeneric";
				break;
			case 39:
				baseName = "LPercent";
				break;
			case 40:
				baseName = "PPT";
				break;
			case 41:
				baseName = "PPB";
				break;
			case 42:
				baseName = "Index";
				break;
			default:
				Log.logObject("Unsupported base unit " + baseUnit);
				break;
		}
		return baseName;
	}

	/**
	 * Joins only the non-zero parts: prefix -1, base unit 13, power 1 gives Kilo-Hertz, while
	 * prefix 0, base unit 19, power 2 gives Meter^2. Powers 1 and -1 add no suffix, -2 adds ^-2,
	 * and prefix 0 with base unit 0 gives an empty string.
	 */
	@Override
	public String toString() {
		StringBuffer out = new StringBuffer();
		if (prefix != 0) {
			out.append(getPrefixName() + "-");
		}

		if (baseUnit != 0) {
			out.append(getBaseUnitName());
		}

		if (Math.abs(power) > 1) {
			out.append("^" + power);
		}

		return out.toString();
	}
}
