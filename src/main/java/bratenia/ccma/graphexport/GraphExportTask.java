/*
 * Exports a chart to a PNG-style raster file, SVG, PDF or EPS, after a license check and a
 * settings wizard. run registers a token in the chart's command tracker, shows either an
 * unlicensed-feature dialog or the wizard, and passes the chosen settings to writeExport, which
 * keeps a delay dialog open while rendering. Raster output paints the chart's snapshot and a
 * transcoded logo strip onto a white image. Vector output takes the chart's own SVG, enlarges it
 * to the logo document's size and nests that document inside it. Both render paths drop overlay
 * widgets through ExcludedElementFilter.
 */
package bratenia.ccma.graphexport;

import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.dialogs.UnlicensedFeatureDialogs;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.widget.Widget;
import bratenia.ccma.util.ResourceLocator;
import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.graphexport.GraphExportSettings.GraphicFormat;
import bratenia.ccma.app.view.chart.overlay.Overlay;
import bratenia.ccma.ui.chart.overlay.layer.OverlayBase;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.utils.StringUtils2;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;
import bratenia.utils.log.Log;
import bratenia.utils.svg.SvgExport;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Rectangle2D;
import javafx.scene.image.Image;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import javax.imageio.ImageIO;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.TranscodingHints;
import org.apache.batik.transcoder.XMLAbstractTranscoder;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;

/**
 * A command bound to one chart for its lifetime; the chart supplies the window, canvas, type and
 * command tracker used below.
 */
public final class GraphExportTask extends BaseCommand
{

//======================================================================================================================
// Fields

   private final Chart graph;


//======================================================================================================================
// Constructors

   public GraphExportTask(Chart graph)
   {
      super(false, false);
      // Rejecting null here lets run and writeExport use the chart without further checks.
      if (graph == null) {
         throw new IllegalArgumentException();
      }

      this.graph = graph;
   }


//======================================================================================================================
// Overrides

   @Override
   public void run() {
      super.run();
      FxThreads.assertThread(false);

      // The class name serves as the tracker token, so the same string is added and removed; the
      // finally block removes it even when the wizard or the export throws.
      final String commandId = getClass().getName();
      try {
         graph.getCommandTracker().addToken(commandId);

         // An unlicensed chart type shows the dialog and marks the command silent, which skips the
         // wizard below.
         if (!isLicensed(graph)) {
            UnlicensedFeatureDialogs.showUnlicensedFeature(graph.getWindow());
            setSilent(true);
         }


         if (!isSilent()) {
            final AppWindows owner = graph.getWindow();
            final ExportGraphWizard wizard = new ExportGraphWizard(graph);

            // A null result skips the export; only a failed write shows the error dialog and marks
            // the command silent.
            GraphExportSettings outcome = (GraphExportSettings) wizard.showAndGetResult();
            if ((outcome != null) && !writeExport(outcome)) {
               Dialogs.showMessage(owner, UiStrings.exportGraphErrorDialogText$, UiStrings.exportGraphErrorDialogTitle$,
                     Dialogs.ERROR, true);
               setSilent(true);
            }
         }
      } finally {
         graph.getCommandTracker().removeToken(commandId);
      }
   }


