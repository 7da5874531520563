/*
 * Stand-in for the download manager's status listener (see o): done, failed (code, message), and
 * progress (total bytes, downloaded bytes, percent), each called on the main thread.
 */
package d.e.a;

public interface l {
    void a(e_2 request);

    void a(e_2 request, int errorCode, String errorMessage);

    void a(e_2 request, long totalBytes, long downloadedBytes, int progress);
}
