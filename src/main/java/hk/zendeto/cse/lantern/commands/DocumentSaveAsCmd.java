/*
 * Saves to a newly chosen file: doIt always asks for a name through askFileName and calls save
 * only when a name was given.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.icons.IconCatalog;

/**
 * Command to save to a new file.
 * 
 */
public class DocumentSaveAsCmd extends SaveCmd {

    /**
     * ID for serialization.
     */
    private static final long serialVersionUID = 7789061062745803571L;

    /**
     * Initialize.
     */
    public DocumentSaveAsCmd() {
        super("FileSaveAs", IconCatalog.FILE_SAVE_AS_ICON);
    }

    @Override
    public void doIt() {
        String name = askFileName();

        if (name != null) {
            save(name);
        }
    }
}
