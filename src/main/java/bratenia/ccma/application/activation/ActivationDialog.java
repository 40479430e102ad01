/*
 * Shows the product's activation state and lets the user pick a license file, through a file
 * chooser or by dropping one on the window, then returns the chosen License as the dialog result.
 * createContent builds the banner, message area and details grid, wires the handlers and calls
 * refresh. refresh derives every visible text, the status banner and the OK button's enabled state
 * from the loaded file's status or, when no file is loaded, from the Activation singleton. A
 * background task reads and validates a file into selectedLicense and selectedStatus, then
 * refreshes. Each time the window shows, a thread decides whether a system-wide license can be
 * written and refreshes again.
 */
package bratenia.ccma.application.activation;

import bratenia.ccma.application.ActivationStrings;
import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.app.model.license.License;
import bratenia.ccma.license.LicenseFactory;
import bratenia.ccma.ui.control.PlainTextFlow;
import bratenia.ccma.ui.control.MnemonicButton;
import bratenia.ccma.ui.control.ScreenBoundTooltip;
import bratenia.ccma.common.ui.controls.event.ActionHandler;
import bratenia.ccma.common.ui.controls.text.ReadOnlyTextField;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.core.ui.dialogs.chooser.DialogButton;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.common.ui.files.FileChooserFactory;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.common.ui.layout.Markup;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.util.DesktopUtils;
import bratenia.ccma.common.util.FileDropHandler;
import bratenia.ccma.common.util.Images;
import bratenia.ccma.util.BrandArtwork;
import bratenia.utils.OperatingSystem;
import bratenia.utils.fxthread.BackgroundTask;
import bratenia.utils.fxthread.NamedThread;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.TextFlow;

/**
 * UI dialog window for activation
 */
final class ActivationDialog extends ChooserDialog {
    private static final FileChooserFactory CHOOSER_FACTORY = FileChooserFactory.getInstance();
    /**
     * Used only by refresh to render expiry timestamps; Long.MAX_VALUE skips it and shows the
     * 'never' text instead.
     */
    private static final DateFormat EXPIRY_FORMAT = new SimpleDateFormat(ActivationStrings.activationDialogExpiryDateFormat$);
    private IconLabel statusBanner = new IconLabel();
    private TextFlow messageFlow;
    private ReadOnlyTextField activationKeyField;
    private ReadOnlyTextField licenseeField;
    private ReadOnlyTextField expiryField;
    private Button browseButton;
    private Button emailButton;
    private CheckBox systemLicenseCheckBox;
    /**
     * True when shown at application start; it changes the Cancel tooltip and the success bottom
     * text, and it blanks licensee and expiry for an unusable installed license.
     */
    private final boolean startup;
    /**
     * Set together with selectedStatus by loadLicense's background compute, and null until a file
     * has been loaded.
     */
    private License selectedLicense;
    /**
     * refresh treats a non-null value as "a file was chosen" and lets it outrank the installed
     * license's status.
     */
    private Activation.ActivationStatus selectedStatus;
    /**
     * Written by the showing-listener thread and read by refresh and loadLicense; it stays false
     * until that check finishes, so OK stays disabled for a system license until then.
     */
    private boolean systemProfileWritable = false;

    ActivationDialog(AppWindows windows, boolean startup) {
        super(windows, null, null, false, false);
        this.startup = startup;
    }

    /**
     * Unchecked means the license is meant for the per-user location; callers can read this after
     * the dialog closes.
     */
    boolean isUserLicense() {
        return !systemLicenseCheckBox.isSelected();
    }

    @Override
    protected void dispose() {
        // Handlers are detached before the base class tears down the window.
        removeHandlers();
        super.dispose();
    }

    @Override
    protected double getPadding() {
        return 0.0;
    }

