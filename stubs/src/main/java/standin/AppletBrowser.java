package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a web browser showing an applet: the page's applet in a window of its own.
 * 
 * Usage: AppletBrowser APPLET_CLASS CODEBASE_URL [NAME=VALUE ...]
 * 
 * The codebase and the NAME=VALUE parameters are what the applet tag would give. The applet is
 * initialised and started; when the window is closed it is stopped and destroyed.
 */
public class AppletBrowser implements AppletStub {
	private URL codeBase;
	private Map<String, String> parameters = new HashMap<String, String>();
	private boolean active;

	public static void main(String[] args) throws Exception {
		final Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		final AppletBrowser browser = new AppletBrowser();
		browser.codeBase = new URL(args[1]);
		for (int i = 2; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			browser.parameters.put(pair[0], pair[1]);
		}
		applet.setStub(browser);

		final Frame frame = new Frame(args[0]);
		frame.add(applet);
		applet.init();
		frame.pack();
		frame.setResizable(false);
		frame.setVisible(true);
		applet.start();
		browser.active = true;

		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				browser.active = false;
				applet.stop();
				applet.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * The document base is the codebase here, while a browser gives the URL of the HTML page,
	 * which may differ.
	 */
	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	/**
	 * No context here, unlike a browser, so an applet that calls through it gets a
	 * NullPointerException.
	 */
	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
