// Stand-in for Kotlin's File.copyTo (kotlin-stdlib); the target, made beforehand, is overwritten.
package files;

import java.io.File;

public final class FileCopy {
    private FileCopy() {
    }

    public static File copy(File source, File target) {
        return kotlin.io.FilesKt.copyTo(source, target, true, 8192);
    }
}
