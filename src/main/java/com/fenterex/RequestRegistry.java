/*
 * Groups running RequestTask objects by the Context that made them, matched by identity, and
 * within that by task id. add and remove are synchronized on the singleton. remove deletes a
 * Context's entry once its last task is gone, so no empty arrays stay in the map.
 */
package com.fenterex;

import android.content.Context;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/** Pending requests by the Context that made them, cancelled when the SDK is destroyed. */
public final class RequestRegistry {
    private static final RequestRegistry instance = new RequestRegistry();
    public final Map<Key, SparseArray<RequestTask>> requests = new HashMap<>();

    public static RequestRegistry getInstance() {
        return instance;
    }

    synchronized void add(RequestTask task) {
        // A new Key on each call still finds the entry that add made, because Key compares the
        // Context by identity.
        Key key = new Key(task.context);
        SparseArray<RequestTask> tasks = requests.get(key);
        if (tasks == null) {
            requests.put(key, tasks = new SparseArray<>());
        }
        // The task id is the key inside the array, so a second put with the same id would replace
        // the first.
        tasks.put(task.id, task);
    }

    synchronized void remove(RequestTask task) {
        Key key = new Key(task.context);
        SparseArray<RequestTask> tasks = requests.get(key);
        if (tasks != null) {
            tasks.remove(task.id);
            // For example, with two tasks on one Activity, removing the first leaves size 1;
            // removing the second empties the array and deletes the key.
            if (tasks.size() == 0) {
                requests.remove(key);
            }
        }
    }

    /** The Context that made the requests, compared by identity. */
    public static final class Key {
        final Context context;

        Key(Context context) {
            this.context = context;
        }

        @Override
        public boolean equals(Object o) {
            // Identity, not Context.equals, so two distinct Context objects never share an entry.
            return o instanceof Key && ((Key) o).context == context;
        }

        @Override
        public int hashCode() {
            // Matches equals: the identity hash ignores any hashCode the Context class defines.
            return System.identityHashCode(context);
        }
    }
}
