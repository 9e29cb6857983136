/*
 * A unit of work that OperationRunner times, with a label for its report.
 */
package hk.zendeto.cse.lantern.test;

public interface Operation {
    String description();

    void run();
}
