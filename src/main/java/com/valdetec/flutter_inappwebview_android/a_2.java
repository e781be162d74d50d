package com.valdetec.flutter_inappwebview_android;

import strings.StringBuilders;

public abstract class a_2 {
    /**
     * Delegates to StringBuilders.concat, passing str and then str2 unchanged.
     */
    public static StringBuilder a(String str, String str2) {
        return StringBuilders.concat(str, str2);
    }
}
