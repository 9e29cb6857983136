/*
 * Provides the diagram editor for a Bayes network graph model, built on the GEF editor. It sets up
 * a grid layer and a diagram layer, and paints with fixed rendering hints and the current zoom. It
 * tells scale listeners when the zoom changes. It also holds per-document state that other code
 * reads and writes: file name, save options, display flags for mutual information and edge
 * directions, and the owning frame. Its own selection manager and a synchronized layer manager
 * replace the base ones, so selection lookups and layer painting go through these project classes.
 */
package hk.zendeto.cse.lantern;

import hk.zendeto.cse.lantern.commands.SaveCmd;
import hk.zendeto.cse.lantern.model.BayesNetGraphModel;
import hk.zendeto.cse.lantern.presentation.LayerGrid;
import hk.zendeto.cse.lantern.ui.MainFrame;
import hk.zendeto.cse.lantern.ui.NodePropertiesDialog;
import hk.zendeto.cse.lantern.ui.ScaleEvent;
import hk.zendeto.cse.lantern.ui.ScaleListener;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.event.EventListenerList;

import org.tigris.gef.base.LayerPerspective;
import org.tigris.gef.graph.GraphModel;

@SuppressWarnings("serial")
public class Editor extends org.tigris.gef.base.Editor
{
	/**
	 * Null until a name is set, for a document that has not been saved or loaded yet.
	 */
	private String fileName;
	private final MainFrame frame;
	private EventListenerList listeners;
	private RenderingHints renderingHints;
	private final SaveCmd.SaveOptions saveOptions;
	private boolean showingMiOnEdges;
	private boolean showingMiWithNodes;
	private boolean showingEdgeDirections;
	/**
	 * Shadows the base editor's selection manager with the project subclass, which provides
	 * findFirstSelectionOfType.
	 */
	protected SelectionManager _selectionManager;

	public Editor(MainFrame frame, GraphModel gm)
	{
		super(gm);
		this.fileName = null;
		this.listeners = new EventListenerList();
		this.renderingHints = new RenderingHints(null);
		this.saveOptions = new SaveCmd.SaveOptions();
		this.showingMiOnEdges = false;
		this.showingMiWithNodes = false;
		this.showingEdgeDirections = false;
		this.frame = frame;
		this._selectionManager = new SelectionManager(this);

		// Replaces the base layer manager so that painting and active-layer lookups are
		// synchronized.
		_layerManager = new SynchronizedLayerManager(this);
		// The grid layer is added ahead of the diagram layer, which is named "untitled" and shows
		// the given graph model.
		_layerManager.addLayer(new LayerGrid());
		_layerManager.addLayer(new LayerPerspective("untitled", gm));

		// These hints are applied to every Graphics2D in paint and print: antialiasing and
		// fractional metrics on, with rendering tuned for speed.
		renderingHints.put(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		renderingHints.put(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_SPEED);
		renderingHints.put(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
	}

	public void addScaleListener(ScaleListener listener)
	{
		this.listeners.add(ScaleListener.class, listener);
	}

	public MainFrame findFrame()
	{
		return frame;
	}

	/**
	 * Tells every registered ScaleListener about the new scale; setScale calls this after the
	 * scale has been stored.
	 */
	protected void fireScaleChanged()
	{
		ScaleEvent event = null;
		Object[] list = this.listeners.getListenerList();

		// EventListenerList stores pairs of (class, listener), so the loop steps by two from the
		// last pair, and listeners are called in reverse order of registration.
		for (int i = list.length - 2; i >= 0; i -= 2)
		{
			if (list[i] == ScaleListener.class)
			{
				// The event is built once, on the first matching listener, and shared with the
				// rest; with no listeners none is created.
				if (event == null)
					event = new ScaleEvent(this, this.getScale());

				((ScaleListener) list[i + 1]).scaleChanged(event);
			}
		}
	}

	public String getFileName()
	{
		return fileName;
	}

	/**
	 * The cast assumes the model passed to the constructor is a BayesNetGraphModel; any other
	 * model type throws ClassCastException here.
	 */
	public BayesNetGraphModel getGraphModel()
	{
		return (BayesNetGraphModel) super.getGraphModel();
	}

	public boolean isShowingMiOnEdges()
	{
		return showingMiOnEdges;
	}

	public boolean isShowingMiWithNodes()
	{
		return showingMiWithNodes;
	}

	public boolean isShowingEdgeDirections()
	{
		return showingEdgeDirections;
	}

	public synchronized void paint(Graphics g)
	{
		// The scale is applied to the graphics before the layers paint, so figures are drawn in
		// model coordinates and come out zoomed; at scale 2.0 a figure 10 units wide covers 20
		// pixels.
		if (!this.shouldPaint())
		{
			return;
		}

		if (g instanceof Graphics2D)
		{
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHints(renderingHints);
			g2.scale(getScale(), getScale());
		}
		getLayerManager().paint(g);
		// Selection handles and mode feedback are drawn only when elements can be selected, on top
		// of the layers.
		if (_canSelectElements)
		{
			_selectionManager.paint(g);
			_modeManager.paint(g);
		}
	}

	/**
	 * Applies the same hints and scale as paint, so printed output matches the on-screen zoom,
	 * then lets the base class print.
	 */
	public synchronized void print(Graphics g)
	{
		if (g instanceof Graphics2D)
		{
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHints(renderingHints);
			g2.scale(getScale(), getScale());
		}
		super.print(g);
	}

	public void removeScaleListener(ScaleListener listener)
	{
		this.listeners.remove(ScaleListener.class, listener);
	}

	public SaveCmd.SaveOptions saveOptions()
	{
		return this.saveOptions;
	}

	public void setFileName(String name)
	{
		this.fileName = name;
	}

	/**
	 * Stores the scale in the base editor first, so listeners read the new value through getScale.
	 */
	public void setScale(double scale)
	{
		super.setScale(scale);
		fireScaleChanged();
	}

	public void setShowingMiOnEdges(boolean showingMiOnEdges)
	{
		this.showingMiOnEdges = showingMiOnEdges;
	}

	public void setShowingMiWithNodes(boolean showingMiWithNodes)
	{
		this.showingMiWithNodes = showingMiWithNodes;
	}

	public SelectionManager getSelectionManager()
	{
		return this._selectionManager;
	}

	public void setShowingEdgeDirections(boolean showingEdgeDirections)
	{
		this.showingEdgeDirections = showingEdgeDirections;
	}
	
	public void mousePressed(MouseEvent me) {
		// The comparison is exact: a double-click with the left button and no modifier keys opens
		// the node properties dialog, and that press is not passed to the base editor. Every other
		// press gets the default handling.
		if(me.getModifiers() == MouseEvent.BUTTON1_MASK
			&& me.getClickCount() == 2)
		{
			new NodePropertiesDialog();
		}
		else {
			super.mousePressed(me);
		}
	}
}
