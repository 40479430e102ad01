/*
 * A dialog that builds a smart compound set from a name, a list of criterion rows and a match-all
 * or match-any choice. createContent fills the rows from the set being changed, or starts with one
 * default row. Every edit calls updateState: typing the name, switching the toggle, changing a
 * row's field, operator or value, and adding or removing a row. updateState rebuilds the result
 * from scratch, shows the first error in the status label and disables OK while there is one. Each
 * CriterionRow keeps its operators in step with its field through CriterionRules and turns its
 * text into a Criterion, or into null when the text does not parse.
 */
package bratenia.ccma.ui.dialog.smart;

import bratenia.ccma.cache.set.SmartCompoundSet;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.fx.control.text.ValidatedTextField;
import bratenia.ccma.libman.AppContext;
import bratenia.ccma.libman.Messages;
import bratenia.ccma.search.Argument;
import bratenia.ccma.search.Criterion;
import bratenia.ccma.search.CriterionRules;
import bratenia.ccma.search.SearchField;
import bratenia.ccma.search.SearchOperation;
import bratenia.ccma.search.SearchOperation.ValueType;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.status.TextProvider;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javafx.beans.InvalidationListener;
import javafx.collections.FXCollections;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

/**
 * Makes a new smart compound set, or a changed version of one: its name, its criteria (a field, an operator and a
 * value each) and whether a member matches all of them or any. The result is the {@link SmartCompoundSet}; OK is
 * enabled only while the name is not blank and every criterion is valid.
 */
public final class SmartCompoundDialog extends ChooserDialog<SmartCompoundSet>
{
    /** The fields a criterion may test: all but the compound itself, which no typed value names. */
    private static final List<SearchField> FIELDS = new ArrayList<>(EnumSet.complementOf(EnumSet.of(SearchField.COMPOUND)));

    private final SmartCompoundSet original;
    private final ValidatedTextField nameField;
    private final RadioButton matchAll = new RadioButton(Messages.smartCSDialogMatchAllText$);
    private final RadioButton matchAny = new RadioButton(Messages.smartCSDialogMatchAnyText$);
    private final VBox rows = new VBox(Sizes.em(0.5));

    /**
     * @param context the Library Manager.
     * @param compound the set to change, or null for a new one.
     */
    public SmartCompoundDialog(AppContext context, SmartCompoundSet compound)
    {
        super(context.getOwnerWindow(), compound == null ? Messages.newSmartCSDialogTitle$
            : Messages.editSmartCSDialogTitle$, null, true, true);
        Preconditions.checkNotNull(context);
        this.original = compound;
        this.nameField = new ValidatedTextField(compound == null ? Messages.newSmartCSDefaultName$ : compound.getName());
    }

    @Override
    protected Region createContent()
    {
        ToggleGroup group = new ToggleGroup();
        matchAll.setToggleGroup(group);
        matchAny.setToggleGroup(group);
        (original == null || original.isMatchAll() ? matchAll : matchAny).setSelected(true);
        group.selectedToggleProperty().addListener(observable -> updateState());
        if (original == null)
        {
            // A new set starts with one row on the name field; the null operator makes
            // setOperators pick the field's default.
            rows.getChildren().add(new CriterionRow(SearchField.NAME, null, ""));
        }
        else
        {
            for (Criterion criterion : original.getCriteria())
            {
                Argument argument = criterion.getArgument();
                // A value-less argument shows as empty text; any other value is written with
                // formatValue, the form that toCriterion reads back with parseValue.
                rows.getChildren().add(new CriterionRow(criterion.getSearchField(), criterion.getOperator(),
                    argument.getType() == ValueType.EMPTY ? "" : argument.getType().formatValue(argument.getValue())));
            }
        }
        Button add = new Button("+");
        add.setOnAction(event -> {
            rows.getChildren().add(new CriterionRow(SearchField.NAME, null, ""));
            updateState();
        });
        // the window takes the height of the criteria as they are added and removed
        rows.getChildren().addListener((InvalidationListener) observable -> getWindow().sizeToScene());
        nameField.setPrefColumnCount(30);
        nameField.textProperty().addListener(observable -> updateState());
        VBox content = new VBox(Sizes.em(1.0),
            new VBox(Sizes.em(0.5), new Label(Messages.smartCSDialogNameLabel$), nameField),
            new HBox(Sizes.em(1.0), matchAll, matchAny), rows, add);
        // This sets the result, the status and the OK button for the starting values before the
        // user changes anything.
        updateState();
        return content;
    }

    @Override
    protected void onClose()
    {
        if (isCancelled())
        {
            // updateState may have left a valid set as the result, so a cancelled dialog clears it
            // here.
            setResult(null);
        }
        super.onClose();
    }

