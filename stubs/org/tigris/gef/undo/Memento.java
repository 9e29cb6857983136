/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.undo;

/**
 * One recorded change that the UndoManager can take back and put again.
 */
public abstract class Memento
{
	public abstract void undo();

	public abstract void redo();
}
