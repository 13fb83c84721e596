/*
 * Holds the fields of one drawer option. The shorter constructors chain into the full one, which
 * only stores its arguments; filter becomes an empty string and arguments becomes null when they
 * are not given.
 */
package agenda.ui;

import android.os.Bundle;

/**
 * An option of the navigation drawer: a screen (fragment, activity or MenuAction class) or, with a
 * url, a web page. Level 1 options are shown indented under the level 0 option before them, and
 * login-only options carry a lock until the user logs in to the networking.
 */
public class MenuItem2 {
    public String name;
    public String title;
    public int icon;
    public Class<?> targetClass;
    public int level;
    public boolean loginOnly;
    public String url;
    /**
     * Empty rather than null when not given, so it can be used without a null check.
     */
    public String filter;
    /**
     * Null unless the full constructor is used, so readers must handle null.
     */
    public Bundle arguments;

    public MenuItem2(String name, String title, int icon, Class<?> targetClass, int level, boolean loginOnly, String url) {
        this(name, title, icon, targetClass, level, loginOnly, url, "", null);
    }

    public MenuItem2(String name, String title, int icon, Class<?> targetClass, int level, boolean loginOnly, String url,
                     String filter) {
        this(name, title, icon, targetClass, level, loginOnly, url, filter, null);
    }

    public MenuItem2(String name, String title, int icon, Class<?> targetClass, int level, boolean loginOnly, String url,
                     String filter, Bundle arguments) {
        this.name = name;
        this.title = title;
        this.icon = icon;
        this.targetClass = targetClass;
        this.level = level;
        this.loginOnly = loginOnly;
        this.url = url;
        this.filter = filter;
        this.arguments = arguments;
    }
}
