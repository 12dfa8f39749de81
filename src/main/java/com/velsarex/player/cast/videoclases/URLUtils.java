package com.velsarex.player.cast.videoclases;

import android.net.Uri;

public class URLUtils {

    /**
     * Check if URL is valid
     *
     * @param url check
     * @return if url schema is valid
     */
    public static boolean isValid(String url) {
        return url.matches("[a-z]+://.+");
    }

    /**
     * Extract file name from URL
     *
     * @return last path segment of the URL
     */
    public static String getFile(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    /**
     * Extract extension from URL
     *
     * @return extension of file
     */
    public static String getExtension(String url) {
        int slashIdx = url.lastIndexOf('/');
        if (slashIdx < 0) return "";

        int queryIdx = url.indexOf('?');
        String filename = queryIdx > slashIdx + 1 ?
                url.substring(slashIdx + 1, queryIdx) : url.substring(slashIdx + 1);

        int dotIdx = filename.lastIndexOf('.');
        return dotIdx >= 0 ? filename.substring(dotIdx + 1) : "";
    }

    /**
     * Placeholder for resolving a relative URL; always returns an empty string
     *
     * @param base     The base URL
     * @param relative relative path to a resource
     * @return an empty string
     */
    public static String resolve(String base, String relative) {
        return "";
    }
}
