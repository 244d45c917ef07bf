/*
 * Holds the outcome of one request: the body as an untyped object, headers, a status code, a
 * message, a success flag and the request it answers. All fields are plain get/set pairs with no
 * checks.
 */
package vip.egret.common.storage;

import java.util.Map;

public class EgretResponse {

    private Object body;
    /**
     * Set separately from statusCode; nothing here ties the flag to the code's value.
     */
    private boolean isSuccess;
    private Map<String, String> headers;
    private int statusCode;
    private EgretRequest request;
    private String message;



    /**
     * Leaves every field at its default until set: null references, status 0 and success false.
     */
    public EgretResponse() {

    }

    public EgretResponse(EgretRequest request) {
        this.request = request;
    }

    public Object getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getMessage() {
        return message;
    }

    public EgretRequest getRequest() {
        return request;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRequest(EgretRequest request) {
        this.request = request;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
