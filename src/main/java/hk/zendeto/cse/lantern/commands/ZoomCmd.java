/*
 * Changes the current editor's scale according to one of six zoom kinds. The kind is fixed at
 * construction and picks the command name and icon passed to the Cmd constructor. When doIt runs,
 * the kind also picks the ratio: twice or half the current scale for IN and OUT, a fixed value for
 * RESET, and values computed by a ZoomHelper for the page, width and height fits. doIt passes that
 * ratio to setScale and then calls damageAll on the editor.
 */
package hk.zendeto.cse.lantern.commands;

import hk.zendeto.cse.lantern.Editor;
import hk.zendeto.cse.lantern.ui.icons.IconCatalog;

import javax.swing.ImageIcon;

/**
 * Command that zooms the current canvas.
 */
public class ZoomCmd extends Cmd<Void, Void>
{
    
    // Nested Definitions
    //-------------------------------------------------------------------------
    
    /**
     * The zoom commands that can be executed with this command.
     */
    public static enum Kind {
        HEIGHT, IN, OUT, PAGE, RESET, WIDTH
    }

    
    // Static Variables and Initialization
    //-------------------------------------------------------------------------
    
    /**
     * The generated serial version UID.
     */
    private static final long serialVersionUID = -3534108630068260656L;
    
    
    // Static Methods
    //-------------------------------------------------------------------------
    
    /**
     * Returns the icon for the given command kind.
     * 
     * @param kind the command being executed
     * @return the icon
     */
    private static ImageIcon getIcon(Kind kind)
    {
        // These lookups are static because the constructor calls them inside the super(...)
        // arguments, before any instance field exists. HEIGHT maps to no icon and returns null.
        switch (kind) {
        case IN:
            return IconCatalog.ZOOM_IN_ICON;
        case OUT:
            return IconCatalog.ZOOM_OUT_ICON;
        case RESET:
            return IconCatalog.ZOOM_RESET_ICON;
        case PAGE:
            return IconCatalog.ZOOM_PAGE_ICON;
        case WIDTH:
            return IconCatalog.ZOOM_WIDTH_ICON;
        case HEIGHT:
            return null;
        }
        
        // Reached only by a Kind constant that has no case above.
        return null;
    }

    /**
     * Returns the command for this command kind.
     * 
     * @param kind the command being executed
     * @return the name of the command
     */
    private static String getName(Kind kind)
    {
        // Each kind has its own name string, and HEIGHT, WIDTH and PAGE use distinct names, so the
        // six commands never share a name.
        switch (kind) {
        case HEIGHT:
            return "ZoomPageHeight";
        case IN:
            return "ZoomIn";
        case OUT:
            return "ZoomOut";
        case PAGE:
            return "ZoomPage";
        case RESET:
            return "ZoomReset";
        case WIDTH:
            return "ZoomPageWidth";
        }
        
        return null;
    }
    
    
    // Fields
    //-------------------------------------------------------------------------
    
    /**
     * Zoom helper.
     */
    private final ZoomHelper helper;

    /**
     * Kind of zoom command that needs executing.
     */
    private final Kind kind;

    
    // Constructors
    //-------------------------------------------------------------------------
    
    /**
     * Creates a new zoom command for the given kind of zooming to be performed.
     * 
     * @param kind kind of zoom command
     */
    public ZoomCmd(Kind kind)
    {
        super(getName(kind), getIcon(kind));

        this.kind = kind;
        
        // The helper is built once per command from getParentFrame(), after super has run, and
        // only the PAGE, WIDTH and HEIGHT kinds use it.
        helper = new ZoomHelper(getParentFrame());
    }

    
    // Override Hook Methods
    //-------------------------------------------------------------------------
    
    /* (non-Javadoc)
     * @see hk.zendeto.cse.lantern.commands.Cmd#doIt()
     */
    @Override
    public void doIt()
    {
        Editor editor = getEditor();
        
        double ratio = getZoomRatio();
        // RESET returns 0.0, which becomes scale 1.0; a 0.0 from a helper fit is turned into 1.0
        // in the same way.
        double scale = ratio == 0.0 ? 1.0 : ratio;
        
        editor.setScale(scale);
        editor.damageAll();
    }


    // Methods
    //-------------------------------------------------------------------------
    
    /**
     * Returns the zoom ratio for the current kind of zoom command.
     * 
     * @return zoom ratio
     */
    private double getZoomRatio()
    {
        // IN and OUT double and halve the current scale, which doIt passes to setScale unchanged.
        switch (kind) {
        case IN:
            return getEditor().getScale() * 2.0;
        case OUT:
            return getEditor().getScale() * 0.5;
        case RESET:
            return 0.0;
        case PAGE:
            return helper.getZoomRatioForEntirePage();
        case WIDTH:
            return helper.getZoomRatioForPageWidth();
        case HEIGHT:
            return helper.getZoomRatioForPageHeight();
        }
        
        // Reached only by a kind without a case above, giving scale 1.0 in doIt.
        return 0.0;
    }
    
}
