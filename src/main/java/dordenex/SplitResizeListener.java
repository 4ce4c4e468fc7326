/*
 * Forwards each resize event of the component it is registered on to ViewerFrame.onSplitResized,
 * together with the frame given at construction.
 */
package dordenex;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class SplitResizeListener extends ComponentAdapter {

    private final ViewerFrame frame;

    SplitResizeListener(ViewerFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void componentResized(final ComponentEvent evt) {
        ViewerFrame.onSplitResized(frame, evt);
    }
}
