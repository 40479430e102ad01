package bratenia.ccma.model;

import bratenia.ccma.application.AppPaths;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.pack.PackDetails;
import bratenia.ccma.pack.PackFile;
import bratenia.ccma.ui.model.core.SettingsListener;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.EventBus;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The library database. The library is the set of {@code .pack} files in {@link AppPaths#getLibraryDir()}, and the
 * user's compound sets, one {@code .cset} file each, beside them. The manager reads them all (off the JavaFX thread),
 * answers for their compounds, and publishes their rows through the {@link CompoundInfoSource} and their sets
 * through the {@link CompoundSetStore}. A lookup of the set with the UUID (MAX, MAX) breaks the connection to the
 * database until {@link #restart()}, so that the failure handling can be tried out.
 */
public final class ChangeManager {

	/** The state of the library. */
	public enum Status {
		/** The library is readable. */
		OK,
		/** The library's folder cannot be made. */
		NO_DIRECTORY,
		/** A pack of the library cannot be read. */
		DAMAGED,
		/** The connection to the library is broken. */
		DISCONNECTED
	}

	/** The outcome of {@link ChangeManager#restart()}. */
	public enum RestartResult {
		OK, FAILED
	}

	/** A change of the library, run by {@link ChangeManager#runChange(Callback, boolean)}. */
	public interface Callback {
		/** @return true if the change succeeded */
		boolean execute();
	}

	/** Work that needs the library to itself, run by {@link ChangeManager#runExclusive(Task, boolean)}. */
	public interface Task {
		/** @return true if the work succeeded */
		boolean run();
	}

	private static final ChangeManager INSTANCE = new ChangeManager();

	/** Looking this set up breaks the connection until the library is restarted. */
	private static final UUID FAILURE_UUID = new UUID(Long.MAX_VALUE, Long.MAX_VALUE);

	private final CompoundInfoSource source = new CompoundInfoSource();
	private final CompoundSetStore store = new CompoundSetStore();
	private final CompoundSetFile setFile = new CompoundSetFile();
	private final EventBus listeners = new EventBus();
	private final ReentrantLock changeLock = new ReentrantLock();

	private volatile Map<CompoundKey, Compound> compounds = new LinkedHashMap<>();
	private volatile List<Pack> packs = ImmutableList.of();
	private volatile Status status = null;
	private volatile boolean broken = false;
	private int busyDepth = 0;

	private ChangeManager() {
	}

	public static ChangeManager getInstance() {
		return INSTANCE;
	}

	/** Returns the store of the library's compound sets. */
	public static CompoundSetStore getStore() {
		return INSTANCE.store;
	}

	/** Returns the rows of the library's compounds. */
	public static CompoundInfoSource getInfoSource() {
		return INSTANCE.source;
	}

	/**
	 * Checks the library's folder and packs, making the folder if it is missing. Must not be called on the JavaFX
	 * thread.
	 */
	public static void init() {
		INSTANCE.open();
	}

	/**
	 * Reads every pack and set of the library again and publishes them. Must not be called on the JavaFX thread.
	 */
	public static void load() {
		INSTANCE.reload();
	}

	/**
	 * Returns the state of the library; the first call opens and loads the library. Must not be called on the
	 * JavaFX thread before the library is open.
	 */
	public Status getStatus() {
		if (status == null) {
			open();
			if (status == Status.OK) {
				reload();
			}
		}
		return broken ? Status.DISCONNECTED : status;
	}

	/** Forgets what the library held; the next {@link #init()} and {@link #load()} read it again. */
	public void reset() {
		changeLock.lock();
		try {
			compounds = new LinkedHashMap<>();
			packs = ImmutableList.of();
			status = null;
			source.setRows(ImmutableList.of());
			store.setSets(ImmutableList.of(), ImmutableList.of());
		} finally {
			changeLock.unlock();
		}
	}

	/** Mends a broken connection and reads the library again. Must not be called on the JavaFX thread. */
	public RestartResult restart() {
		broken = false;
		reset();
		return getStatus() == Status.OK ? RestartResult.OK : RestartResult.FAILED;
	}

	/** Returns true while the library is being changed or loaded. */
	public synchronized boolean isBusy() {
		return busyDepth > 0;
	}

	public void addListener(SettingsListener listener) {
		Preconditions.checkNotNull(listener);
		listeners.subscribe(listener);
	}

	public void removeListener(SettingsListener listener) {
		if (listener != null) {
			listeners.unsubscribe(listener);
		}
	}

	//  ---------------------------------------------------------------------
	//  Compounds
	//  ---------------------------------------------------------------------

	/** Returns true if the library holds the compound. */
	public boolean isPresent(CompoundKey key) {
		return key != null && compounds.containsKey(key);
	}

	/**
	 * Returns a copy of one of the library's compounds.
	 *
	 * @return the compound, or null if the library does not hold it or the database cannot be read
	 */
	public Compound getCompound(CompoundKey key) {
		final Compound compound = (broken || key == null) ? null : compounds.get(key);
		return compound == null ? null : new Compound(compound);
	}

	/**
	 * Makes sure the library's compound is at hand for {@link #getCompound(CompoundKey)}; the library reads every
	 * compound when it loads.
	 *
	 * @return true if the library holds the compound and the database can be read
	 */
	public boolean load(CompoundKey key) {
		return !broken && isPresent(key);
	}

	/** Returns the keys of the compounds that the database holds. */
	public Set<CompoundKey> getCompoundKeys() {
		return broken ? ImmutableSet.of() : ImmutableSet.copyOf(compounds.keySet());
	}

	/** Returns the number of compounds that the database holds. */
	public int getCompoundCount() {
		return broken ? 0 : compounds.size();
	}

	/**
	 * @param key a compound's key
	 * @return the library's row for the compound, or null if the library does not hold it
	 */
	public ChosenFile getChosenFile(CompoundKey key) {
		return source.getCompound(key);
	}

	/**
	 * Returns the ratings (MHz) of the library's reference packs: the packs whose seal {@link ModelSpec} knows.
	 *
	 * @param selectedOnly true to leave out the packs none of whose compounds the library offers
	 */
	public Set<Integer> getRatings(boolean selectedOnly) {
		final Set<Integer> ratings = new HashSet<>();
		final Set<Integer> offering = new HashSet<>();
		for (ChosenFile row : source.getEntries()) {
			if (row.isSelected()) {
				offering.add(row.getOwnerId());
			}
		}
		for (Pack pack : packs) {
			if (pack.rating != null && (!selectedOnly || offering.contains(pack.id))) {
				ratings.add(pack.rating);
			}
		}
		return ratings;
	}

	//  ---------------------------------------------------------------------
	//  Compound sets in the database
	//  ---------------------------------------------------------------------

	/**
	 * Reads one of the user's sets from the database.
	 *
	 * @return the set, or null if there is none or the database cannot be read
	 */
	public CompoundSet getCompoundSet(UUID uuid) {
		CompoundSet set = null;
		if (FAILURE_UUID.equals(uuid)) {
			broken = true;
			Log.logObject("The library database connection is broken on request.");
		} else if (!broken && uuid != null) {
			final Path file = setPath(uuid);
			set = Files.isRegularFile(file) ? setFile.readFile(file) : null;
		}
		return set;
	}

	/** Returns the UUIDs of the user's sets in the database. */
	public Set<UUID> getCompoundSetIds() {
		final Set<UUID> ids = new LinkedHashSet<>();
		if (!broken) {
			for (Path file : listSetFiles()) {
				ids.add(UUID.fromString(FileUtils.replaceExtension(file.getFileName().toString(), "",
						CompoundSetFile.EXTENSION)));
			}
		}
		return ids;
	}

	//  ---------------------------------------------------------------------
	//  Changes
	//  ---------------------------------------------------------------------

	/**
	 * Runs a change of the library while no other change runs.
	 *
	 * @param callback the change
	 * @param reload true to read the library again after a successful change
	 * @return false if the change failed or the database cannot be reached
	 */
	public boolean runChange(Callback callback, boolean reload) {
		Preconditions.checkNotNull(callback);
		boolean result = false;
		if (!broken) {
			changeLock.lock();
			setBusy(true);
			try {
				result = callback.execute();
				if (result && reload) {
					reload();
				}
			} finally {
				setBusy(false);
				changeLock.unlock();
			}
		}
		return result;
	}

	/**
	 * Runs work that needs the library to itself.
	 *
	 * @param task the work
	 * @param wait true to wait for a running change to end, false to give up at once if one runs
	 * @return false if the work failed, could not start or the database cannot be reached
	 */
	public boolean runExclusive(Task task, boolean wait) {
		Preconditions.checkNotNull(task);
		boolean result = false;
		if (!broken && (wait || changeLock.tryLock())) {
			if (wait) {
				changeLock.lock();
			}
			setBusy(true);
			try {
				result = task.run();
			} finally {
				setBusy(false);
				changeLock.unlock();
			}
		}
		return result;
	}

	/**
	 * Adds the compounds of a pack to the library: the pack is checked in the staging folder, then copied into the
	 * library, unless the library already holds all its compounds. Must not be called on the JavaFX thread.
	 *
	 * @param pack a pack file
	 * @return the keys of the pack's compounds, or null if the file is not a pack or cannot be added
	 */
	public Set<CompoundKey> importPack(Path pack) {
		Set<CompoundKey> keys = null;
		final Path staged = PackUtils.stage(pack);
		final List<Compound> packCompounds = (staged == null || PackFile.readPack(staged) == null) ? null
				: PackFile.listPack(staged);
		if (packCompounds != null && !packCompounds.isEmpty()) {
			keys = packCompounds.stream().map(Compound::getKey).collect(Collectors.toCollection(LinkedHashSet::new));
			if (!compounds.keySet().containsAll(keys) && !install(staged, pack.getFileName().toString())) {
				keys = null;
			}
		} else {
			Log.logObject("Not a compound pack: " + pack);
		}
		PackUtils.deleteQuietly(staged);
		return keys;
	}

	/**
	 * Adds compounds to the library as a new pack, unless the library already holds them all. Must not be called on
	 * the JavaFX thread.
	 *
	 * @param name the new pack's name
	 * @param newCompounds the compounds; not empty
	 * @return the keys of the compounds, or null if they cannot be added
	 */
	public Set<CompoundKey> importCompounds(String name, Collection<Compound> newCompounds) {
		Preconditions.checkArgument(!newCompounds.isEmpty());
		final Set<CompoundKey> keys = newCompounds.stream().map(Compound::getKey)
				.collect(Collectors.toCollection(LinkedHashSet::new));
		if (compounds.keySet().containsAll(keys)) {
			return keys;
		}
		boolean installed = false;
		Path staged = null;
		try {
			staged = Files.createTempFile(AppPaths.getStagingDir(true), "compounds", FileFormat.PACK.getExtension());
			installed = PackFile.writePack(staged, name, newCompounds, newCompounds.size(), false, null, null)
					&& install(staged, FileUtils.sanitize(name, '_') + FileFormat.PACK.getExtension());
		} catch (IOException e) {
			Log.logWithThrowable("ERROR: cannot add compounds to the library", e);
		}
		PackUtils.deleteQuietly(staged);
		return installed ? keys : null;
	}

	//  ---------------------------------------------------------------------
	//  Package-private
	//  ---------------------------------------------------------------------

	/** Returns the name of the library's pack with the given id, or an empty string. */
	String getPackName(int id) {
		String name = "";
		for (Pack pack : packs) {
			name = pack.id == id ? pack.name : name;
		}
		return name;
	}

	/**
	 * Saves one of the user's sets.
	 *
	 * @throws IllegalStateException if the database cannot be written
	 */
	void saveSet(CompoundSet set) {
		checkConnected();
		try {
			Files.createDirectories(AppPaths.getLibraryDir());
			setFile.writeFile(set, setPath(set.getUuid()));
		} catch (IOException e) {
			throw new IllegalStateException("cannot save the compound set " + set.getName(), e);
		}
	}

	/**
	 * Deletes one of the user's sets.
	 *
	 * @throws IllegalStateException if the database cannot be written
	 */
	void deleteSet(UUID uuid) {
		checkConnected();
		try {
			Files.deleteIfExists(setPath(uuid));
		} catch (IOException e) {
			throw new IllegalStateException("cannot delete the compound set " + uuid, e);
		}
	}

	//  ---------------------------------------------------------------------
	//  Private
	//  ---------------------------------------------------------------------

	private void open() {
		final Path dir = AppPaths.getLibraryDir();
		Status result = Status.OK;
		try {
			Files.createDirectories(dir);
			AppPaths.getStagingDir(true);
			for (Path pack : PackUtils.listPack(dir)) {
				if (PackFile.readPack(pack) == null) {
					Log.logObject("ERROR: the library's pack cannot be read: " + pack);
					result = Status.DAMAGED;
				}
			}
		} catch (IOException e) {
			Log.logWithThrowable("ERROR: cannot make the library folder " + dir, e);
			result = Status.NO_DIRECTORY;
		}
		status = result;
	}

	private void reload() {
		changeLock.lock();
		setBusy(true);
		try {
			if (status == null) {
				open();
			}
			final Map<CompoundKey, Compound> read = new LinkedHashMap<>();
			final List<ChosenFile> rows = new ArrayList<>();
			final List<Pack> readPacks = new ArrayList<>();
			for (Path path : PackUtils.listPack(AppPaths.getLibraryDir())) {
				final PackDetails details = PackFile.readPack(path);
				final List<Compound> list = (details == null) ? null : PackFile.listPack(path);
				if (list == null) {
					Log.logObject("ERROR: skipped the library's unreadable pack " + path);
					status = Status.DAMAGED;
				} else {
					final ModelSpec spec = (details.getSeal() == null) ? null : ModelSpec.forUuid(details.getSeal());
					final Pack pack = new Pack(readPacks.size() + 1, details.getName(),
							spec == null ? null : spec.getRating());
					readPacks.add(pack);
					for (Compound compound : list) {
						read.put(compound.getKey(), compound);
						rows.add(new ChosenFile(compound).withOwner(pack.id, true));
					}
				}
			}
			final List<CompoundSet> sets = new ArrayList<>();
			for (Path file : listSetFiles()) {
				final CompoundSet set = setFile.readFile(file);
				if (set != null) {
					sets.add(set);
				}
			}
			compounds = read;
			packs = ImmutableList.copyOf(readPacks);
			final List<Beacon> beacons = readPacks.stream().map(p -> new Beacon(p.id, p.rating))
					.collect(Collectors.toList());
			source.setRows(rows);
			store.setSets(beacons, sets);
			Log.logObject("Library loaded: " + read.size() + " compounds in " + readPacks.size() + " packs, "
					+ sets.size() + " sets.");
		} finally {
			setBusy(false);
			changeLock.unlock();
		}
	}

	/*
	 * Moves a checked pack from the staging folder into the library under a free name, then reloads the library.
	 */
	private boolean install(Path staged, String fileName) {
		boolean done = false;
		try {
			final Path dir = AppPaths.getLibraryDir();
			Files.createDirectories(dir);
			final Set<String> taken = PackUtils.listPack(dir).stream().map(p -> p.getFileName().toString())
					.collect(Collectors.toSet());
			final String name = FileUtils.uniqueName(FileUtils.ensureExtension(fileName, FileFormat.PACK.getExtension()),
					taken);
			Files.move(staged, dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
			reload();
			done = true;
		} catch (IOException e) {
			Log.logWithThrowable("ERROR: cannot add the pack " + fileName + " to the library", e);
		}
		return done;
	}

	private List<Path> listSetFiles() {
		List<Path> files = ImmutableList.of();
		final Path dir = AppPaths.getLibraryDir();
		if (Files.isDirectory(dir)) {
			try (Stream<Path> list = Files.list(dir)) {
				files = list.filter(p -> p.getFileName().toString().endsWith(CompoundSetFile.EXTENSION)).sorted()
						.collect(Collectors.toList());
			} catch (IOException e) {
				Log.logWithThrowable("ERROR: cannot list the compound sets of " + dir, e);
			}
		}
		return files;
	}

	private static Path setPath(UUID uuid) {
		return AppPaths.getLibraryDir().resolve(uuid + CompoundSetFile.EXTENSION);
	}

	private void checkConnected() {
		if (broken) {
			throw new IllegalStateException("the library database connection is broken");
		}
	}

	/*
	 * Counts the changes that run; tells the listeners when the first begins and when the last ends.
	 */
	private void setBusy(boolean value) {
		final boolean changed;
		synchronized (this) {
			busyDepth += value ? 1 : -1;
			changed = busyDepth == (value ? 1 : 0);
		}
		if (changed) {
			listeners.fireAll(l -> ((SettingsListener) l).onSettingsChanged(value));
		}
	}

	/** A pack the library has read. */
	private static final class Pack {
		private final int id;
		private final String name;
		private final Integer rating;

		private Pack(int id, String name, Integer rating) {
			this.id = id;
			this.name = name;
			this.rating = rating;
		}
	}
}