    @Override
    protected Region createContent() {
        messageFlow = new PlainTextFlow();
        activationKeyField = new ReadOnlyTextField();
        licenseeField = new ReadOnlyTextField("", true);
        expiryField = new ReadOnlyTextField("", true);
        browseButton = new MnemonicButton(ActivationStrings.activationDialogBrowseButtonText$);
        emailButton = new MnemonicButton(ActivationStrings.activationDialogEmailButtonText$);
        systemLicenseCheckBox = new CheckBox(ActivationStrings.activationDialogSysLicensingCheckboxText$);
        // OK is added first and Cancel second; onButtonPressed tells them apart through
        // getOkButton and getCancelButton.
        addButton(ActivationStrings.activationDialogOKButtonText$,
                ActivationStrings.printf(ActivationStrings.activationDialogOKToolTipText$, BuildInfo.productName()),
                DialogButton.OK);
        addButton(ActivationStrings.activationDialogCancelButtonText$,
                startup ? ActivationStrings.printf(ActivationStrings.activationDialogStartupCancelToolTipText$,
                        BuildInfo.productName())
                        : ActivationStrings.activationDialogRunningCancelToolTipText$, DialogButton.CANCEL);
        // The preferred height is twelve em times the font scale, and Vgrow ALWAYS lets the
        // message area take any extra vertical space.
        messageFlow.setPrefHeight(Sizes.em(12.0) * Sizes.fontScale);
        messageFlow.setMaxHeight(Double.MAX_VALUE);
        VBox.setVgrow(messageFlow, Priority.ALWAYS);
        VBox messageBox = new VBox(Sizes.em(1.0), statusBanner, messageFlow);
        messageBox.setAlignment(Pos.CENTER);
        VBox.setVgrow(messageBox, Priority.ALWAYS);
        Region details = createDetailsGrid();
        // The real padding from the base class, used because this class overrides getPadding to
        // return zero.
        double padding = super.getPadding();
        VBox.setMargin(messageBox, new Insets(0.0, padding, 0.0, padding));
        VBox.setMargin(details, new Insets(Sizes.em(0.5), padding, 0.0, padding));
        Region banner = createBanner();
        getWindow().setHeader(banner);
        // The text wraps at the banner width less both side margins; e.g. a 600-pixel banner with
        // 10 pixels of padding gives a 580-pixel flow.
        messageFlow.prefWidthProperty().bind(Bindings.subtract(banner.widthProperty(), padding * 2.0));
        VBox content = new VBox(Sizes.em(1.5), banner, messageBox, details);
        content.setMaxHeight(Double.MAX_VALUE);
        VBox.setVgrow(content, Priority.ALWAYS);
        // Runs after every control above exists, because the handlers and refresh both reference
        // them; installHandlers also registers drag handlers on the window's scene.
        installHandlers();
        // The key field is filled once with this machine's activation key, and refresh never
        // changes it.
        activationKeyField.show(Activation.getInstance().getKey().getText());
        refresh();
        // Each time the dialog is shown, check in the background whether the system profile can be written
        getWindow().showingProperty().addListener((observable, wasShowing, isShowing) -> {
            if (isShowing) {
                new NamedThread("ActDialogSysProfileTester", () -> {
                    // Resolves the license path with argument false. If the file exists, its own
                    // writability decides; otherwise the nearest existing ancestor directory
                    // decides.
                    Path profile = Activation.getInstance().getLicensePath(false);
                    if (Files.exists(profile)) {
                        systemProfileWritable = Files.isWritable(profile);
                    } else {
                        Path parent = profile.getParent();
                        // Walks up until an existing directory is found; e.g. for a missing
                        // /a/b/c.lic under an existing /a, it tests /a.
                        while (parent != null && !Files.exists(parent)) {
                            parent = parent.getParent();
                        }
                        systemProfileWritable = Files.isWritable(parent);
                        if (!systemProfileWritable) {
                            Log.logObject("WARNING: System profile unusable, cannot write to: " + parent);
                        }
                    }
                    // On Linux, an unwritable location still counts as usable when `which pkexec`
                    // exits with 0. On Windows, an unwritable location is treated as usable.
                    if (!systemProfileWritable && OperatingSystem.isLinux()) {
                        try {
                            Process process = Runtime.getRuntime().exec("which pkexec");
                            process.waitFor();
                            systemProfileWritable = process.exitValue() == 0;
                        } catch (Throwable e) {
                            systemProfileWritable = false;
                            Log.logObject("WARNING: issue finding pkexec");
                        }
                    } else if (!systemProfileWritable && OperatingSystem.isWindows()) {
                        systemProfileWritable = true;
                    }
                    // The check runs off the FX thread, so the UI update is posted back to it.
                    FxThreads.runLater(this::refresh);
                }).start();
            }
        });
        return content;
    }