   /**
    * Returns false when ImageIO finds no writer for the raster file type or when anything is
    * thrown; the vector writers report failure by throwing, which the catch turns into false, and
    * the delay dialog is closed on every path.
    */
   private boolean writeExport(GraphExportSettings outcome)
   {
      boolean success = true;
      final AppWindows owner = graph.getWindow();
      final GraphicFormat format = outcome.getFormat();
      final Path targetFile = outcome.getTargetFile();
      final boolean shade = outcome.isShadeUnderLines();

      final DelayDialog delayDialog = DelayDialog.create(UiStrings.exportGraphDelayDialogText$, owner);
      try {
         if (format.isRasterized()) {
            final Rectangle2D targetSize = new Rectangle2D(0, 0, outcome.getImageSize().getWidth(),
                  outcome.getImageSize().getHeight());
            success = ImageIO.write(renderRaster(graph, targetSize, shade), format.getFileType(), outcome.getTargetFile().toFile());
         }
         else {
            final Rectangle2D targetSize = new Rectangle2D(0, 0, outcome.getImageSize().getWidth(),
                  outcome.getImageSize().getHeight());
            final SVGDocument svg = renderSvg(graph, targetSize, shade);

            if (format == GraphicFormat.PDF) {
               try (OutputStream out = Files.newOutputStream(targetFile)) {
                  if (!SvgExport.writePdf(svg, out)) {
                     throw new RuntimeException("Unable to write svg!");
                  }
               }
            }
            else if (format == GraphicFormat.SVG) {
               try (BufferedWriter out = Files.newBufferedWriter(targetFile)) {
                  if (!SvgExport.writeSvg(svg, out)) {
                     throw new RuntimeException("Unable to write svg!");
                  }
               }
            }
            else if (format == GraphicFormat.EPS) {
               try (OutputStream out = Files.newOutputStream(targetFile)) {
                  if (!SvgExport.writeEps(svg, out)) {
                     throw new RuntimeException("Unable to write svg!");
                  }
               }
            }
            else {
               // A non-raster format other than the three above throws, and the catch below turns
               // that into a false result.
               throw new UnsupportedOperationException();
            }
         }

         // Reached only without a throwable; a raster write that found no writer skips the log
         // line.
         if (success) {
            Log.logObject("Exported Spectrum Graphic to: " + targetFile);
         }
      }
      catch (Throwable t) {
         Log.logWithThrowable("Unexpected error during image export:", t);
         return false;
      }
      finally {
         delayDialog.close();
      }

      return success;
   }


   /**
    * The chart is snapshotted at the given bounds, and a logo document of the same width is
    * transcoded into an image whose height includes the logo strip. Example: width 700, height 400
    * and a 200 by 50 logo give a strip 14.58 high, so the result is 700 by 414 after truncation,
    * with the strip left white apart from the logo.
    */
   private static BufferedImage renderRaster(final Chart chart, final Rectangle2D bounds, final boolean shade)
         throws TranscoderException
   {
      final Image fxImage = renderImage(chart, bounds, shade);
      final SVGDocument svg = createLogoDocument(bounds.getWidth(), bounds.getHeight(), shade);

      final TranscodingHints hints = new TranscodingHints();
      // Non-validating parsing with the SVG DOM and an svg root in the SVG namespace, so the
      // in-memory logo document is accepted as input.
      hints.put(XMLAbstractTranscoder.KEY_XML_PARSER_VALIDATING, Boolean.FALSE);
      hints.put(XMLAbstractTranscoder.KEY_DOM_IMPLEMENTATION, SVGDOMImplementation.getDOMImplementation());
      hints.put(XMLAbstractTranscoder.KEY_DOCUMENT_ELEMENT_NAMESPACE_URI, "http://www.w3.org/2000/svg");
      hints.put(XMLAbstractTranscoder.KEY_DOCUMENT_ELEMENT, "svg");

      final TranscoderInput input = new TranscoderInput(svg);
      // The one-element array lets the anonymous transcoder hand its image back out, since
      // writeImage stores it there instead of writing to the output.
      final BufferedImage[] result = new BufferedImage[1];
      final ImageTranscoder transcoder = new ImageTranscoder() {
         @Override
         public BufferedImage createImage(int width, int height) {
            return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
         }

         @Override
         public void writeImage(BufferedImage image, TranscoderOutput output) {
            result[0] = image;
         }
      };
      transcoder.setTranscodingHints(hints);
      // The output argument can be null because writeImage above ignores it.
      transcoder.transcode(input, null);

      final double[] size = getSvgSize(svg);
      // The size comes from the logo document, whose height attribute already includes the strip;
      // the int casts drop fractions.
      final BufferedImage image = new BufferedImage((int) size[0], (int) size[1], BufferedImage.TYPE_INT_ARGB);
      final BufferedImage fgImage = SwingFXUtils.fromFXImage(fxImage, null);

      final Graphics2D graphics = image.createGraphics();
      graphics.setBackground(Color.WHITE);
      graphics.clearRect(0, 0, (int) size[0], (int) size[1]);
      // Drawn in order: white background, then the chart, then the logo image over it.
      graphics.drawImage(fgImage, null, null);
      graphics.drawImage(result[0], null, null);

      return image;
   }