    private void updateState()
    {
        // The error keeps only the first problem found, checked in order: blank name, then the
        // first bad row, then no rows at all. For example, a blank name and a bad row together
        // show only the name message.
        String error = nameField.hasText() ? null : Messages.smartCSDialogEmptyNameMsg$;
        List<Criterion> criteria = new ArrayList<>();
        for (Node node : rows.getChildren())
        {
            CriterionRow row = (CriterionRow) node;
            Criterion criterion = row.toCriterion();
            if (criterion == null)
            {
                error = error != null ? error : Messages.printf(Messages.smartCSDialogBadValueMsg$,
                    row.value.getText(), row.field.getValue().getText());
            }
            // A null criterion is still added, but a bad row has set the error, so the set below
            // is never built from a list holding nulls.
            criteria.add(criterion);
        }
        // This happens once the user has removed every row with its minus button.
        if (criteria.isEmpty())
        {
            error = error != null ? error : Messages.smartCSDialogNoCriteriaMsg$;
        }
        if (error == null)
        {
            // A changed set keeps the UUID of the original, and a new set gets a random one.
            UUID uuid = original == null ? UUID.randomUUID() : original.getUuid();
            setResult(new SmartCompoundSet(uuid, (String) nameField.getValue(), criteria, matchAll.isSelected()));
            getStatusLabel().clear();
        }
        else
        {
            setResult(null);
            getStatusLabel().setMessage(error, IconLabel.Status.ERR);
        }
        // OK follows the error, so the dialog can only be confirmed while the result is a built
        // set.
        getOkButton().setDisable(error != null);
    }

    /**
     * Shows each item by its text, and a null item as empty text; converting text back to an item
     * is unsupported and throws.
     */
    private static <T extends TextProvider> StringConverter<T> texts()
    {
        return new StringConverter<T>()
        {
            @Override
            public String toString(T item)
            {
                return item == null ? "" : item.getText();
            }

            @Override
            public T fromString(String text)
            {
                throw new UnsupportedOperationException();
            }
        };
    }

    /** One criterion: a field, an operator allowed for it, and a value of the type they take. */
    private final class CriterionRow extends HBox
    {
        /**
         * Each row gets its own copy of the field list.
         */
        private final ChoiceBox<SearchField> field = new ChoiceBox<>(FXCollections.observableArrayList(FIELDS));
        private final ChoiceBox<SearchOperation> operator = new ChoiceBox<>();
        private final TextField value = new TextField();

        CriterionRow(SearchField searchField, SearchOperation searchOperation, String text)
        {
            super(Sizes.em(0.5));
            setAlignment(Pos.BASELINE_LEFT);
            field.setConverter(texts());
            operator.setConverter(texts());
            field.setValue(searchField);
            // The operators and the text are set before the listeners below are added, so building
            // a row does not call updateState part-way through.
            setOperators(searchOperation);
            value.setText(text);
            value.setPrefColumnCount(16);
            Button remove = new Button("\u2212");
            remove.setOnAction(event -> {
                // Removing the row also changes the rows list, whose listener resizes the window.
                rows.getChildren().remove(this);
                updateState();
            });
            field.valueProperty().addListener(observable -> {
                // Passing null drops the old operator, so a new field always starts on its default
                // operator. Setting the operator also fires the operator listener below.
                setOperators(null);
                updateState();
            });
            operator.valueProperty().addListener(observable -> {
                // The value box is disabled while the chosen operator takes no argument.
                value.setDisable(argumentType() == ValueType.EMPTY);
                updateState();
            });
            value.textProperty().addListener(observable -> updateState());
            value.setDisable(argumentType() == ValueType.EMPTY);
            getChildren().addAll(field, operator, value, remove);
        }

        @SuppressWarnings("unchecked")
        private void setOperators(SearchOperation selected)
        {
            Set<SearchOperation> allowed = CriterionRules.allowedOperators(field.getValue());
            operator.getItems().setAll(allowed);
            // A requested operator is kept only if the field allows it; otherwise, including when
            // none is requested, the field's default is chosen.
            operator.setValue(selected != null && allowed.contains(selected) ? selected
                : CriterionRules.defaultOperator(field.getValue()));
        }

        private ValueType argumentType()
        {
            // While no operator is selected the type is null. toCriterion then throws on
            // type.parseValue, and its catch turns the row into an invalid one.
            return operator.getValue() == null ? null
                : CriterionRules.expectedArgType(field.getValue(), operator.getValue());
        }

        /** @return the criterion, or null if the value does not suit the field and the operator. */
        Criterion toCriterion()
        {
            ValueType type = argumentType();
            try
            {
                // The text is trimmed before parsing, so surrounding spaces do not make a value
                // bad. A value-less operator ignores the text altogether.
                Argument argument = type == ValueType.EMPTY ? Argument.EMPTY
                    : new Argument(type.parseValue(value.getText().trim()), type);
                return CriterionRules.create(field.getValue(), operator.getValue(), argument);
            }
            catch (RuntimeException e)
            {
                // Any runtime failure from parsing or from CriterionRules.create marks the row as
                // invalid, which updateState reports with the row's text and field.
                return null;
            }
        }
    }
}
