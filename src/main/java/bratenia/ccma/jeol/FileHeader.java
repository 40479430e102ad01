package bratenia.ccma.jeol;

import bratenia.utils.log.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

class FileHeader {

	private final ByteBuffer m_buffer;

	/**
	 * Create FileHeader, assumes buffer is in Big Endian format.
	 * 
	 * @param buffer
	 *            buffer to load data from
	 */
	FileHeader(ByteBuffer buffer) {
		assert buffer.order() == ByteOrder.BIG_ENDIAN;
		m_buffer = buffer;
	}

	boolean isValid() {
		boolean result = true;

		// The identifier must be "JEOL.NMR"
		if (!"JEOL.NMR".equals(getIdentifier())) {
			result = false;
		}

		// Accepted when either version field is 1
		if (getMajorVersion() != 1 && getMinorVersion() != 1) {
			result = false;
		}

		return result;
	}

	/**
	 * @return Returns the <code>JEOL.NMR</code> identifier as a <code>String</code>.
	 */
	String getIdentifier() {
		return JeolReader.readString(m_buffer, 0x00000000, 8);
	}

	boolean hasNmrIdentifier() {
		return getIdentifier().equals("JEOL.NMR");
	}

	ByteOrder getByteOrder() {
		ByteOrder bo = null;
		int endian = JeolReader.readByte(m_buffer, 0x8);
		if (0 == endian) {
			bo = ByteOrder.BIG_ENDIAN;
		} else if (1 == endian) {
			bo = ByteOrder.LITTLE_ENDIAN;
		} else {
			Log.logObject("Bad endian in JEOL header");
		}

		return bo;
	}

	int getMajorVersion() {
		return JeolReader.readUnsignedByte(m_buffer, 0x00000009);
	}

	int getMinorVersion() {
		return JeolReader.readUnsignedShort(m_buffer, 0x0000000A);
	}

	/**
	 * Checks whether the bit for the given dimension is set in byte 13.
	 * 
	 * @param dim
	 *            Dimension to query, 0-7
	 * @return true if the dimension bit is set
	 */
	boolean isDimensionUsed(int dim) {
		if (dim < 0 || dim >= 8) {
			throw new IllegalArgumentException("Dimension bit must be 0-7");
		}

		// Bit for the dimension being queried
		final int bitShiftedValue = 1 << dim;

		// then use the 'AND' bitwise operator with byte 13.
		if ((bitShiftedValue & JeolReader.readUnsignedByte(m_buffer, 0x0D)) == 0) {
			return false;
		}

		return true;
	}

	DataType getDataType() {

		return DataType.fromCode((0xC0 & JeolReader.readUnsignedByte(m_buffer, 0x0E)) >> 6);
	}

	/**
	 * @return Returns the DataFormat
	 */
	DataFormat getDataFormat() {

		return DataFormat.fromCode(0x3F & JeolReader.readUnsignedByte(m_buffer, 0x0E));
	}

	int[] getDimensionSizes() {
		int[] out = new int[8];
		int counter = 0;
		int startByte = 0x10;
		for (int i = startByte; i < 8 + 16; i++) {
			out[counter] = JeolReader.readUnsignedByte(m_buffer, i);
			counter++;
		}
		return out;
	}

	DimensionType getDimensionType(final int dim) {
		return DimensionType.fromCode(JeolReader.readByte(m_buffer, 0x18 + dim));
	}

	Unit getUnit(final int dim) {
		if (dim < 0) {
			return null;
		}

		return JeolReader.readUnit(m_buffer, 0x20 + dim * 2);
	}
	
	/**
	 * Gets a dimension code from the file header.
	 * 
	 * @param dim
	 *            to lookup
	 * @return 4-bit code for the dimension.
	 */
	int getDimensionCode(int dim) {

		// If the dimension requested is even, then we need the first half of the Hex digits in byte X.
		// (where X is the byte number) This is done by masking with 0xF0 and shifting the byte value Right 4 bits
		final int byteNumber = 0xAC + dim / 2;
		final int byteValue = JeolReader.readUnsignedByte(m_buffer, byteNumber);

		int code;
		if (dim % 2 == 0) {
			code = (byteValue & 0xF0) >> 4;
		}
		// If the dimension requested is odd, then we need the second half of the Hex Digit in byte X
		else {
			code = byteValue & 0xF;
		}
		return code;
	}

	/**
	 * @param dim
	 *            to lookup
	 * @return Data count depending on input.
	 */
	long getDimensionPoints(int dim) {
		return JeolReader.readUnsignedInt(m_buffer, 0x000000b0 + (dim * 4));
	}

	/**
	 * @param dim
	 *            to lookup
	 * @return reference point depending on input
	 */
	long getDimensionReferences(int dim) {
		return JeolReader.readUnsignedInt(m_buffer, 0x000000d0 + (dim * 4));
	}

	/**
	 * @param dim
	 *            to lookup
	 * @return offset depending on input
	 */
	long getDimensionOffsets(int dim) {
		return JeolReader.readUnsignedInt(m_buffer, 0x000000f0 + (dim * 4));
	}

	/**
	 * @param dim
	 *            to lookup
	 * @return Returns the widths
	 */
	double getDimensionSpectralWidths(int dim) {
		return m_buffer.getDouble(0x00000110 + (dim * 8));
	}

	/**
	 * @param dim
	 *            to lookup
	 * @return Returns the Base Frequency by dimension
	 */
	double getDimensionBaseFrequencies(int dim) {
		return m_buffer.getDouble(0x00000150 + (dim * 8));
	}

	Date getAcquisitionDate() {
		return JeolReader.readDate(m_buffer, 0x00000190);
	}

	/**
	 * Data Spectral Scale, dimension
	 * 
	 * @return result is dependant on dim
	 */
	double getDimensionLowerBounds(final int dim) {
		return m_buffer.getDouble(0x428 + (dim * 8));
	}

	double getDimensionUpperBounds(final int dim) {
		return m_buffer.getDouble(0x468 + (dim * 8));
	}

	/**
	 * Flags
	 * 
	 * @param flag
	 *            to look at
	 * @return whether the flag bit is set
	 */
	boolean isFlagSet(final int flag) {
		if ((JeolReader.readByte(m_buffer, 0x4A8) & (1 << flag)) == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Data pointers
	 * 
	 * @return start position of the data section
	 */
	long getDataStart() {
		return JeolReader.readUnsignedInt(m_buffer, 0x4BC);
	}

	long getDataEnd() {
		return JeolReader.readUnsignedInt(m_buffer, 0x504);
	}
	
}
