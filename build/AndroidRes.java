/*
 * AndroidRes: the Android resource step of the Maven build (exec-maven-plugin, phase generate-sources).
 * A single-file Java 17 program:
 *   java build/AndroidRes.java BASEDIR BUILDDIR FRAMEWORK [API [EXTRA_R_PACKAGES]]
 * 1. A FRAMEWORK given as an android-all .jar or a directory is packed into a small apk (manifest + resources.arsc).
 * 2. Unpacks target/aars/main/*.aar: classes.jar and libs/*.jar go into target/classes; AARs found only in
 *    target/aars/test go into target/test-classes.
 * 3. Copies each AAR's res/ to target/aar-res/NAME, rewritten into the form Debian's aapt (v1) accepts.
 * 4. Runs aapt: R.java for the app and every library package (target/generated-sources/r), target/resources.ap_.
 * 5. Writes target/test-classes/com/android/tools/test_config.properties, which Robolectric reads.
 * 6. Does nothing when no input changed since the last run (target/android-res.stamp).
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The static sets and map are shared by main and rewrite within one run: fwAttrs is filled before
 * any rewrite, macros before the rewriting pass, and newIds and dropped are read only after every
 * file has been rewritten.
 */
public class AndroidRes {
    /**
     * Matches both `<id name="x"/>` and `<id name="x"></id>`; group 1 is the name that rewrite
     * turns into an `<item type="id">`.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(?:/>|>\\s*</id>)");
    /**
     * Group 1 is the macro name, group 2 its body across lines; the trailing whitespace is
     * consumed so that removing a definition leaves no blank line.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
    static final Pattern MACRO_USE = Pattern.compile("@macro/([\\w.]+)");
    /**
     * Only dimens whose whole value ends in % or %p match, e.g. `<dimen name="a">50%p</dimen>`
     * gives name a and value 50%p.
     */
    static final Pattern FRACTION = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-\\d.]+%p?)\\s*</dimen>");
    /**
     * Group 1 is the opening tag, kept as written, group 2 the styleable name, and group 3 the
     * body that is filtered.
     */
    static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable\\s+name=\"([^\"]+)\"[^>]*>)(.*?)</declare-styleable>", Pattern.DOTALL);
    /**
     * Only self-closing attr tags with an android: name match; attr tags with child elements are
     * left alone.
     */
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\b[^>]*?\\bname=\"android:(\\w+)\"[^>]*?/>");
    static final Pattern ANDROID_ITEM = Pattern.compile("<item\\s+name=\"android:(\\w+)\"[^>]*>.*?</item>\\s*", Pattern.DOTALL);
    static final Pattern NEW_ID = Pattern.compile("@\\+id/([\\w.]+)");
    /**
     * Takes the trailing API level of a qualifier directory, e.g. values-night-v31 gives 31; names
     * without -vNN do not match.
     */
    static final Pattern VERSION_DIR = Pattern.compile("-v(\\d+)$");

    static final Set<String> fwAttrs = new HashSet<>();
    static final Map<String, String> macros = new HashMap<>();
    static final Set<String> newIds = new TreeSet<>();
    /**
     * Filled by rewrite; read after aapt to add the android_ fields to the generated R.java files.
     */
    static final Set<String> dropped = new TreeSet<>(); // "Styleable_attr" of android: attrs the framework lacks

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath(), build = Path.of(args[1]).toAbsolutePath();
        // API defaults to 29 when the argument is missing or blank; it picks the framework apk
        // name and the highest -vNN directory kept.
        int api = args.length > 3 && !args[3].isBlank() ? Integer.parseInt(args[3].trim()) : 29;
        String extra = args.length > 4 ? args[4].trim() : "";
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), res = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets"), aars = build.resolve("aars");
        Path rDir = build.resolve("generated-sources/r"), apk = build.resolve("resources.ap_");
        Path config = build.resolve("test-classes/com/android/tools/test_config.properties");
        Path stamp = build.resolve("android-res.stamp");

        // 6. stamp: arguments plus the size and time of every input file
        String digest = digest(String.join("\n", args), manifest, res, assets, aars, base.resolve("build/AndroidRes.java"));
        // A run is skipped only when the digest matches and both outputs still exist; otherwise
        // every step runs again. The stamp is written last, so a failed run is retried.
        if (Files.exists(stamp) && Files.readString(stamp).equals(digest) && Files.exists(apk) && Files.exists(config)) {
            System.out.println("[android-res] up to date");
            return;
        }

        // 1. framework for aapt -I
        Path fw = Path.of(args[2]);
        // An android-all jar or a directory is packed into framework-API.apk; any other path, such
        // as a ready apk, is passed to aapt as it is.
        if (Files.isDirectory(fw) || fw.toString().endsWith(".jar")) fw = packFramework(fw, build.resolve("framework-" + api + ".apk"));
        // run ends the JVM on a failing aapt, so fwAttrs is complete before any rewrite; the regex
        // keeps the attr names from lines like "android:attr/textColor:".
        Matcher fa = Pattern.compile("android:attr/(\\w+):").matcher(run(List.of("aapt", "dump", "resources", fw.toString()), true));
        while (fa.find()) fwAttrs.add(fa.group(1));

        // 2. unpack the AARs
        Path exploded = build.resolve("aar-exploded"), aarRes = build.resolve("aar-res");
        // These outputs are rebuilt from scratch so that an AAR removed from the build leaves no
        // stale files; the classes folders are not cleared.
        for (Path p : List.of(exploded, aarRes, rDir)) deleteTree(p);
        // list returns only .aar or .jar names, sorted, so unpacking order and -S order are
        // stable; libs collects the exploded directories that have a res folder.
        List<Path> mainAars = list(aars.resolve("main")), libs = new ArrayList<>();
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        Set<String> packages = new TreeSet<>();
        for (Path aar : mainAars) {
            Path dir = exploded.resolve(name(aar));
            unzip(aar, dir, n -> true);
            unpackJars(dir, build.resolve("classes"));
            Path rTxt = dir.resolve("R.txt");
            // Only AARs with a non-empty R.txt add their manifest package to --extra-packages;
            // packageOf throws when that manifest has no package attribute.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) packages.add(packageOf(dir.resolve("AndroidManifest.xml")));
            if (Files.isDirectory(dir.resolve("res"))) libs.add(dir);
        }
        for (Path aar : list(aars.resolve("test"))) {
            // Matched by file name: an AAR present in both main and test is unpacked once, into
            // classes.
            if (mainNames.contains(aar.getFileName().toString())) continue;
            Path dir = exploded.resolve("test").resolve(name(aar));
            // Test AARs contribute only code; their resources and R classes are not built.
            unzip(aar, dir, n -> n.equals("classes.jar") || n.startsWith("libs/"));
            unpackJars(dir, build.resolve("test-classes"));
        }

        // 3. AAR res/ rewritten for aapt v1 (macros are collected first: material uses them across files)
        for (Path lib : libs)
            for (Path f : files(lib.resolve("res")))
                if (f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")) {
                    // Only values* XML files are scanned; a later file that defines the same macro
                    // name replaces the earlier value.
                    Matcher m = MACRO.matcher(Files.readString(f));
                    while (m.find()) macros.put(m.group(1), m.group(2).trim());
                }
        List<String> resDirs = new ArrayList<>();
        for (Path lib : libs) {
            Path out = aarRes.resolve(lib.getFileName());
            for (Path f : files(lib.resolve("res"))) {
                String dir = f.getParent().getFileName().toString();
                Matcher v = VERSION_DIR.matcher(dir);
                // With api 29, values-v31 is skipped and values-v21 is kept; directories without a
                // suffix are always kept.
                if (v.find() && Integer.parseInt(v.group(1)) > api) continue; // refers to what the framework lacks
                Path to = out.resolve(lib.resolve("res").relativize(f).toString());
                Files.createDirectories(to.getParent());
                // XML files go through rewrite, which also gathers @+id names into newIds; other
                // files are copied byte for byte.
                if (f.toString().endsWith(".xml")) Files.writeString(to, rewrite(dir, Files.readString(f)));
                else Files.copy(f, to);
            }
            // The output folder exists only if at least one file was kept, so an AAR whose files
            // were all skipped adds no -S directory.
            if (Files.isDirectory(out)) resDirs.add(out.toString());
        }
        Path ids = aarRes.resolve("zz-ids/values/ids.xml"); // aapt v1 rejects forward @id refs in library layouts
        Files.createDirectories(ids.getParent());
        // Written after every library file has been rewritten, since rewrite fills newIds; the
        // TreeSet keeps the ids sorted and unique.
        Files.writeString(ids, newIds.stream().map(i -> "    <item type=\"id\" name=\"" + i + "\"/>\n")
                .collect(Collectors.joining("", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n", "</resources>\n")));
        // The zz-ids directory is added as the last -S entry, after every library.
        resDirs.add(ids.getParent().getParent().toString());

        // 4. aapt: app res first (the first -S wins), then the libraries
        for (String p : extra.split("[:,\\s]+")) if (!p.isBlank()) packages.add(p);
        // The app's own R comes from the manifest package given by -M, so it is taken out of the
        // extra list.
        packages.remove(packageOf(manifest));
        // -m creates package directories under -J, and --auto-add-overlay lets later -S
        // directories add new resources instead of only overriding existing ones.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", fw.toString(), "-S", res.toString()));
        for (String d : resDirs) cmd.addAll(List.of("-S", d));
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        cmd.addAll(List.of("-J", rDir.toString(), "-F", apk.toString()));
        Files.createDirectories(rDir);
        Files.deleteIfExists(apk);
        // aapt output goes straight to the console; a non-zero exit ends the build with status 1.
        run(cmd, false);
        // android: attrs dropped from styleables: library code still reads Styleable_android_attr
        for (Path r : files(rDir)) {
            // For a dropped entry "TextView_fontFamily" (cut at the last underscore), the field
            // TextView_android_fontFamily is added just after an existing TextView_fontFamily
            // field, with the same modifiers and index. Nothing is added when no such field exists
            // or the text already contains " TextView_android_fontFamily=".
            String s = Files.readString(r), t = s;
            for (String d : dropped) {
                int cut = d.lastIndexOf('_');
                Matcher m = Pattern.compile("\n(\\s*public static (?:final )?int )" + Pattern.quote(d) + "\\s*=\\s*(\\w+);").matcher(t);
                String field = d.substring(0, cut) + "_android_" + d.substring(cut + 1);
                if (m.find() && !t.contains(" " + field + "="))
                    t = t.substring(0, m.end()) + "\n" + m.group(1) + field + "=" + m.group(2) + ";" + t.substring(m.end());
            }
            // Only files that changed are written back.
            if (!t.equals(s)) Files.writeString(r, t);
        }

        // 5. Robolectric's view of the build
        Files.createDirectories(config.getParent());
        // Robolectric gets absolute paths, because base and build were made absolute; the assets
        // line is written only when the directory exists.
        String props = "android_resource_apk=" + apk + "\nandroid_merged_manifest=" + manifest + "\n"
                + (Files.isDirectory(assets) ? "android_merged_assets=" + assets + "\n" : "");
        Files.writeString(config, props);
        Files.writeString(stamp, digest);
        System.out.println("[android-res] " + libs.size() + " AARs with res, " + packages.size() + " library R packages");
    }

    /** One res XML file made acceptable to aapt v1. */
    static String rewrite(String dir, String s) {
        // Macros that refer to other macros are expanded over up to 10 rounds; unknown names are
        // left as they are, so an unresolved reference ends the loop after 10 rounds.
        // quoteReplacement keeps a $ or \ in a value literal.
        for (int i = 0; i < 10 && s.contains("@macro/"); i++)
            s = MACRO_USE.matcher(s).replaceAll(m -> Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
        // @+id names are collected from every XML file, layouts included, before the values-only
        // steps.
        Matcher id = NEW_ID.matcher(s);
        while (id.find()) newIds.add(id.group(1));
        // Files outside values* directories get only macro expansion.
        if (!dir.startsWith("values")) return s;
        s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
        s = MACRO.matcher(s).replaceAll("");
        s = FRACTION.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        // Within each styleable, an android: attr that the framework lacks is removed and recorded
        // as "Styleable_attr". A known one is reduced to a bare `<attr name="android:x"/>` and
        // kept once, since seen is per styleable. Dots in the name become underscores, e.g.
        // "Foo.Bar_attr" becomes "Foo_Bar_attr".
        s = STYLEABLE.matcher(s).replaceAll(st -> {
            Set<String> seen = new HashSet<>();
            String name = st.group(2).replace('.', '_');
            String body = ANDROID_ATTR.matcher(st.group(3)).replaceAll(a -> {
                if (!fwAttrs.contains(a.group(1))) { dropped.add(name + "_" + a.group(1)); return ""; }
                return seen.add(a.group(1)) ? "<attr name=\"android:" + a.group(1) + "\"/>" : "";
            });
            return Matcher.quoteReplacement(st.group(1) + body + "</declare-styleable>");
        });
        // Any item in the file named after an android: attr the framework lacks is removed along
        // with its trailing whitespace; known ones are kept unchanged.
        return ANDROID_ITEM.matcher(s).replaceAll(it -> fwAttrs.contains(it.group(1)) ? Matcher.quoteReplacement(it.group()) : "");
    }

    /**
     * Builds a zip with just the manifest and resources.arsc, copied from the directory or from
     * the jar.
     */
    static Path packFramework(Path src, Path out) throws IOException {
        Files.createDirectories(out.getParent());
        try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(out))) {
            for (String n : List.of("AndroidManifest.xml", "resources.arsc")) {
                byte[] b;
                if (Files.isDirectory(src)) b = Files.readAllBytes(src.resolve(n));
                else try (ZipFile jar = new ZipFile(src.toFile())) { b = jar.getInputStream(jar.getEntry(n)).readAllBytes(); }
                ZipEntry e = new ZipEntry(n);
                CRC32 crc = new CRC32();
                crc.update(b);
                // ZipOutputStream requires a STORED entry's size and CRC to be set before
                // putNextEntry.
                e.setMethod(ZipEntry.STORED);
                e.setSize(b.length);
                e.setCrc(crc.getValue());
                z.putNextEntry(e);
                z.write(b);
                z.closeEntry();
            }
        }
        return out;
    }

    /** classes.jar and libs/*.jar of an exploded AAR into a class folder (META-INF only for services). */
    static void unpackJars(Path aarDir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>(List.of(aarDir.resolve("classes.jar")));
        jars.addAll(list(aarDir.resolve("libs")));
        for (Path jar : jars)
            if (Files.exists(jar))
                unzip(jar, classes, n -> (!n.startsWith("META-INF/") || n.startsWith("META-INF/services/")) && !n.endsWith("module-info.class"));
    }

    static void unzip(Path zip, Path to, java.util.function.Predicate<String> take) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // The normalized target must stay under the destination, so an entry such as
                // "../x" is skipped; directory entries are skipped and parent folders are created
                // as needed.
                Path out = to.resolve(e.getName()).normalize();
                if (e.isDirectory() || !take.test(e.getName()) || !out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String packageOf(Path manifest) throws IOException {
        // The first package="..." anywhere in the manifest text is taken.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package= in " + manifest);
        return m.group(1);
    }

    /**
     * stderr is merged into stdout. With capture, all output is read before waiting; without it,
     * output goes to the console and "" is returned. Any non-zero exit prints the captured text
     * and the command, then ends the JVM with status 1.
     */
    static String run(List<String> cmd, boolean capture) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        if (!capture) pb.inheritIO();
        Process p = pb.start();
        String out = capture ? new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "";
        if (p.waitFor() != 0) {
            System.err.println(out + "[android-res] failed: " + String.join(" ", cmd));
            System.exit(1);
        }
        return out;
    }

    /**
     * Each input file adds its path, size and modification time, not its contents, so touching a
     * file forces a rerun; a missing input adds nothing. Files come in sorted order, so the digest
     * is stable.
     */
    static String digest(String args, Path... inputs) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(args.getBytes(StandardCharsets.UTF_8));
        for (Path in : inputs)
            for (Path f : Files.isDirectory(in) ? files(in) : Files.exists(in) ? List.of(in) : List.<Path>of())
                md.update((f + " " + Files.size(f) + " " + Files.getLastModifiedTime(f).toMillis() + "\n").getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(md.digest());
    }

    static List<Path> files(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) { return s.filter(Files::isRegularFile).sorted().toList(); }
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        // Lists only direct children whose names end in .aar or .jar, sorted; a missing directory
        // gives an empty list.
        try (Stream<Path> s = Files.list(dir)) { return s.filter(p -> p.toString().matches(".*\\.(aar|jar)$")).sorted().toList(); }
    }

    /**
     * Strips only a trailing .aar, e.g. "core-1.0.aar" gives "core-1.0".
     */
    static String name(Path aar) { return aar.getFileName().toString().replaceFirst("\\.aar$", ""); }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes children before their parent directories.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
