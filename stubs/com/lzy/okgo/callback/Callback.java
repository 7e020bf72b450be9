/*
 * Stand-in for OkGo's callback.Callback.
 * Order for one request: onStart, then onCacheSuccess (stored reply, FIRST_CACHE_THEN_REQUEST only),
 * then either onSuccess or onError, then onFinish. All but convertResponse run on the main thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> extends Converter<T> {

    void uploadProgress(Progress progress);

    /** response.getException() holds the exception. */
    void onError(Response<T> response);

    void onSuccess(Response<T> response);

    void onStart(Request<T, ? extends Request> request);

    void downloadProgress(Progress progress);

    void onCacheSuccess(Response<T> response);

    void onFinish();
}
