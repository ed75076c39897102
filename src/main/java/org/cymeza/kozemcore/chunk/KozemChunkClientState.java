/*
 * Holds the latest chunk map on the client in static volatile fields. apply is synchronized so
 * updates happen one at a time, while readers take each field without locking. The revision
 * counter rises only when entries, admin flag or viewer actually change, so a screen can compare
 * revisions to decide whether to rebuild.
 */
package org.cymeza.kozemcore.chunk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Client-side store for the latest chunk map snapshot; the revision changes only when the snapshot does. */
public final class KozemChunkClientState {
    private static volatile List<ChunkMapEntry> entries = Collections.emptyList();
    private static volatile long revision;
    private static volatile boolean admin;
    private static volatile String viewer = "";

    private KozemChunkClientState() {}
    public static synchronized void apply(List<ChunkMapEntry> value, boolean isAdmin, String viewerName) {
        // Copied so later changes to the caller's list cannot alter the stored snapshot.
        List<ChunkMapEntry> next = Collections.unmodifiableList(new ArrayList<>(value));
        String nextViewer = viewerName == null ? "" : viewerName;
        // Entries are compared in order by key(), so the same entries in a different order count
        // as a change and bump the revision.
        if (sameSnapshot(entries, next) && admin == isAdmin && viewer.equals(nextViewer)) return;
        entries = next;
        admin = isAdmin;
        viewer = nextViewer;
        ++revision;
    }
    private static boolean sameSnapshot(List<ChunkMapEntry> left, List<ChunkMapEntry> right) {
        if (left.size() != right.size()) return false;
        for (int i = 0; i < left.size(); ++i) {
            if (!left.get(i).key().equals(right.get(i).key())) return false;
        }
        return true;
    }
    public static List<ChunkMapEntry> entries() { return entries; }
    public static long revision() { return revision; }
    public static boolean isAdmin() { return admin; }
    public static String viewer() { return viewer; }
    /**
     * Sorted case-insensitively; owners that differ only in case collapse to the first one seen,
     * and empty owners are left out.
     */
    public static List<String> owners() {
        Set<String> values = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        for (ChunkMapEntry entry : entries) if (!entry.owner.isEmpty()) values.add(entry.owner);
        return Collections.unmodifiableList(new ArrayList<String>(values));
    }
    /**
     * Goes through apply, so the revision bumps only if the state was not already empty, non-admin
     * and without a viewer.
     */
    public static void clear() { apply(Collections.<ChunkMapEntry>emptyList(), false, ""); }
}
