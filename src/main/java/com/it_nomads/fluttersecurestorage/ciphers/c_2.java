package com.it_nomads.fluttersecurestorage.ciphers;

import java.util.LinkedHashMap;

/**
 * Kind 11: NetworkRecovery's path store. S is the key of the recorded default network (null at
 * first), T the NetworkPathState of each network by key.
 */
public final class c_2 {
    public Object S;
    public Object T;

    public c_2(int kind) {
        this.T = new LinkedHashMap();
    }
}
