/*
 * Prepares Android library archives for a plain Maven build and a Robolectric test run, driving
 * the aapt v1 command-line tool. main first reads the framework APK to fill fw and fwApi, which
 * sanitize later needs, so that order must hold. It then unpacks each AAR through unzip (which
 * passes class files through jetify), rewrites resource XML with sanitize, and runs aapt once over
 * the app and all library resources. From the R.txt aapt writes, it produces one R.java per
 * library package, then writes the test config pointing at the merged resource APK.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper (run by Maven in generate-sources, JDK 11+ single-file launch).
 * Args: <aar list from dependency:list> <framework-res.apk> [build directory]
 * 1. unzips every AAR into target/aar/NAME, makes its res/ readable by aapt v1 (API 29 framework),
 * 2. extracts classes.jar + libs/*.jar into target/classes (test-scope AARs: target/test-classes),
 * 3. runs aapt -> target/resources.ap_ + app R.java, then writes each AAR package's R.java from its R.txt,
 * 4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
 */
public class AarPrep {
    static Set<String> fw = new HashSet<>(); // public framework resources, "attr/name", "color/name", ...
    /**
     * Framework API level, e.g. "sdkVersion:'29'" becomes 29 once every non-digit is stripped;
     * sanitize compares -vN qualifiers against it.
     */
    static int fwApi;

