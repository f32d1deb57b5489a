// Stand-in for the okhttputils HTTP helper library: a callback receiving the body as text.
package com.http.okhttp.utils.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        return response.body().string();
    }
}
