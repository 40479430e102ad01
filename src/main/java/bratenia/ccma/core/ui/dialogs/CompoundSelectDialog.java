package bratenia.ccma.core.ui.dialogs;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.core.app.session.AppSession;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.fx.control.text.ValidatedTextField;
import bratenia.ccma.status.IconLabel;

import com.google.common.base.Preconditions;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

/**
 * Lets the user choose which of the given compounds to take, and name what is made of them, such as an exported
 * pack. The compounds left unchecked are removed from the given set when the user confirms. {@link #get()} is the
 * name, or null if the dialog was cancelled.
 */
public final class CompoundSelectDialog extends ChooserDialog<String> implements Supplier<String>
{
    private final Set compounds;
    private final Map<CompoundKey, BooleanProperty> chosen = new LinkedHashMap<>();
    private final ValidatedTextField nameField;

    /**
     * @param session the window the dialog belongs to.
     * @param name the name the dialog proposes.
     * @param compounds the keys of the compounds to choose from; those not chosen are removed from it.
     */
    @SuppressWarnings("unchecked")
    public CompoundSelectDialog(AppSession session, String name, Set compounds)
    {
        super(session.getWindow(), UiStrings.compoundSelectDialogTitle$, null, true, true);
        Preconditions.checkNotNull(compounds);
        this.compounds = compounds;
        this.nameField = new ValidatedTextField(name);
        ((Set<CompoundKey>) compounds).stream().sorted(Comparator.comparing(CompoundKey::getName,
            String.CASE_INSENSITIVE_ORDER)).forEach(key -> chosen.put(key, new SimpleBooleanProperty(true)));
    }

    /**
     * Shows the dialog and waits until it closes. May be called from any thread.
     *
     * @return this dialog, to read the name.
     */
    public CompoundSelectDialog show()
    {
        display();
        return this;
    }

    /** @return the name the user confirmed, or null if the dialog was cancelled. */
    @Override
    public String get()
    {
        return isCancelled() ? null : getResult();
    }

    @Override
    protected Region createContent()
    {
        ListView<CompoundKey> list = new ListView<>();
        list.getItems().setAll(chosen.keySet());
        list.setCellFactory(CheckBoxListCell.forListView(chosen::get, new StringConverter<CompoundKey>()
        {
            @Override
            public String toString(CompoundKey key)
            {
                return key == null ? "" : key.getName();
            }

            @Override
            public CompoundKey fromString(String text)
            {
                throw new UnsupportedOperationException();
            }
        }));
        list.setPrefHeight(Sizes.em(16.0));
        chosen.values().forEach(property -> property.addListener(observable -> updateState()));
        nameField.setPrefColumnCount(30);
        nameField.textProperty().addListener(observable -> updateState());
        updateState();
        return new VBox(Sizes.em(0.5), new Label(UiStrings.compoundSelectDialogNameLabel$), nameField,
            new Label(UiStrings.compoundSelectDialogCompoundsLabel$), list);
    }

    @Override
    protected void onClose()
    {
        if (!isCancelled())
        {
            chosen.forEach((key, property) -> {
                if (!property.get())
                {
                    compounds.remove(key);
                }
            });
        }
        super.onClose();
    }

    private void updateState()
    {
        boolean any = chosen.values().stream().anyMatch(BooleanProperty::get);
        String error = !nameField.hasText() ? UiStrings.compoundSelectDialogEmptyNameMsg$
            : !any ? UiStrings.compoundSelectDialogNoneChosenMsg$ : null;
        setResult(error == null ? (String) nameField.getValue() : null);
        if (error == null)
        {
            getStatusLabel().clear();
        }
        else
        {
            getStatusLabel().setMessage(error, IconLabel.Status.ERR);
        }
        getOkButton().setDisable(error != null);
    }
}
