/*
 * Stand-in for OkGo's callback.AbsCallback, under the name the app's code uses: a d.c.a.c.b_2 with
 * empty defaults.
 */
package http.core.base.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class ResponseCallback<T> implements d.c.a.c.b_2<T> {

    @Override
    public void a(Progress progress) {
    }

    /**
     * Prints the exception.
     */
    @Override
    public void b(Response<T> response) {
        Throwable exception = response.d();
        if (exception != null) {
            exception.printStackTrace();
        }
    }

    @Override
    public void d(Request<T, ? extends Request> request) {
    }

    @Override
    public void e(Progress progress) {
    }

    @Override
    public void g(Response<T> response) {
    }

    @Override
    public void onFinish() {
    }
}
