package dordenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the viewer as its main method does, acts on its window as a user would and reads what
 * its ImagePanel paints.
 */
public class ViewerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ViewerFrame frame;

    @Before
    public void start() throws Exception {
        Starter.main(new String[0]);
        frame = onEdt(() -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof ViewerFrame && f.isShowing())
                    return (ViewerFrame) f;
            return null;
        });
        settle();
    }

    @After
    public void stop() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
            return null;
        });
    }

    // 1) Start
    @Test
    public void startShowsPictureAreaTreeAndControls() throws Exception {
        assertEquals("Image Viewer", frame.getTitle());
        DefaultMutableTreeNode root = onEdt(() -> (DefaultMutableTreeNode) find(JTree.class, null).getModel().getRoot());
        assertEquals("Drives", root.toString());
        assertEquals(File.listRoots().length, root.getChildCount());
        assertEquals(File.listRoots()[0].toString(), root.getChildAt(0).toString());
        Rectangle picture = onEdt(() -> SwingUtilities.convertRectangle(find(ImagePanel.class, null).getParent(), find(ImagePanel.class, null).getParent().getBounds(), frame));
        Rectangle tree = onEdt(() -> SwingUtilities.convertRectangle(find(JTree.class, null).getParent(), find(JTree.class, null).getParent().getBounds(), frame));
        Rectangle controls = onEdt(() -> SwingUtilities.convertRectangle(find(FilterPanel.class, null).getParent(), find(FilterPanel.class, null).getBounds(), frame));
        assertTrue(picture.x + picture.width <= tree.x && tree.y + tree.height <= controls.y);
    }

    // 2) Browse folders
    @Test
    public void expandingAFolderListsSubfoldersThenImagesSortedIgnoringCase() throws Exception {
        folder.newFolder("b");
        folder.newFolder("A");
        for (String name : new String[]{"z.PNG", "c.jpeg", "B.gif", "d.Me", "notes.txt"})
            folder.newFile(name);
        TreePath path = expand(folder.getRoot());
        List<String> children = onEdt(() -> {
            List<String> names = new ArrayList<String>();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            for (int i = 0; i < node.getChildCount(); i++)
                names.add(node.getChildAt(i).toString());
            return names;
        });
        assertEquals("[A, b, B.gif, c.jpeg, d.Me, z.PNG]", children.toString());
    }

    // 3) Open a picture
    @Test
    public void selectingAnImageShowsItFittedAndResetsTheControls() throws Exception {
        File big = picture("big.png", 3000, 2000);
        select(expand(folder.getRoot()));
        assertTrue(painted().getRGB(2, 2) == 0xFF000000);
        select(expand(big));
        Rectangle shown = bounds(painted());
        assertEquals(frame.viewportSize().width, shown.width);
        assertTrue(shown.height > 0 && shown.height < frame.viewportSize().height);
        assertEquals(Integer.valueOf(100), find(JSpinner.class, null).getValue());
        assertEquals("0", find(JComboBox.class, null).getSelectedItem());
        assertEquals(0, find(JSlider.class, null).getValue());
        assertTrue(find(AbstractButton.class, "Original image").isSelected());
    }

    // 3) Open a picture: a file that is gone
    @Test
    public void selectingAFileThatIsGoneShowsDeviceNotReady() throws Exception {
        File gone = picture("gone.png", 20, 10);
        TreePath path = expand(gone);
        assertTrue(gone.delete());
        SwingUtilities.invokeLater(() -> find(JTree.class, null).setSelectionPath(path));
        JOptionPane pane = null;
        for (int i = 0; i < 100 && pane == null; i++) {
            Thread.sleep(50);
            pane = onEdt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing())
                        return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                return null;
            });
        }
        assertNotNull(pane);
        assertEquals("The Device is not ready.", pane.getMessage());
        assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
    }

    // 4) Refit on resize
    @Test
    public void resizingTheWindowFitsThePictureAgain() throws Exception {
        select(expand(picture("big.png", 3000, 2000)));
        int before = bounds(painted()).width;
        onEdt(() -> {
            frame.setSize(frame.getWidth() - 300, frame.getHeight());
            return null;
        });
        settle();
        assertTrue(bounds(painted()).width < before);
        assertEquals(frame.viewportSize().width, bounds(painted()).width);
    }

    // 11) About
    @Test
    public void aboutOpensTheDialogAgainAfterItIsClosed() throws Exception {
        for (int i = 0; i < 2; i++) {
            onEdt(() -> {
                find(AbstractButton.class, "About").doClick();
                return null;
            });
            Window about = onEdt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof AboutDialog && w.isShowing())
                        return w;
                return null;
            });
            assertEquals("Image Viewer Beta", ((JDialog) about).getTitle());
            onEdt(() -> {
                about.dispatchEvent(new WindowEvent(about, WindowEvent.WINDOW_CLOSING));
                return null;
            });
            assertFalse(about.isShowing());
        }
    }

    //-------------------------------------------

    // a picture in the test folder: its left quarter red, the rest light blue
    private File picture(String name, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(120, 160, 200));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(200, 40, 40));
        g.fillRect(0, 0, width / 4, height);
        g.dispose();
        File file = new File(folder.getRoot(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    // expands the tree from "Drives" down to the file's node, as a user opens each folder
    private TreePath expand(File file) throws Exception {
        List<String> names = new ArrayList<String>();
        for (File f = file; f != null; f = f.getParentFile())
            names.add(0, f.getParentFile() == null ? f.getPath() : f.getName());
        return onEdt(() -> {
            JTree tree = find(JTree.class, null);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
            for (String name : names) {
                tree.expandPath(new TreePath(node.getPath()));
                DefaultMutableTreeNode parent = node;
                for (int i = 0; i < parent.getChildCount(); i++)
                    if (parent.getChildAt(i).toString().equals(name))
                        node = (DefaultMutableTreeNode) parent.getChildAt(i);
                assertTrue(name, node != parent);
            }
            tree.expandPath(new TreePath(node.getPath()));
            return new TreePath(node.getPath());
        });
    }

    private void select(TreePath path) throws Exception {
        onEdt(() -> {
            find(JTree.class, null).setSelectionPath(path);
            return null;
        });
    }

    // what the image panel paints now
    private BufferedImage painted() throws Exception {
        return onEdt(() -> {
            ImagePanel panel = find(ImagePanel.class, null);
            BufferedImage shot = new BufferedImage(panel.getWidth() + 2, panel.getHeight() + 2, BufferedImage.TYPE_INT_RGB);
            Graphics g = shot.getGraphics();
            panel.paintComponent(g);
            g.dispose();
            return shot;
        });
    }

    // the part of a painting that is not black
    private static Rectangle bounds(BufferedImage shot) {
        Rectangle r = null;
        for (int y = 0; y < shot.getHeight(); y++)
            for (int x = 0; x < shot.getWidth(); x++)
                if ((shot.getRGB(x, y) & 0xFFFFFF) != 0)
                    r = (r == null) ? new Rectangle(x, y, 1, 1) : r.union(new Rectangle(x, y, 1, 1));
        return r;
    }

    // the first component of that type, and with that text when one is given
    private <T extends Component> T find(Class<T> type, String text) {
        List<Container> todo = new ArrayList<Container>();
        todo.add(frame);
        while (!todo.isEmpty()) {
            Container c = todo.remove(0);
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
                return type.cast(c);
            for (Component child : c.getComponents())
                if (child instanceof Container)
                    todo.add((Container) child);
        }
        return null;
    }

    // lets the window take its size and deliver the events that follow
    private void settle() throws Exception {
        for (int i = 0; i < 20 && frame.viewportSize().width == 0; i++)
            Thread.sleep(50);
        Thread.sleep(200);
        onEdt(() -> null);
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
