/*
 * Declares an empty public class with no fields or methods.
 */
package telvolin.graph.layeredLayout;

public class MedianPositioner
{
}
