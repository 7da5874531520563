/*
 * A plain mutable holder for one installed media-button player, filled through setters and read
 * back through getters. No field is checked, so each one stays null until it is set.
 */
package lockscreen.ios.app.core.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app that takes media-button broadcasts: its receiver, name and icon.
 */
public class PlayerInfo {
    private String className;
    private String packageName;
    private String label;
    private Drawable icon;

    public void setClassName(String className) {
        this.className = className;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
