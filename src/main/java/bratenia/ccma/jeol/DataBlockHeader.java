/*
 * Reads one block header from a ByteBuffer with absolute gets, so the buffer's position is left
 * untouched and its byte order applies; the getters only return what the constructor stored.
 */
package bratenia.ccma.jeol;

import bratenia.utils.log.Log;
import bratenia.utils.math.Complex;

import java.nio.ByteBuffer;

/**
 * Object containing information about a block.
 * 
 * A block contains information about a section of the data file.
 * 
 */
final class DataBlockHeader {

	private final int dimensionCount;
	private final Unit[] units;
	private final int valueType;
	private final Object value;
	private final String name;

	/**
	 * Create a DataBlockHeader
	 * 
	 * @param header
	 *            block bytes in the file's byte order.
	 */
	DataBlockHeader(ByteBuffer header) {
		dimensionCount = (int) header.getShort(4);
		units = new Unit[5];

		for (int i = 0; i < 5; i++) {
			// Units are read at a stride of two bytes, so the five sit at offsets 6 to 14, ending
			// where the value area at offset 16 begins.
			units[i] = JeolReader.readUnit(header, 6 + i * 2);
		}

		valueType = (int) JeolReader.readUnsignedInt(header, 32);
		name = JeolReader.readString(header, 36, 28);

		// Type 0 is a string, 1 and 4 are integers, 2 is a double and 3 is a complex number built
		// from two doubles; any other code is logged and leaves value null, so getValue callers
		// must handle null.
		if (valueType == 0) {
			value = JeolReader.readString(header, 16, 16);
		} else if (valueType == 1) {
			value = header.getInt(16);
		} else if (valueType == 2) {
			value = header.getDouble(16);
		} else if (valueType == 3) {
			double rVal = header.getDouble(16);
			double iVal = header.getDouble(24);
			value = new Complex(rVal, iVal);
		} else if (valueType == 4) {
			value = (int) JeolReader.readUnsignedInt(header, 0x10);
		} else {
			Log.logObject("Unknown value type" + valueType);
			value = null;
		}
	}

	/**
	 * Only indexes 0 to 4 exist; any other index throws IllegalArgumentException.
	 */
	Unit getUnit(int index) {
		if (index < 0 || index >= 5) {
			throw new IllegalArgumentException("bad unit index");
		}
		return units[index];
	}

	Object getValue() {
		return value;
	}

	String getName() {
		return name;
	}

	int getValueType() {
		return valueType;
	}
}
