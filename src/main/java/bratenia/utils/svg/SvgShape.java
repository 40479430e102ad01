/*
 * Wraps a JavaFX Shape and copies its presentation state onto an SVG DOM element: fill and stroke
 * paint, stroke width and styling, opacity, visibility, layout offset and a filtered subset of its
 * CSS style. Subclasses build their own element in createElement for a given document, then call
 * applyAttributes so the shared attributes are added from the wrapped shape. The shape is fixed at
 * construction and read each time attributes are applied.
 */
package bratenia.utils.svg;

import bratenia.utils.ColorUtils;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;

import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

abstract class SvgShape {

  /**
   * Return this shape's underlying model in the JavaFX scene graph.
   */
  protected final Shape getShape() {
    return shape;
  }

  /**
   * Create an SVG element representing this shape for the given document.
   */
  protected abstract Element createElement(SVGDocument svgRoot);

  //---------------------------------------------------------------------

  protected final void applyAttributes(Element element) {
    // Both paints go through setPaintAttribute, so a transparent colour becomes 'none' and a
    // partly transparent colour gets a separate opacity attribute.
    setPaintAttribute(element, "fill", shape.getFill());
    setPaintAttribute(element, "stroke", shape.getStroke());
    // Doubles are concatenated with Java's default formatting, so a width of 1 is written as
    // "1.0".
    element.setAttribute("stroke-width", "" + shape.getStrokeWidth());
    element.setAttribute("opacity", "" + shape.getOpacity());

    // An empty result means no style entry was recognised, and then no style attribute is written.
    String style = buildStyleString();
    if (!style.isEmpty()) {
      element.setAttribute("style", style);
    }

    if (!shape.isVisible()) {
      element.setAttribute("visibility", "hidden");
    }

    // Locale.ROOT keeps '.' as the decimal separator, so a layout offset of (3, 4.5) becomes
    // "translate(3.000000 4.500000)".
    if ((shape.getLayoutX() != 0) || (shape.getLayoutY() != 0)) {
      element.setAttribute("transform", String.format(Locale.ROOT, "translate(%f %f)", shape.getLayoutX(), shape.getLayoutY()));
    }
    if (!shape.getStrokeDashArray().isEmpty()) {
      // For example, a dash array of [5.0, 2.0] is written as "5.0, 2.0".
      element.setAttribute("stroke-dasharray", shape.getStrokeDashArray().stream()
                                                    .map(d -> d.toString())
                                                    .collect(Collectors.joining(", ")));
    }
    if (shape.getStrokeDashOffset() != 0) {
      element.setAttribute("stroke-dashoffset", "" + shape.getStrokeDashOffset());
    }
    // The cap is written only when it is not butt, which is also SVG's default cap.
    if (shape.getStrokeLineCap() != StrokeLineCap.BUTT) {
      String linecap = null;
      switch (shape.getStrokeLineCap()) {
        case SQUARE:
          linecap = "square";
          break;

        case BUTT:
          linecap = "butt";
          break;

        case ROUND:
          linecap = "round";
          break;
      }
      element.setAttribute("stroke-linecap", linecap);
    }
    // The join is likewise written only when it is not miter; the miter limit is written only for
    // a miter join, the one join it affects.
    if (shape.getStrokeLineJoin() != StrokeLineJoin.MITER) {
      String linejoin = null;
      switch (shape.getStrokeLineJoin()) {
        case MITER:
          linejoin = "miter";
          break;

        case BEVEL:
          linejoin = "bevel";
          break;

        case ROUND:
          linejoin = "round";
          break;
      }
      element.setAttribute("stroke-linejoin", linejoin);

    } else if (shape.getStrokeLineJoin() == StrokeLineJoin.MITER) {
      // For example, a JavaFX limit of 0.5 is written as 1.0.
      final double svgMiterLimit = Math.max(1.0, shape.getStrokeMiterLimit());  // stroke-miterlimit must be >= 1.0
      element.setAttribute("stroke-miterlimit", "" + svgMiterLimit);
    }
  }

  //---------------------------------------------------------------------

  private final Shape shape;

  /**
   * A null shape is rejected here, so getShape and applyAttributes can use the shape without null
   * checks.
   */
  protected SvgShape(Shape shape) {
    Preconditions.checkNotNull(shape);
    this.shape = shape;
  }

  /**
   * Only a Color is written as a colour; any other paint, such as a gradient or null, sets fill to
   * 'none' and leaves stroke unset.
   */
  private final void setPaintAttribute(Element element, String attr, Paint paint) {
    if (paint instanceof Color) {
      Preconditions.checkArgument(Sets.newHashSet("fill", "stroke").contains(attr));

      Color color = (Color) paint;
      if (color.getOpacity() == 0) {           // a fully transparent color is written
        element.setAttribute(attr, "none");    // ...as an explicit 'none'

      } else {
        element.setAttribute(attr, "#" + ColorUtils.toHex(color));
        // For example, a colour with opacity 0.5 gets the hex colour plus fill-opacity="0.5" (or
        // stroke-opacity).
        if (color.getOpacity() < 1.0) {
          element.setAttribute(attr + "-opacity", "" + color.getOpacity());
        }
      }
    } else if ("fill".equals(attr)) {
      element.setAttribute(attr, "none");
    }
  }

  //----- STYLE STUFF:

  private static final Collection<String> inheritedStyleNames = ImmutableSet.of("font-weight",
                                                                                "font-style",
                                                                                "font-size",
                                                                                "font",
                                                                                "font-family",
                                                                                "fill",
                                                                                "stroke",
                                                                                "stroke-width",
                                                                                "visibility");

  private final String buildStyleString() {
    StringBuffer result = new StringBuffer();

    // Group 1 drops an optional "-fx-" prefix, group 2 is the property name, and group 3 is the
    // colon, the value and the ';' or end of string.
    Pattern p = Pattern.compile("\\s*(\\s*-fx-)?([^:]+)(:[^;]+(;|$))");
    Matcher m = p.matcher(shape.getStyle());
    while (m.find()) {
      if (m.groupCount() >= 2) {
        String name  = m.group(2).trim();
        String value = m.group(3).trim();

        if (inheritedStyleNames.contains(name)) {
          // The value keeps its colon and semicolon, so "-fx-font-size: 12px;" appends "font-size:
          // 12px; ".
          result.append(name).append(value).append(' ');

        } else if ("underline".equals(name) && value.toLowerCase().contains("true")) {
          result.append("text-decoration: underline; ");

        } else if ("strikethrough".equals(name) && value.toLowerCase().contains("true")) {
          result.append("text-decoration: line-through; ");
        }
      }
    }

    // Trimming removes the trailing space left by the last appended entry.
    return result.toString().trim();
  }
}
