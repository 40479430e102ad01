package bratenia.ccma.chart;

import bratenia.ccma.app.binding.EventBus;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.chart.overlay.ChartPane;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.SampleTypes;
import bratenia.ccma.core.app.status.StatusBar;
import bratenia.ccma.spectrum.CalibrationPeak;
import bratenia.ccma.spectrum.Fid;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.BusyTracker;
import bratenia.utils.fxthread.FxThreads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.scene.Scene;

/**
 * A window for the chart tests: a 600 x 400 chart pane on a scene, showing {@link #spectrum()}. The commands it is
 * given are kept, not run.
 */
public final class TestChart implements Chart
{
    public final EventBus bus = new EventBus();
    public final List<Command> executed = new ArrayList<>();
    private final ChartPane pane;

    /** Must be created on the FX thread. */
    public TestChart()
    {
        pane = new ChartPane(this, bus);
        // The scene is not kept; it only gives the pane a scene to sit in, as its root.
        new Scene(pane, 600, 400);
        // No stage lays the pane out, so it is sized and laid out by hand, after the spectrum is
        // set.
        pane.resize(600, 400);
        pane.getChartState().setSpectrum(spectrum());
        pane.layout();
    }

    /**
     * @return 1000 points from 9 to -1 ppm at 600 MHz, the calibration peak (height 20) at point 900 = 0 ppm, with
     *    Lorentzian peaks of height 100 at point 300 (6 ppm) and 50 at point 600 (3 ppm)
     */
    public static PeakList spectrum()
    {
        final PeakList spectrum = new PeakList();
        spectrum.setFreqDomainSize(1000);
        // 6000 / 600 = 10 ppm over 1000 points, or 0.01 ppm per point; with point 900 at 0 ppm,
        // point 300 is 6 ppm and point 0 is 9 ppm.
        spectrum.setSpectralWidth(6000.0);
        spectrum.setMagnetFreq(600.0);
        spectrum.setCalibPeak(new CalibrationPeak(SampleTypes.DEFAULT_TYPE, Concentration.of(0.5), 0.0, 900.0, 0.0,
            false));
        final double[] real = new double[1000];
        for (int i = 0; i < real.length; i++)
        {
            real[i] = peak(i, 300, 100) + peak(i, 600, 50) + peak(i, 900, 20);
        }
        // The imaginary part is all zeros.
        spectrum.setFid(Fid.of(real, new double[1000]));
        return spectrum;
    }

    private static double peak(int x, int center, double height)
    {
        // A Lorentzian with half height at 2.5 points from its centre: at x - center = 2.5, 25 /
        // (25 + 25) = 0.5, so the full width is 5 points.
        return height * 25.0 / (25.0 + 4.0 * (x - center) * (x - center));
    }

    /** @return the value the call returns on the FX thread; its exception or failure is thrown */
    public static <T> T fx(Callable<T> call)
    {
        // The lambda cannot assign a local variable, so the result is passed out through this
        // array.
        final Object[] result = new Object[1];
        FxThreads.runAndWaitSafely(() -> {
            try
            {
                result[0] = call.call();
            }
            catch (Exception e)
            {
                // Checked exceptions are wrapped so they can leave the Runnable and reach the
                // caller.
                throw new IllegalStateException(e);
            }
        });
        @SuppressWarnings("unchecked")
        final T value = (T) result[0];
        return value;
    }

    @Override
    public AppWindows getWindow()
    {
        // The tests in this package use none of these, so they return null.
        return null;
    }

    @Override
    public StatusBar getStatusBar()
    {
        return null;
    }

    @Override
    public void execute(Command command)
    {
        // Kept, not run, so a test can inspect each command and run it itself.
        executed.add(command);
    }

    @Override
    public BusyTracker getCommandTracker()
    {
        return null;
    }

    @Override
    public FeatureFlags getType()
    {
        return FeatureFlags.PROFILER;
    }

    @Override
    public ChartPane getChartPane()
    {
        return pane;
    }
}
