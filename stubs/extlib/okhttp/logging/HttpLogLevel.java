// Replacement for the logging interceptor library's HttpLogLevel (not available from a registry).
package extlib.okhttp.logging;

public enum HttpLogLevel {
    /** request line, response line and the start of the response body */
    BASIC
}
