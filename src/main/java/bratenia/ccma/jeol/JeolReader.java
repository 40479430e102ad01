package bratenia.ccma.jeol;

import com.google.common.base.Preconditions;

import bratenia.utils.log.Log;
import bratenia.utils.math.Complex;

import lombok.SneakyThrows;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Date;

public final class JeolReader {

	@SneakyThrows
	FileHeader readFileHeader(final FileChannel channel) {
		Preconditions.checkNotNull(channel);
		FileHeader result = null;

		ByteBuffer buffer = ByteBuffer.allocate(1360);

		int bytesRead = channel.read(buffer, 0);
		if (bytesRead == -1) {
			Log.logObject("Premature EOF reading JEOL header");
		} else if (bytesRead != 1360) {
			Log.logObject("Failed to read enough bytes for JEOL header");
		} else {
			result = new FileHeader(buffer);
			if (!result.isValid()) {
				result = null;
			}
		}

		return result;
	}

	@SneakyThrows
	DataSectionHeader readDataSectionHeader(final FileChannel channel, final FileHeader header) {
		Preconditions.checkNotNull(header);
		Preconditions.checkNotNull(channel);

		final long dataStart = header.getDataStart();
		DataSectionHeader result = null;

		ByteBuffer bb = ByteBuffer.allocate(16);
		bb.order(header.getByteOrder());

		long bytesRead = channel.read(bb, dataStart);
		if (bytesRead != 16) {
			Log.logObject("Only read " + bytesRead + " / 16 bytes");
		} else {
			result = new DataSectionHeader(bb);
		}
		return result;
	}

	DataBlockHeader readDataBlock(final FileChannel channel, final FileHeader header,
			final DataSectionHeader dataSectionHeader, final long blockIndex) {
		Preconditions.checkNotNull(dataSectionHeader);
		Preconditions.checkNotNull(header);
		Preconditions.checkNotNull(channel);

		int blockSize = dataSectionHeader.getBlockSize();
		ByteBuffer bb = ByteBuffer.allocate(blockSize);
		bb.order(header.getByteOrder());

		// position = dataStart + 16-byte data section header + (blockSize * blockIndex)
		long position = header.getDataStart() + 16 + blockIndex * blockSize;

		DataBlockHeader result = null;
		try {
			int bytesRead = channel.read(bb, position);
			if (bytesRead != blockSize) {
				Log.logObject("Only read " + bytesRead + " / " + blockSize + " bytes");
			} else {
				result = new DataBlockHeader(bb);
			}
		} catch (FileNotFoundException e) {
			Log.logWithThrowable("JEOL file not found", e);
		} catch (IOException e) {
			Log.logWithThrowable("JEOL i/o error", e);
		}

		return result;
	}

	/**
	 * Reads the data points of a one-dimensional file, which start at Data_Start: the real parts of all points, then,
	 * for a complex axis, their imaginary parts; each a 64-bit or a 32-bit float, in the file's byte order.
	 * 
	 * @return the points, or null if the file holds fewer bytes than its header says
	 */
	@SneakyThrows
	Complex[] readDataPoints(final FileChannel channel, final FileHeader header) {
		Preconditions.checkNotNull(header);
		Preconditions.checkNotNull(channel);

		final int pointCount = (int) header.getDimensionPoints(0);
		final boolean complex = header.getDimensionType(0).isComplex();
		final int bytesPerValue = header.getDataType() == DataType.BIT32 ? 4 : 8;
		final int partSize = pointCount * bytesPerValue;

		ByteBuffer bb = ByteBuffer.allocate(complex ? 2 * partSize : partSize);
		bb.order(header.getByteOrder());

		// Data_Start holds the position of the data section
		long bytesRead = channel.read(bb, header.getDataEnd());
		if (bytesRead != bb.capacity()) {
			Log.logObject("Only read " + bytesRead + " / " + bb.capacity() + " data bytes");
			return null;
		}

		Complex[] result = new Complex[pointCount];
		for (int i = 0; i < pointCount; i++) {
			final double real = readValue(bb, i * bytesPerValue, bytesPerValue);
			final double imaginary = complex ? readValue(bb, partSize + i * bytesPerValue, bytesPerValue) : 0.0;
			result[i] = new Complex(real, imaginary);
		}
		return result;
	}

	private static double readValue(final ByteBuffer buffer, final int offset, final int size) {
		return size == 4 ? buffer.getFloat(offset) : buffer.getDouble(offset);
	}

	// ------------------------------------------------------------------------------------------------
	// ByteBuffer methods

	/**
	 * Read a string from a ByteBuffer limited to a maximum string length. Used to read fields from the data file
	 * header.
	 * 
	 * @param buffer
	 *            Buffer to read from.
	 * @param offset
	 *            offset in buffer to start reading.
	 * @param maxLength
	 *            maximum length of string to read.
	 * @return Returns String value
	 */
	static String readString(final ByteBuffer buffer, final int offset, final int maxLength) {
		if (buffer == null) {
			throw new IllegalArgumentException();
		}

		StringBuffer result = new StringBuffer();
		boolean done = false;

		int position = offset;
		int stringLength = 0;

		while (!done) {
			byte nextChar = buffer.get(position);
			if (nextChar == (byte) 0) {
				done = true;
			} else {
				result.append((char) nextChar);
				position++;
				stringLength++;
			}

			if (stringLength >= maxLength) {
				done = true;
			}
		}

		return result.toString();
	}

	// ByteBuffer is Big Endian by default.
	static int readByte(final ByteBuffer buffer, final int offset) {
		return readUnsignedByte(buffer, offset);
	}

	static int readUnsignedByte(final ByteBuffer buffer, final int offset) {
		return 0xFF & (buffer.get(offset));
	}

	static int readUnsignedShort(final ByteBuffer buffer, final int offset) {
		return 0xFFFF & buffer.getShort(offset);
	}

	static long readUnsignedInt(final ByteBuffer buffer, final int offset) {
		return 0xFFFFFFFFL & buffer.getInt(offset);
	}

	static Date readDate(final ByteBuffer buffer, final int offset) {
		final int rawDate = buffer.getInt(offset);
		final int year = (0xfe000000 & rawDate) >> 25;
		final int month = (0x01e00000 & rawDate) >> 21;
		final int date = (0x001F0000 & rawDate) >> 16;
		final int time = 0x0000FFFF & rawDate;

		final Calendar calendar = Calendar.getInstance();
		final int totalSeconds = (int) ((time / (double) 0xFFFF) * (24 * 60 * 60));
		final int hour = totalSeconds / 3600;
		final int minute = (totalSeconds % 3600) / 60;
		final int second = totalSeconds % 60;

		// Years are counted from 1990
		calendar.set(year + 1990, month - 1, date, hour, minute, second);
		return calendar.getTime();
	}

	static Unit readUnit(final ByteBuffer buffer, final int offset) {
		int byte1 = readUnsignedByte(buffer, offset);
		final int type = readUnsignedByte(buffer, offset + 1);
		final int prefix = decodeSignedNibble((0xF0 & byte1) >> 4);
		final int power = decodeSignedNibble(0x0F & byte1);
		return new Unit(prefix, power, type);
	}

	private static int decodeSignedNibble(int val) {
		if (val < 8) {
			return val;
		} else { // return the signed number two's complement...
			return -((val ^ 0x0F) + 1);
		}
	}
}