   /**
    * The chart's SVG is produced on the FX thread, then its root width and height are replaced by
    * those of a logo document built at the chart's size, which is taller by the logo strip. The
    * logo document is imported as a nested child, so it renders after and over the chart content.
    */
   private static SVGDocument renderSvg(final Chart chart, final Rectangle2D bounds, final boolean shade)
   {
      final SVGDocument svg = new ThreadBoundSupplier<SVGDocument>() {
         @Override
         protected SVGDocument supply() {
            FxThreads.assertThread(true);
            return chart.getCanvas().exportSvg(bounds, null, new ExcludedElementFilter(), shade, null);
         }
      }.evaluate();

      final double[] size = getSvgSize(svg);
      final SVGDocument logo = createLogoDocument(size[0], size[1], shade);
      final double[] logoSize = getSvgSize(logo);

      svg.getRootElement().setAttribute("width", "" + logoSize[0]);
      svg.getRootElement().setAttribute("height", "" + logoSize[1]);

      Node elem = svg.importNode(logo.getRootElement(), true);
      svg.getRootElement().appendChild(elem);

      return svg;
   }


   /**
    * Both root attributes must exist and hold plain numbers; a missing attribute gives a null
    * node, and a unit suffix makes parseDouble throw.
    */
   private static double[] getSvgSize(final SVGDocument svg)
   {
      final Node widthAttr = svg.getRootElement().getAttributeNode("width");
      final Node heightAttr = svg.getRootElement().getAttributeNode("height");

      final double width = Double.parseDouble(widthAttr.getNodeValue());
      final double height = Double.parseDouble(heightAttr.getNodeValue());

      return new double[]{ width, height };
   }

