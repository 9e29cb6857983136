/*
 * Edge figure for a relationship edge: it joins the two ends at their nearest points, attaches to
 * the given layer and takes the model edge as its owner.
 */
package hk.zendeto.cse.lantern.presentation;

import hk.zendeto.cse.lantern.model.RelationshipEdge;

import org.tigris.gef.base.Layer;

public class RelationshipEdgeFig extends PolyEdgeFigWithLineWidth {

	private static final long serialVersionUID = 7415568270039116590L;

	public RelationshipEdgeFig( RelationshipEdge edge, Layer layer )
	{
		// set between nearest points
		setBetweenNearestPoints( true );

		setLayer( layer );

		// set edge owner
		setOwner( edge );
	}
}
