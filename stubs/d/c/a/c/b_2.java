/*
 * Stand-in for OkGo's callback.Callback, under the name the app's code uses (R8 member names).
 * Order for one request: d (start), then g (stored reply, FIRST_CACHE_THEN_REQUEST only), then
 * either c (success) or b (error), then onFinish. All but f run on the main thread.
 */
package d.c.a.c;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface b_2<T> extends Converter<T> {

    /** uploadProgress */
    void a(Progress progress);

    /** onError: response.d() holds the exception. */
    void b(Response<T> response);

    /** onSuccess */
    void c(Response<T> response);

    /** onStart */
    void d(Request<T, ? extends Request> request);

    /** downloadProgress */
    void e(Progress progress);

    /** onCacheSuccess */
    void g(Response<T> response);

    void onFinish();
}
