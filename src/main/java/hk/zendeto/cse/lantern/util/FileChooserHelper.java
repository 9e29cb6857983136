package hk.zendeto.cse.lantern.util;

import java.awt.Component;
import java.io.File;
import java.util.Collection;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A helper to show a <code>JFileChooser</code> to the user and remembers the
 * last accessed directory for later use.
 * 
 */
public class FileChooserHelper {
  /**
   * Shared by every chooser opened through this class, and starts at the user's home directory.
   */
  private static String lastDirectory = System.getProperty("user.home");

  /**
   * Similar to
   * {@link #askForFile(Component, String, boolean, Collection)}, except
   * that it uses the provided file chooser.
   */
  public static String askForFile(Component parent, JFileChooser fc,
      String originalFileName, boolean save) {
    // A null name is replaced so that setSelectedFile always receives a File.
    if (originalFileName == null) {
      originalFileName = "";
    }

    fc.setCurrentDirectory(new File(lastDirectory));
    fc.setSelectedFile(new File(originalFileName));

    int result = save ? fc.showSaveDialog(parent) : fc.showOpenDialog(parent);

    // The remembered directory changes only when the user approves a file. Cancelling keeps the
    // previous one.
    if (result == JFileChooser.APPROVE_OPTION) {
      lastDirectory = fc.getSelectedFile().getParent();
    }

    return result == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile()
        .getPath() : null;
  }

  /**
   * Shows a file chooser using the given parent component.
   * 
   * @param parent
   *          The parent component where the file is to be located. Can be
   *          <code>null</code>.
   * @param originalFileName
   *          The file name for specifying the file for performing a save or
   *          opens operation. Can be <code>null</code>.
   * @param save
   *          <code>true</code> if this is for save operation.
   * @param filters
   *          The file filters to be added. Can be <code>null</code>. If it is
   *          <code>null</code>, it will not add any file filters.
   * @return The selected file, or <code>null</code> if file chooser was
   *    cancelled.
   */
  public static String askForFile(Component parent, String originalFileName,
      boolean save, Collection<FileFilter> filters) {
    // If originalFileName matches several filters, the last match wins; if it matches none, the
    // first filter is selected.
    JFileChooser chooser = new JFileChooser(lastDirectory);

    if (filters != null) {
      FileFilter selected = null;
      
      for (FileFilter filter : filters) {
        chooser.addChoosableFileFilter(filter);
        
        if (selected == null) {
          // default to selecting the first file filter
          selected = filter;
        }
        
        if (originalFileName != null
            && filter.accept(new File(originalFileName))) {
          // select the file filter that matches the file to open
          selected = filter;
        }
      }
      
      // do not use the accept-all filter
      chooser.setAcceptAllFileFilterUsed(false);
      
      if (selected != null) {
        chooser.setFileFilter(selected);
      }
    }

    return askForFile(parent, chooser, originalFileName, save);
  }

  public static String getLastDirectory() {
    return lastDirectory;
  }

  public static void setLastDirectory(String directory) {
    lastDirectory = directory;
  }
}
