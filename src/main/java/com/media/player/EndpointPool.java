/*
 * Keeps a process-wide list of endpoint strings, seeded on first load with one resolved default,
 * plus an optional preferred endpoint that overrides random choice. All state is static and shared
 * by every caller without locking.
 */
package com.media.player;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

public class EndpointPool {
    private static ArrayList<String> endpoints;
    private static Random random = new Random();
    private static String preferred;

    static String getEndpoint(Context context) {
        try {
            ensureLoaded(context);

            if (preferred != null) {
                return preferred;
            }
            if (endpoints.size() == 0) {
                return null;
            }

            // nextRandom's range is inclusive, so with three endpoints it returns index 0, 1 or 2.
            return endpoints.get(nextRandom(0, endpoints.size() - 1));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The preferred endpoint is cleared whichever endpoint is removed, so the next getEndpoint
     * falls back to random choice.
     */
    static void removeEndpoint(String endpoint) {
        if (endpoints.contains(endpoint)) {
            endpoints.remove(endpoint);
        }

        preferred = null;
    }

    static void addEndpoint(Context context, String endpoint) {
        ensureLoaded(context);

        if (!endpoints.contains(endpoint)) {
            endpoints.add(endpoint);
        }
    }

    static void setPreferred(String preferred) {
        EndpointPool.preferred = preferred;
    }

    /**
     * The bound passed to nextInt is max - min + 1: min 0, max 2 gives bound 3 and results 0 to 2.
     */
    private static int nextRandom(int min, int max) {
        return random.nextInt((max - min) + 1) + min;
    }

    /**
     * Does not load the list; an unloaded pool counts as empty.
     */
    public static boolean isEmpty() {
        return endpoints == null || endpoints.size() == 0;
    }

    /**
     * Seeds only once; later calls keep whatever was added or removed since.
     */
    public static void ensureLoaded(Context context) {
        if(endpoints == null)
        {
            endpoints = new ArrayList<>();
            endpoints.add(Strings.resolve(context, R.string.NonjavaneseSukabumiAlas));
        }
    }
}