    public static void main(String[] a) throws Exception {
        String fwApk = a[1];
        for (String l : run(List.of("aapt", "dump", "badging", fwApk)).split("\n"))
            if (l.startsWith("sdkVersion:")) fwApi = Integer.parseInt(l.replaceAll("\\D", ""));
        // Each match yields "type/name", e.g. "attr/textColor"; only resource spec lines carrying
        // exactly this flag are collected.
        Matcher m = Pattern.compile("spec resource 0x\\w+ android:(\\w+/[\\w.]+): flags=0x40000000")
                .matcher(run(List.of("aapt", "dump", "resources", fwApk)));
        while (m.find()) fw.add(m.group(1));

        // The build directory defaults to "target" relative to the working directory.
        Path tgt = Path.of(a.length > 2 ? a[2] : "target"), unpacked = tgt.resolve("aar");
        List<String> resDirs = new ArrayList<>(), assetDirs = new ArrayList<>();
        Map<String, Map<String, String>> libSymbols = new LinkedHashMap<>(); // package -> ("type name" -> int|int[]) from R.txt
        for (String line : Files.readAllLines(Path.of(a[0]))) {
            // A dependency:list line like "g:a:aar:1.0:compile:/m2/a.aar" splits into six fields:
            // f[2] is the type, the second-to-last is the scope and the last is the file path.
            String[] f = line.trim().split(":");
            if (f.length < 6 || !f[2].equals("aar")) continue;
            Path aar = Path.of(f[f.length - 1]);
            boolean test = f[f.length - 2].equals("test");
            Path dir = unpacked.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
            // An existing unpack directory skips unzipping, jar extraction and sanitizing, but the
            // steps below still collect its res, assets and R.txt.
            if (!Files.exists(dir)) {
                unzip(aar, dir, e -> true);
                Path out = tgt.resolve(test ? "test-classes" : "classes");
                // Streams classes.jar plus every entry of libs/; the filter below drops non-jar
                // files and a missing classes.jar.
                try (Stream<Path> jars = Stream.concat(Stream.of(dir.resolve("classes.jar")),
                        Files.exists(dir.resolve("libs")) ? Files.list(dir.resolve("libs")) : Stream.empty())) {
                    for (Path jar : (Iterable<Path>) jars::iterator)
                        if (jar.toString().endsWith(".jar") && Files.exists(jar))
                            unzip(jar, out, e -> !e.startsWith("META-INF/versions/")
                                    && !e.equals("META-INF/MANIFEST.MF") && !e.endsWith("module-info.class"));
                }
                if (Files.isDirectory(dir.resolve("res"))) sanitize(dir.resolve("res"));
            }
            // Test-scope AARs contribute classes only, never resources, assets or R classes.
            if (test) continue;
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
            if (Files.isDirectory(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets").toString());
            Matcher pm = Pattern.compile("\\spackage=\"([\\w.]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (pm.find() && Files.exists(dir.resolve("R.txt")))
                for (String l : Files.readAllLines(dir.resolve("R.txt"))) {
                    String[] s = l.split(" ", 4);
                    // An R.txt line "int attr foo 0x7f010001" is stored under key "attr foo" with
                    // Java type "int"; its own id is discarded because the app's final ids replace
                    // it.
                    if (s.length == 4) libSymbols.computeIfAbsent(pm.group(1), k -> new LinkedHashMap<>()).put(s[1] + " " + s[2], s[0]);
                }
        }

        Path manifest = Path.of("src/main/AndroidManifest.xml").toAbsolutePath();
        Matcher pm = Pattern.compile("\\spackage=\"([\\w.]+)\"").matcher(Files.readString(manifest));
        // The find() result is not checked, so a manifest without a package attribute makes
        // group(1) throw IllegalStateException.
        pm.find();
        String appPkg = pm.group(1);
        Path rDir = tgt.resolve("generated-sources/r"), apk = tgt.resolve("resources.ap_").toAbsolutePath();
        Files.createDirectories(rDir);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", fwApk, "-J", rDir.toString(), "-F", apk.toString()));
        // App resource and asset directories are inserted ahead of the library ones in the -S and
        // -A lists.
        if (Files.isDirectory(Path.of("src/main/res"))) resDirs.add(0, "src/main/res");
        if (Files.isDirectory(Path.of("src/main/assets"))) assetDirs.add(0, "src/main/assets");
        for (String d : resDirs) cmd.addAll(List.of("-S", d));
        for (String d : assetDirs) cmd.addAll(List.of("-A", d));
        // Makes aapt write target/R.txt, which is read back below for the final ids.
        cmd.addAll(List.of("--output-text-symbols", tgt.toString()));
        System.out.print(run(cmd));

        // Library R classes: only the symbols each AAR's R.txt declares, with the app's final ids (like AGP).
        Map<String, String[]> fin = new HashMap<>(); // "type name" -> {javaType, value}
        // Each line splits into Java type, resource type, name and value, e.g. "int[] styleable
        // Foo { 0x7f010001 }" keeps "{ 0x7f010001 }" intact as the fourth field.
        for (String l : Files.readAllLines(tgt.resolve("R.txt"))) {
            String[] f = l.split(" ", 4);
            fin.put(f[1] + " " + f[2], new String[] {f[0], f[3]});
        }
        // aapt already generated the app package's R.java through -J, so a library with the same
        // package must not overwrite it.
        libSymbols.remove(appPkg);
        for (Map.Entry<String, Map<String, String>> e : libSymbols.entrySet()) {
            // TreeMap sorts the nested classes by resource type, while symbols inside each type
            // keep their R.txt order.
            Map<String, StringBuilder> types = new TreeMap<>();
            for (Map.Entry<String, String> sym : e.getValue().entrySet()) {
                String key = sym.getKey(), jt = sym.getValue(); // symbols absent from the app (stale or -v31-only) get dummies
                // A symbol unknown to the app becomes 0 for int or an empty "{ }" array for int[],
                // so library code referencing it still compiles.
                String[] v = fin.getOrDefault(key, new String[] {jt, jt.equals("int[]") ? "{ }" : "0"});
                String[] tn = key.split(" ");
                types.computeIfAbsent(tn[0], k -> new StringBuilder()).append("    public static final ").append(v[0])
                        .append(' ').append(tn[1]).append(" = ").append(v[1]).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            types.forEach((t, body) -> src.append("  public static final class ").append(t).append(" {\n").append(body).append("  }\n"));
            // The package name becomes a directory path, e.g. a.b.c writes
            // generated-sources/r/a/b/c/R.java.
            Path out = rDir.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, src.append("}\n"));
        }

        Path cfg = tgt.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + appPkg + "\n");
    }

    /** Rewrites AAPT2-only constructs and API > fwApi references so that aapt v1 accepts the library res. */
    static void sanitize(Path res) throws IOException {
        // Macros are collected from all values directories in a first pass, so @macro references
        // resolve in every file whatever order the directories are listed in.
        Map<String, String> macros = new HashMap<>();
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
        for (Path d : dirs) {
            Matcher v = Pattern.compile("-v(\\d+)(-|$)").matcher(d.getFileName().toString());
            // "values-v31" with fwApi 29 is deleted outright, while "drawable-v21" stays; the
            // digits must be followed by "-" or the end of the name.
            if (v.find() && Integer.parseInt(v.group(1)) > fwApi) { deleteTree(d); continue; }
            if (!d.getFileName().toString().startsWith("values")) continue;
            for (Path x : xmlFiles(d)) {
                Matcher mm = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(x));
                while (mm.find()) macros.put(mm.group(1), mm.group(2).trim());
            }
        }
        // Listed again because the first pass may have deleted directories.
        try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
        for (Path d : dirs) {
            boolean values = d.getFileName().toString().startsWith("values");
            for (Path x : xmlFiles(d)) {
                String t = Files.readString(x), o = t;
                // A reference to an undefined macro is left as written.
                t = replace(t, "@macro/([\\w.]+)", mr -> macros.getOrDefault(mr.group(1), mr.group()));
                if (values) {
                    t = t.replaceAll("\\s*<macro name=\"[^\"]+\">[^<]*</macro>", "");
                    // Turns both <id name="x"/> and <id name="x"></id> into <item type="id"
                    // name="x"/>.
                    t = t.replaceAll("<id name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)", "<item type=\"id\" name=\"$1\"/>");
                    // Only dimen values ending in % are rewritten, as generic dimen items.
                    t = t.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
                    // <attr name="android:x" format=".."/> re-declares a framework attr: drop format; unknown ones become local
                    t = replace(t, "<attr ([^>]*)name=\"android:(\\w+)\"([^>]*)>", mr -> {
                        // For <attr name="android:foo" format="color"/> the third group is '
                        // format="color"/', so rest becomes "/" once the format is stripped.
                        String rest = (mr.group(1) + mr.group(3)).replaceAll("\\s*format=\"[^\"]*\"", "");
                        // A public attr is kept as android:foo without a format; otherwise it
                        // becomes <attr name="android_foo" format="color"/>, falling back to the
                        // broad format list when none was given.
                        return fw.contains("attr/" + mr.group(2)) ? "<attr name=\"android:" + mr.group(2) + "\"" + rest + ">"
                                : "<attr name=\"android_" + mr.group(2) + "\" format=\"" + (mr.group().contains("format=") ? mr.group().replaceAll(".*format=\"([^\"]*)\".*", "$1")
                                        : "reference|string|color|dimension|boolean|integer|float|fraction") + "\"" + rest + ">";
                    });
                    // Style items that set a non-public framework attribute are removed entirely.
                    t = replace(t, "\\s*<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>", mr -> fw.contains("attr/" + mr.group(1)) ? mr.group() : "");
                } else {
                    // Turns every plain id reference into a declaring one, so ids a layout only
                    // references still get created.
                    t = t.replace("\"@id/", "\"@+id/");
                    // Attributes in the android namespace that the framework does not list as
                    // public are removed from layouts, drawables and other non-values XML.
                    t = replace(t, "\\s+android:(\\w+)=\"[^\"]*\"", mr -> fw.contains("attr/" + mr.group(1)) ? mr.group() : "");
                }
                // Unchanged files are never rewritten.
                if (!t.equals(o)) Files.writeString(x, t);
            }
        }
    }

    static String replace(String s, String re, java.util.function.Function<MatchResult, String> f) {
        Matcher m = Pattern.compile(re).matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m.toMatchResult())));
        return m.appendTail(sb).toString();
    }

    static List<Path> xmlFiles(Path d) throws IOException {
        try (Stream<Path> s = Files.list(d)) { return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
    }

    static void deleteTree(Path d) throws IOException {
        // Reverse path order deletes children before their parent directory, which Files.delete
        // requires.
        try (Stream<Path> s = Files.walk(d)) { for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p); }
    }

    static void unzip(Path zip, Path dest, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = dest.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves dest, such as names containing "../", are
                // skipped, as are entries the predicate rejects.
                if (!p.startsWith(dest) || !keep.test(e.getName())) continue;
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                byte[] b = in.readAllBytes();
                // Every extracted class file passes through jetify; other files are written byte
                // for byte.
                Files.write(p, e.getName().endsWith(".class") ? jetify(b) : b);
            }
        }
    }

    /** Support-library names (some AARs, e.g. the refresh-layout kernel, still use them) -> androidx, like Jetifier. */
    static final String[][] SUPPORT = {{"android/support/annotation/", "androidx/annotation/"},
            {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
            {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/widget/", "androidx/core/widget/"}, {"android/support/v4/app/", "androidx/fragment/app/"}, {"android/support/v4/content/", "androidx/core/content/"},
            {"android/support/v4/view/", "androidx/core/view/"}, {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"}};

    /** Rewrites the class file's UTF-8 constants through SUPPORT; other classes come back unchanged. */
    static byte[] jetify(byte[] c) throws IOException {
        // ISO-8859-1 maps each byte to one char, so this substring test runs on the raw class
        // bytes and returns untouched classes quickly.
        if (!new String(c, "ISO-8859-1").contains("android/support/")) return c;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // Copies the 8-byte class header: magic number, minor version and major version.
        out.writeLong(in.readLong());
        int n = in.readUnsignedShort();
        out.writeShort(n);
        // Constant pool indices run from 1 to n-1, per the class file format.
        for (int i = 1; i < n; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            // Tag 1 is a UTF-8 entry: a two-byte length followed by that many bytes, the only kind
            // rewritten.
            if (tag == 1) {
                byte[] u = new byte[in.readUnsignedShort()];
                in.readFully(u);
                String t = new String(u, "ISO-8859-1");
                for (String[] m : SUPPORT) t = t.replace(m[0], m[1]);
                // ISO-8859-1 round-trips every byte, so unmatched bytes come back unchanged and
                // the new length is written from the result.
                u = t.getBytes("ISO-8859-1");
                out.writeShort(u.length);
                out.write(u);
                continue;
            }
            // Long and double entries carry 8 bytes; class, string, method type, module and
            // package entries carry a 2-byte index; method handles carry 3 bytes; the rest carry
            // 4.
            int len = tag == 5 || tag == 6 ? 8 : tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20 ? 2 : tag == 15 ? 3 : 4;
            byte[] rest = new byte[len];
            in.readFully(rest);
            out.write(rest);
            // Long and double entries take two pool slots, so the index skips one.
            if (len == 8) i++;
        }
        // Everything after the constant pool is copied unchanged.
        in.transferTo(out);
        return buf.toByteArray();
    }

    static String run(List<String> cmd) throws Exception {
        // stderr is merged into stdout and read fully before waitFor, so the child cannot block on
        // a full pipe and failure messages include its output.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + " failed:\n" + out);
        return out;
    }
}
