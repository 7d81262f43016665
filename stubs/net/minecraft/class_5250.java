// Stand-in for Minecraft's class_5250 (MutableText): content, style and siblings; translations come from assets/*/lang/en_us.json.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

public final class class_5250 implements class_2561 {
    private static Map<String, String> lang;
    private final Supplier<String> content;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(Supplier<String> content) { this.content = content; }

    @Override public String getString() {
        StringBuilder out = new StringBuilder(content.get());
        for (class_2561 s : siblings) out.append(s.getString());
        return out.toString();
    }

    @Override public class_2583 method_10866() { return style; }

    @Override public class_5250 method_27661() {
        class_5250 copy = new class_5250(content);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override public class_5481 method_30937() {
        List<SimpleEntry<class_2583, String>> runs = new ArrayList<>();
        collect(class_2583.field_24360, runs);
        return visitor -> {
            for (SimpleEntry<class_2583, String> run : runs) {
                String s = run.getValue();
                for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
                    if (!visitor.accept(i, run.getKey(), s.codePointAt(i))) return false;
                }
            }
            return true;
        };
    }

    private void collect(class_2583 parent, List<SimpleEntry<class_2583, String>> runs) {
        class_2583 own = style.inherit(parent);
        runs.add(new SimpleEntry<>(own, content.get()));
        for (class_2561 s : siblings) ((class_5250) s).collect(own, runs);
    }

    public class_5250 method_10852(class_2561 sibling) { siblings.add(sibling); return this; }

    public class_5250 method_27693(String text) { return method_10852(class_2561.method_43470(text)); }

    public class_5250 method_10862(class_2583 style) { this.style = style; return this; }

    public class_5250 method_27696(class_2583 style) { this.style = style.inherit(this.style); return this; }

    public class_5250 method_27692(class_124 formatting) { style = style.method_10977(formatting); return this; }

    static String translate(String key, Object[] args) {
        String pattern = lang().get(key);
        if (pattern == null) return key;
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) { out.append(c); continue; }
            int j = i + 1, index = -1, k = j;
            while (k < pattern.length() && Character.isDigit(pattern.charAt(k))) k++;
            if (k > j && pattern.startsWith("$s", k)) {
                index = Integer.parseInt(pattern.substring(j, k)) - 1;
                j = k + 1;
            } else if (pattern.charAt(j) == 's') {
                index = next++;
            } else if (pattern.charAt(j) == '%') {
                out.append('%'); i = j; continue;
            }
            // Conversions other than s and % are copied as typed here. Minecraft treats them as a
            // format error and shows the translation unformatted.
            if (index < 0) { out.append(c); continue; }
            // A missing argument becomes empty text here. Minecraft's TranslatableTextContent
            // throws a format error and shows the whole translation unformatted.
            Object arg = index < args.length ? args[index] : "";
            // Text arguments are flattened to plain strings, so their styles are lost. Minecraft
            // keeps them as styled parts.
            out.append(arg instanceof class_2561 t ? t.getString() : String.valueOf(arg));
            i = j;
        }
        return out.toString();
    }

    // Reads every assets/<namespace>/lang/en_us.json in the class path's folders and jars, once.
    private static synchronized Map<String, String> lang() {
        if (lang != null) return lang;
        lang = new HashMap<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path path = Path.of(entry);
            try (FileSystem jar = Files.isRegularFile(path) ? FileSystems.newFileSystem(path) : null) {
                Path assets = (jar == null ? path : jar.getPath("/")).resolve("assets");
                if (!Files.isDirectory(assets)) continue;
                try (Stream<Path> namespaces = Files.list(assets)) {
                    for (Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                        lang.putAll(new Gson().fromJson(Files.readString(file), new TypeToken<Map<String, String>>() {}.getType()));
                    }
                }
            } catch (IOException | RuntimeException ignored) {
                // not a readable folder or jar
            }
        }
        return lang;
    }
}
