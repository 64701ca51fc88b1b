// Stand-in for OkGo 3.x (com.lzy.okgo.request.base.NoBodyRequest): a request sent without a body.
package com.lzy.okgo.request.base;

import com.lzy.okgo.callback.Callback;

import okhttp3.RequestBody;

public abstract class NoBodyRequest<T, R extends NoBodyRequest> extends Request<T, R> {

    public NoBodyRequest(String url) {
        super(url);
    }

    @Override
    protected RequestBody generateRequestBody(Callback<?> callback) {
        return null;
    }
}
