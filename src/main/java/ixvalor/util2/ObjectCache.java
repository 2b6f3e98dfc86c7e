package ixvalor.util2;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Hands objects from one page to the next by name, held weakly.
 */
public class ObjectCache {
    public static final ObjectCache instance = new ObjectCache();

    public final HashMap<String, WeakReference<Object>> cache = new HashMap<>();
}
