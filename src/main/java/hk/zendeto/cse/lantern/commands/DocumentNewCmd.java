/*
 * Starts a blank document by showing a new graph panel with no file name and then calling
 * AnalysisFrame.reset.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.ui.AnalysisFrame;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;

/**
 * Creates a new, empty document.
 */
public class DocumentNewCmd extends Cmd<Void, Void> {

    /**
     * ID used for serialization.
     */
    private static final long serialVersionUID = 6638711833663656715L;

    /**
     * Initialize.
     */
    public DocumentNewCmd() {
        super("FileNew", IconCatalog.FILE_NEW_ICON);
    }

    @Override
    public void doIt() {
        getParentFrame().showNewGraphPanel(null);
        AnalysisFrame.reset();
    }
}
