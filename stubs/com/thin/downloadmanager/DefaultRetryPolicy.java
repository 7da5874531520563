/*
 * Stand-in for the download manager's retry policy (see o): how long to wait for the server and
 * how often to try again after a failure.
 */
package d.e.a;

public class a_2 {
    final int timeoutMillis;
    final int maxRetries;

    public a_2() {
        this(10000, 1);
    }

    public a_2(int timeoutMillis, int maxRetries) {
        this.timeoutMillis = timeoutMillis;
        this.maxRetries = maxRetries;
    }
}
