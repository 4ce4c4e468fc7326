/*
 * Runs the image viewer end to end through its own Swing window and checks what the user would
 * see. Each test starts the app through Starter.main, keeps the showing ViewerFrame in a field and
 * works on it only on the event thread, through act and onEdt. expand and select walk the folder
 * tree from its root down to files written into a fresh temporary folder. painted draws the
 * ImagePanel into an offscreen image, and bounds measures the non-black box the picture covers, so
 * size, offset and pixel colour can be checked. settle must run after the window appears and after
 * a resize, so that the viewport has a size before anything is measured.
 */
package dordenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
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
import javax.swing.JSplitPane;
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

    /**
     * Gives each test its own empty directory, deleted afterwards; picture writes into it and
     * expand walks the tree down to it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by start; find begins every search from it, so all lookups see only this window's
     * components.
     */
    private ViewerFrame frame;

    @Before
    public void start() throws Exception {
        // main returns void, so the frame it opens is found afterwards among all frames.
        Starter.main(new String[0]);
        frame = onEdt(() -> {
            // Frame.getFrames also lists frames that were already disposed, such as those from
            // earlier tests, so only a showing ViewerFrame counts.
            for (Frame f : Frame.getFrames())
                if (f instanceof ViewerFrame && f.isShowing())
                    return (ViewerFrame) f;
            return null;
        });
        // Waits until the viewport has a width, since fitting and the size checks depend on it.
        settle();
    }

    @After
    public void stop() throws Exception {
        // Disposes every window, including error and About dialogs, so none is still showing when
        // the next test's start looks for frames.
        act(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    // 1) Start
    @Test
    public void startShowsPictureAreaTreeAndControls() throws Exception {
        assertEquals("Image Viewer", frame.getTitle());
        DefaultMutableTreeNode root = onEdt(() -> (DefaultMutableTreeNode) find(JTree.class, null).getModel().getRoot());
        assertEquals("Drives", root.toString());
        // One child per file-system root, in File.listRoots order; the first is compared by its
        // text.
        assertEquals(File.listRoots().length, root.getChildCount());
        assertEquals(File.listRoots()[0].toString(), root.getChildAt(0).toString());
        // The picture area is the ImagePanel's parent, and the tree's area is its parent, each
        // converted to frame coordinates.
        Rectangle picture = inFrame(find(ImagePanel.class, null).getParent());
        Rectangle tree = inFrame(find(JTree.class, null).getParent());
        Rectangle controls = inFrame(find(FilterPanel.class, null));
        // The picture area lies wholly left of the tree, and the tree lies wholly above the filter
        // controls.
        assertTrue(picture.x + picture.width <= tree.x && tree.y + tree.height <= controls.y);
    }

    // 2) Browse folders
    @Test
    public void expandingAFolderListsSubfoldersThenImagesSortedIgnoringCase() throws Exception {
        // Mixed-case names show that sorting ignores case: the folders A and b come first, then
        // the images B.gif, c.jpeg, d.Me, z.PNG, while notes.txt is not listed.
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
        // Every control is moved off its default first, so the checks below prove that opening a
        // picture resets them.
        act(() -> {
            find(JSpinner.class, null).setValue(50);
            find(JComboBox.class, null).setSelectedItem("90");
            find(JSlider.class, null).setValue(-20);
            find(AbstractButton.class, "On display image").doClick();
        });
        select(expand(big));
        // 3000 by 2000 is larger than the viewport, so fitting scales it to the viewport width and
        // keeps the 3:2 ratio, e.g. 900 wide gives 900 * 2 / 3 = 600 high.
        Rectangle shown = bounds(painted());
        assertEquals(frame.viewportSize().width, shown.width);
        assertTrue(shown.height > 0 && shown.height < frame.viewportSize().height);
        assertEquals(shown.width * 2 / 3, shown.height);
        // Selecting a folder must leave the picture on display unchanged.
        select(expand(folder.getRoot()));
        assertEquals(shown, bounds(painted()));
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
        // invokeLater instead of act, so the test thread stays free to poll even if the selection
        // opens a modal dialog that keeps the event thread's call from returning.
        SwingUtilities.invokeLater(() -> find(JTree.class, null).setSelectionPath(path));
        JOptionPane pane = null;
        // Polls up to 100 times, 50 ms apart, so about 5 seconds in all, for a showing dialog.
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
        // Narrowing the window by 300 pixels narrows the viewport, and the fitted picture must
        // shrink to its new width.
        act(() -> frame.setSize(frame.getWidth() - 300, frame.getHeight()));
        settle();
        assertTrue(bounds(painted()).width < before);
        assertEquals(frame.viewportSize().width, bounds(painted()).width);
        act(() -> find(JComboBox.class, null).setSelectedItem("90"));
        // The divider moves while the picture is turned 90 degrees, so the refit must keep the
        // rotation.
        act(() -> find(JSplitPane.class, null).setDividerLocation(500));
        settle();
        BufferedImage turned = painted();
        // Going to 0 and back to 90 redraws the turned picture at the current size; it must match
        // the refit pixel for pixel.
        act(() -> find(JComboBox.class, null).setSelectedItem("0"));
        act(() -> find(JComboBox.class, null).setSelectedItem("90"));
        BufferedImage fresh = painted();
        // Both shots come from the same panel size, so the fresh shot's dimensions fit both
        // arrays.
        int w = fresh.getWidth(), h = fresh.getHeight();
        assertArrayEquals(fresh.getRGB(0, 0, w, h, null, 0, w), turned.getRGB(0, 0, w, h, null, 0, w));
    }

    // 5) Auto adjust off, then on again
    @Test
    public void autoAdjustOffShowsTheOriginalSizeAndOnFitsAgain() throws Exception {
        File small = picture("small.png", 200, 100);
        select(expand(picture("big.png", 3000, 2000)));
        act(() -> find(AbstractButton.class, "Auto adjust on").doClick());
        // Without fitting, the panel asks for the picture size plus 2 in each direction, and the
        // picture is painted at 2,2 at its own size.
        assertEquals(new Dimension(3002, 2002), find(ImagePanel.class, null).getPreferredSize());
        assertEquals(new Rectangle(2, 2, 3000, 2000), bounds(painted()));
        act(() -> find(AbstractButton.class, "Auto adjust on").doClick());
        // Blur is applied while the picture is fitted again, so it must still fit within the
        // viewport width.
        act(() -> find(AbstractButton.class, "Blur").doClick());
        Rectangle blurred = bounds(painted());
        assertTrue(blurred.width > 0 && blurred.width <= frame.viewportSize().width);
        // A picture smaller than the viewport appears at its own 200 by 100 size.
        select(expand(small));
        assertEquals(new Rectangle(2, 2, 200, 100), bounds(painted()));
    }

    // 6) % Size, of the original and of the picture on display
    @Test
    public void sizeScalesTheOriginalOrThePictureOnDisplay() throws Exception {
        select(expand(picture("small.png", 200, 100)));
        act(() -> find(JSpinner.class, null).setValue(50));
        // 50 % of the original 200 by 100 gives 100 by 50.
        assertEquals(new Rectangle(2, 2, 100, 50), bounds(painted()));
        act(() -> find(AbstractButton.class, "On display image").doClick());
        // On the picture on display, 60 % of the shown 100 by 50 gives 60 by 30, not 120 by 60.
        act(() -> find(JSpinner.class, null).setValue(60));
        assertEquals(new Rectangle(2, 2, 60, 30), bounds(painted()));
    }

    // 7) Rotate
    @Test
    public void rotateTurnsThePictureClockwise() throws Exception {
        // 30 by 60 with red columns 0 to 6; turned 90 degrees clockwise, the left edge becomes the
        // top, so red fills rows 0 to 6 of a 60 by 30 picture.
        select(expand(picture("tall.png", 30, 60)));
        act(() -> find(JComboBox.class, null).setSelectedItem("90"));
        assertEquals(new Rectangle(2, 2, 60, 30), bounds(painted()));
        assertEquals(RED, painted().getRGB(2 + 30, 2));
        assertEquals(BLUE, painted().getRGB(2 + 30, 2 + 29));
        // At 180 the red band moves to columns 23 to 29, and at 270 to rows 23 to 29, so pixel
        // 30,29 lies inside it.
        act(() -> find(JComboBox.class, null).setSelectedItem("180"));
        assertEquals(RED, painted().getRGB(2 + 29, 2 + 30));
        act(() -> find(JComboBox.class, null).setSelectedItem("270"));
        assertEquals(RED, painted().getRGB(2 + 30, 2 + 29));
    }

    // 8) Brightness
    @Test
    public void sliderDarkensOrBrightensAndSaysByHowMuch() throws Exception {
        select(expand(picture("small.png", 60, 30)));
        JSlider slider = find(JSlider.class, null);
        act(() -> slider.setValue(-35));
        // The tooltip is the slider value divided by 100, so -35 reads as 0.35 and 50 as 0.5.
        assertEquals("Darken by 0.35", slider.getToolTipText());
        // Pixel 30,10 lies in the blue part, since 60 / 4 puts red only in columns 0 to 14.
        assertTrue(new Color(painted().getRGB(30, 10)).getBlue() < new Color(BLUE).getBlue());
        act(() -> slider.setValue(50));
        assertEquals("Brighten by 0.5", slider.getToolTipText());
        assertTrue(new Color(painted().getRGB(30, 10)).getBlue() > new Color(BLUE).getBlue());
    }

    // 9) Filters
    @Test
    public void filtersBlurSharpenFindEdgesAndGray() throws Exception {
        select(expand(picture("small.png", 60, 30)));
        act(() -> find(AbstractButton.class, "Gray").doClick());
        Color gray = new Color(painted().getRGB(30, 10));
        // A gray pixel has equal red, green and blue.
        assertTrue(gray.getRed() == gray.getGreen() && gray.getGreen() == gray.getBlue());
        act(() -> find(AbstractButton.class, "Edge").doClick());
        // Each filter starts from the original here, so this is edges alone: flat blue at 30,10
        // becomes black, while column 15, the red and blue border, does not.
        assertEquals(0xFF000000, painted().getRGB(2 + 30, 2 + 10));
        assertTrue(painted().getRGB(2 + 15, 2 + 10) != 0xFF000000);
        act(() -> find(AbstractButton.class, "Blur").doClick());
        // Blur mixes the two colours at the border column, so the result equals neither.
        int blurred = painted().getRGB(2 + 15, 2 + 10);
        assertTrue(blurred != RED && blurred != BLUE);
        act(() -> find(AbstractButton.class, "Sharp").doClick());
        // Sharpen pushes the blue side of the border away from red, so its red falls below the
        // blue's red of 120.
        assertTrue(new Color(painted().getRGB(2 + 15, 2 + 10)).getRed() < new Color(BLUE).getRed());
    }

    // 10) Apply filter on: effects add up only on the picture on display
    @Test
    public void filtersAddUpOnlyOnThePictureOnDisplay() throws Exception {
        select(expand(picture("small.png", 60, 30)));
        act(() -> find(AbstractButton.class, "Blur").doClick());
        int once = painted().getRGB(2 + 16, 2 + 10);
        act(() -> find(AbstractButton.class, "Blur").doClick());
        // A second Blur again starts from the original, so the pixel is unchanged.
        assertEquals(once, painted().getRGB(2 + 16, 2 + 10));
        act(() -> find(AbstractButton.class, "On display image").doClick());
        // With the picture on display as the source, Blur acts on the already blurred picture and
        // changes the pixel.
        act(() -> find(AbstractButton.class, "Blur").doClick());
        assertTrue(once != painted().getRGB(2 + 16, 2 + 10));
    }

    // 11) About
    @Test
    public void aboutOpensTheDialogAgainAfterItIsClosed() throws Exception {
        // Two rounds check that the About dialog opens again after it has been closed.
        for (int i = 0; i < 2; i++) {
            act(() -> find(AbstractButton.class, "About").doClick());
            Window about = onEdt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof AboutDialog && w.isShowing())
                        return w;
                return null;
            });
            assertEquals("Image Viewer Beta", ((JDialog) about).getTitle());
            // WINDOW_CLOSING is the event the window's close button sends.
            act(() -> about.dispatchEvent(new WindowEvent(about, WindowEvent.WINDOW_CLOSING)));
            assertFalse(about.isShowing());
        }
    }

    //-------------------------------------------

    private static final int RED = 0xFFC82828, BLUE = 0xFF78A0C8;

    // a picture in the test folder: its left quarter red, the rest light blue
    private File picture(String name, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(BLUE));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(RED));
        // Integer division sets the red width: 30 gives 7 columns, 60 gives 15.
        g.fillRect(0, 0, width / 4, height);
        g.dispose();
        File file = new File(folder.getRoot(), name);
        // PNG is lossless, so the pixels read back with exactly RED and BLUE.
        ImageIO.write(image, "png", file);
        return file;
    }

    // expands the tree from "Drives" down to the file's node, as a user opens each folder
    private TreePath expand(File file) throws Exception {
        List<String> names = new ArrayList<String>();
        // Builds names from the root down; a root has no name, so its path is used, which matches
        // the root node's text from File.listRoots.
        for (File f = file; f != null; f = f.getParentFile())
            names.add(0, f.getParentFile() == null ? f.getPath() : f.getName());
        return onEdt(() -> {
            JTree tree = find(JTree.class, null);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
            for (String name : names) {
                // Each node is expanded before its children are searched, the same order a user
                // follows.
                tree.expandPath(new TreePath(node.getPath()));
                DefaultMutableTreeNode parent = node;
                for (int i = 0; i < parent.getChildCount(); i++)
                    if (parent.getChildAt(i).toString().equals(name))
                        node = (DefaultMutableTreeNode) parent.getChildAt(i);
                // Fails with the name that no child matched.
                assertTrue(name, node != parent);
            }
            // The last node is expanded too, so a folder's children can be read, as in the
            // browsing test.
            tree.expandPath(new TreePath(node.getPath()));
            return new TreePath(node.getPath());
        });
    }

    private void select(TreePath path) throws Exception {
        act(() -> find(JTree.class, null).setSelectionPath(path));
    }

    private static void act(Runnable action) throws Exception {
        // Waits until the action and the listeners it fires synchronously have run, so checks that
        // follow see their effect.
        SwingUtilities.invokeAndWait(action);
    }

    // what the image panel paints now
    private BufferedImage painted() throws Exception {
        return onEdt(() -> {
            ImagePanel panel = find(ImagePanel.class, null);
            // The image is 2 pixels larger than the panel; TYPE_INT_RGB starts all black, so
            // whatever paintComponent leaves untouched stays black for bounds.
            BufferedImage shot = new BufferedImage(panel.getWidth() + 2, panel.getHeight() + 2, BufferedImage.TYPE_INT_RGB);
            Graphics g = shot.getGraphics();
            panel.paintComponent(g);
            g.dispose();
            return shot;
        });
    }

    // the part of a painting that is not black
    private static Rectangle bounds(BufferedImage shot) {
        // Stays null when every pixel is black.
        Rectangle r = null;
        for (int y = 0; y < shot.getHeight(); y++)
            for (int x = 0; x < shot.getWidth(); x++)
                if ((shot.getRGB(x, y) & 0xFFFFFF) != 0)
                    r = (r == null) ? new Rectangle(x, y, 1, 1) : r.union(new Rectangle(x, y, 1, 1));
        return r;
    }

    // where a component stands in the window
    private Rectangle inFrame(Component c) throws Exception {
        // getBounds is relative to the parent, so the conversion starts from the parent's
        // coordinates.
        return onEdt(() -> SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), frame));
    }

    // the first component of that type, and with that text when one is given
    private <T extends Component> T find(Class<T> type, String text) {
        // Breadth-first, so the match nearest the frame wins.
        List<Container> todo = new ArrayList<Container>();
        todo.add(frame);
        while (!todo.isEmpty()) {
            Container c = todo.remove(0);
            // Text is compared through AbstractButton, so callers give text only when looking for
            // buttons.
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
                return type.cast(c);
            for (Component child : c.getComponents())
                if (child instanceof Container)
                    todo.add((Container) child);
        }
        // null when nothing matches.
        return null;
    }

    // lets the window take its size and deliver the events that follow
    private void settle() throws Exception {
        // Waits up to 20 times 50 ms for the viewport to get a width, then 200 ms more for resize
        // events.
        for (int i = 0; i < 20 && frame.viewportSize().width == 0; i++)
            Thread.sleep(50);
        Thread.sleep(200);
        // An empty task on the event thread returns only after events queued before it have been
        // handled.
        onEdt(() -> null);
    }

    private static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        // invokeAndWait runs the task on the event thread; task.get returns its value or rethrows
        // its failure wrapped in an ExecutionException.
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
