package dordenex;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

/**
 * ImagePanel - used for drawing / to display image
 * view class in MVC
 */
public final class ImagePanel extends JPanel implements PropertyChangeListener {

    private BufferedImage image;

    // image start position to display
    private int offsetX, offsetY;

    //===========================================

    public ImagePanel() {

        setBackground(new Color(0, 0, 0));
        setBorder(new MatteBorder(null));

        // Starting size only. resizeImagePanel replaces it once an image is shown.
        setMinimumSize(new Dimension(1024, 768));
        setPreferredSize(new Dimension(1024, 768));
        // Null layout: this panel has no children and only paints the image.
        setLayout(null);
    }

    //===========================================

    @Override
    public final void propertyChange(final PropertyChangeEvent event) {

        // if image also get new value
        this.image = (BufferedImage)event.getNewValue();
        if (this.image == null) {
            return;
        }

        // position to display image
        this.offsetX = 2;	// 2px padding
        this.offsetY = 2;

        repaint();
    }


    /**
     * revalidate this component and its ancestors
     * up to the viewer frame
     */
    private void revalidateAncestors(final Container ancestor) {
        // JComponents get a deferred revalidate. Other containers, such as a plain window, fail
        // the cast and are validated at once. The finally clause continues upward in both cases
        // and stops at the ViewerFrame or at a null parent.
        if (ancestor == null) {
            return;
        }
        else {
            try {
                ((JComponent) ancestor).revalidate();
            }
            catch (ClassCastException noParent) {
                ancestor.validate();
            }
            finally {
                // reached the viewer frame
                if (ancestor instanceof ViewerFrame) {
                    return;
                }
                else {
                    // call revalidate using parent of this
                    revalidateAncestors(ancestor.getParent());
                }
            }
        }
    }

    //-------------------------------------------

    @Override
    public final void setPreferredSize(Dimension dimension) {
        // Every size change is pushed up the container chain so the enclosing scroll pane updates
        // its scroll bars.
        super.setPreferredSize(dimension);
        revalidateAncestors(this);
    }


    //-------------------------------------------


    @Override
    public final void paintComponent(final Graphics graphics) {
        // super paints the opaque black background, clearing the previous frame before the image
        // is drawn.
        super.paintComponent(graphics);

        // draw image if exist
        if (image != null) {
            // position to display image
            graphics.drawImage(image, offsetX, offsetY, null);
        }
    }

}
