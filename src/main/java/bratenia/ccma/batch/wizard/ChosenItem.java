package bratenia.ccma.batch.wizard;

import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.status.TextProvider;

import com.google.common.base.Preconditions;

import java.text.Collator;

/**
 * Decorator for comparing chosen files.
 *
 */
final class ChosenItem implements TextProvider, Comparable {

  private final ChosenFile item;

  /**
   * Construct for the given model.
   *
   * @param item Model object.
   */
  public ChosenItem(final ChosenFile item) {
    Preconditions.checkNotNull(item);
    this.item = item;
  }

  ChosenFile getItem() {
    return this.item;
  }

  @Override
  public String getText() {
    return item.getName();
  }

  @Override
  public boolean equals(final Object obj) {
    boolean equal = false;
    if (obj instanceof ChosenItem) {
      equal = item.equals(((ChosenItem) obj).item);
    }

    return equal;
  }

  @Override
  public int hashCode() {
    return item.hashCode();
  }

  /**
   * Compare by name and then by the item's sort key.
   *
   * @param another Other item to be compared.
   * @return See {@link java.lang.Comparable#compareTo(Object)}.
   */
  public int compareItems(final ChosenItem another) {
    final int result = Collator.getInstance().compare(item.getName(), another.item.getName());
    return (result != 0) ? result : item.getSortKey().compareWith(another.item.getSortKey());
  }

  @Override
  public int compareTo(final Object another) {
    return compareItems((ChosenItem) another);
  }

}
