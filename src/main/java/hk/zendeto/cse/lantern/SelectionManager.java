/*
 * Extends the GEF selection manager with a lookup that returns the content of the first selected
 * item whose class matches the given one exactly. When more than one item is selected and their
 * closest common superclass is Fig, a new CommonFig is returned instead.
 */
package hk.zendeto.cse.lantern;

import hk.zendeto.cse.lantern.presentation.CommonFig;

import java.util.Iterator;

import org.tigris.gef.base.Selection;
import org.tigris.gef.presentation.Fig;

@SuppressWarnings("serial")
public class SelectionManager extends org.tigris.gef.base.SelectionManager {

	public SelectionManager(org.tigris.gef.base.Editor ed) {
    	super(ed);
    }
    
    public Object findFirstSelectionOfType(Class type) {
        Iterator selectionIter = selections().iterator();
        Object selectionObj = null;
        
    	while(selectionIter.hasNext()) {        	
    		selectionObj = ((Selection) selectionIter.next()).getContent();
    		// The multi-selection check runs on the first pass through the loop, so with several
    		// plain figs selected a CommonFig is returned before any type is compared.
    		if(selections().size() > 1 && findCommonSuperClass() == Fig.class) {
    			return new CommonFig();
    		}
    		// The match uses equals on the class, so instances of subclasses of type do not match.
    		if(selectionObj.getClass().equals(type)) {
    			return selectionObj;
    		}
        }
    	
    	return null;
    }
}
