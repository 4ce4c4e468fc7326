/*
 * Runnable that creates a Starter and shows the viewer when run.
 */
package dordenex;

final class Launcher implements Runnable {

	// opens the viewer.
	public void run() {
		Starter starter = new Starter();
		starter.showViewer();
	}
}
