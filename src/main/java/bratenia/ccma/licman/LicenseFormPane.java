/*
 * Edits a licence's own fields through one grid of controls. Each edit is sent as a command
 * through the context. The licence state's listener then calls refresh, which pushes every value
 * back into the controls. While refresh runs, the refreshing flag stops the control listeners from
 * turning those updates into new commands. The footer is rebuilt after each refresh and after
 * every expiry or edition edit. Callers must call dispose when the form goes away, or the state
 * keeps calling into it.
 */
package bratenia.ccma.licman;

import bratenia.ccma.app.model.license.KeyVersion;
import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.licman.state.LicenseState;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.undo2.ActivationKeyCommand;
import bratenia.ccma.undo2.EditionStringCommand;
import bratenia.ccma.undo2.ExpiryDateCommand;
import bratenia.ccma.undo2.LicenseKeyCommand;
import bratenia.ccma.undo2.LicenseeCommand;
import bratenia.utils.StringUtils2;
import bratenia.utils.command.Command;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.StringConverter;

/**
 * The form of a licence's own fields: licensee, activation key, key version, edition and expiry. Each change the user
 * makes is an undoable command; the form follows every change of the licence. Its footer says what keeps the licence
 * from being valid, or when it was saved and when it expires.
 */
public final class LicenseFormPane extends GridPane
{
    /** The length of a complete activation key, without its dashes. */
    private static final int ACTIVATION_KEY_LENGTH = 25;

    private final LicenseManagerContext context;
    private final TextField licenseeField = new TextField();
    private final TextField activationKeyField = new TextField();
    private final ComboBox<KeyVersion> versionBox = new ComboBox<>();
    private final TextField editionField = new TextField();
    private final ToggleGroup expiryGroup = new ToggleGroup();
    private final RadioButton neverExpiresRadio = new RadioButton(Messages.licensePaneNeverExpiresRadioText$);
    private final RadioButton expiresRadio = new RadioButton(Messages.licensePaneExpiresRadioText$);
    private final DatePicker expiryPicker = new DatePicker();
    private final Label footer = new Label();
    /**
     * The changed key is ignored, and any change refreshes the whole form. This one instance is
     * kept so that dispose can remove exactly the listener that was added.
     */
    private final StateListener stateListener = key -> refresh();
    /**
     * True only inside refresh. Without it, refresh's setText, setValue and selectToggle calls
     * would fire the control listeners and issue commands for values that came from the licence.
     * For example, setting versionBox to the state's version would start a LicenseKeyCommand.
     */
    private boolean refreshing = false;

    /** @param context the module whose licence the form shows. */
    public LicenseFormPane(LicenseManagerContext context)
    {
        // A null context is refused here rather than failing later in initLayout or the listener
        // setup.
        if (context == null) { throw new IllegalArgumentException(); }

        this.context = context;
        initLayout();
        initHandlers();
        // The listener is added before the first refresh, so a change made in between cannot be
        // missed.
        context.getLicenseState().addListener(stateListener);
        refresh();
    }

    /** @return the label below the form that says what keeps the licence from being valid. */
    public Label getFooter()
    {
        return footer;
    }

    /** Stops following the licence. */
    public void dispose()
    {
        context.getLicenseState().removeListener(stateListener);
    }

