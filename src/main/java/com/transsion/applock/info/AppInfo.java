/*
 * Plain mutable holder for one app's details: package and class name, label, icon and badge
 * drawables, a lock flag, a tag and a launch intent. It is filled through setters after the
 * no-argument constructor, and no value is validated.
 */
package com.transsion.applock.info;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class AppInfo {

    private String packageName;

    private String appLabel;

    private Drawable icon;

    private String className;

    /**
     * Whether the app is marked as locked; false until setLocked is called.
     */
    private boolean locked;

    private String tag;

    private Intent launchIntent;

    private Drawable badge;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Drawable getBadge() {
        return badge;
    }

    public void setBadge(Drawable badge) {
        this.badge = badge;
    }

    public boolean isLocked() {return locked;}

    public void setLocked(boolean locked) {this.locked = locked;}

    public AppInfo() {}

    public String getPackageName() {return packageName;}

    public void setPackageName(String packageName) {this.packageName = packageName;}

    public String getAppLabel() {return appLabel;}

    public void setAppLabel(String appLabel) {this.appLabel = appLabel;}

    public Drawable getIcon() {return icon;}

    public void setIcon(Drawable icon) {this.icon = icon;}

    public void setLaunchIntent(Intent launchIntent) {
        this.launchIntent = launchIntent;
    }

    public String getClassName() {return className;}

    public void setClassName(String className) {this.className = className;}

}
