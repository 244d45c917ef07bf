/*
 * Holds connect, read and write timeouts in milliseconds and compares them by value, which lets
 * HttpClient tell whether a request needs a client other than its default.
 */
package app.net.http;

import java.util.Objects;

public class Timeouts {

    public long connectTimeout;
    public long readTimeout;
    public long writeTimeout;

    public Timeouts(long connectTimeout, long readTimeout, long writeTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact class, so a subclass with equal values is never equal.
        if (obj == null || Timeouts.class != obj.getClass()) {
            return false;
        }
        Timeouts data = (Timeouts) obj;
        return this.connectTimeout == data.connectTimeout
                && this.readTimeout == data.readTimeout
                && this.writeTimeout == data.writeTimeout;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which keeps the two consistent.
        return Objects.hash(connectTimeout, readTimeout, writeTimeout);
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

}
