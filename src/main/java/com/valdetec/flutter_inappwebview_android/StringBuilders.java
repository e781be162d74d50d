/*
 * Joins two strings into a new StringBuilder, and a null argument appends "null". LibraryPartsTest
 * expects its example to print WispMesh.
 */
package com.valdetec.flutter_inappwebview_android;

public abstract class StringBuilders {
    /**
     * A builder holding str and then str2, unchanged.
     */
    public static StringBuilder concat(String str, String str2) {
        StringBuilder builder = new StringBuilder();
        builder.append(str);
        builder.append(str2);
        return builder;
    }
}