    @Override
    protected void onButtonPressed(ButtonBase button) {
        if (button == getOkButton()) {
            // refresh enables OK only when selectedStatus is OK, and loadLicense sets that value
            // together with selectedLicense; if selectedLicense is null here, this throws
            // IllegalStateException.
            Preconditions.checkState(selectedLicense != null, "user hasn't selected a license!");
            setResult(selectedLicense);
            close(false);
        } else if (button == getCancelButton()) {
            // Cancel sets a null result, so callers can tell it apart from an accepted license.
            setResult(null);
            close(true);
        }
    }

    private Region createBanner() {
        // The artwork is sized by the font scale. The view's fit width then follows the pane with
        // the ratio preserved, so the image stretches with the dialog.
        Image image = Images.resize(BrandArtwork.load("/graphics/activation/banner.png"),
                198.0 * Sizes.fontScale, 52.0 * Sizes.fontScale, 26.0 * Sizes.fontScale, false);
        ImageView view = new ImageView(image);
        view.setPreserveRatio(true);
        StackPane pane = new StackPane(view);
        pane.setStyle("-fx-border-color: #1796d3;-fx-border-width: 0 0 1px 0;-fx-background-color: #95cfe9;");
        view.fitWidthProperty().bind(pane.widthProperty());
        return pane;
    }

    private Region createDetailsGrid() {
        GridPane pane = new GridPane();
        pane.setAlignment(Pos.BASELINE_CENTER);
        pane.setHgap(Sizes.em(0.5));
        pane.setVgap(Sizes.em(0.5));
        ColumnConstraints constraints = new ColumnConstraints();
        // Only column 0 gets constraints, which right-aligns the labels beside their fields.
        constraints.setHalignment(HPos.RIGHT);
        pane.getColumnConstraints().add(constraints);
        pane.add(new Label(ActivationStrings.activationDialogActivationLabelText$), 0, 0);
        activationKeyField.setEditable(false);
        // A monospace font at the default size times the font scale, with a minimum width of 19 em
        // for the grouped key.
        activationKeyField.setFont(Font.font("monospace", Font.getDefault().getSize() * Sizes.fontScale));
        activationKeyField.setMinWidth(Sizes.em(19.0));
        GridPane.setHgrow(activationKeyField, Priority.ALWAYS);
        pane.add(activationKeyField, 1, 0);
        emailButton.setTooltip(new ScreenBoundTooltip(ActivationStrings.activationDialogEmailTooltipText$));
        pane.add(emailButton, 2, 0);
        pane.add(new Label(ActivationStrings.activationDialogLicenseeLabelText$), 0, 1);
        licenseeField.setEditable(false);
        GridPane.setHgrow(licenseeField, Priority.ALWAYS);
        pane.add(licenseeField, 1, 1);
        GridPane.setHgrow(browseButton, Priority.SOMETIMES);
        browseButton.setTooltip(new ScreenBoundTooltip(ActivationStrings.activationDialogBrowseButtonTooltip$));
        browseButton.setMaxWidth(Double.MAX_VALUE);
        pane.add(browseButton, 2, 1);
        pane.add(new Label(ActivationStrings.activationDialogExpiryDateLabelText$), 0, 2);
        expiryField.setEditable(false);
        GridPane.setHgrow(expiryField, Priority.ALWAYS);
        pane.add(expiryField, 1, 2);
        // Starts checked when the installed license is not in the user location.
        systemLicenseCheckBox.setSelected(!Activation.getInstance().isUserLocation());
        GridPane.setMargin(systemLicenseCheckBox, new Insets(Sizes.em(0.3333), 0.0, 0.0, 0.0));
        // Row 3, spanning columns 1 and 2 under the fields and buttons.
        pane.add(systemLicenseCheckBox, 1, 3, 2, 1);
        return pane;
    }

