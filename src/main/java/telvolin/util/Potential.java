package telvolin.util;

/**
 * A factor that inference hands to sufficient statistics: a table over discrete variables
 * ({@link Function}) or a binomial potential.
 */
public interface Potential {
}
