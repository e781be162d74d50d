/*
 * Shared mutable holder with no logic. paths keeps insertion order and is keyed by
 * Network.toString(), as IndexedArgsRunnable writes it.
 */
package app.wisp.bridge;

import java.util.LinkedHashMap;

/**
 * NetworkRecovery's path store: defaultKey is the key of the recorded default network (null at
 * first), paths the NetworkPathState of each network by key.
 */
public final class PathStore {
    public String defaultKey;
    public final LinkedHashMap<String, NetworkPathState> paths = new LinkedHashMap<>();
}
