// Stand-in for the outside util.logger, which no registry serves: prints messages to standard error.
package util;

public class logger {

    public static void print(String message) {
        System.err.println(message);
    }
}
