/*
 * Text figure that is drawn either level or turned by 90 degrees. While it is turned, its bounds
 * and minimum size swap width and height, and painting rotates the graphics about the figure's
 * centre.
 */
package hk.zendeto.cse.lantern.presentation;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;

import org.tigris.gef.presentation.FigText;

public class RotatableFigText extends FigText {

	private static final long serialVersionUID = 6851593493865289425L;

	private int angle = 0;

	public RotatableFigText( int x, int y, int w, int h )
	{
		super( x, y, w, h );
	}

	@Override
	public void calcBounds()
	{
		super.calcBounds();
		if( angle == 90 )
		{
			Dimension old = getSize();
			_w = old.height;
			_h = old.width;
		}
	}

	public int getAngle()
	{
		return angle;
	}

	@Override
	public java.awt.Dimension getMinimumSize()
	{
		Dimension original = super.getMinimumSize();
		return angle == 0 ? original : new Dimension( original.height,
				original.width );
	}

	private AffineTransform getRotation( Graphics2D g2 )
	{
		Point center = getCenter();
		AffineTransform transform = new AffineTransform();
		transform.concatenate( g2.getTransform() );
		transform.translate( center.getX(), center.getY() );
		transform.rotate( Math.toRadians( angle ) );
		transform.translate( -center.getX(), -center.getY() );
		// At 90 degrees the text is shifted by half the width-height difference. For example,
		// width 100 and height 20 give a shift of -40 along the rotated y axis.
		if( angle == 90 )
			transform.translate( 0, -( getWidth() - getHeight() ) / 2 );
		return transform;
	}

	public int getTextLength()
	{
		return angle == 0 ? getWidth() : getHeight();
	}

	@Override
	public void paint( Graphics g )
	{
		Graphics2D g2 = (Graphics2D) g;
		AffineTransform original = g2.getTransform();
		g2.setTransform( getRotation( g2 ) );

		super.paint( g );

		g2.setTransform( original );
	}

	public void setAngle( int angle )
	{
		// Any nonzero angle is stored as 90, so only 0 and 90 ever occur. The bounds are
		// recomputed at once so that they match the new angle.
		this.angle = angle == 0 ? 0 : 90;
		calcBounds();
	}
}
