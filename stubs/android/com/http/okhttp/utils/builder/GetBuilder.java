// Stand-in for the okhttputils HTTP helper library: a GET request builder.
package com.http.okhttp.utils.builder;

import com.http.okhttp.utils.request.RequestCall;

import okhttp3.Request;

public class GetBuilder {

    private String url;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(new Request.Builder().url(url).get().build());
    }
}
