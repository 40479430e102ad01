package bratenia.ccma.refeditor;

import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.refeditor.state.MetaCompoundState;
import bratenia.ccma.refeditor.state.MetaField;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.status.IconLabel;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * The form of a reference compound's metadata: one control per {@link MetaField}. Each change the user makes is an
 * undoable command; the form follows every change of the metadata. Its footer names the fields that are not
 * accepted, which keep the compound from being saved.
 */
public final class MetaCompoundForm extends GridPane
{
    private final RefEditorHost host;
    private final Map<MetaField, Control> controls = Maps.newEnumMap(MetaField.class);
    private final IconLabel footer = new IconLabel();
    private final StateListener stateListener = key -> refresh();
    private boolean refreshing = false;

    /** @param host the Reference Editor, whose metadata the form shows. */
    public MetaCompoundForm(RefEditorHost host)
    {
        this.host = host;
        setHgap(Sizes.em(0.5));
        setVgap(Sizes.em(0.5));
        setPadding(new Insets(Sizes.em(1.0)));
        getColumnConstraints().addAll(new ColumnConstraints(), new ColumnConstraints());
        getColumnConstraints().get(1).setHgrow(Priority.ALWAYS);

        int row = 0;
        for (MetaField field : MetaField.values())
        {
            Control control = createControl(field);
            controls.put(field, control);
            if (field == MetaField.SYSTEM)
            {
                add(control, 1, row++);
            }
            else
            {
                Label label = new Label(field.getDisplayName() + ":");
                label.setLabelFor(control);
                GridPane.setValignment(label, field.isMultiLine() ? VPos.TOP : VPos.CENTER);
                addRow(row++, label, control);
            }
        }
        footer.setWrapText(true);
        add(footer, 0, row, 2, 1);

        host.getLicenseState().addListener(stateListener);
        refresh();
    }

    /**
     * @param field a field.
     * @return the control that edits it.
     */
    public Control getControl(MetaField field)
    {
        return controls.get(field);
    }

    /** @return the label that names the fields that are not accepted. */
    public IconLabel getFooter()
    {
        return footer;
    }

    /** Stops following the metadata. */
    public void dispose()
    {
        host.getLicenseState().removeListener(stateListener);
    }

    private Control createControl(MetaField field)
    {
        if (field == MetaField.SYSTEM)
        {
            CheckBox check = new CheckBox(field.getDisplayName());
            check.setOnAction(event -> edit(field, Boolean.toString(check.isSelected())));
            return check;
        }
        TextInputControl text;
        if (field.isMultiLine())
        {
            TextArea area = new TextArea();
            area.setPrefRowCount(2);
            area.setPromptText(field == MetaField.EXTERNAL_REFERENCES ? Messages.fieldExternalReferencesPrompt$
                : field == MetaField.ADDITIONAL_INFO ? Messages.fieldAdditionalInfoPrompt$ : Messages.fieldLinesPrompt$);
            text = area;
        }
        else
        {
            TextField line = new TextField();
            line.setOnAction(event -> commit(field, line));
            text = line;
        }
        text.focusedProperty().addListener((observable, wasFocused, isFocused) -> {
            if (!isFocused) { commit(field, text); }
        });
        return text;
    }

    /** Hands the text of a field to the metadata: trimmed, a list without its blank lines. */
    private void commit(MetaField field, TextInputControl control)
    {
        String text = field.isMultiLine()
            ? Joiner.on('\n').join(Splitter.on('\n').trimResults().omitEmptyStrings().split(control.getText()))
            : control.getText().trim();
        edit(field, text);
    }

    /** Runs the edit the user made, but none while the form follows the metadata. */
    private void edit(MetaField field, String text)
    {
        if (!refreshing && !text.equals(host.getLicenseState().get(field)))
        {
            host.execute(new MetaFieldCommand(host, field, text));
        }
    }

    private void refresh()
    {
        MetaCompoundState state = host.getLicenseState();
        refreshing = true;
        try
        {
            for (Map.Entry<MetaField, Control> entry : controls.entrySet())
            {
                String text = state.get(entry.getKey());
                if (entry.getValue() instanceof CheckBox)
                {
                    ((CheckBox) entry.getValue()).setSelected(Boolean.parseBoolean(text));
                }
                else if (!text.equals(((TextInputControl) entry.getValue()).getText()))
                {
                    ((TextInputControl) entry.getValue()).setText(text);
                }
            }
        }
        finally
        {
            refreshing = false;
        }

        Set<MetaField> refused = state.getRefusedFields();
        if (refused.isEmpty())
        {
            footer.clear();
        }
        else
        {
            footer.setMessage(Messages.printf(Messages.refusedFieldsText$,
                refused.stream().map(MetaField::getDisplayName).collect(Collectors.joining(", "))),
                IconLabel.Status.WARN);
        }
    }
}
