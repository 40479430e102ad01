/*
 * Holds the choices made in the graph-export wizard: graphic format, shading under lines, target
 * file and image size. The package-private setters run their body on the FX thread and block until
 * it finishes. Each fires a property-change event only when its value actually changes, so
 * listeners are notified on the FX thread. The nested GraphicFormat enum describes each output
 * format, and choosing a format can reset the shading flag to that format's default.
 */
package bratenia.ccma.graphexport;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.wizard.ui.WizardOutcome;
import bratenia.ccma.status.TextProvider;
import bratenia.ccma.chart.overlay.Chart;
import bratenia.utils.StringUtils2;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

import java.nio.file.Path;

import javafx.geometry.Dimension2D;
import javafx.stage.FileChooser;

public final class GraphExportSettings extends WizardOutcome
{

//======================================================================================================================
// Constants

   public enum Property {
      GRAPHIC_FORMAT,
      SHADING_UNDER_LINES_ALLOWED,
      TARGET_FILE,
      IMAGE_SIZE
   }


   /**
    * Each constant carries a display name, a dotted suffix, a file-type string, a description,
    * whether the output is rasterized, and whether shading is allowed. Only PNG and GIF are
    * rasterized, and only EPS disallows shading.
    */
   public enum GraphicFormat implements TextProvider
   {
      PNG(UiStrings.exportGraphFormatPNGDisplayName$, ".png", "png", UiStrings.exportGraphFormatPNGDescription$, true, true),
      GIF(UiStrings.exportGraphFormatGIFDisplayName$, ".gif", "gif", UiStrings.exportGraphFormatGIFDescription$, true, true),
      SVG(UiStrings.exportGraphFormatSVGDisplayName$, ".svg", "svg", UiStrings.exportGraphFormatSVGDescription$, false, true),
      PDF(UiStrings.exportGraphFormatPDFDisplayName$, ".pdf", "pdf", UiStrings.exportGraphFormatPDFDescription$, false, true),
      EPS(UiStrings.exportGraphFormatEPSDisplayName$, ".eps", "eps", UiStrings.exportGraphFormatEPSDescription$, false, false);

      private final String extension;
      private final String displayName;
      private final String fileType;
      private final FileChooser.ExtensionFilter extensionFilter;
      private final String description;
      private final boolean rasterized;
      private final boolean shadingAllowed;

      GraphicFormat(String displayName, String suffix, String fileType, String description,
                    boolean rasterized, boolean shadingAllowed)
      {
         // A blank description or suffix, or a suffix without a leading '.', throws while the enum
         // initializes.
         if (StringUtils2.isBlank(description) || StringUtils2.isBlank(suffix) || StringUtils2.isBlank(description) || !suffix.startsWith(".")) {
            throw new IllegalArgumentException();
         }

         this.displayName = displayName;
         this.fileType = fileType;
         // The stored extension is lowercased, but the chooser filter is built from the suffix as
         // given.
         this.extension = suffix.toLowerCase();
         this.extensionFilter = FileChooser2.createFilter(this.displayName, suffix);
         this.description = description;
         this.rasterized = rasterized;
         this.shadingAllowed = shadingAllowed;
      }


      @Override
      public String toString() {
         // Strips the dot and uppercases, so ".png" gives "PNG"; describe() prints formats this
         // way.
         return extension.replaceAll("\\.", "").toUpperCase();
      }

      public String getFileType() {
         return fileType;
      }

      /** Returns a lower case file extension, including the leading '.' */
      public String getExtension() {
         return extension;
      }

      @Override
      public String getText() {
         // Yields text like "<display name> (.png)" for selection lists.
         return UiStrings.printf("%s (%s)", displayName, extension);
      }

      public String getDescription() {
         return description;
      }

      public FileChooser.ExtensionFilter getExtensionFilter() {
         return extensionFilter;
      }

      public boolean isShadingAllowed() {
         return shadingAllowed;
      }

