/*
 * Wraps the GEF layer manager so that painting and active-layer lookup are synchronized on the
 * manager, and neither can run while the other is in progress on another thread.
 */
package hk.zendeto.cse.lantern;

import java.awt.Graphics;

import org.tigris.gef.base.Layer;
import org.tigris.gef.base.LayerManager;
import org.tigris.gef.presentation.FigPainter;

@SuppressWarnings("serial")
public class SynchronizedLayerManager extends LayerManager 
{
	public SynchronizedLayerManager(org.tigris.gef.base.Editor editor) { super(editor); }
	
	public synchronized void paint(Graphics g, FigPainter painter)
	{
		super.paint(g, painter);
	}
	public synchronized Layer getActiveLayer() { return super.getActiveLayer(); }
}
