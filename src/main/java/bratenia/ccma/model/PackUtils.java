package bratenia.ccma.model;

import bratenia.ccma.application.AppPaths;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.pack.PackDetails;
import bratenia.ccma.pack.PackFile;
import bratenia.utils.log.Log;
import bratenia.utils.probability.Flag;
import bratenia.utils.probability.Probability;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Helpers for the library's packs: their fingerprints and names, the packs of a folder, and the reference pack that
 * ships with the program (the resource {@link #REFERENCE_PACK}), which {@link #runUpdate} installs into the library.
 */
public final class PackUtils {

	/** The frequency (MHz) of the reference compounds that ship. */
	static final int REFERENCE_FREQUENCY = 600;

	/** The version of the reference compounds that ship. */
	static final int REFERENCE_VERSION = 1;

	/** The resource of the reference pack that ships. */
	public static final String REFERENCE_PACK = "/library/" + packName(REFERENCE_FREQUENCY, REFERENCE_VERSION)
			+ FileFormat.PACK.getExtension();

	private PackUtils() {
	}

	/**
	 * Returns the fingerprint of a set of compounds: a UUID made from their keys, whatever their order.
	 *
	 * @param keys the compounds' keys; not null
	 */
	public static UUID fingerprint(Collection<CompoundKey> keys) {
		Preconditions.checkNotNull(keys);
		final String text = keys.stream()
				.map(key -> key.getUuid() + "/" + key.getSerial() + "/" + key.getName())
				.sorted()
				.collect(Collectors.joining("\n"));
		return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Reads the compounds of a pack (or of a zip of compound files) and returns their fingerprint.
	 *
	 * @return the fingerprint, or null if the file holds no readable compounds
	 */
	public static UUID readFingerprint(Path path) {
		final List<Compound> compounds = PackFile.listPack(path);
		return (compounds == null || compounds.isEmpty()) ? null
				: fingerprint(compounds.stream().map(Compound::getKey).collect(Collectors.toList()));
	}

	/**
	 * Returns the name of a reference pack, which is also its file name without the extension.
	 *
	 * @param freq the magnet frequency (MHz) of the pack's compounds
	 * @param key the pack's level or version
	 */
	public static String packName(int freq, int key) {
		return "refcomps-" + freq + "MHz-" + key;
	}

	/**
	 * Returns the name of the set that holds a pack's compounds: the pack's name, and the frequency the pack is
	 * rated for, if it is known.
	 *
	 * @param luid the id the library gave the pack
	 * @param tag the pack's rating (MHz), or null
	 */
	public static String label(int luid, Integer tag) {
		final String name = ChangeManager.getInstance().getPackName(luid);
		return tag == null ? name : name + " (" + tag + " MHz)";
	}

	/**
	 * Returns the pack files of a folder, by name.
	 *
	 * @param dir the folder
	 * @return the packs; empty if the folder is missing or cannot be read
	 */
	public static List<Path> listPack(Path dir) {
		List<Path> packs = new ArrayList<>();
		if (Files.isDirectory(dir)) {
			try (Stream<Path> files = Files.list(dir)) {
				packs = files.filter(p -> Files.isRegularFile(p) && FileFormat.PACK.matches(p)).sorted()
						.collect(Collectors.toList());
			} catch (IOException e) {
				Log.logWithThrowable("ERROR: cannot list the packs of " + dir, e);
			}
		}
		return packs;
	}

	/**
	 * Returns true if the library lacks the reference compounds that ship: no pack of the library has the seal of
	 * the reference pack.
	 */
	public static boolean isStale() {
		boolean stale = true;
		final Path shipped = stageReferencePack();
		final PackDetails details = (shipped == null) ? null : PackFile.readPack(shipped);
		if (details != null) {
			for (Path pack : listPack(AppPaths.getLibraryDir())) {
				final PackDetails installed = PackFile.readPack(pack);
				stale &= installed == null || !Objects.equals(details.getSeal(), installed.getSeal());
			}
		}
		deleteQuietly(shipped);
		return stale;
	}

	/**
	 * Installs reference compounds into the library, replacing the pack of the same name, and reloads the library.
	 *
	 * @param cancelFlag set to stop before the pack is installed; may be null
	 * @param progress receives the progress; may be null
	 * @param source the pack to install, or null for the reference pack that ships
	 * @return false if the pack could not be read or installed
	 */
	public static boolean runUpdate(Flag cancelFlag, Probability progress, Path source) {
		final Flag cancel = (cancelFlag == null) ? Flag.NEVER_SET : cancelFlag;
		final Probability prog = (progress == null) ? Probability.ZERO : progress;
		final Path staged = (source == null) ? stageReferencePack() : stage(source);
		final PackDetails details = (staged == null) ? null : PackFile.readPack(staged);
		boolean done = details != null;
		prog.setProbability(0.3);
		if (done && !cancel.isSet()) {
			final String fileName = (source == null) ? REFERENCE_PACK.substring(REFERENCE_PACK.lastIndexOf('/') + 1)
					: source.getFileName().toString();
			try {
				Files.createDirectories(AppPaths.getLibraryDir());
				Files.move(staged, AppPaths.getLibraryDir().resolve(fileName), StandardCopyOption.REPLACE_EXISTING);
				prog.setProbability(0.5);
				ChangeManager.load();
				Log.logObject("Reference compounds installed: " + details);
			} catch (IOException e) {
				Log.logWithThrowable("ERROR: cannot install the reference compounds", e);
				done = false;
			}
		}
		deleteQuietly(staged);
		prog.setProbability(1.0);
		return done;
	}

	/*
	 * Copies the reference pack that ships into the staging folder; returns the copy, or null.
	 */
	private static Path stageReferencePack() {
		Path staged = null;
		try (InputStream in = PackUtils.class.getResourceAsStream(REFERENCE_PACK)) {
			if (in == null) {
				Log.logObject("ERROR: the reference pack " + REFERENCE_PACK + " is missing");
			} else {
				staged = Files.createTempFile(AppPaths.getStagingDir(true), "refcomps", FileFormat.PACK.getExtension());
				Files.copy(in, staged, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			Log.logWithThrowable("ERROR: cannot stage the reference pack", e);
			deleteQuietly(staged);
			staged = null;
		}
		return staged;
	}

	/*
	 * Copies a pack into the staging folder; returns the copy, or null.
	 */
	static Path stage(Path pack) {
		Path staged = null;
		try {
			staged = Files.createTempFile(AppPaths.getStagingDir(true), "import", FileFormat.PACK.getExtension());
			Files.copy(pack, staged, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Log.logWithThrowable("ERROR: cannot stage the pack " + pack, e);
			deleteQuietly(staged);
			staged = null;
		}
		return staged;
	}

	static void deleteQuietly(Path file) {
		try {
			if (file != null) {
				Files.deleteIfExists(file);
			}
		} catch (IOException e) {
			Log.logWithThrowable("WARNING: cannot delete " + file, e);
		}
	}
}