    private void initLayout()
    {
        setHgap(Sizes.em(0.5));
        setVgap(Sizes.em(0.5));
        setPadding(new Insets(Sizes.em(1.0)));

        versionBox.getItems().setAll(KeyVersion.values());
        versionBox.setConverter(new StringConverter<KeyVersion>()
        {
            @Override
            public String toString(KeyVersion version)
            {
                // A null version shows as empty text instead of failing in getValue.
                return version == null ? "" : version.getValue();
            }

            @Override
            public KeyVersion fromString(String text)
            {
                return KeyVersion.fromString(text);
            }
        });
        neverExpiresRadio.setToggleGroup(expiryGroup);
        expiresRadio.setToggleGroup(expiryGroup);
        // LocalDate.now() is read when a link is clicked, not when the form is built. The
        // resulting command changes the licence, and refresh then selects expiresRadio and puts
        // that date in the picker.
        Hyperlink in30Days = link(Messages.licensePaneExpiry30DaysLinkName$, Messages.licensePaneExpiry30DaysLinkTooltip$,
            today -> today.plusDays(30));
        Hyperlink in6Months = link(Messages.licensePaneExpiry6MonthsLinkName$,
            Messages.licensePaneExpiry6MonthsLinkTooltip$, today -> today.plusMonths(6));
        Hyperlink in1Year = link(Messages.licensePaneExpiry1YearLinkName$, Messages.licensePaneExpiry1YearLinkTooltip$,
            today -> today.plusYears(1));

        addRow(0, label(Messages.licensePaneLicenseeLabelText$, Messages.licensePaneLicenseeTooltip$, licenseeField),
            licenseeField);
        addRow(1, label(Messages.licensePaneActivationKeyLabelText$, Messages.licensePaneActivationKeyTooltip$,
            activationKeyField), activationKeyField);
        addRow(2, label(Messages.licensePaneVersionLabelText$, Messages.licensePaneVersionTooltip$, versionBox),
            versionBox);
        addRow(3, label(Messages.licensePaneEditionLabelText$, Messages.licensePaneEditionTooltip$, editionField),
            editionField);
        // The expiry row has no label and sits in column 1, row 4, beside the other fields'
        // controls.
        add(new HBox(Sizes.em(0.5), neverExpiresRadio, expiresRadio, expiryPicker, in30Days, in6Months, in1Year), 1, 4);
        // Only this field is set to grow, which lets column 1 take any extra width.
        GridPane.setHgrow(licenseeField, Priority.ALWAYS);
        neverExpiresRadio.setTooltip(new Tooltip(Messages.licensePaneNeverExpiresTooltip$));
        expiresRadio.setTooltip(new Tooltip(Messages.licensePaneExpiresTooltip$));

        footer.setWrapText(true);
        footer.setPadding(new Insets(0.0, Sizes.em(1.0), Sizes.em(0.5), Sizes.em(1.0)));
    }

    private static Label label(String text, String tooltip, Control control)
    {
        Label label = new Label(text);
        label.setLabelFor(control);
        control.setTooltip(new Tooltip(tooltip));
        return label;
    }

    private Hyperlink link(String text, String tooltip, Function<LocalDate, LocalDate> expiry)
    {
        Hyperlink link = new Hyperlink(text);
        link.setTooltip(new Tooltip(tooltip));
        link.setOnAction(event -> edit(new ExpiryDateCommand(context, toMillis(expiry.apply(LocalDate.now())))));
        return link;
    }

    private void initHandlers()
    {
        // Each commit compares the trimmed text with the licence's value, so leaving a field
        // unchanged issues no command. Trimming means that surrounding spaces alone are not a
        // change.
        commitOnLeave(licenseeField, () -> {
            String licensee = licenseeField.getText().trim();
            if (!licensee.equals(state().getLicensee())) { edit(new LicenseeCommand(context, licensee)); }
        });
        commitOnLeave(activationKeyField, () -> {
            String key = activationKeyField.getText().trim();
            if (!key.equals(state().getActivationKey())) { edit(new ActivationKeyCommand(context, key)); }
        });
        commitOnLeave(editionField, () -> {
            String edition = editionField.getText().trim();
            // A blank edition is never written to the licence. The field keeps its blank text and
            // the licence stays unchanged, so no refresh follows. That is why updateFooter is
            // called directly here: describe reads the field, not the state, and reports the blank
            // edition.
            if (!StringUtils2.isBlank(edition) && !edition.equals(state().getEditionString()))
            {
                edit(new EditionStringCommand(context, edition));
            }
            updateFooter();
        });
        versionBox.valueProperty().addListener((observable, oldVersion, newVersion) -> {
            // Enum values are compared by identity. A null selection issues no command.
            if (newVersion != null && newVersion != state().getLicenseKey()) { edit(new LicenseKeyCommand(context, newVersion)); }
        });
        expiryGroup.selectedToggleProperty().addListener((observable, oldToggle, newToggle) -> {
            expiryPicker.setDisable(newToggle != expiresRadio);
            // Long.MAX_VALUE is the expiry that refresh reads as "never". Choosing expiresRadio
            // while the picker is empty issues no command, and the footer then reports the missing
            // date.
            if (newToggle == neverExpiresRadio) { edit(new ExpiryDateCommand(context, Long.MAX_VALUE)); }
            else if (newToggle == expiresRadio && expiryPicker.getValue() != null)
            {
                edit(new ExpiryDateCommand(context, toMillis(expiryPicker.getValue())));
            }
            updateFooter();
        });
        expiryPicker.valueProperty().addListener((observable, oldDate, newDate) -> {
            // Clearing the picker issues no command, but the footer is still updated so that it
            // reports the missing date.
            if (newDate != null) { edit(new ExpiryDateCommand(context, toMillis(newDate))); }
            updateFooter();
        });
    }

