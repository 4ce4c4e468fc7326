/*
 * Forwards each resize event of the component it is registered on to ViewerFrame.onFrameResized,
 * together with the frame given at construction.
 */
package dordenex;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class FrameResizeListener extends ComponentAdapter {

    private final ViewerFrame frame;

    FrameResizeListener(ViewerFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void componentResized(final ComponentEvent event) {
        ViewerFrame.onFrameResized(frame, event);
    }

}
