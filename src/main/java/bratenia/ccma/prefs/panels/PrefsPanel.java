package bratenia.ccma.prefs.panels;

import bratenia.ccma.dialogs.ui.color.ColorPicker;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.status.InfoPanel;
import bratenia.ccma.prefs.PrefMode;
import bratenia.ccma.prefs.PrefsController;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.VBox;

/**
 * Abstract class for application panels and components related to specific preference categories.
 */
public abstract class PrefsPanel extends VBox
    {
    private final PrefsController controller;
    private final PrefMode category;


    /**
     * Initializes common panel characteristics.
     *
     * @param controller the preferences dialog controller
     * @param category the preference panel category
     */
    protected PrefsPanel(PrefsController controller, PrefMode category)
        {
        super(Sizes.em(1));

        Preconditions.checkNotNull(controller);
        Preconditions.checkNotNull(category);

        this.controller = controller;
        this.category = category;

        setPadding(new Insets(Sizes.em(1)));

        // Run post-construction initialization on the FX thread
        FxThreads.runLater(this::load);
        }

    /**
     * Factory method to encapsulate logic about how to instantiate each preference panel.
     *
     * @param controller the preferences dialog controller
     * @param mode the preference panel category
     */
    public static PrefsPanel create(PrefsController controller, PrefMode mode)
        {
        PrefsPanel panel = null;

        switch (mode)
            {
            case GENERAL:
                panel = new GeneralPrefsPanel(controller); break;
            case PROFILER:
                panel = new ProfilerPrefsPanel(controller); break;
            case PROCESSOR:
                panel = new ProcessorPrefsPanel(controller); break;
            case CUSTOMIZER:
                panel = new CustomizerPrefsPanel(controller); break;
            case SIMULATOR:
                panel = new SimulatorPrefsPanel(controller); break;
            case DEBUG:
                panel = new DebugPrefsPanel(controller); break;
            case LIBMAN:
                panel = new LibmanPrefsPanel(controller); break;
            default:
                break;
            }

        if (panel == null)
            throw new IllegalStateException();

        return panel;
        }

    /** Returns the panel category. */
    public final PrefMode getCategory()
        {
        return category;
        }

    /** Called when the panel is hidden. */
    public void onHide()
        {
        ;
        }

    /** Saves the preferences from panel components. */
    public abstract void save();

    /** Returns the preference dialog controller. */
    protected final PrefsController getController()
        {
        return controller;
        }

    /**
     * Loads the panel with preferences values.
     * <p>
     * <i>Framework hook:</i> called during initialization; subclasses must override.
     */
    protected abstract void load();


    /**************************************************************************
     *
     * Inner classes
     *
     **************************************************************************/

    /** Specialized component that provides consistent formatting for a custom color picker. */
    class ColorPickerField extends ColorPicker
        {
        ColorPickerField()
            {
            setPrefHeight(Sizes.em(1.6667));
            }
        }

    /** Combo box offering the values 1 to 10, preset to 5. */
    class RowCountComboBox extends ComboBox
        {
        RowCountComboBox()
            {
            for (int i = 1; i <= 10; i++)
                getItems().add(i);
            setValue(5);
            setVisibleRowCount(5);
            }
        }

    /** Titled row on the preferences panels whose left padding is indented. */
    class IndentedTitledRow extends InfoPanel
        {
        IndentedTitledRow(String prefix, Node body)
            {
            super(prefix, body);

            setMaxWidth(Double.MAX_VALUE);
            Insets padding = getContentPadding();
            setContentPadding(new Insets(
                padding.getTop(),
                padding.getRight(),
                padding.getBottom(),
                padding.getLeft() + Sizes.em(1)));
            }
        }
    }
