/*
 * Exercises the library behind the ChangeManager singleton. Before each test, the library
 * directory under a temporary home is emptied, the library is restarted, and PackUtils.runUpdate
 * installs the reference compounds, which the tests count as ten. The tests cover smart sets that
 * filter by name and by molecular weight, and adding, updating and removing list sets along with
 * their state events. They also cover removal notices on reset, the failing lookup that
 * disconnects the library until a restart, and importing an export into a library under another
 * user.home.
 */
package bratenia.ccma.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.AppPaths;
import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.cache.set.ListCompoundSet;
import bratenia.ccma.cache.set.SmartCompoundSet;
import bratenia.ccma.core.model.registry.CompoundChangeAdapter;
import bratenia.ccma.core.model.registry.CompoundChangeListener;
import bratenia.ccma.core.model.state.StateEvents;
import bratenia.ccma.core.model.state.StateListener;
import bratenia.ccma.pack.PackFile;
import bratenia.ccma.search.Argument;
import bratenia.ccma.search.CriterionRules;
import bratenia.ccma.search.SearchField;
import bratenia.ccma.search.SearchOperation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LibraryTest {

    @TempDir
    static Path home;

    private final ChangeManager library = ChangeManager.getInstance();

    /** Starts each test with a library that holds just the reference compounds. */
    @BeforeEach
    void freshLibrary() throws Exception {
        Unlicensed.start(home);
        // createDirectories makes the library directory on the first run, and every file in it is
        // then deleted, so nothing from an earlier test carries over.
        try (Stream<Path> files = Files.list(Files.createDirectories(AppPaths.getLibraryDir()))) {
            for (Path file : files.collect(Collectors.toList())) {
                Files.delete(file);
            }
        }
        assertEquals(ChangeManager.RestartResult.OK, library.restart());
        // The test expects runUpdate to succeed and fill the emptied library with the reference
        // compounds.
        assertTrue(PackUtils.runUpdate(null, null, null));
    }

    private static Set<String> names(Set<CompoundSet> sets) {
        // Keys are gathered for the given sets, or for the whole library when sets is null, and
        // their names are sorted into a TreeSet, so the comparisons do not depend on order.
        return ChangeManager.getInfoSource().getCompoundKeys(sets, true).stream().map(CompoundKey::getName)
                .collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    void aSmartSetListsTheCompoundsWhoseNamesMatch() {
        assertEquals(10, names(null).size());
        final SmartCompoundSet smart = new SmartCompoundSet(UUID.randomUUID(), "ine",
                List.of(CriterionRules.create(SearchField.NAME, SearchOperation.CONTAINS,
                        new Argument("ine", SearchOperation.ValueType.STRING))), true);
        ChangeManager.getStore().add(smart, false, "test");

        // The set is read back by UUID after the restart, so the store must have kept it across
        // the restart.
        library.restart();
        final CompoundSet read = ChangeManager.getStore().get(smart.getUuid());
        assertEquals(smart, read);
        // Five of the ten reference names contain "ine".
        assertEquals(Set.of("Alanine", "Creatine", "Glycine", "Taurine", "Valine"), names(Set.of(read)));
    }

    @Test
    void aSmartSetOfMolWeightAbove100ListsTheHeavierCompoundsByTheirCards() {
        final SmartCompoundSet heavy = new SmartCompoundSet(UUID.randomUUID(), "heavy",
                List.of(CriterionRules.create(SearchField.MOLECULAR_WEIGHT, SearchOperation.IS_GREATER_THAN,
                        new Argument(100.0, SearchOperation.ValueType.DOUBLE))), true);
        // The set is never added to the store, yet its members are resolved from the criterion
        // alone.
        assertEquals(Set.of("Citrate", "Creatine", "Glucose", "Taurine", "Valine"), names(Set.of(heavy)));
    }

    @Test
    void setsAreSavedAsTheyChange() {
        final List<CompoundSet> active = new ArrayList<>();
        // The listener records the set of each state event, so active.get(0) is the set as first
        // added, before the rename.
        final StateListener listener = (added, removed, set) -> active.add(set);
        StateEvents.addListener(listener);
        final CompoundSetStore store = ChangeManager.getStore();
        final ListCompoundSet set = new ListCompoundSet(UUID.randomUUID(), "Mine", Set.of());
        store.add(set, true, "test");
        final ListCompoundSet.KeySet keys = new ListCompoundSet.KeySet(set.getKeys());
        keys.add(library.getCompoundKeys().iterator().next());
        // The rename keeps the UUID, so update replaces the stored set rather than adding a second
        // one.
        final ListCompoundSet renamed = new ListCompoundSet(new ListCompoundSet(set.getUuid(), "Mine", keys), "Ours");
        store.update(renamed, "test");
        StateEvents.removeListener(listener);

        assertEquals(renamed, library.getCompoundSet(set.getUuid()));
        assertEquals(1, names(Set.of(renamed)).size());
        // The first event carries the set as first added: empty and named Mine.
        assertEquals(set, active.get(0));
        store.remove(renamed, "test");
        assertNull(library.getCompoundSet(set.getUuid()));
        // After the removal, the test expects no set ids to remain.
        assertTrue(library.getCompoundSetIds().isEmpty());
    }

    @Test
    void theListenersHearOfTheCompoundsThatLeaveTheLibrary() {
        final List<ChosenFile> removed = new ArrayList<>();
        final CompoundChangeListener listener = new CompoundChangeAdapter() {
            @Override
            public void itemRemoved(ChosenFile item, String propertyName, boolean bulkUpdate) {
                removed.add(item);
            }
        };
        ChangeManager.getInfoSource().addListener(listener);
        library.reset();
        ChangeManager.getInfoSource().removeListener(listener);
        // reset removes every compound, so the listener hears of all ten.
        assertEquals(10, removed.size());
    }

    @Test
    void theFailureLookupBreaksTheLibraryUntilItRestarts() {
        final CompoundKey key = library.getCompoundKeys().iterator().next();
        // This lookup of a UUID whose two halves are both Long.MAX_VALUE returns null, and
        // afterwards the compound lookup fails, the status is DISCONNECTED and the store refuses
        // changes.
        assertNull(library.getCompoundSet(new UUID(Long.MAX_VALUE, Long.MAX_VALUE)));
        assertNull(library.getCompound(key));
        assertEquals(ChangeManager.Status.DISCONNECTED, library.getStatus());
        assertThrows(IllegalStateException.class, () -> ChangeManager.getStore()
                .add(new ListCompoundSet(UUID.randomUUID(), "x", Set.of()), false, "test"));

        // Only a restart reconnects the library, after which the same key resolves again.
        assertEquals(ChangeManager.RestartResult.OK, library.restart());
        assertEquals(key, library.getCompound(key).getKey());
    }

    @Test
    void exportedCompoundsJoinAnotherLibrary(@TempDir Path other) throws Exception {
        final Path export = other.resolve("export.pack");
        final List<CompoundKey> keys = List.copyOf(library.getCompoundKeys()).subList(0, 2);
        // writePack runs inside runChange, which the test expects to report true, and it exports
        // two compounds.
        assertTrue(library.runChange(() -> PackFile.writePack(export, "Export",
                keys.stream().map(library::getCompound).collect(Collectors.toList()), 2, false, null, null), false));
        final String user = System.getProperty("user.home");
        // With user.home pointed at another directory, the restart opens an empty library; the
        // finally block restores the property so later tests use the original home.
        System.setProperty("user.home", other.toString());
        try {
            library.restart();
            assertTrue(names(null).isEmpty());
            // A file that is not a zip is refused with null, while the export adds exactly its two
            // keys.
            assertNull(library.importPack(Files.writeString(other.resolve("no.pack"), "not a zip")));
            assertEquals(Set.copyOf(keys), library.importPack(export));
            assertEquals(Set.copyOf(keys), ChangeManager.getInfoSource().getCompoundKeys(null, true));
        } finally {
            System.setProperty("user.home", user);
        }
    }
}
