package com.sydador.tourism.utils;

import java.io.File;

public class StringUtils {

    /**
     * Returns the text after the last dot. "photo.jpg" gives "jpg". With no dot, the whole name
     * comes back: "README" gives "README".
     */
    public static String fileExtention(String filename){
        String[] filenameArray = filename.split("\\.");
        return filenameArray[filenameArray.length-1];
    }

    public static String removeExtention(String filePath) {
        File f = new File(filePath);

        // directories are returned unmodified
        if (!f.isDirectory()) {
            String name = f.getName();
            final int lastPeriodPos = name.lastIndexOf('.');
            // Requiring > 0 keeps dot-files such as ".nomedia" intact, since their only dot is at
            // index 0.
            if (lastPeriodPos > 0) {
                // Now filePath contains '.'
                // This is doesn't modify filePath.
                f = new File(f.getParent(), name.substring(0, lastPeriodPos));

                // Constructs a file that refers to the same file
                // after filePath modified.
                return f.getPath();
            }
        }
        // return filePath unmodified.
        return filePath;
    }
}
