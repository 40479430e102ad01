package bratenia.ccma.ui.control.menu;

import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import bratenia.utils.StringUtils2;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;

/**
 * Assigns mnemonics to menu-bars and their descendants.
 * <p/>
 * Mnemonics are unique among sibling items and prefer upper-case word-initial characters if available. Items with
 * shorter text are assigned first.
 */
public final class MenuMnemonics extends MenuBar {

    protected MenuMnemonics() {
    }

    /**
     * Assigns mnemonics to menu-bar and all descendants.
     *
     * @param menuBar menu-bar that contains menus
     */
    public static void mnemonicizeMenuBar(MenuBar menuBar) {
        if (menuBar != null) {
            mnemonicizeItems(ImmutableList.<MenuItem>copyOf(menuBar.getMenus()));
        }
    }

    /**
     * Assigns mnemonics to menu and all its descendants.
     *
     * @param menuItem menu or menu-item
     */
    public static void mnemonicizeMenuItem(MenuItem menuItem) {
        if (menuItem != null) {
            ImmutableList<MenuItem> items = ImmutableList.of(menuItem);
            mnemonicizeItems(items);
        }
    }

    /**
     * Assigns mnemonics to all the specified items and their descendants.
     * <p/>
     * Assumes all items are in the same menu.
     *
     * @param itemsSpecified menu-items to be assigned unique mnemonics
     */
    private static void mnemonicizeItems(Collection<MenuItem> itemsSpecified) {

        // Used mnemonics, always stored as upper case characters
        Set<Character> upperUsedMnemonics = Sets.newHashSet();

        // Only items with mnemonic parsing and non-blank text
        Collection<MenuItem> itemsLocal = itemsSpecified != null ? itemsSpecified : Collections.<MenuItem>emptyList();
        Collection<MenuItem> items =
            Collections2.filter(
                itemsLocal,
                (com.google.common.base.Predicate<MenuItem>)
                    item -> item.isMnemonicParsing() && !StringUtils2.isBlank(item.getText()));

        // Items still lacking a mnemonic
        List<MenuItem> itemsUnassigned = Lists.newLinkedList();

        // Record the mnemonics already present in item text
        for (MenuItem item : items) {
            if (item != null) {
                int mnemonic = existingMnemonic(item);
                if (mnemonic != -1) {
                    // Add upper-case mnemonic
                    upperUsedMnemonics.add(Character.toUpperCase((char) mnemonic));
                } else {
                    itemsUnassigned.add(item);
                }
            }
        }

        // Sort ascending by length of menu-item text
        Collections.sort(itemsUnassigned, new MenuItemTextLengthComparator());

        // Assign a mnemonic to all menu-items lacking one
        for (MenuItem item : itemsUnassigned) {
            int mnemonic = findFreeMnemonic(item.getText(), upperUsedMnemonics);
            if (mnemonic == -1) {
                continue;
            }
            // Add uppercase mnemonic
            upperUsedMnemonics.add(Character.toUpperCase((char) mnemonic));
            applyMnemonic(item, (char) mnemonic);
        }

        // Recurse into sub-menus
        for (MenuItem item : items) {
            if (item instanceof Menu) {
                Menu menu = (Menu) item;
                List<MenuItem> subItems = Lists.newLinkedList();
                subItems.addAll(menu.getItems());

                if (subItems.size() > 0) {
                    mnemonicizeItems(subItems);
                }
            }
        }
    }

    private static int findFreeMnemonic(String label, Set<Character> usedMnemonics) {
        Preconditions.checkNotNull(label);
        Preconditions.checkNotNull(usedMnemonics);
        // Split words on white-space
        StringBuffer allLowerPriorityChars = new StringBuffer();
        StringBuffer uppercasePriorityChars = new StringBuffer();

        for (String word : Lists.newArrayList(label.split("\\s+"))) {
            char[] chars = word.toCharArray();
            for (int chop = 0; chop < chars.length; chop++) {
                boolean isFirst = chop == 0;
                boolean lowerCase = Character.isLowerCase(chars[chop]);
                char mnemonicCandidate = chars[chop];
                if (isMnemonicChar(mnemonicCandidate)) {
                    if (isFirst) {
                        // Non-lower-case word initials not yet seen among lower-priority characters go first
                        boolean isInitialLowercaseCharOfFirstWord =
                            allLowerPriorityChars.indexOf(Character.toString(mnemonicCandidate)) >= 0;
                        if (!isInitialLowercaseCharOfFirstWord && !lowerCase) {
                            uppercasePriorityChars.append(mnemonicCandidate);
                        } else {
                            allLowerPriorityChars.append(mnemonicCandidate);
                        }
                    } else {
                        allLowerPriorityChars.append(mnemonicCandidate);
                    }
                }
            }
        }

        // Lower-priority characters follow the priority ones
        uppercasePriorityChars.append(allLowerPriorityChars);

        StringBuffer prioritizedMnemonicChars = uppercasePriorityChars;

        // Find a mnemonic that is not already used
        int mnemonic = -1;
        for (int chop = 0; chop < prioritizedMnemonicChars.length(); chop++) {
            char mnemonicCandidate = prioritizedMnemonicChars.charAt(chop);
            if (!usedMnemonics.contains(Character.toUpperCase(mnemonicCandidate))) {
                mnemonic = mnemonicCandidate;
                break;
            }
        }

        return mnemonic;
    }

    private static boolean isMnemonicChar(char charCandidate) {
        return (charCandidate >= '0' && charCandidate <= '9') || (charCandidate >= 'A' && charCandidate <= 'Z') || (charCandidate >= 'a' && charCandidate <= 'z');
    }

    private static int existingMnemonic(MenuItem item) {
        int mnemonic = -1;
        String text = item.getText();
        if (item.isMnemonicParsing() && text != null && text.length() > 1) {
            int fromIndex = text.indexOf('_');
            if (fromIndex != -1 && fromIndex < text.length() - 1) {
                char candidate = text.charAt(fromIndex + 1);
                if (isMnemonicChar(candidate)) {
                    mnemonic = candidate;
                }
            }
        }
        return mnemonic;
    }

    /**
     * Applies mnemonic to menu-item text, assuming does not already have a mnemonic applied.
     *
     * @param item     menu-item text to be annotated with mnemonic
     * @param mnemonic mnemonic character to apply
     */
    private static void applyMnemonic(MenuItem item, char mnemonic) {
        if (item.isMnemonicParsing()) {
            String prevText = item.getText();
            assert isMnemonicChar(mnemonic);
            int atIndex = prevText.indexOf(mnemonic);
            assert atIndex != -1;
            assert prevText.indexOf('_') == -1;
            item.setText(prevText.substring(0, atIndex) + "_" + prevText.substring(atIndex));
        }
    }

    private static class MenuItemTextLengthComparator implements Comparator {
        public int compareByTextLength(MenuItem menuItemOne, MenuItem menuItemTwo) {
            if (menuItemOne == null || menuItemTwo == null) {
                throw new IllegalArgumentException();
            }
            return (menuItemOne.getText() == null ? 0 : menuItemOne.getText().length()) - (menuItemTwo.getText() == null ? 0 : menuItemTwo.getText().length());
        }

        @Override
        public int compare(Object one, Object two) {
            return compareByTextLength((MenuItem) one, (MenuItem) two);
        }
    }
}
