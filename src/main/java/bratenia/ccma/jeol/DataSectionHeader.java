package bratenia.ccma.jeol;

import java.nio.ByteBuffer;

/**
 * Object containing information about the data section.
 * 
 * The data section is made of fixed-size blocks.
 * 
 */
final class DataSectionHeader {

	private final long blockCount;

	/**
	 * Create a DataSectionHeader
	 * 
	 * @param buffer
	 *            header bytes in the file's byte order.
	 */
	DataSectionHeader(ByteBuffer buffer) {
		if (buffer == null) {
			throw new IllegalArgumentException();
		}

		final long noteWorthyData1 = JeolReader.readUnsignedInt(buffer, 0);
		assert noteWorthyData1 == 0x40;

		final long reservedData = JeolReader.readUnsignedInt(buffer, 4);
		assert reservedData == 0;

		final long endBlockIndex = JeolReader.readUnsignedInt(buffer, 8);

		final long dataEndPosition = JeolReader.readUnsignedInt(buffer, 12);
		assert (endBlockIndex + 1) * 64 == dataEndPosition;

		blockCount = endBlockIndex;
	}

	int getBlockSize() {
		return 64;
	}

	long getBlockCount() {
		long zeroBasedIndex = 0;
		return blockCount - zeroBasedIndex + 1;
	}
}
