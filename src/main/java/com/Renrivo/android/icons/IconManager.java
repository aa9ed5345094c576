package com.Renrivo.android.icons;

import com.joanzapata.android.iconify.Iconify;

import java.util.Locale;

/**
 * Maps a tapp icon name ("fa-home" or "home") to Iconify text ("{fa-home}") for an IconTextView.
 */
public class IconManager {
    private static final IconManager INSTANCE = new IconManager();

    private IconManager() {}

    public static IconManager getINSTANCE() {
        return INSTANCE;
    }

    /** Returns null when the name is not a FontAwesome icon Iconify knows. */
    public String getFontAwesomeIcon(String _iconName) {
        if (_iconName == null || _iconName.trim().isEmpty()) {
            return null;
        }
        String name = _iconName.trim().toLowerCase(Locale.ROOT);
        if (!name.startsWith("fa-")) {
            name = "fa-" + name;
        }
        try {
            Iconify.IconValue.valueOf(name.replace('-', '_'));
            return "{" + name + "}";
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