    private static void commitOnLeave(TextField field, Runnable commit)
    {
        // Enter commits, and so does losing focus. Both can fire for one edit, which the equality
        // checks in the commit actions absorb.
        field.setOnAction(event -> commit.run());
        field.focusedProperty().addListener((observable, wasFocused, isFocused) -> {
            if (!isFocused) { commit.run(); }
        });
    }

    /** Runs a command the user started, but none while the form follows the licence. */
    private void edit(Command command)
    {
        // Every command goes through this method, so the refreshing flag alone decides whether a
        // control change becomes an edit.
        if (!refreshing) { context.execute(command); }
    }

    private LicenseState state()
    {
        return context.getLicenseState();
    }

    private void refresh()
    {
        LicenseState state = state();
        // The flag is reset in finally, so a setter that throws cannot leave the form ignoring
        // every later edit.
        refreshing = true;
        try
        {
            licenseeField.setText(state.getLicensee());
            activationKeyField.setText(state.getActivationKey());
            versionBox.setValue(state.getLicenseKey());
            editionField.setText(state.getEditionString());
            // Every expiry other than Long.MAX_VALUE selects expiresRadio and shows that date in
            // the enabled picker.
            boolean never = state.getExpiryDate() == Long.MAX_VALUE;
            expiryGroup.selectToggle(never ? neverExpiresRadio : expiresRadio);
            expiryPicker.setDisable(never);
            expiryPicker.setValue(never ? null : toDate(state.getExpiryDate()));
        }
        finally
        {
            refreshing = false;
        }
        // The footer is built after the flag is reset, from the values just pushed into the
        // controls.
        updateFooter();
    }

    private void updateFooter()
    {
        footer.setText(Joiner.on(' ').join(describe()));
    }

    /** @return the problems of the licence, or, if it has none, when it was saved and when it expires. */
    private List<String> describe()
    {
        LicenseState state = state();
        List<String> messages = Lists.newArrayList();
        // Dashes are removed only for the length test. For example, a key of 29 characters with 4
        // dashes counts as 25 and is complete. Activation.isValidKey still receives the key with
        // its dashes.
        String key = state.getActivationKey().replace("-", "");
        if (StringUtils2.isBlank(state.getLicensee())) { messages.add(Messages.licensePaneInvalidLicenseeMsg$); }
        // A key shorter than 25 characters is reported as incomplete without being validated. A
        // key of 25 characters or more is checked by Activation.isValidKey.
        if (key.length() < ACTIVATION_KEY_LENGTH) { messages.add(Messages.licensePaneIncompleteActKeyMsg$); }
        else if (!Activation.isValidKey(state.getActivationKey())) { messages.add(Messages.licensePaneInvalidActKeyMsg$); }
        if (StringUtils2.isBlank(editionField.getText())) { messages.add(Messages.licensePaneInvalidEditionMsg$); }
        if (state.getFeatures().isEmpty()) { messages.add(Messages.licensePaneInvalidFeaturesMsg$); }
        // An expiry with no chosen date is reported instead of the past-expiry test. A
        // never-expiring licence (Long.MAX_VALUE) is never in the past.
        if (expiresRadio.isSelected() && expiryPicker.getValue() == null) { messages.add(Messages.licensePaneInvalidExpiryMsg$); }
        else if (state.getExpiryDate() < System.currentTimeMillis()) { messages.add(Messages.licensePanePastExpiryMsg$); }

        // The save date and remaining days are shown only when the licence has no problems.
        if (messages.isEmpty())
        {
            if (state.getLastSaveDate() != null)
            {
                messages.add(Messages.printf(Messages.licensePaneSaveDateMsg$,
                    DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(state.getLastSaveDate()))));
            }
            if (state.getExpiryDate() != Long.MAX_VALUE)
            {
                // Days are counted between local dates. For example, after the 30-day link is
                // clicked, toMillis and toDate round-trip today plus 30, so days is 30. A count of
                // 1 picks the singular text, and 0 or 30 pick the plural.
                long days = ChronoUnit.DAYS.between(LocalDate.now(), toDate(state.getExpiryDate()));
                messages.add(Messages.printf(Messages.pluralize(Messages.licensePaneExpiresInMsg$, days != 1), days));
            }
        }
        return messages;
    }

    private static long toMillis(LocalDate date)
    {
        // The date is stored as the start of that day in the system zone. toDate below reverses
        // this, so the date survives the round trip as long as the zone stays the same.
        return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static LocalDate toDate(long millis)
    {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
