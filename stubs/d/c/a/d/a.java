/*
 * Stand-in for OkGo's convert.Converter, under the name the app's code uses: turns the network reply
 * into the body the callbacks get.
 */
package d.c.a.d;

public interface a<T> {

    /**
     * convertResponse: runs on a background thread.
     */
    T f(okhttp3.Response response) throws Throwable;
}
