/*
 * Loads a fixed set of Swing image icons from resource files bundled with the classes and exposes
 * each one as a shared constant. All icons are read the first time the class is initialised, in
 * declaration order, through the single private loader. Each constant is one ImageIcon instance
 * that every user reads, so it is loaded only once.
 */
package hk.zendeto.cse.lantern.ui.icons;

import javax.swing.ImageIcon;

// static class whose sole goal is to hold ImageIcon(s) in the application
//　静态类，用来存放所有ImageIcon，之后的软件中使用Icon，只要在这里添加就可以
public class IconCatalog {
	/**
	 * Relative paths like this resolve against this class's own package, so the file is expected
	 * under the icons package's openoffice folder, not at the classpath root.
	 */
	public static final ImageIcon ALIGN_CENTER_ICON = loadIcon("openoffice/sc_aligncenter.png");
	public static final ImageIcon ALIGN_DOWN_ICON = loadIcon("openoffice/sc_aligndown.png");
	public static final ImageIcon ALIGN_LEFT_ICON = loadIcon("openoffice/sc_objectalignleft.png");
	public static final ImageIcon ALIGN_MIDDLE_ICON = loadIcon("openoffice/sc_alignmiddle.png");
	public static final ImageIcon ALIGN_RIGHT_ICON = loadIcon("openoffice/sc_objectalignright.png");
	public static final ImageIcon ALIGN_UP_ICON = loadIcon("openoffice/sc_alignup.png");
	public static final ImageIcon AUTO_RENAME_NODES_ICON = loadIcon("openoffice/sc_editglossary.png");
	public static final ImageIcon CONVERT_DATA_ICON = loadIcon("openoffice/sc_datafilterspecialfilter.png");
	public static final ImageIcon CREATE_DEPENDENCY_ICON = loadIcon("openoffice/sc_linearrowend.png");
	public static final ImageIcon CREATE_NODE_ICON = loadIcon("openoffice/sc_ellipse.png");
	public static final ImageIcon FILE_EXPORT_ICON = loadIcon("openoffice/sc_exportto.png");
	public static final ImageIcon FILE_NEW_ICON = loadIcon("openoffice/sc_newdoc.png");
	public static final ImageIcon FILE_OPEN_ICON = loadIcon("openoffice/sc_open.png");
	public static final ImageIcon FILE_PRINT_ICON = loadIcon("openoffice/sc_print.png");
	public static final ImageIcon FILE_QUIT_ICON = loadIcon("openoffice/sc_quit.png");
	public static final ImageIcon FILE_SAVE_AS_ICON = loadIcon("openoffice/sc_saveas.png");
	public static final ImageIcon FILE_SAVE_ICON = loadIcon("openoffice/sc_save.png");
	public static final ImageIcon GENERATE_BAR_DIAGRAMS_ICON = loadIcon("openoffice/typebar_16.png");
	public static final ImageIcon HELP_ICON = loadIcon("openoffice/sc_helperdialog.png");
	/**
	 * The two lantern images differ only in pixel size, 32 by 32 here and 128 by 128 below, so
	 * callers pick one by the size they need.
	 */
	public static final ImageIcon LANTERN_SMALL_ICON = loadIcon("lantern/lantern32x32.png");
	public static final ImageIcon LANTERN_LARGE_ICON = loadIcon("lantern/lantern128x128.png");
	public static final ImageIcon LAYOUT_TREE_ICON = loadIcon("openoffice/sc_beziermove.png");
	public static final ImageIcon OPEN_EXAMPLE_ICON = loadIcon("openoffice/sc_dbreportopen.png");
	public static final ImageIcon REDO_ICON = loadIcon("openoffice/sc_redo.png");
	public static final ImageIcon ROTATE_NODES_ICON = loadIcon("openoffice/sc_toggleobjectrotatemode.png");
	public static final ImageIcon SELECT_ALL_ICON = loadIcon("openoffice/sc_selectall.png");
	public static final ImageIcon SELECT_ICON = loadIcon("openoffice/sc_selectmode.png");
	public static final ImageIcon SELECT_NODES_BY_NAME_ICON = loadIcon("openoffice/sc_searchdialog.png");
	public static final ImageIcon UNDO_ICON = loadIcon("openoffice/sc_undo.png");
	public static final ImageIcon ZOOM_ICON = loadIcon("openoffice/sc_zoom.png");
	public static final ImageIcon ZOOM_IN_ICON = loadIcon("openoffice/sc_zoomin.png");
	public static final ImageIcon ZOOM_OUT_ICON = loadIcon("openoffice/sc_zoomout.png");
	public static final ImageIcon ZOOM_PAGE_ICON = loadIcon("openoffice/sc_zoompage.png");
	public static final ImageIcon ZOOM_RESET_ICON = loadIcon("openoffice/sc_zoom100percent.png");
	public static final ImageIcon ZOOM_WIDTH_ICON = loadIcon("openoffice/sc_zoompagewidth.png");

	/**
	 * Loaded the same way as the toolbar icons above; only the file name and constant differ.
	 */
	public static final ImageIcon CHECK_OFF_ICON = loadIcon("openoffice/checkbox_off_background.png");

	/**
	 * The up and over images come as a pair so one control can show different pictures when idle
	 * and when hovered.
	 */
	public static final ImageIcon DELETE_UP_ICON = loadIcon("openoffice/delete_up.png");
	public static final ImageIcon DELETE_OVER_ICON = loadIcon("openoffice/delete_over.png");

	/**
	 * getResource returns null when a path is missing, and ImageIcon's URL constructor then
	 * throws. Because every constant calls this during static initialisation, one wrong path stops
	 * the whole class from loading, so no icon in it can be used.
	 */
	private static ImageIcon loadIcon(String path) {
	  //getResource,源代码中已经说明返回路径，没有返回null
		return new ImageIcon(IconCatalog.class.getResource(path));
	}
}