    private Path chooseLicenseFile(Path initial) {
        FileChooser2 chooser = new FileChooser2(CHOOSER_FACTORY, initial);
        chooser.setTitle(ActivationStrings.activationDialogFileChooserTitle$);
        chooser.getExtensionFilters().add(FileChooser2.LICENSE_FILTER);
        chooser.setSelectedFilter(FileChooser2.LICENSE_FILTER);
        // The browse handler treats a null return as no file chosen.
        return chooser.showOpenDialog(getWindow());
    }

    private void loadLicense(Path path) {
        new BackgroundTask<Activation.ActivationStatus>() {
            @Override
            public Activation.ActivationStatus compute() {
                // A delay dialog covers the read, and the finally block closes it even when
                // reading or validation throws.
                DelayDialog busy = DelayDialog.create(ActivationStrings.activationDialogDelayDialogText$,
                        ActivationDialog.this.getWindow());
                try {
                    // Both fields are written inside the background compute before the result is
                    // delivered, so the refresh in onResult sees them.
                    selectedLicense = (License) new LicenseFactory().readFile(path);
                    selectedStatus = Activation.validate(selectedLicense);
                    return selectedStatus;
                } finally {
                    busy.close();
                }
            }

            @Override
            public void onResult(Activation.ActivationStatus status) {
                // A system license that cannot be written is unchecked, so the user license
                // becomes the choice.
                if (!systemProfileWritable && systemLicenseCheckBox.isSelected()) {
                    systemLicenseCheckBox.setSelected(false);
                }
                ActivationDialog.this.refresh();
            }
        }.start();
    }

    private void sendActivationEmail() {
        // The mail link is built from the installed license's status, not from a loaded file's.
        DesktopUtils.mailTo(URI.create(mailToLink(Activation.getInstance().getStatus())));
    }

    private void installHandlers() {
        browseButton.setOnAction(new ActionHandler() {
            // Remembered across clicks as the chooser's starting path; a cancelled chooser resets
            // it to null.
            Path lastPath = null;

            @Override
            public void handle(ActionEvent event) {
                lastPath = chooseLicenseFile(lastPath);
                if (lastPath != null) {
                    loadLicense(lastPath);
                }
            }
        });
        emailButton.setOnAction(event -> sendActivationEmail());
        systemLicenseCheckBox.setOnAction(event -> refresh());
        // Accepts only paths with the license format's extensions; when several files are dropped,
        // only the first matching one is loaded.
        FileDropHandler dropHandler = new FileDropHandler(false, FileFormat.CNXLIC.getExtensions()) {
            @Override
            protected void onFilesDropped(List<Path> files) {
                Optional<Path> optional = files.stream().filter(FileFormat.CNXLIC::matches).findFirst();
                optional.ifPresent(path -> loadLicense(path));
            }
        };
        // Registered on the scene, so a file can be dropped anywhere in the dialog.
        getWindow().getScene().setOnDragOver(dropHandler);
        getWindow().getScene().setOnDragDropped(dropHandler);
    }

    private void removeHandlers() {
        browseButton.setOnAction(null);
        emailButton.setOnAction(null);
        systemLicenseCheckBox.setOnAction(null);
    }

