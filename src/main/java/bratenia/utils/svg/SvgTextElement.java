/*
 * Builds an SVG text element from a JavaFX Text node, copying its position and font size, plus the
 * font family only when it differs from the default, then its string.
 */
package bratenia.utils.svg;

import javafx.scene.text.Font;
import javafx.scene.text.Text;

import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

final class SvgTextElement extends SvgShape {

  SvgTextElement(Text textNode) {
    super(textNode);
  }

  @Override
  protected Element createElement(SVGDocument svgRoot) {
    Element element = svgRoot.createElementNS("http://www.w3.org/2000/svg", "text");

    Text textNode = (Text) getShape();
    element.setAttribute("x", "" + textNode.getX());
    element.setAttribute("y", "" + textNode.getY());
    if (!Font.getDefault().getFamily().equals(textNode.getFont().getFamily())) {
      element.setAttribute("font-family", textNode.getFont().getFamily());
    }
    element.setAttribute("font-size", "" + textNode.getFont().getSize());

    applyAttributes(element);

    // The string goes in as a child text node, not an attribute, after applyAttributes has run.
    element.appendChild(svgRoot.createTextNode(textNode.getText()));

    return element;
  }
}
