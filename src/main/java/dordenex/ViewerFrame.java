package dordenex;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * ViewerFrame is the main window: it shows the image selected in the
 * folder tree, with the tree and the control panel on the right side.
 */
public final class ViewerFrame extends JFrame implements TreeExpansionListener, TreeSelectionListener {

    // holds the control panel
    private JPanel cardPanel;
    private JSplitPane mainSplit;
    private JScrollPane cardScroll;
    // display available folders on computer
    private JTree tree;
    private DefaultMutableTreeNode rootNode;
    private DefaultTreeModel treeModel;
    private FileLister fileSystem;
    // scrollable tree and image panel
    private JScrollPane treeScroll;
    private JScrollPane imageScroll;
    // for tree and controls
    private JSplitPane treeSplit;
    // receives file change and resize events
    private PropertyChangeListener listener;
    // canvas for drawing and display image
    private ImagePanel imagePanel;
    // control panel to modify image
    private FilterPanel controlPanel;
    private Dimension screenSize;
    private ImageProcessor controller;
    // set default cursor and waiting cursor
    private static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    private static final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    //===========================================

    public ViewerFrame(final ImagePanel imagePanel, ImageProcessor controller) {
        this.imagePanel = imagePanel;
        this.controller = controller;
        fileSystem = new FileLister();
        screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Uses full screen width and 96% of the height. Multiplying before the integer division
        // keeps precision: 1080 high gives 96*1080/100 = 1036.
        setSize(screenSize.width, 96*screenSize.height/100);
        // Must run before the lines below, because it creates imageScroll and cardPanel.
        buildUi();

        imageScroll.setViewportView(this.imagePanel);

        // controls are added to card
        controlPanel = new FilterPanel();
        // "Control" is the card's name in the CardLayout.
        cardPanel.add("Control", controlPanel);
        // Control panel events go straight to the controller, not through this frame's single
        // listener.
        controlPanel.setListener(controller);
    }

    //-------------------------------------------

    /**
     * Set preferred size of image panel:
     * a minimal size when reset, else the size given by the controller
     */
    protected final void resizeImagePanel(boolean reset) {

        // On reset the panel shrinks to 2x2, so the scroll pane has nothing to scroll, and the
        // controller keeps the viewport's size to fit to.
        // setPreferredSize also revalidates the containers up to this frame.
        if (reset) {
            controller.resetPanelSize(viewportSize().width, viewportSize().height);
            imagePanel.setPreferredSize(new Dimension(2, 2));
        }
        else {
            imagePanel.setPreferredSize(controller.getPanelSize());
        }
    }

    //-------------------------------------------

    /**
     * return current size of the image viewport
     */
    protected final Dimension viewportSize() {
        // This is the visible image area, not the frame. It excludes the tree side and the scroll
        // bars, and it is 0x0 until the frame has been laid out.
        return (new Dimension(imageScroll.getViewport().getWidth(),
                imageScroll.getViewport().getHeight()));
    }

    //-------------------------------------------

    @Override
    public final void treeCollapsed(TreeExpansionEvent event) {
    }

