package org.xmlvm.iphone;

/**
 * Stand-in for the UIKit application and its main run loop. main launches the application class,
 * then runs its timers on this thread until the process is asked to end (Ctrl-C, SIGTERM), when
 * the application is told it will terminate.
 */
public abstract class UIApplication {
	public abstract void applicationDidFinishLaunching(UIApplication app);

	public void applicationWillTerminate(UIApplication app) {
	}

	public static void main(String[] args, Class<? extends UIApplication> appClass) throws Exception {
		final UIApplication app = appClass.getDeclaredConstructor().newInstance();
		final Object runLoop = new Object();
		synchronized (runLoop) {
			app.applicationDidFinishLaunching(app);
		}
		System.out.println("UIApplication stand-in: " + appClass.getName() + " launched, Ctrl-C terminates it");
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				synchronized (runLoop) {
					app.applicationWillTerminate(app);
				}
				System.out.println("UIApplication stand-in: " + appClass.getName() + " terminated");
			}
		});
		while (true) {
			synchronized (runLoop) {
				NSTimer.fireDue();
			}
			// Timers are polled every 5 ms, so they can fire up to that late, while the device's
			// run loop sleeps until the firing time.
			Thread.sleep(5);
		}
	}
}
