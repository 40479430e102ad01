package bratenia.ccma.jeol;

import bratenia.ccma.core.conversion.input.formats.SpectrumFile;
import bratenia.ccma.core.converter.imports.formats.ImportTask;
import bratenia.utils.log.Log;
import bratenia.utils.math.Complex;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/**
 * A one-dimensional spectrum or FID in the JEOL Delta file format: its header, its parameters and its points.
 * <p>
 * The header's first axis gives the points and their unit: seconds for an FID, ppm or Hz for a processed spectrum.
 * The spectrometer frequency is the axis's Base_Freq (MHz). An FID's spectral width comes from the parameter
 * {@code X_SWEEP} (Hz), or else from the axis's start and stop times, and the centre of its spectrum from the
 * parameter {@code X_OFFSET} (ppm), or else from the axis's Zero_Point. A processed spectrum's axis start and stop
 * give its first and last points' positions.
 */
public final class JeolSpectrum extends SpectrumFile {

	/** The base unit of an FID's axis. */
	private static final int SECOND = 28;

	/** The base unit of Hz. */
	private static final int HERTZ = 13;

	private final Complex[] data;
	private final boolean processed;
	private final double referenceFrequency;
	private final double spectralWidth;
	private final double upperBound;
	private final long acquisitionTime;
	private final int scanCount;
	private final double temperature;
	private final double receiverGain;
	private final String solvent;
	private final List<String> metadata;

	private JeolSpectrum(Path path) throws IOException {
		final JeolReader reader = new JeolReader();
		try (FileChannel channel = FileChannel.open(path, StandardOpenOption.READ)) {
			final FileHeader header = reader.readFileHeader(channel);
			if (header == null) {
				throw new IOException("Not a JEOL file: " + path);
			}
			if (header.getDataFormat() != DataFormat.ONE_D) {
				throw new IOException("Not a one-dimensional JEOL file: " + header.getDataFormat());
			}

			// the parameters, by name
			final List<String> entries = new ArrayList<>();
			Double sweep = null;
			Double offset = null;
			int scans = -1;
			double temp = -1.0;
			double gain = -1.0;
			String solventName = SpectrumFile.DEFAULT_SOLVENT;
			final DataSectionHeader section = reader.readDataSectionHeader(channel, header);
			for (long i = 0; section != null && i < section.getBlockCount(); i++) {
				final DataBlockHeader block = reader.readDataBlock(channel, header, section, i);
				if (block == null || block.getValue() == null) {
					continue;
				}
				final String name = block.getName().trim().toUpperCase();
				final Object value = block.getValue();
				entries.add(name + " = " + value);
				final double scaled = value instanceof Number
					? ((Number) value).doubleValue() * Math.pow(10, block.getUnit(0).getPrefixPower()) : Double.NaN;
				if ("X_SWEEP".equals(name)) {
					sweep = scaled;
				} else if ("X_OFFSET".equals(name)) {
					offset = scaled;
				} else if ("SCANS".equals(name)) {
					scans = (int) scaled;
				} else if ("TEMP_GET".equals(name)) {
					temp = scaled;
				} else if ("RECVR_GAIN".equals(name)) {
					gain = scaled;
				} else if ("SOLVENT".equals(name) && !value.toString().trim().isEmpty()) {
					solventName = value.toString().trim();
				}
			}
			metadata = ImmutableList.copyOf(entries);
			scanCount = scans;
			temperature = temp;
			receiverGain = gain;
			solvent = solventName;

			final Complex[] points = reader.readDataPoints(channel, header);
			if (points == null || points.length < 2) {
				throw new IOException("The JEOL file holds no data points");
			}

			referenceFrequency = header.getDimensionLowerBounds(0);
			final int count = points.length;
			final Unit unit = header.getUnit(0);
			final double axisStart = header.getDimensionSpectralWidths(0);
			final double axisStop = header.getDimensionBaseFrequencies(0);
			processed = unit.getBaseUnit() != SECOND;
			if (!processed) {
				spectralWidth = sweep != null ? sweep : (count - 1) / Math.abs(axisStop - axisStart);
				final double centrePpm = offset != null ? offset : header.getDimensionUpperBounds(0);
				// 0 ppm lies centrePpm below the centre of the transformed spectrum
				upperBound = 0.5 + centrePpm * referenceFrequency / spectralWidth;
				data = points;
			} else {
				// positions in ppm
				final double scale = unit.getBaseUnit() == HERTZ ? 1.0 / referenceFrequency : 1.0;
				double first = axisStart * scale;
				double last = axisStop * scale;
				if (first < last) {
					// the points run up in frequency: turn them to run down
					for (int i = 0; i < count / 2; i++) {
						final Complex swap = points[i];
						points[i] = points[count - 1 - i];
						points[count - 1 - i] = swap;
					}
					final double swap = first;
					first = last;
					last = swap;
				}
				spectralWidth = (first - last) * referenceFrequency * count / (count - 1);
				upperBound = first / (first - last) * (count - 1) / count;
				data = points;
			}
			acquisitionTime = header.getAcquisitionDate().getTime();
		}
		Preconditions.checkState(referenceFrequency > 0 && spectralWidth > 0, "Bad JEOL axis");
	}

	/**
	 * @param path a JEOL file
	 * @return the opened file, or null if it cannot be read as a one-dimensional JEOL file
	 */
	public static SpectrumFile open(Path path) {
		try {
			return new JeolSpectrum(path);
		} catch (IOException | RuntimeException e) {
			Log.logWithThrowable("Cannot read the JEOL file " + path, e);
			return null;
		}
	}

	/** @return the task that imports JEOL FIDs */
	public static ImportTask newFidImportTask() {
		return new FidImportTask();
	}

	/** @return the task that imports JEOL processed spectra */
	public static ImportTask newProcessedImportTask() {
		return new ProcessedImportTask();
	}

	@Override
	public double getSpectralWidth() {
		return spectralWidth;
	}

	@Override
	public double getReferenceFrequency() {
		return referenceFrequency;
	}

	@Override
	public long getAcquisitionTime() {
		return acquisitionTime;
	}

	@Override
	public String getSolvent() {
		return solvent;
	}

	@Override
	public int getScanCount() {
		return scanCount;
	}

	@Override
	public double getTemperature() {
		return temperature;
	}

	@Override
	public double getReceiverGain() {
		return receiverGain;
	}

	@Override
	public String getComment() {
		return "";
	}

	@Override
	public double getUpperBound() {
		return upperBound;
	}

	@Override
	public Complex[] getData() {
		return data;
	}

	@Override
	public boolean isProcessed() {
		return processed;
	}

	@Override
	public List getMetadata() {
		return metadata;
	}
}
