/*
 * Holds one parsed update reply: app name, change notes, download URL and version name, set field
 * by field from the reply and shown by toString.
 */
package com.transsion.applock.update;

public class VersionInfo {
    private String name;

    private String recentChange;

    private String url;

    /**
     * Defaults to "1", the version compared against when no reply was parsed.
     */
    private String version = "1";

    public void setName(String name) {
        this.name = name;
    }

    public String getRecentChange() {
        return recentChange;
    }

    public void setRecentChange(String recentChange) {
        this.recentChange = recentChange;
    }

    @Override
    public String toString() {
        return "VersionBean{" +
                "name='" + name + '\'' +
                ", recentChange='" + recentChange + '\'' +
                ", url='" + url + '\'' +
                ", version='" + version + '\'' +
                '}';
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
