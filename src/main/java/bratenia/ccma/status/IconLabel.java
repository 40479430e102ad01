package bratenia.ccma.status;

import bratenia.ccma.ui.control.ScreenBoundTooltip;
import bratenia.ccma.util.BrandArtwork;
import bratenia.utils.StringUtils2;

import com.google.common.base.Preconditions;

import javafx.geometry.Rectangle2D;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;

/**
 * Custom label to display a status message with icon indicating the success of the status.
 */
public class IconLabel extends Label {

    ///////////////////////////////////////////////////////////////////////////////
    /// Constants /////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////

    private static final Image blankImage = new WritableImage (16, 16);
    
    ///////////////////////////////////////////////////////////////////////////////
    /// Enumerations //////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    
    /** IconLabel status types. */
    public enum Status {
        /** Success: Information completed. */
        OK (BrandArtwork.load ("/graphics/icons/common/16x16/ok.png")),

        /** Alert: Information about an issue (of minor importance). */
        INFO (BrandArtwork.load ("/graphics/icons/common/16x16/information.png")),

        /** Warn: keep an eye on something. */
        WARN (BrandArtwork.load ("/graphics/icons/common/16x16/warning.png")),

        /** Alert: failure or error. */
        ERR (BrandArtwork.load ("/graphics/icons/common/16x16/error.png"));
        
        /// Construction //////////////////////////////////////////////////////////
        
        /** Set enum image to applicable image. */
        Status (Image image) {
            this.image = image;
        }
        
        /// Instance Data /////////////////////////////////////////////////////////
        
        /** Associated message icon image. */
        private Image image;
        
        /// Getters //////////////////////////////////////////////////////////////
        
        /** @return Message icon image associated with Status. */
        public Image getImage() {
            return image;
        }
    }


    
    ///////////////////////////////////////////////////////////////////////////////
    /// Construction //////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////

    /** Constructor. */
    public IconLabel() {
        clear();
    }



    ///////////////////////////////////////////////////////////////////////////////
    /// Public Methods ////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////

    /** Replace label contents with new message. */
    public void setMessage (String text, Status status) {
        Preconditions.checkArgument (!StringUtils2.isBlank (text));
        Preconditions.checkNotNull (status);

        setIcon (status);
        setText (text);

        if (getTooltip() == null)
            setTooltip (new ScreenBoundTooltip());

        getTooltip().setText(text);
    }

    public void setMessage (StatusMessage statusMessage) {
        if (statusMessage == null)
            throw new IllegalArgumentException();

        setMessage (statusMessage.getText(), statusMessage.getStatus());
    }
    
    /**
     * Clear current status label, replacing it with a non-empty blank status.
     */
    public void clear() {
        setText(" ");
        setTooltip(null);
        setIcon((Status) null);
    }



    ///////////////////////////////////////////////////////////////////////////////
    /// Implementation ////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////

    /** @param status Determines success-dependent status image to use for the icon display. */
    private void setIcon (Status status) {
        javafx.scene.image.Image image = (status == null) ? blankImage : status.getImage();

        ImageView view = new ImageView (image);
        view.setViewport (new Rectangle2D (0, 0, 16, 16));

        setGraphic (view);
    }



    ///////////////////////////////////////////////////////////////////////////////
    /// Definition: StatusMessage /////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Representation of a status <code>String</code> along with a <code>Status</code>
     * to determine the icon to display on a success/failure basis.
     */
    public static final class StatusMessage {

        /**
         * Status message to a display action with icon. text/status must be non-null and text is
         * non-blank (see {@link StringUtils2#isBlank}).
         *
         * @param text - text message describing the action.
         * @param status - determines status icon to display on success/failure basis.
         *
         * @throws IllegalArgumentException if text is blank or status is null.
         */
        public StatusMessage (String text, Status status) {
            if (StringUtils2.isBlank (text) || status == null)
                throw new IllegalArgumentException();

            this.text = text;
            this.status = status;
        }

        private final String text;
        private final Status status;

        public final String getText() {
            return text;
        }

        public final Status getStatus() {
            return status;
        }


        /**
         * Convenience method to generate a string representing the status in
         * <code>[ STATUS: text ]</code> format.
         *
         * @return String representation of members.
         */
        @Override
        public String toString() { return "[ " + status + ": " + text + " ]"; }

        /**
         * Convenience equality method to quickly compare message equality.
         */
        @Override
        public boolean equals (Object obj) {
            boolean equal = false;

            if (obj instanceof StatusMessage) {
                final StatusMessage message = (StatusMessage) obj;
                equal = this.text.equals (message.text) && this.status == message.status;
            }

            return equal;
        }

        /**
         * Generate a hash code combining the text and the status.
         *
         * @return Hashcode representing this status message.
         */
        @Override
        public int hashCode() {
            return (text.hashCode() * 7) + (status.hashCode() * 3);
        }
    }
}
