/*
 * Static helpers that turn Retrofit responses into results or exceptions. checkServerResponse
 * decides from the status code and the HTTP method whether a reply is acceptable. When it is not,
 * getApiError decodes the error body with the controller's own Retrofit converter before
 * ApiErrorException is thrown. checkServerResponseCode is a lighter check that throws
 * HttpException carrying only the status, and extractBody rejects a missing body.
 */
package com.tellenix.lm.tools.http;

import com.tellenix.lm.tools.ApiError;
import com.tellenix.lm.tools.exceptions.ApiErrorException;
import com.tellenix.lm.tools.exceptions.HttpException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Converter;
import retrofit2.Response;

public class HttpHelpers {

    /**
     * Never returns null: every failure path yields an ApiError, which stays empty unless text
     * could be recovered from the body.
     */
    public static ApiError getApiError(RetrofitController controller, Response<?> res) {
        ResponseBody errorBody = res.errorBody();
        if (errorBody != null) {
            try {
                // The body is read once, so that a body that is not JSON can still be shown.
                byte[] errorContent = errorBody.bytes();
                MediaType mt = errorBody.contentType();
                try {
                    Converter<ResponseBody, ApiError> errorConverter =
                        controller.retrofit().responseBodyConverter(ApiError.class, new Annotation[0]);

                    return errorConverter.convert(ResponseBody.create(errorContent, mt));
                } catch (IOException e) {
                    if (mt != null && mt.equals(MediaType.get("application/octet-stream"))) {
                        return new ApiError();
                    }
                    ApiError err = new ApiError();
                    err.setMessage(new String(errorContent, StandardCharsets.UTF_8));
                    return err;
                }
            } catch (IOException ex) {
                return new ApiError();
            }
        }
        return new ApiError();
    }

    /**
     * Check server http response and deal with errors. This template method can be used in
     * case the particular command is known to return certain HTTP code as the normal return code.
     *
     * @param controller    RetrofitController instance
     * @param response      the response object
     * @param permittedCode server returns this code as a normal result code.
     * @return HTTP response code.
     */
    public static int checkServerResponse(RetrofitController controller, Response<?> response, int permittedCode) {

        int code = response.raw().code();
        String httpMethod = response.raw().request().method();

        // For DELETE only 200 and 410 count as success. For example, a 204 reply to DELETE falls
        // through to the permitted-code check and throws when permittedCode is 0.
        if ("DELETE".equalsIgnoreCase(httpMethod)) {
            if (code == HttpURLConnection.HTTP_GONE || code == HttpURLConnection.HTTP_OK) {
                return code;
            }
        } else if (response.isSuccessful()) {
            return code;
        }

        // Zero means that no extra code is permitted.
        if (permittedCode != 0) {
            if (permittedCode == code) {
                return code;
            }
        }

        ApiError error = getApiError(controller, response);
        throw new ApiErrorException(error, code);
    }

    /**
     * Check server http response and deal with errors.
     */
    public static void checkServerResponse(RetrofitController controller, Response<?> response) {
        checkServerResponse(controller, response, 0);
    }

    /**
     * Unlike checkServerResponse, this check never reads the error body.
     */
    public static void checkServerResponseCode(Response<?> response) {
        if (!response.isSuccessful()) {
            int code = response.raw().code();
            throw new HttpException("Request failed with status " + code, code);
        }
    }

    /**
     * Get the body of the message.
     */
    @NotNull
    public static <T> T extractBody(Response<T> response) {
        // Retrofit leaves body() null for error replies, so such a response ends in an
        // HttpException here.
        T body = response.body();
        if (body != null) {
            return body;
        }

        throw new HttpException("Message body was not found");
    }
}