    //===========================================
    /**
     * display the files inside a folder
     * and add images inside that folder to tree
     */
    @Override
    public final void treeExpanded(TreeExpansionEvent event) {

        // Get the selected tree node
        DefaultMutableTreeNode selNode =
                (DefaultMutableTreeNode) event.getPath().
                        getLastPathComponent();
        // If the selected node has no children, populate it with
        // a list of its sub-directories and files

        if ((selNode != null) && (selNode.getChildCount() < 1)) {
            try {
                String selPath = buildPath(selNode);
                if (selPath == null)
                    return;
                File selFile = new File(selPath);

                // get list of subfolder
                Vector<String> vec = new Vector<String>();
                if (selFile.isDirectory()) {
                    // listFiles returns null for a folder that cannot be read. The
                    // NullPointerException this causes is caught below and leaves the node empty.
                    File[] files = selFile.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        // Only the name is stored; buildPath rebuilds the full path from the node
                        // labels.
                        if (files[i].isDirectory() &&
                                files[i].getName().length() > 0) {
                            vec.add(files[i].getName());
                        }
                    }
                } // end if
                String subdirs[] = new String[vec.size()];
                vec.copyInto(subdirs);
                // sort list directory..
                Arrays.sort(subdirs, String.CASE_INSENSITIVE_ORDER);
                // add child node
                addChildNodes(subdirs, selNode, true);

                String[] images = fileSystem.
                        listImages(buildPath(selNode));
                // add image files as leaf nodes
                addChildNodes(images, selNode, false);
            } catch (NullPointerException e) {
            }
        } // end if

    } // end treeExpanded


    //-------------------------------------------

    @Override
    public final void valueChanged(TreeSelectionEvent event) {

        // Fires on every selection change, including selections of folders and drives; those
        // return early below.
        DefaultMutableTreeNode selectedTreeNode =
                (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

        // not selected
        if (selectedTreeNode == null)
            return;

        // The root "Drives" gives an empty path and is no file.
        String selectedFileName = buildPath(selectedTreeNode);
        if (selectedFileName == null || selectedFileName.length() == 0)
            return;

        File selectedFile = new File(selectedFileName);
        // Any path that no longer exists gets this message, for example a drive with no medium
        // inserted.
        if (!selectedFile.exists()) {
            JOptionPane.showMessageDialog(this,
                    "The Device is not ready.",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // skip if directory is selected
        else if (selectedFile.isDirectory())
            return;

        // show wait cursor while the file is loaded
        tree.setCursor(waitCursor);
        // buildPath ends every path with a separator, so a file path carries a trailing one. For
        // example, "/home/a.jpg/" becomes "/home/a.jpg".
        if (selectedFileName.endsWith(File.separatorChar + ""))
            selectedFileName = selectedFileName.substring(0, selectedFileName.length() - 1);

        // reset control panel
        controlPanel.resetControls();
        // Old and new values are equal. PropertyChangeSupport would drop such an event, but it is
        // delivered directly, so it always arrives.
        notifyListener(new PropertyChangeEvent(this,
                "fileChanged",
                selectedFileName,
                selectedFileName));
        tree.setCursor(defaultCursor);
    }

    //===========================================
    /**
     * Build child node path
     *
     * @param selNode Currently selected node in tree
     * @return path of the node, empty for the root node
     */
    private static String buildPath(DefaultMutableTreeNode selNode) {

        // Walks from the node up to the root, drops the root, and joins the labels, adding a
        // separator only where a label lacks one. Drives > "/" > "home" > "a.png" gives
        // "/home/a.png/". The root alone gives "". A null node throws EmptyStackException at the
        // pop.
        String str1, str2;
        Stack<DefaultMutableTreeNode> stack =
                new Stack<DefaultMutableTreeNode>();
        DefaultMutableTreeNode node = selNode;
        // build path from current selected node
        while (node != null) {
            stack.push(node);
            // get parent node
            node = (DefaultMutableTreeNode) node.getParent();
        }
        // build string
        str1 = "";
        stack.pop(); // eliminate root
        while (stack.size() > 0) {
            str2 = stack.pop().toString().trim();
            str1 += str2;
            if (str1.charAt(str1.length() - 1) != File.separatorChar)
                str1 += File.separatorChar;
        }
        return (str1);
    }

    //===========================================

    private void addChildNodes(String[] subdirs,
                               DefaultMutableTreeNode parentNode,
                               boolean allowChild) {
        DefaultMutableTreeNode tempNode = null;

        // add each files as node
        for (int i = 0; i < subdirs.length; i++) {
            // Appended in array order through the model, so the tree view receives insertion
            // events.
            tempNode = new DefaultMutableTreeNode(subdirs[i]);
            tempNode.setAllowsChildren(allowChild);
            treeModel.insertNodeInto(tempNode, parentNode,
                    parentNode.getChildCount());
        }
    }

    //-------------------------------------------------

    public final void addPropertyChangeListener(PropertyChangeListener listener) {
        // Replaces rather than adds: only one listener is kept, and it receives only events sent
        // through notifyListener.
        this.listener = listener;
    }


    //------------------------------------------------------

    private void notifyListener(PropertyChangeEvent event) {
        if (listener != null) {
            listener.propertyChange(event);
        }
    }


    //===========================================
    /**
     * create frame to show image on left side
     * and file browser with controls on right side
     */

    private void buildUi() {

        mainSplit = new JSplitPane();
        imageScroll = new JScrollPane();
        treeSplit = new JSplitPane();
        treeScroll = new JScrollPane();

        // to display file system in folder
        rootNode = new DefaultMutableTreeNode("Drives");
        treeModel = new DefaultTreeModel(rootNode);
        // Leaf status then follows allowsChildren, so an unscanned folder still shows an expand
        // handle.
        treeModel.setAsksAllowsChildren(true);
        // display drive lists - root
        String[] roots = FileLister.getRoots();
        for (int i = 0; i < roots.length; i++) {
            DefaultMutableTreeNode rootChild =
                    new DefaultMutableTreeNode(roots[i]);
            rootNode.add(rootChild);
        }
        // create tree
        tree = new JTree(treeModel);
        tree.setShowsRootHandles(true);
        tree.addTreeExpansionListener(this);
        tree.addTreeSelectionListener(this);
        // This client property is read by the Metal look and feel.
        tree.putClientProperty("JTree.lineStyle", "Angled");


        // to display control panel
        cardScroll = new JScrollPane();
        cardPanel = new JPanel();

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("Image Viewer");
        addComponentListener(new FrameResizeListener(this));

        // Vertical split: the tree sits in the top 350 px and the controls below it.
        treeSplit.setDividerLocation(350);
        treeSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
        treeSplit.setAutoscrolls(true);
        treeSplit.setOneTouchExpandable(true);
        treeSplit.addComponentListener(new SplitResizeListener(this));

        treeScroll.setViewportView(tree);
        treeSplit.setTopComponent(treeScroll);
        // The scroll pane scrolls only when its viewport is smaller than this 186x319 size.
        cardPanel.setMinimumSize(new java.awt.Dimension(186, 319));
        cardPanel.setPreferredSize(new java.awt.Dimension(186, 319));
        cardPanel.setLayout(new CardLayout());
        cardScroll.setViewportView(cardPanel);

        treeSplit.setBottomComponent(cardScroll);
        mainSplit.setOneTouchExpandable(true);
        // Leaves about 200 px for the tree and controls; a 1920 px wide screen puts the divider at
        // 1720.
        mainSplit.setDividerLocation(screenSize.width - 200);

        mainSplit.setRightComponent(treeSplit);
        mainSplit.setLeftComponent(imageScroll);
        getContentPane().add(mainSplit, "Center");
    }


    //===========================================
    //===========================================
    // Event handling
    //===========================================

    /**
     *  set status as waiting
     */
    static void onFrameResized(ViewerFrame f, ComponentEvent evt) {
        // Sends the image viewport size, not the frame size, as both old and new value. The wait
        // cursor covers the listener call.
        Dimension tmpDimension;

        f.setCursor(waitCursor);
        // get  viewport size
        tmpDimension = new Dimension(f.imageScroll.getViewport().getWidth(),
                f.imageScroll.getViewport().getHeight());
        f.notifyListener(new PropertyChangeEvent(f,
                "componentResized",
                tmpDimension,
                tmpDimension));
        f.setCursor(defaultCursor);
    }

    //===========================================

    /**
     *  set status as waiting
     */
    static void onSplitResized(ViewerFrame f, ComponentEvent evt) {
        // Same report as onFrameResized, for divider moves that leave the frame size unchanged.
        Dimension tmpDimension;

        f.setCursor(waitCursor);
        // get  viewport size
        tmpDimension = new Dimension(f.imageScroll.getViewport().getWidth(),
                f.imageScroll.getViewport().getHeight());
        f.notifyListener(new PropertyChangeEvent(f,
                "componentResized",
                tmpDimension,
                tmpDimension));
        f.setCursor(defaultCursor);
    }
}