   // Grows the document and adds the version text and the brand logo along its bottom edge.
   private static SVGDocument createLogoDocument(final double width, final double height, final boolean shade)
   {
      // Transparent background, so whatever sits beneath this document stays visible outside the
      // text and logo.
      final SVGDocument logoDoc = SvgExport.createDocument(width, height, javafx.scene.paint.Color.TRANSPARENT);

      try {
         String parserName = XMLResourceDescriptor.getXMLParserClassName();
         SAXSVGDocumentFactory logoSvgFactory = new SAXSVGDocumentFactory(parserName);
         // Any failure from here on is logged and the document is returned at its original height
         // with no text or logo, so callers then get no extra strip.
         final SVGDocument logoSvg = logoSvgFactory.createSVGDocument(ResourceLocator.find("/graphics/brand/bratenia.logo.svg").toURI().toString());
         // width times scaledMargin always equals 350 divided by 6, about 58.33, so the logo is
         // drawn about 58.33 units wide at any width; scaleToFit is the logo's width over that,
         // and scaledHeight the logo's height at that width.
         final double scaleDefault = width / 350.0;
         final double scaledMargin = 0.16666666666666666 / scaleDefault;
         final double[] logoSize = getSvgSize(logoSvg);
         final Double scaleToFit = (logoSize[0] / width) / scaledMargin;
         final Double baseMarginWidth = width * scaledMargin;
         final Double scaledHeight = (logoSize[1] / logoSize[0]) * baseMarginWidth;

         // The document grows by the scaled logo height; callers read this new height back through
         // getSvgSize.
         logoDoc.getRootElement().setAttribute("height", "" + (height + scaledHeight));

         final Text versionText = new Text("v" + BuildInfo.getVersion(true));
         versionText.setFill(javafx.scene.paint.Color.rgb(153, 153, 153));
         // The font size is half the strip height, and the measured width is padded by an eighth.
         versionText.setFont(Font.font(scaledHeight / 2.0));
         final double versionTextWidth = StringUtils2.measureWidth(versionText.getText(), versionText.getFont());
         final double scaledTextWidth = versionTextWidth + (versionTextWidth / 8.0);

         final Element textElement = SvgExport.shapeToElement(logoDoc, versionText);
         // The padded text ends at the right edge, and its baseline sits just past halfway down
         // the strip below the original height.
         textElement.setAttribute("transform",
               "translate(" + (width - scaledTextWidth) + " " + (height + (scaledHeight / 1.9)) + ")");
         logoDoc.getDocumentElement().appendChild(textElement);

         // The logo's left edge is placed about 58.33 plus 1.2 times the padded text width left of
         // the right edge. Vertically, width 700 and height 400 give y = 400 minus about 3.33, so
         // the logo starts slightly above the original bottom edge.
         final double x = width - (width * scaledMargin) - scaledTextWidth / 5.0 - scaledTextWidth;
         final double y = height - ((height / 60.0) / scaleDefault);

         final Node importedLogoSvg = logoDoc.importNode(logoSvg.getDocumentElement(), true);
         final Element g = logoDoc.createElementNS("http://www.w3.org/2000/svg", "g");
         g.setAttribute("transform", "translate(" + x + " " + y + ")" + " scale(" + (1 / scaleToFit) + ")");
         // Shaded exports draw the logo at 75% opacity.
         if (shade) {
            g.setAttribute("opacity", "0.75");
         }
         logoDoc.getDocumentElement().appendChild(g);
         g.appendChild(importedLogoSvg);
      }
      catch (Exception ex) {
         Log.logWithThrowable("WARNING: error loading logo svg: ", ex);
      }

      return logoDoc;
   }


   /**
    * Four chart types depend on the activation checks, five are always allowed, and any type not
    * listed keeps the initial false.
    */
   static boolean isLicensed(Chart host)
   {
      boolean allowed = false;
      switch (host.getType()) {
      case PROFILER:
         allowed = Activation.getInstance().canSaveProfiler();
         break;

      case PROCESSOR:
         allowed = Activation.getInstance().canSaveProcessor();
         break;

      case CUSTOMIZER:
         allowed = Activation.getInstance().canSaveCustomizer();
         break;

      case SIMULATOR:
         allowed = Activation.getInstance().canSaveSimulator();
         break;

      case PREFMAN:
      case LIBMAN:
      case LICMAN:
      case REFEDITOR:
      case LAUNCHER:
         allowed = true;
         break;
      }

      return allowed;
   }


   /**
    * The export must run on the FX thread; the supplier's evaluate returns the image to the
    * calling thread.
    */
   static Image renderImage(final Chart chart, final Rectangle2D bounds, final boolean shade)
   {
      return new ThreadBoundSupplier<Image>() {
         @Override
         protected Image supply() {
            FxThreads.assertThread(true);
            return chart.getCanvas().exportImage(null, bounds, null, new ExcludedElementFilter(), shade, null);
         }
      }.evaluate();
   }


//======================================================================================================================
// ExcludedElementFilter Class

   private static final class ExcludedElementFilter implements Predicate<Widget>
   {
      /**
       * Returns false for widgets of either overlay type and true for every other widget.
       */
      @Override
      public boolean test(Widget widget)
      {
         // the pointer's overlays and the zoom box are no part of the graph
         return !(widget instanceof OverlayBase) && !(widget instanceof Overlay);
      }
   }

}