    private void refresh() {
        Activation manager = Activation.getInstance();
        boolean selected = this.selectedStatus != null;
        Activation.ActivationStatus status;
        if (selected) {
            status = this.selectedStatus;
        } else if (manager.isUnlicensed()) {
            status = Activation.ActivationStatus.INVALID;
        } else {
            status = manager.getStatus();
        }
        // The support mail link always reflects the installed license, even while a loaded file is
        // shown.
        String mailTo = mailToLink(manager.getStatus());
        IconLabel.StatusMessage message = null;
        String topText = "";
        String bottomText = "";
        // Without a loaded file, the texts describe the installed license as OK, EXPIRED, or (for
        // any other status) as no license.
        if (!selected) {
            if (status == Activation.ActivationStatus.OK) {
                message = new IconLabel.StatusMessage(
                        ActivationStrings.printf(ActivationStrings.activationDialogOKLabelText$, BuildInfo.productName()),
                        IconLabel.Status.OK);
                topText = ActivationStrings.printf(ActivationStrings.activationDialogOKTopText$, BuildInfo.productName());
                bottomText = ActivationStrings.printf(ActivationStrings.activationDialogOKBottomText$,
                        ActivationStrings.activationDialogBrowseButtonText$);
            } else if (status == Activation.ActivationStatus.EXPIRED) {
                message = new IconLabel.StatusMessage(ActivationStrings.activationDialogExpiredLabelText$,
                        IconLabel.Status.ERR);
                topText = ActivationStrings.printf(ActivationStrings.activationDialogExpiredTopText$,
                        BuildInfo.productName());
                bottomText = ActivationStrings.printf(ActivationStrings.activationDialogExpiredBottomText$,
                        ActivationStrings.activationDialogBrowseButtonText$);
            } else {
                message = new IconLabel.StatusMessage(
                        ActivationStrings.printf(ActivationStrings.activationDialogBadLicenseLabelText$,
                                BuildInfo.productName()),
                        IconLabel.Status.INFO);
                topText = ActivationStrings.printf(ActivationStrings.activationDialogNoLicenseTopText$,
                        BuildInfo.productName(), "http://www.vendor.example/buy");
                bottomText = ActivationStrings.printf(ActivationStrings.activationDialogNoLicenseBottomText$,
                        ActivationStrings.activationDialogBrowseButtonText$);
            }
        } else {
            // With a loaded file, each listed status gets its own banner label; any other status
            // leaves message null.
            switch (status) {
                case OK:
                    {
                        String label = ActivationStrings.printf(ActivationStrings.activationDialogSelectedOKLabelText$,
                                BuildInfo.productName());
                        topText = ActivationStrings.printf(ActivationStrings.activationDialogSelectedOKTopText$,
                                BuildInfo.productName(), mailTo, BuildInfo.supportEmail(), BuildInfo.supportPhone());
                        bottomText = startup ? ActivationStrings.printf(
                                ActivationStrings.activationDialogSelectedOKStartupBottomText$,
                                ActivationStrings.activationDialogOKButtonText$, BuildInfo.productName(),
                                ActivationStrings.activationShowDialogActionName$)
                                : ActivationStrings.printf(ActivationStrings.activationDialogSelectedOKRunningBottomText$,
                                ActivationStrings.activationDialogOKButtonText$);
                        message = new IconLabel.StatusMessage(label, IconLabel.Status.OK);
                        break;
                    }
                case INVALID:
                    {
                        String label = ActivationStrings.activationDialogSelectedInvalidLabelText$;
                        message = new IconLabel.StatusMessage(label, IconLabel.Status.ERR);
                        break;
                    }
                case BAD_ACTIVATION_KEY:
                    {
                        String label = ActivationStrings.activationDialogSelectedBadActKeyLabelText$;
                        message = new IconLabel.StatusMessage(label, IconLabel.Status.ERR);
                        break;
                    }
                case EXPIRED:
                    {
                        String label = ActivationStrings.activationDialogSelectedExpiredLabelText$;
                        message = new IconLabel.StatusMessage(label, IconLabel.Status.ERR);
                        break;
                    }
                case BAD_LICENSE_KEY:
                    {
                        String label = ActivationStrings.printf(
                                ActivationStrings.activationDialogSelectedBadLicenceKeyLabelText$,
                                BuildInfo.productName());
                        message = new IconLabel.StatusMessage(label, IconLabel.Status.ERR);
                        break;
                    }
                default:
                    break;
            }
            // Every non-OK loaded status shares the same top and bottom texts.
            if (status != Activation.ActivationStatus.OK) {
                topText = ActivationStrings.printf(ActivationStrings.activationDialogSelectedBadTopText$,
                        BuildInfo.productName());
                bottomText = ActivationStrings.printf(ActivationStrings.activationDialogSelectedBadBottomText$,
                        ActivationStrings.activationDialogBrowseButtonText$);
            }
        }
        // Fills a template with the top text, a contact paragraph (mail link, support email and
        // phone) and the bottom text; the result is parsed as markup into text nodes.
        String mainText = ActivationStrings.printf(ActivationStrings.activationDialogMainTextTemplate$, topText,
                ActivationStrings.printf(ActivationStrings.activationDialogMainTextContactText$, mailTo,
                        BuildInfo.supportEmail(), BuildInfo.supportPhone()),
                bottomText);
        statusBanner.setMessage(message);
        messageFlow.getChildren().setAll(Markup.parse(mainText));
        String licensee;
        Long expiry;
        // A loaded file supplies licensee and expiry; otherwise they come from the installed
        // license, blank when unlicensed.
        if (selected) {
            licensee = selectedLicense == null ? "" : selectedLicense.getLicensee();
            expiry = selectedLicense == null ? null : Long.valueOf(selectedLicense.getExpiration());
        } else {
            Activation.ActivationStatus current = manager.getStatus();
            // At startup, an installed license that is neither OK nor EXPIRED shows a blank
            // licensee and expiry.
            if (startup && current != Activation.ActivationStatus.OK && current != Activation.ActivationStatus.EXPIRED) {
                licensee = "";
                expiry = null;
            } else {
                licensee = manager.isUnlicensed() ? "" : manager.getLicenseName();
                expiry = manager.isUnlicensed() ? null : Long.valueOf(manager.getExpiration());
            }
        }
        licenseeField.show(licensee);
        String expiryText;
        if (expiry == null) {
            expiryText = "";
        } else if (expiry.longValue() != Long.MAX_VALUE) {
            expiryText = EXPIRY_FORMAT.format(new Date(expiry.longValue()));
        } else {
            expiryText = ActivationStrings.activationDialogExpiryDateNeverText$;
        }
        expiryField.show(expiryText);
        boolean selectedOk = this.selectedStatus == Activation.ActivationStatus.OK;
        // OK needs a loaded license that validated OK, plus either a writable system profile or
        // the user-license choice. For example, an OK file with the system box checked and an
        // unwritable profile keeps OK disabled and shows the warning below.
        boolean canAccept = selectedOk && (systemProfileWritable || !systemLicenseCheckBox.isSelected());
        // The system/user choice can only be changed once a valid license is loaded.
        systemLicenseCheckBox.setDisable(!selectedOk);
        if (!systemProfileWritable && systemLicenseCheckBox.isSelected() && selectedOk) {
            getStatusLabel().setMessage(ActivationStrings.activationDialogCantSysLicenseWarningText$,
                    IconLabel.Status.ERR);
        } else {
            getStatusLabel().clear();
        }
        getOkButton().setDisable(!canAccept);
    }

    // Builds a mailto link; spaces and line breaks are escaped for use in a URI
    private static String mailToLink(Activation.ActivationStatus status) {
        String reason = "";
        // Only EXPIRED and BAD_LICENSE_KEY add a reason to the message; every other status leaves
        // it empty.
        switch (status) {
            case EXPIRED:
                reason = ActivationStrings.activationDialogMailToLinkExpiredText$;
                break;
            case BAD_LICENSE_KEY:
                reason = ActivationStrings.activationDialogMailToLinkOutdatedText$;
                break;
            default:
                break;
        }
        // Fills in the support email, product name, version, this machine's activation key and the
        // reason. Only spaces and newlines are percent-encoded, with newlines becoming CRLF as
        // %0D%0A.
        return ActivationStrings.printf(ActivationStrings.activationDialogMailToLinkText$, BuildInfo.supportEmail(),
                BuildInfo.productName(), BuildInfo.getVersion(),
                Activation.getInstance().getKey().getText(), reason)
                .replaceAll(" ", "%20").replaceAll("\n", "%0D%0A");
    }
}