      public boolean isRasterized() {
         return rasterized;
      }
   }


//======================================================================================================================
// Fields

   private GraphicFormat format = GraphicFormat.PNG;
   private boolean shadeUnderLines = true;
   private Path targetFile = null;
   /**
    * This 1x1 placeholder is replaced in the constructor by the chart canvas size.
    */
   private Dimension2D imageSize = new Dimension2D(1, 1);


//======================================================================================================================
// Constructors

   public GraphExportSettings(Chart chart)
   {
      // Going through setImageSize clamps each canvas dimension to at least 1 and fires IMAGE_SIZE
      // during construction.
      setImageSize(new Dimension2D(chart.getCanvas().getWidth(), chart.getCanvas().getHeight()));
   }


//======================================================================================================================
// Methods

   @Override
   public String describe()
   {
      // Produces an indented multi-line summary of all four settings, with the size printed as
      // width x height.
      final double height = getImageSize().getHeight();
      final double width = getImageSize().getWidth();

      final String lineSeperator = "\n";
      final String sep = lineSeperator + "   ";
      return "   Graphic File Format:    " + getFormat() + sep + "Shade Area Under Lines: " + isShadeUnderLines() + sep
             + "Target File:            " + getTargetFile() + sep + "Image Size:             " + width + " x " + height;
   }


   void setFormat(GraphicFormat newFormat)
   {
      FxThreads.runAndWaitSafely(() -> {
         // Enum constants are singletons, so reference comparison detects a real format change.
         if (newFormat != this.format) {
            // The shading flag is reset only when the two formats differ in shadingAllowed. PNG to
            // EPS sets it false, EPS to SVG sets it true, and PNG to GIF keeps the user's choice.
            // When the reset happens, its SHADING_UNDER_LINES_ALLOWED event fires before
            // GRAPHIC_FORMAT.
            final boolean updateShadingDefault = newFormat.isShadingAllowed() != this.format.isShadingAllowed();
            this.format = newFormat;

            if (updateShadingDefault) {
               setShadeUnderLines(this.format.isShadingAllowed());
            }

            firePropertyChanged(Property.GRAPHIC_FORMAT);
         }
      });
   }

   public GraphicFormat getFormat()
   {
      return format;
   }

   void setShadeUnderLines(boolean shadeUnderLines)
   {
      FxThreads.runAndWaitSafely(() -> {
         if (shadeUnderLines != this.shadeUnderLines) {
            this.shadeUnderLines = shadeUnderLines;
            firePropertyChanged(GraphExportSettings.Property.SHADING_UNDER_LINES_ALLOWED);
         }
      });
   }

   public boolean isShadeUnderLines()
   {
      return shadeUnderLines;
   }

   void setTargetFile(Path targetFile)
   {
      FxThreads.runAndWaitSafely(() -> {
         // Paths are compared by reference, so a distinct but equal Path still fires TARGET_FILE;
         // null is accepted.
         if (targetFile != this.targetFile) {
            this.targetFile = targetFile;
            firePropertyChanged(GraphExportSettings.Property.TARGET_FILE);
         }
      });
   }

   public Path getTargetFile()
   {
      return targetFile;
   }

   void setImageSize(Dimension2D imageSize)
   {
      // A null size is rejected on the calling thread, before switching to the FX thread.
      Preconditions.checkNotNull(imageSize);
      FxThreads.runAndWaitSafely(() -> {
         // Each dimension is clamped to at least 1, so 0 x 480 becomes 1 x 480. Dimension2D
         // equality is by value, so re-setting the same size fires nothing.
         final Dimension2D newImageSize = new Dimension2D(Math.max(1, imageSize.getWidth()), Math.max(1, imageSize.getHeight()));
         if (!this.imageSize.equals(newImageSize)) {
            this.imageSize = newImageSize;
            firePropertyChanged(Property.IMAGE_SIZE);
         }
      });
   }

   public Dimension2D getImageSize()
   {
      return imageSize;
   }
}
