package telvolin.util;

/**
 * Scores an object; greater is better.
 */
public interface Evaluator<T> {
	double evaluate(T object);
}
