/*
 * Creates one shared factory lazily on the first call to instance(); each createMainToolBar call
 * builds a new MainToolBar for the given frame.
 */
package hk.zendeto.cse.lantern.ui;

public class ToolBarFactory {

	private static ToolBarFactory instance = null;

	public static ToolBarFactory instance() {
		if (instance == null) {
			instance = new ToolBarFactory();
		}
		return instance;
	}

	public MainToolBar createMainToolBar(MainFrame parent) {
		return new MainToolBar(parent);
	}

}
