/*
 * Action listener that does nothing; its constructor ignores the given panel.
 */
package dordenex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EmptyActionListener implements ActionListener {

	EmptyActionListener(final FilterPanel panel) {

	}

	public void actionPerformed(final ActionEvent e) {

	}
}
