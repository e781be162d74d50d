/*
 * Calls Transliterator.getInstance on each invoke. The label Почта comes out as Pocta, which
 * AppsAndScreenTest sees as sort key pocta.
 */
package functions;

import android.icu.text.Transliterator;

import kotlin.jvm.functions.Function0;

/**
 * Kind 3: the Transliterator for app labels, any script to Latin and then to ASCII, so that the
 * sort-key rule [^a-z0-9] keeps the letters.
 */
public final class IndexedFunction implements Function0<Object> {
    public final int kind;

    public IndexedFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return Transliterator.getInstance("Any-Latin; Latin-ASCII");
    }
}
