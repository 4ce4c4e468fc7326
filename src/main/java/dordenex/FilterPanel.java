/*
 * Builds a fixed-position Swing control panel for image adjustment and turns each user action on
 * its controls into a PropertyChangeEvent for one registered listener. The constructor creates
 * every control and places it with absolute bounds. It then registers the panel itself as the
 * change listener of the spinner and the slider, and as the action listener of the other controls.
 * stateChanged and actionPerformed map the event source to an event name, show a wait cursor, and
 * pass the event to notifyListener with the source component as both old and new value. Nothing is
 * reported until setListener is called, and resetControls puts the controls back to their starting
 * values.
 */
package dordenex;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * FilterPanel - is a view to display image modification option
 * user interact to change image
 */
public final class FilterPanel
        extends JPanel
        implements ActionListener, ChangeListener {

    //===========================================
    private JButton aboutButton;
    /**
     * Starts checked; actionPerformed reports a toggle by identity as "AutoAdjust", not by the
     * action command set on it.
     */
    private JCheckBox autoAdjustBox;
    /**
     * Ranges from -100 to JSlider's default maximum of 100 and starts at 0; its value divided by
     * 100 gives the strength shown in its tooltip.
     */
    private JSlider brightnessSlider;
    /**
     * Makes the two radio buttons mutually exclusive, so choosing one clears the other.
     */
    private ButtonGroup displayGroup;
    private JButton blurButton;
    private JButton edgeButton;
    private JButton grayButton;
    private JButton sharpButton;
    private JSpinner sizeSpinner;
    private JLabel sizeLabel;
    private JLabel rotateLabel;
    private JLabel applyLabel;
    private JLabel brightnessLabel;
    private JSeparator bottomSeparator;
    private JSeparator leftSeparator;
    private JSeparator topLeftSeparator;
    private JSeparator rightSeparator;
    private JSeparator topRightSeparator;
    private JRadioButton onDisplayButton;
    private JRadioButton originalButton;
    /**
     * Offers rotation angles as strings; actionPerformed reports only its action command "rotate",
     * so the listener reads the chosen angle from the combo box passed as the event's value.
     */
    private JComboBox rotateCombo;
    //===========================================

    // listener receiving control events
    private PropertyChangeListener listener;


    //===========================================

    /** Creates the control panel */
    public FilterPanel() {

        displayGroup = new javax.swing.ButtonGroup();
        sizeSpinner = new JSpinner();
        sizeLabel = new JLabel();
        rotateLabel = new JLabel();
        brightnessSlider = new JSlider();
        edgeButton = new JButton();
        sharpButton = new JButton();
        blurButton = new JButton();
        grayButton = new JButton();
        autoAdjustBox = new JCheckBox();
        onDisplayButton = new JRadioButton();
        originalButton = new JRadioButton();
        applyLabel = new JLabel();
        bottomSeparator = new JSeparator();
        leftSeparator = new JSeparator();
        topLeftSeparator = new JSeparator();
        rightSeparator = new JSeparator();
        topRightSeparator = new JSeparator();
        brightnessLabel = new JLabel();
        rotateCombo = new JComboBox();
        aboutButton = new JButton();

        setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Image", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Courier New", Font.PLAIN, 14)));
        setMinimumSize(new Dimension(178, 269));
        // With no layout manager, each control is placed by the setBounds call after its add, so
        // moving or resizing a control means editing those coordinates.
        setLayout(null);

        // Starts at 100 and steps by 5 within 5 to 100, so the percent values run 100, 95, ..., 5
        // and never exceed 100.
        sizeSpinner.setModel(new SpinnerNumberModel(100, 5, 100, 5));
        add(sizeSpinner);
        sizeSpinner.setBounds(100, 20, 60, 22);

        sizeLabel.setFont(new Font("Courier New", Font.PLAIN, 14));
        sizeLabel.setText("% Size");
        add(sizeLabel);
        sizeLabel.setBounds(10, 20, 60, 20);

        rotateLabel.setFont(new Font("Courier New", Font.PLAIN, 13));
        rotateLabel.setText("Rotate");
        add(rotateLabel);
        rotateLabel.setBounds(10, 50, 60, 20);

        brightnessSlider.setMajorTickSpacing(5);
        brightnessSlider.setMinimum(-100);
        brightnessSlider.setMinorTickSpacing(1);
        brightnessSlider.setValue(0);
        brightnessSlider.setBorder(BorderFactory.createEtchedBorder());
        add(brightnessSlider);
        brightnessSlider.setBounds(10, 90, 170, 30);

        edgeButton.setFont(new Font("Courier New", Font.PLAIN, 12));
        edgeButton.setText("Edge");
        edgeButton.setToolTipText("Edge");
        // Only this button has an explicit action command. The other buttons leave it unset, so
        // getActionCommand returns their text, such as "Blur" or "Sharp".
        edgeButton.setActionCommand("Edgedetect");
        edgeButton.setBorder(BorderFactory.createEtchedBorder());
        edgeButton.setDefaultCapable(false);
        add(edgeButton);
        edgeButton.setBounds(10, 170, 70, 30);

        sharpButton.setFont(new Font("Courier New", Font.PLAIN, 12));
        sharpButton.setText("Sharp");
        sharpButton.setToolTipText("Sharp");
        sharpButton.setBorder(BorderFactory.createEtchedBorder());
        sharpButton.setDefaultCapable(false);
        add(sharpButton);
        sharpButton.setBounds(90, 130, 70, 30);

        blurButton.setFont(new Font("Courier New", Font.PLAIN, 12));
        blurButton.setText("Blur");
        blurButton.setToolTipText("Blur");
        blurButton.setBorder(BorderFactory.createEtchedBorder());
        blurButton.setDefaultCapable(false);
        add(blurButton);
        blurButton.setBounds(10, 130, 70, 30);

        grayButton.setFont(new Font("Courier New", Font.PLAIN, 12));
        grayButton.setText("Gray");
        grayButton.setToolTipText("Gray");
        grayButton.setBorder(BorderFactory.createEtchedBorder());
        grayButton.setDefaultCapable(false);
        add(grayButton);
        grayButton.setBounds(90, 170, 70, 30);

        autoAdjustBox.setSelected(true);
        autoAdjustBox.setText("Auto adjust on");
        autoAdjustBox.setToolTipText("Automatically adjust size, ...");
        autoAdjustBox.setActionCommand("AutoAdjustOn");
        autoAdjustBox.setBorder(null);
        add(autoAdjustBox);
        autoAdjustBox.setBounds(30, 290, 100, 20);

        onDisplayButton.setFont(new Font("Courier New", Font.PLAIN, 12));
        onDisplayButton.setText("On display image");
        onDisplayButton.setToolTipText("Filter will be applied on image on display, this allows multiple filter to be applied on a single image");
        onDisplayButton.setActionCommand("displayimage");
        displayGroup.add(onDisplayButton);
        // This extra listener is attached to onDisplayButton alone, in addition to the panel
        // itself, which is added further down.
        onDisplayButton.addActionListener(new EmptyActionListener(this));
        add(onDisplayButton);
        onDisplayButton.setBounds(20, 250, 140, 23);

        originalButton.setFont(new Font("Courier New", Font.PLAIN, 12));
        // Original image is the default choice, matching what resetControls restores.
        originalButton.setSelected(true);
        originalButton.setText("Original image");
        originalButton.setToolTipText("Filter will be applied on orignal image");
        originalButton.setActionCommand("originalimage");
        displayGroup.add(originalButton);
        add(originalButton);
        originalButton.setBounds(20, 230, 130, 23);

        applyLabel.setFont(new Font("Courier New", Font.PLAIN, 12));
        applyLabel.setText("Apply filter on ");
        add(applyLabel);
        applyLabel.setBounds(30, 210, 120, 14);
        add(bottomSeparator);
        bottomSeparator.setBounds(10, 280, 160, 10);

        // The four separators draw a box around the two radio buttons from x 10 to 170 and y 220
        // to 280. The top edge is split into a short left piece and a piece starting at x 140,
        // which leaves a gap where applyLabel sits.
        leftSeparator.setOrientation(SwingConstants.VERTICAL);
        add(leftSeparator);
        leftSeparator.setBounds(10, 220, 10, 60);
        add(topLeftSeparator);
        topLeftSeparator.setBounds(10, 220, 10, 10);

        rightSeparator.setOrientation(SwingConstants.VERTICAL);
        add(rightSeparator);
        rightSeparator.setBounds(170, 220, 10, 60);
        add(topRightSeparator);
        topRightSeparator.setBounds(140, 220, 30, 10);

        brightnessLabel.setFont(new Font("Courier New", Font.PLAIN, 14));
        brightnessLabel.setHorizontalAlignment(SwingConstants.CENTER);
        brightnessLabel.setLabelFor(brightnessSlider);
        brightnessLabel.setText(" << Dark  0 Brigh >>");
        add(brightnessLabel);
        brightnessLabel.setBounds(12, 70, 160, 20);

        rotateCombo.setFont(new Font("Courier New", Font.PLAIN, 12));
        // Index 0, angle "0", is the initial selection and the one resetControls restores.
        rotateCombo.setModel(new DefaultComboBoxModel(new String[]{"0", "90", "180", "270"}));
        rotateCombo.setToolTipText("Rotate image");
        rotateCombo.setActionCommand("rotate");
        add(rotateCombo);
        rotateCombo.setBounds(100, 50, 60, 22);

        aboutButton.setFont(new java.awt.Font("Courier New", Font.PLAIN, 12));
        aboutButton.setText("About");
        aboutButton.setBorder(BorderFactory.createEtchedBorder());
        add(aboutButton);
        aboutButton.setBounds(130, 309, 50, 30);

        // add listener
        sizeSpinner.addChangeListener(this);
        // Listeners are attached only after every control has its initial value, so the setup
        // above sends no events to the panel.
        rotateCombo.addActionListener(this);
        brightnessSlider.addChangeListener(this);
        autoAdjustBox.addActionListener(this);
        originalButton.addActionListener(this);
        onDisplayButton.addActionListener(this);
        blurButton.addActionListener(this);
        edgeButton.addActionListener(this);
        sharpButton.addActionListener(this);
        grayButton.addActionListener(this);
        aboutButton.addActionListener(this);

    }

    //-------------------------------------------

    /**
     * reset control panel ui when file changed
     */
    protected final void resetControls() {
        // Setting the slider, spinner and combo box from code goes through their models. A change
        // from a non-default value can therefore run stateChanged or actionPerformed and reach the
        // listener, while setSelected on the radio buttons fires no ActionEvent.
        this.brightnessSlider.setValue(0);
        this.sizeSpinner.setValue(new Integer(100));
        this.rotateCombo.setSelectedIndex(0);
        this.onDisplayButton.setSelected(false);
        // Selecting originalButton through the group clears onDisplayButton.
        this.originalButton.setSelected(true);
    }

    /**
     * size spinner or brightness slider changed,
     * report it to the listener
     */
    @Override
    public final void stateChanged(final ChangeEvent event) {
        // set the status of the program as running
        setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));

        // Stays null only for a source that is neither the spinner nor the slider, which the
        // constructor's registrations never produce.
        String eventName = null;
        double tmpDouble;
        int tmpInt;
        Object source = event.getSource();

        if (source == this.sizeSpinner) {
            eventName = "sizeChanged";
        }
        else if (source == this.brightnessSlider) {
            eventName = "bright";
            tmpInt = brightnessSlider.getValue();
            // Example: a value of -25 gives 0.25 and the tooltip "Darken by 0.25"; a value of 40
            // gives "Brighten by 0.4".
            tmpDouble = Math.abs(tmpInt / 100.0);

            if (tmpInt != 0) {
                this.brightnessSlider.setToolTipText((tmpInt < 0) ?
                        "Darken by " + tmpDouble : "Brighten by " + tmpDouble);
            }
            else {
                // At 0 the tooltip is removed rather than showing a zero strength.
                this.brightnessSlider.setToolTipText(null);
            }

        }

        // The listener is called directly, not through PropertyChangeSupport, so the event is
        // delivered even though old and new value are the same object. The listener reads the
        // current value from that component.
        notifyListener(new PropertyChangeEvent(this,
                eventName,
                source,
                source));
        // The wait cursor covers only the synchronous listener call and is restored once
        // propertyChange returns.
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    }

    //-------------------------------------------

    @Override
    public final void actionPerformed(ActionEvent event) {
        // if about button clicked
        String eventName = null;
        Object source = event.getSource();

        // AboutDialog is view of aboutbox
        if (source == this.aboutButton) {
            // Shows the about dialog and returns, so this button never produces an event for the
            // listener.
            Starter.showAboutDialog();
            return;
        }
        else if (source == this.originalButton || source == this.onDisplayButton) {
            // report filter apply or oringal
            if (source == this.originalButton) {
                // The radio choice is reported as the string form of ImageProcessor's source
                // constants rather than as the buttons' action commands.
                eventName = String.valueOf(ImageProcessor.SOURCE_ORIGINAL);
            }
            else {
                eventName = String.valueOf(ImageProcessor.SOURCE_RESULT);
            }
        }
        // buttons and combo box report their action command
        else if (source instanceof javax.swing.JButton)
            eventName = ((javax.swing.JButton) source).getActionCommand();
        else if (source instanceof javax.swing.JComboBox)
            eventName = ((javax.swing.JComboBox) source).getActionCommand();
        else if (source == this.autoAdjustBox)
            eventName = "AutoAdjust";

        // report event to controller
        setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
        // Each registered control matches one branch above, so eventName is set for every event
        // that reaches this call.
        notifyListener(new PropertyChangeEvent(this,
                eventName,
                source,
                source));
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
    }

    //-------------------------------------------

    public final void setListener(PropertyChangeListener listener) {
        // Holds a single listener; a later call replaces it, and null stops all notifications.
        this.listener = listener;
    }


    //-------------------------------------------

    private void notifyListener(PropertyChangeEvent event) {
        // Events raised before setListener is called are dropped.
        if (listener != null) {
            listener.propertyChange(event);
        }
    }

}
