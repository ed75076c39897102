// Stand-in for Minecraft 1.12.2's CompressedStreamTools, for building and running the mod here.
// The file format is the stand-in's own: Gson JSON where each value is [type, value].
package net.minecraft.nbt;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class CompressedStreamTools {
    private static final Gson GSON = new Gson();

    public static void write(NBTTagCompound compound, File file) throws IOException {
        // Missing parent folders are made here; Minecraft's write opens the file directly and
        // fails when its folder is missing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), toJsonString(compound).getBytes(StandardCharsets.UTF_8));
    }

    public static NBTTagCompound read(File file) throws IOException {
        // A path that exists but is not a regular file also gives null; Minecraft checks only that
        // the path exists.
        if (!file.isFile()) return null;
        return fromJsonString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public static String toJsonString(NBTTagCompound compound) { return toJson(compound).get(1).toString(); }

    public static NBTTagCompound fromJsonString(String json) { return fromJson(GSON.fromJson(json, JsonObject.class)); }

    private static JsonArray toJson(Object value) {
        JsonArray typed = new JsonArray();
        typed.add(NBTBase.typeOf(value));
        if (value instanceof NBTTagCompound) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, Object> entry : ((NBTTagCompound) value).values.entrySet()) {
                object.add(entry.getKey(), toJson(entry.getValue()));
            }
            typed.add(object);
        } else if (value instanceof NBTTagList) {
            JsonArray list = new JsonArray();
            for (NBTBase tag : ((NBTTagList) value).tags) list.add(toJson(tag));
            typed.add(list);
        } else if (value instanceof String) {
            typed.add((String) value);
        } else {
            typed.add((Number) value);
        }
        return typed;
    }

    private static NBTTagCompound fromJson(JsonObject object) {
        NBTTagCompound compound = new NBTTagCompound();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            compound.values.put(entry.getKey(), fromTyped(entry.getValue().getAsJsonArray()));
        }
        return compound;
    }

    private static Object fromTyped(JsonArray typed) {
        JsonElement value = typed.get(1);
        switch (typed.get(0).getAsInt()) {
            case 1: return value.getAsByte();
            case 3: return value.getAsInt();
            case 8: return value.getAsString();
            case 9:
                NBTTagList list = new NBTTagList();
                for (JsonElement element : value.getAsJsonArray()) list.tags.add((NBTBase) fromTyped(element.getAsJsonArray()));
                return list;
            default: return fromJson(value.getAsJsonObject());
        }
    }
}
