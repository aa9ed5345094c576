/*
 * Builds paths under the app's private files folder, one subfolder per image type, creating the
 * folders before returning the path.
 */
package com.Renrivo.android.slitte.data;

import android.content.Context;

import java.io.File;

/**
 * Local storage paths of downloaded images.
 */
public class FileManager {

    public enum eImageTypes {
        BackgroundImage,
        BackgroundBranding
    }

    /**
     * @return &lt;filesDir&gt;/images/&lt;type&gt;/&lt;fileName&gt;, creating the folders
     */
    public static String getImagePath(Context _context, eImageTypes _type, String _fileName) {
        File dir = new File(_context.getFilesDir(), "images" + File.separator + _type.name());
        // Folders that already exist are fine; the file itself is not created.
        dir.mkdirs();
        return new File(dir, _fileName).getAbsolutePath();
    }
}
