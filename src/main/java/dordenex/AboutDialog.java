/*
 * Builds a small non-modal about dialog from five labels placed at fixed pixel positions. All
 * content is set once in the constructor and never changes. The heading, link and feature list use
 * HTML text so that a JLabel can show centring, a link style and a numbered list.
 */
package dordenex;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

// About box listing the viewer's features.
public final class AboutDialog extends JDialog {

	private JLabel titleLabel;
	private JLabel linkLabel;
	private JLabel featuresLabel;
	private JLabel runtimeLabel;
	private JLabel feedbackLabel;

	public AboutDialog(final Frame frame) {
		// Passing false makes the dialog non-modal, so the owner frame keeps taking input while it
		// is open.
		super(frame, false);

		titleLabel = new JLabel();
		linkLabel = new JLabel();
		featuresLabel = new JLabel();
		runtimeLabel = new JLabel();
		feedbackLabel = new JLabel();

		// Closing the dialog disposes it and releases its native resources instead of only hiding
		// it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Image Viewer Beta");
		setResizable(false);
		// With no layout manager, each label shows only where its own setBounds puts it.
		getContentPane().setLayout(null);

		titleLabel.setFont(new java.awt.Font("Courier New", Font.PLAIN, 14));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("<html><h2 align=\"center\"> Image Viewer Beta </h2></html>");
		getContentPane().add(titleLabel);
		titleLabel.setBounds(10, 10, 290, 40);

		linkLabel.setFont(new java.awt.Font("Courier New", Font.PLAIN, 12));
		// JLabel only draws the link; it does not respond to clicks.
		linkLabel.setText(
                    "<html>Visit <a href=\"www.pictureviewer.example\">www.pictureviewer.example</a> for more Free tools and games</html>");
		getContentPane().add(linkLabel);
		linkLabel.setBounds(20, 160, 280, 30);

		featuresLabel.setFont(new java.awt.Font("Courier New", Font.PLAIN, 12));
		featuresLabel.setText("<html><ol>  <li> Explorer style navigation </li>" +
							  " <li> Resize, Rotate, Auto Adjust </li>" +
							  " <li> Adjust brightness, sharp, blur </li>" +
							  " <li> Edge detection, make Gray </li> </ol></html>");
		getContentPane().add(featuresLabel);
		featuresLabel.setBounds(20, 50, 260, 60);

		runtimeLabel.setFont(new java.awt.Font("Courier New", Font.PLAIN, 12));
		runtimeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		runtimeLabel.setText("Runs on Java 1.4 or higher");
		getContentPane().add(runtimeLabel);
		runtimeLabel.setBounds(30, 120, 250, 14);

		feedbackLabel.setFont(new java.awt.Font("Courier New", Font.PLAIN, 12));
		feedbackLabel.setHorizontalAlignment(SwingConstants.CENTER);
		feedbackLabel.setText("Please send feedback to feedback@pictureviewer.example");
		getContentPane().add(feedbackLabel);
		feedbackLabel.setBounds(0, 140, 310, 14);

		// setSize overrides the size pack chose, so every label's bounds must fit inside 315 x 220
		// after the window decorations are taken out.
		pack();
		setSize(315, 220);
	}
}
