/*
 * Paints a polyline edge with a stroke matching its line width, and limits its pop-up menu to a
 * single delete-edge action.
 */
package hk.zendeto.cse.lantern.presentation;

import hk.zendeto.cse.lantern.commands.DeleteEdgeCmd;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.tigris.gef.presentation.FigEdgePoly;

public class PolyEdgeFigWithLineWidth extends FigEdgePoly {

	private static final long serialVersionUID = 3669976283513592123L;

	@Override
	public void paint( Graphics graphicContext )
	{
		if( !isVisible() )
			return;
		if( graphicContext instanceof Graphics2D )
		{
			Graphics2D g2 = (Graphics2D) graphicContext;
			Stroke original = g2.getStroke();
			g2.setStroke( new BasicStroke( getLineWidth() ) );

			super.paint( graphicContext );

			// Restores the saved stroke so that figures painted later on this context keep their
			// own width.
			g2.setStroke( original );
		}
		else
			super.paint( graphicContext );
	}

	@Override
	public Vector<Object> getPopUpActions( MouseEvent me )
	{
		Vector<Object> actions = super.getPopUpActions( me );
		// Drops every inherited pop-up action before the delete command is added.
		actions.clear();
		actions.add( new DeleteEdgeCmd() );
		return actions;
	}
}
