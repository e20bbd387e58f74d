/*
 * xUtils response parser that skips any response check and turns the body text into an instance of
 * the requested class with Gson.
 */
package com.zenbenex.squaredance.utils.handle_http;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

public class JsonResponseParser implements ResponseParser {

    @Override
    public void checkResponse(UriRequest request) throws Throwable {

    }

    @Override
    public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
        // Only resultClass is passed to Gson, so generic type arguments carried by resultType are
        // not applied.
        return new Gson().fromJson(result,resultClass);
    }
}
