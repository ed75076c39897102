/*
 * Groups the server's command registry by command object, so that each distinct command appears
 * once with every key that reaches it, and writes the result as a pretty-printed JSON report.
 * export reads the live registry and builds one Record per command after following any chain of
 * public "mirrored" fields to the underlying command. It sorts the records by name and then by
 * class, and tallies the heuristic recommendation labels. Report hands the absolute output path
 * and the counts back to the caller, while Record only feeds the JSON.
 */
package org.cymeza.kozemcore.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommand;
import net.minecraft.server.MinecraftServer;

/** Exports every registered command root, with its aliases and origin, to a JSON audit report. */
public final class CommandSurfaceAudit {
    /**
     * Resolved against the server's directory through func_71209_f in export; an existing file is
     * overwritten on each run.
     */
    public static final String OUTPUT = "logs/kozem-command-audit-server.json";

    private CommandSurfaceAudit() {}

    public static Report export(MinecraftServer server) throws Exception {
        // Maps every registered key, names and aliases alike, to its command, so several keys can
        // point at one command object.
        Map<String, ICommand> registry = server.func_71187_D().func_71555_a();
        // An identity map gives one record per command object, even when distinct objects would
        // compare equal. For example, keys "tp" and "teleport" pointing at the same object produce
        // a single entry whose key list becomes [teleport, tp].
        Map<ICommand, List<String>> roots = new IdentityHashMap<>();
        for (Map.Entry<String, ICommand> entry : registry.entrySet()) {
            roots.computeIfAbsent(entry.getValue(), k -> new ArrayList<>()).add(entry.getKey());
        }
        List<Record> records = new ArrayList<>();
        for (Map.Entry<ICommand, List<String>> entry : roots.entrySet()) {
            ICommand registered = entry.getKey();
            // Root keys come from the registered object, while name, aliases, class, source and
            // permission come from the unwrapped command.
            ICommand command = unwrap(registered);
            List<String> rootKeys = entry.getValue();
            Collections.sort(rootKeys);
            // A null alias list becomes empty; the copy keeps the sort below from reordering the
            // command's own list.
            List<String> aliases = command.func_71514_a() == null ? new ArrayList<>() : new ArrayList<>(command.func_71514_a());
            Collections.sort(aliases);
            // Commands that do not extend CommandBase are reported at level 4, because the
            // ICommand interface offers no level to read here.
            int permission = command instanceof CommandBase ? ((CommandBase) command).func_82362_a() : 4;
            records.add(new Record(command.func_71517_b(), rootKeys, aliases,
                    command.getClass().getName(), source(command), permission,
                    recommendation(command.func_71517_b(), command.getClass().getName())));
        }
        // Names compare case-insensitively, and ties fall back to the implementation class name,
        // so the same command set always gives the same order.
        records.sort(Comparator.comparing((Record r) -> r.name, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(r -> r.implementation));

        JsonObject root = new JsonObject();
        root.addProperty("schema", 1);
        root.addProperty("uniqueCommands", records.size());
        // Counts keys, not objects, so this is at least uniqueCommands; the difference is the
        // number of extra keys sharing a command.
        root.addProperty("rootKeysIncludingAliases", registry.size());
        JsonArray commands = new JsonArray();
        // Insertion order keeps the labels in the order they first occur among the sorted records.
        Map<String, Integer> recommendationCounts = new LinkedHashMap<>();
        for (Record record : records) {
            JsonObject value = new JsonObject();
            value.addProperty("name", record.name);
            value.add("rootKeys", strings(record.rootKeys));
            value.add("aliases", strings(record.aliases));
            value.addProperty("permissionLevel", record.permission);
            value.addProperty("implementation", record.implementation);
            value.addProperty("source", record.source);
            value.addProperty("initialRecommendation", record.recommendation);
            commands.add(value);
            recommendationCounts.put(record.recommendation,
                    recommendationCounts.getOrDefault(record.recommendation, 0) + 1);
        }
        root.add("commands", commands);
        // The absolute form keeps the parent directory non-null for ordinary relative paths, and
        // the Report returns that absolute path.
        File output = server.func_71209_f(OUTPUT).getAbsoluteFile();
        File parent = output.getParentFile();
        // Fails only when the directory is missing and cannot be created; an existing directory
        // skips mkdirs entirely.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IllegalStateException("Unable to create " + parent);
        }
        // The false flag truncates any earlier report, and UTF-8 is fixed regardless of platform
        // default; a serialisation failure still closes the writer and propagates out of export.
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(output, false), StandardCharsets.UTF_8)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(root, writer);
        }
        return new Report(output, records.size(), registry.size(), recommendationCounts);
    }

    private static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    /**
     * getField finds only public fields, inherited ones included; a missing field, a null value or
     * a non-ICommand value ends the walk at the current command. The identity set stops cycles:
     * with A.mirrored = B and B.mirrored = A, the walk moves to B, back to A, fails to re-add A
     * and returns A.
     */
    private static ICommand unwrap(ICommand command) {
        ICommand current = command;
        Set<ICommand> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        while (current != null && visited.add(current)) {
            try {
                Field field = current.getClass().getField("mirrored");
                Object next = field.get(current);
                if (next instanceof ICommand) {
                    current = (ICommand) next;
                    continue;
                }
            } catch (ReflectiveOperationException ignored) {
            }
            break;
        }
        return current;
    }

    /**
     * Reports the file name of the jar or directory the class was loaded from, or the fixed
     * fallback label when there is no code source or location, or when turning the location into a
     * file throws.
     */
    private static String source(ICommand command) {
        try {
            CodeSource source = command.getClass().getProtectionDomain().getCodeSource();
            return source == null || source.getLocation() == null
                    ? "minecraft-or-unknown" : new File(source.getLocation().toURI()).getName();
        } catch (Exception ignored) {
            return "minecraft-or-unknown";
        }
    }

    /**
     * Checks are tried in order and the first match wins, using substrings anywhere in the
     * lowercased name plus fully qualified class name, package included. For example, name "dump"
     * with class "a.b.Cmd" gives "dump a.b.cmd": no earlier rule matches, "dump" does, so the
     * label is DEPRECATE_DEVELOPER. The "list " prefix test matches a command named exactly
     * "list".
     */
    private static String recommendation(String name, String implementation) {
        String haystack = (name + " " + implementation).toLowerCase(Locale.ROOT);
        if (haystack.contains("kozem") || haystack.contains("teamplay") || haystack.startsWith("list ")) {
            return "KEEP_AND_CONSOLIDATE";
        }
        if (haystack.contains("rftools") && (haystack.contains("request") || haystack.contains("return")
                || haystack.contains("scanner") || haystack.contains("storage") || haystack.contains("target"))) {
            return "KEEP_HIDDEN_INTERNAL";
        }
        if (haystack.contains("debug") || haystack.contains("dump") || haystack.contains("profile")
                || haystack.contains("clipboard") || haystack.contains("texture") || haystack.contains("test")) {
            return "DEPRECATE_DEVELOPER";
        }
        // This fallback tests the original, case-sensitive class name, so only classes in those
        // two package trees count as platform commands.
        return implementation.startsWith("net.minecraft.") || implementation.startsWith("net.minecraftforge.")
                ? "KEEP_PLATFORM" : "REVIEW_MOD_COMMAND";
    }

    /**
     * Immutable summary handed back to the caller of export; summary() prints the label counts
     * through the map's own toString, in first-seen order.
     */
    public static final class Report {
        public final File output;
        public final int uniqueCommands;
        public final int rootKeys;
        public final Map<String, Integer> recommendations;
        Report(File output, int uniqueCommands, int rootKeys, Map<String, Integer> recommendations) {
            this.output = output;
            this.uniqueCommands = uniqueCommands;
            this.rootKeys = rootKeys;
            // A read-only view over export's count map, which export does not touch after building
            // the report.
            this.recommendations = Collections.unmodifiableMap(recommendations);
        }
        public String summary() {
            return uniqueCommands + " unique commands, " + rootKeys + " root keys/aliases, " + recommendations;
        }
    }

    /**
     * Holds one row of the report; the key and alias lists arrive already sorted by export.
     */
    private static final class Record {
        final String name;
        final List<String> rootKeys;
        final List<String> aliases;
        final String implementation;
        final String source;
        final int permission;
        final String recommendation;
        Record(String name, List<String> rootKeys, List<String> aliases, String implementation, String source, int permission, String recommendation) {
            this.name = name;
            this.rootKeys = rootKeys;
            this.aliases = aliases;
            this.implementation = implementation;
            this.source = source;
            this.permission = permission;
            this.recommendation = recommendation;
        }
    }
}
