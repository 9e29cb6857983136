/*
 * Times operations with Timer and prints each one's label, total and average to standard output.
 * run times a whole batch with one start and one stop. runInterleave times every single run,
 * alternating between the operations in each round so they share conditions.
 */
package hk.zendeto.cse.lantern.test;

public class OperationRunner {
    private static void printTime(String str, long time, int numberOfRuns) {
        System.out.println(str);

        // The division is done in double, so zero runs give NaN or infinity rather than an
        // exception.
        double avg = (double) time / numberOfRuns;
        System.out.format("Total: %dms, Average: %fms", time, avg);
        System.out.println();
        System.out.println();
    }

    private static void printTimes(String str, long[] times) {
        System.out.println(str);

        long total = 0;

        for (int i = 0; i < times.length; i++) {
            total += times[i];
        }

        double avg = (double) total / times.length;
        System.out.format("Total: %dms, Average: %fms", total, avg);
        System.out.println();
        System.out.println();
    }

    public static void run(Operation op, int numberOfRuns) {
        // A null description stops the Timer from printing its own start and stop lines.
        Timer timer = new Timer(null);
        timer.start();

        for (int i = 0; i < numberOfRuns; i++) {
            op.run();
        }

        long time = timer.stop();

        printTime(op.description(), time, numberOfRuns);
    }

    public static void runInterleave(Operation[] op, int numberOfRuns) {
        Timer timer = new Timer(null);

        long[][] times = new long[op.length][];

        for (int j = 0; j < op.length; j++) {
            times[j] = new long[numberOfRuns];
        }

        for (int i = 0; i < numberOfRuns; i++) {
            for (int j = 0; j < op.length; j++) {
                timer.start();
                op[j].run();
                times[j][i] = timer.stop();
            }
        }

        for (int j = 0; j < op.length; j++) {
            printTimes(op[j].description(), times[j]);
        }
    }
}
