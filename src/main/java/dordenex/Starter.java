package dordenex;

import java.awt.EventQueue;

public class Starter {

    private ViewerFrame viewer;
    private ImagePanel imagePanel = new ImagePanel();
    private ImageProcessor controller = new ImageProcessor();
    /**
     * Static so the static showAboutDialog can reach it. It stays null until a Starter has been
     * constructed.
     */
    private static AboutDialog aboutDialog;
    //-------------------------------------------------

    /**
     * MVC architecture
     * viewer - view, image panel - view, controller - controller
     */
    public Starter() {

        // viewer is view and control panel inside it
        viewer = new ViewerFrame(imagePanel, controller);

        // controller keeps a reference to the viewer
        controller.setView(viewer);

        // viewer reports navigator or control panel events to controller
        viewer.addPropertyChangeListener(controller);
        // controller reports image panel modification to image panel
        controller.setListener(imagePanel);

        aboutDialog = new AboutDialog(viewer);
    }


    //-------------------------------------------------

    public static void main(String[] args) {
        // invokeLater runs the Launcher on the event dispatch thread, where Swing components are
        // meant to be created and shown.
        EventQueue.invokeLater(new Launcher());
    }


    //-------------------------------------------------

    protected static void showAboutDialog() {
        // Requires that a Starter was constructed first, because that is what creates the dialog.
        aboutDialog.setVisible(true);
    }


    //-------------------------------------------------

    public final void showViewer() {
        viewer.setVisible(true);
    }
}
