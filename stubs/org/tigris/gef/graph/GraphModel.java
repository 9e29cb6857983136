/*
 * A small replacement for the GEF diagram library (which can't be had), written for this project
 * from its callers.
 */
package org.tigris.gef.graph;

/**
 * The model of nodes and edges an editor shows. The project's model decides what its nodes and
 * edges are and puts their figs, made by a renderer, into the editor's active layer.
 */
public interface GraphModel
{
}
