/*
 * Stand-in for the download manager's request (see o): source address, destination file,
 * priority, retry policy, a context tag and the status listener; h() is the id the manager gave.
 */
package d.e.a;

import android.net.Uri;

public class e_2 {
    public enum a_2 {
        LOW, NORMAL, HIGH
    }

    final Uri source;
    Uri destination;
    a_2 priority = a_2.NORMAL;
    d.e.a.a_2 retryPolicy = new d.e.a.a_2();
    String downloadContext;
    l listener;
    int id;

    public e_2(Uri source) {
        this.source = source;
    }

    public e_2 a(Uri destination) {
        this.destination = destination;
        return this;
    }

    public e_2 a(a_2 priority) {
        this.priority = priority;
        return this;
    }

    public e_2 a(d.e.a.a_2 retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public e_2 a(String downloadContext) {
        this.downloadContext = downloadContext;
        return this;
    }

    public e_2 a(l listener) {
        this.listener = listener;
        return this;
    }

    public int h() {
        return id;
    }
}
