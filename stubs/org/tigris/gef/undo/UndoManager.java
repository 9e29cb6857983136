/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.undo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * The one undo history of the program. Mementos are grouped in chains: startChain begins a new
 * chain and undo or redo takes a whole chain at once. While any lock is held, or while a chain is
 * being undone or redone, isGenerateMementos is false, so figs record no automatic mementos; an
 * explicit addMemento is always recorded.
 */
public class UndoManager
{
	private static final UndoManager instance = new UndoManager();

	private final LinkedList<List<Memento>> undoChains = new LinkedList<List<Memento>>();
	private final LinkedList<List<Memento>> redoChains = new LinkedList<List<Memento>>();
	private final Set<Object> locks = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	private boolean newChain = true;
	private boolean replaying = false;

	private UndoManager()
	{
	}

	public static UndoManager getInstance()
	{
		return instance;
	}

	public synchronized void startChain()
	{
		newChain = true;
	}

	/**
	 * Adds the memento to the current chain, or to a new one after startChain, and forgets what
	 * could be redone.
	 */
	public synchronized void addMemento(Memento memento)
	{
		if (newChain || undoChains.isEmpty())
		{
			undoChains.addLast(new ArrayList<Memento>());
			newChain = false;
		}
		undoChains.getLast().add(memento);
		redoChains.clear();
	}

	public synchronized void addMementoLock(Object owner)
	{
		locks.add(owner);
	}

	public synchronized void removeMementoLock(Object owner)
	{
		locks.remove(owner);
	}

	public synchronized void empty()
	{
		undoChains.clear();
		redoChains.clear();
		newChain = true;
	}

	public synchronized boolean isGenerateMementos()
	{
		return !replaying && locks.isEmpty();
	}

	/**
	 * Undoes the mementos of the last chain, latest first.
	 */
	public void undo()
	{
		replay(undoChains, redoChains, true);
	}

	/**
	 * Redoes the mementos of the chain undone last, in their first order.
	 */
	public void redo()
	{
		replay(redoChains, undoChains, false);
	}

	/**
	 * Takes the last chain of from, undoes or redoes it, and puts it on to.
	 */
	private void replay(LinkedList<List<Memento>> from, LinkedList<List<Memento>> to, boolean undo)
	{
		List<Memento> chain;
		synchronized (this)
		{
			if (from.isEmpty())
				return;
			chain = from.removeLast();
			replaying = true;
		}
		try
		{
			for (int i = 0; i < chain.size(); i++)
			{
				if (undo)
					chain.get(chain.size() - 1 - i).undo();
				else
					chain.get(i).redo();
			}
		}
		finally
		{
			synchronized (this)
			{
				replaying = false;
				to.addLast(chain);
				newChain = true;
			}
		}
	}
}
