/*
 * Plain data holder for a version string, a force-update flag and checksum entries: one Detail for
 * resources and a list of Details for scripts. Each Detail records where a file is fetched from
 * and stored, its expected hash and size, whether it exists, and an integer download result.
 * Callers set all of these; nothing here computes or checks them.
 */
package vip.egret.common.storage;

import java.util.List;

public class GameInfo {

    private String gameVersion;
    private Detail resourceChecksum;
    /**
     * May be null until set. The getter returns this same list, so changes made to it change the
     * stored entries.
     */
    private List<Detail> scriptChecksums;
    private boolean isForceUpdate;

    public String getGameVersion() {
        return gameVersion;
    }

    public Detail getResourceChecksum() {
        return resourceChecksum;
    }

    public List<Detail> getScriptChecksums() {
        return scriptChecksums;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setResourceChecksum(Detail resourceChecksum) {
        this.resourceChecksum = resourceChecksum;
    }

    public void setScriptChecksums(List<Detail> scriptChecksums) {
        this.scriptChecksums = scriptChecksums;
    }

    /**
     * Until set, exists and resource are false, size and downloadResult are 0, and the strings are
     * null.
     */
    public static class Detail {
        private String url;
        private boolean resource;
        private String path;
        private String hash;
        private boolean exists;
        private long size;
        /**
         * An int code whose values get their meaning only from the code that sets it.
         */
        private int downloadResult;

        public int getDownloadResult() {
            return downloadResult;
        }

        public String getHash() {
            return hash;
        }

        public String getPath() {
            return path;
        }

        public long getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }

        public boolean isExists() {
            return exists;
        }

        public boolean isResource() {
            return resource;
        }

        public void setDownloadResult(int downloadResult) {
            this.downloadResult = downloadResult;
        }

        public void setExists(boolean exists) {
            this.exists = exists;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setResource(boolean resource) {
            this.resource = resource;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
