/*
 * Toggle button drawn only as an image that swaps between two pictures as its selected state
 * changes and takes a brand hover effect while the pointer is over it. Both images are fixed at
 * construction and the button is sized to the selected one.
 */
package bratenia.ccma.comptable.cell;

import bratenia.ccma.util.BrandArtwork;

import com.google.common.base.Preconditions;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ToggleButton;
import javafx.scene.effect.Effect;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

class IconToggleButton extends ToggleButton {
   private final ImageView imageView = new ImageView();

   private final Image selectedImage;
   private final Image unselectedImage;

   public IconToggleButton(final Image selectedImage, final Image unselectedImage) {
      // Both images must be non-null; a null throws NullPointerException before any field is set.
      Preconditions.checkNotNull(unselectedImage);
      Preconditions.checkNotNull(selectedImage);
      this.selectedImage = selectedImage;
      this.unselectedImage = unselectedImage;

      setAlignment(Pos.CENTER);
      setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
      setGraphic(imageView);

      // Clears border, background and padding so only the image shows.
      setStyle("-fx-border-color: transparent; -fx-background-color: transparent; -fx-padding: 0; -fx-border-width: 0;");
      // Reevaluated on every selected change, so the image follows user and programmatic toggles
      // alike.
      imageView.imageProperty().bind(
            Bindings.createObjectBinding(() -> isSelected() ? this.selectedImage : this.unselectedImage,
                                selectedProperty()));

      getStyleClass().add("icon-button");

      final Effect efct = BrandArtwork.hoverEffect();
      imageView.effectProperty().bind(Bindings.createObjectBinding(() -> isHover() ? efct : null, hoverProperty()));

      // Only the selected image's size is used; the unselected one is not consulted.
      setPrefSize(this.selectedImage.getWidth(), this.selectedImage.getHeight());
   }

}
