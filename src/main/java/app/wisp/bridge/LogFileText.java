/*
 * Reads one log file from the app's files dir as UTF-8 text for diagnostics. A name that is not a
 * regular file there, or a read that fails, gives an empty string instead of an error.
 */
package app.wisp.bridge;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kotlin.jvm.functions.Function1;

/**
 * The diagnostics transform: one log file's name to that file's text in the files dir, empty
 * when the file is absent.
 */
public final class LogFileText implements Function1<Object, CharSequence> {
    public final Context context;

    public LogFileText(Context context) {
        this.context = context;
    }

    @Override
    public final CharSequence invoke(Object name) {
        // The argument must be a String, or the cast throws ClassCastException. A directory with
        // that name also counts as absent.
        File file = new File(context.getFilesDir(), (String) name);
        if (!file.isFile()) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
