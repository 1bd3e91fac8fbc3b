// Build helper that the pom runs (maven-antrun-plugin <exec> of ${java.home}/bin/java) as a single-file
// Java program:  java tools/AndroidPrep.java key=value ...
// 1. unpacks every AAR listed in the AAR list files (written by dependency:build-classpath),
// 2. puts each AAR's classes.jar + libs/*.jar on the class path by unpacking them into
//    target/classes (main AARs) or target/test-classes (test-only AARs, e.g. androidx.test:monitor),
// 3. rewrites a copy of each AAR's res/ so Debian's aapt 10 (linking against framework-res.apk, API 29)
//    accepts it (<id>, <macro>, fractions in <dimen>, re-declared/unknown android: attrs, forward @id refs),
// 4. runs aapt: resource apk (with the app's assets) for Robolectric + R.java for the app package, then a small R.java for every
//    AAR package from that AAR's R.txt (rMode=rtxt, default) or aapt's own --extra-packages (rMode=aapt).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidPrep {
  static Map<String, String> opt = new HashMap<>();
  static Set<String> fwPublic = new HashSet<>(); // "attr/name", "color/name", ...
  static Map<String, String> macros = new HashMap<>();
  static List<String> missingSymbols = new ArrayList<>();
  static int maxApi;

  public static void main(String[] args) throws Exception {
    long t0 = System.currentTimeMillis();
    for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
    Path work = Paths.get(opt.get("work"));
    Path gen = Paths.get(opt.get("gen"));
    Path classes = Paths.get(opt.get("classes"));
    Path testClasses = Paths.get(opt.get("testClasses"));
    String aapt = opt.getOrDefault("aapt", "aapt");
    String framework = opt.get("framework");
    maxApi = Integer.parseInt(opt.getOrDefault("maxApi", "29"));

    List<Path> mainAars = readList(opt.get("aars"));
    List<Path> testAars = new ArrayList<>(readList(opt.get("testAars")));
    testAars.removeAll(mainAars);

    Files.createDirectories(work);
    Path aarDir = work.resolve("aars");
    Path resDir = work.resolve("res");
    deleteTree(resDir);
    Files.createDirectories(resDir);

    // 1+2: unpack AARs and their classes
    List<Path> unpacked = new ArrayList<>();
    for (Path aar : mainAars) unpacked.add(unpackAar(aar, aarDir, classes));
    for (Path aar : testAars) unpackAar(aar, aarDir, testClasses);

    // 3: framework public resources, macros, normalized res copies
    loadFrameworkPublic(aapt, framework);
    for (Path d : unpacked) collectMacros(d.resolve("res"));
    List<String> resArgs = new ArrayList<>();
    Set<String> extraPackages = new LinkedHashSet<>();
    for (Path d : unpacked) {
      Path res = d.resolve("res");
      String pkg = manifestPackage(d.resolve("AndroidManifest.xml"));
      Path rtxt = d.resolve("R.txt");
      boolean needsR = Files.exists(rtxt) && Files.size(rtxt) > 0;
      if (needsR && pkg != null) extraPackages.add(pkg);
      if (!Files.isDirectory(res)) continue;
      Path out = resDir.resolve(d.getFileName().toString());
      normalizeRes(res, out);
      resArgs.add("-S"); resArgs.add(out.toString());
    }
    // 4: aapt
    Files.createDirectories(gen);
    Path apk = Paths.get(opt.get("apk"));
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", opt.get("manifest"), "-S", opt.get("res")));
    cmd.addAll(resArgs);
    if (opt.containsKey("assets") && Files.isDirectory(Paths.get(opt.get("assets")))) { cmd.add("-A"); cmd.add(opt.get("assets")); }
    cmd.addAll(List.of("-I", framework, "-J", gen.toString(), "-F", apk.toString(),
        "--output-text-symbols", work.toString()));
    String appPkg = manifestPackage(Paths.get(opt.get("manifest")));
    extraPackages.remove(appPkg);
    // rMode=aapt: aapt writes a full R.java for every AAR package (--extra-packages; ~2.5 MB each).
    // rMode=rtxt (default): aapt writes R.java for the app package only; each AAR package gets a small R.java
    //   with just the symbols of its own R.txt, values taken from the app's R.txt (what AGP does).
    boolean aaptExtra = "aapt".equals(opt.getOrDefault("rMode", "rtxt"));
    if (aaptExtra && !extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages)); }
    Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String outText = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    if (!outText.isBlank()) System.out.print(outText);
    if (rc != 0) throw new RuntimeException("aapt failed with exit code " + rc + " (command in " + work.resolve("aapt-command.txt") + ")");
    // rCopies=p1:p2: packages whose code imports p.R for the app's own resources get a copy of the app's R
    Path appR = gen.resolve(appPkg.replace('.', '/')).resolve("R.java");
    for (String pkg : opt.getOrDefault("rCopies", "").split(":")) {
      if (pkg.isEmpty()) continue;
      Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, Files.readString(appR).replaceFirst("package " + Pattern.quote(appPkg) + ";", "package " + pkg + ";"));
    }
    if (!aaptExtra) {
      Map<String, String> appSymbols = readRtxt(work.resolve("R.txt"));
      int missing = 0;
      for (Path d : unpacked) {
        String pkg = manifestPackage(d.resolve("AndroidManifest.xml"));
        Path rtxt = d.resolve("R.txt");
        if (pkg == null || pkg.equals(appPkg) || !Files.exists(rtxt) || Files.size(rtxt) == 0) continue;
        missing += writeLibraryR(pkg, rtxt, appSymbols, gen);
      }
      Files.write(work.resolve("missing-r-symbols.txt"), missingSymbols);
      if (missing > 0) System.out.println("[AndroidPrep] " + missing + " AAR R.txt symbols are not in the linked resources (res -vNN > "
          + maxApi + " dropped, or R.txt of another dependency version): value 0, listed in " + work.resolve("missing-r-symbols.txt"));
    }
    System.out.println("[AndroidPrep] " + mainAars.size() + " main AARs, " + testAars.size() + " test AARs, R for "
        + (1 + extraPackages.size()) + " packages, " + (System.currentTimeMillis() - t0) + " ms");
  }

  // "type name" -> value text ("0x7f..." or "{ 0x.., 0x.. }")
  static Map<String, String> readRtxt(Path f) throws IOException {
    Map<String, String> m = new HashMap<>();
    for (String l : Files.readAllLines(f)) {
      String[] t = l.split(" ", 4);
      if (t.length == 4) m.put(t[1] + " " + t[2], t[3]);
    }
    return m;
  }

  static int writeLibraryR(String pkg, Path libRtxt, Map<String, String> app, Path gen) throws IOException {
    Map<String, StringBuilder> byType = new TreeMap<>();
    int missing = 0;
    for (String l : Files.readAllLines(libRtxt)) {
      String[] t = l.split(" ", 4);
      if (t.length != 4) continue;
      boolean array = t[0].equals("int[]");
      String v = app.get(t[1] + " " + t[2]);
      if (v == null && t[1].equals("styleable") && t[2].contains("_android_"))
        v = app.get(t[1] + " " + t[2].replace("_android_", "_fwcompat_"));
      if (v == null) { missing++; missingSymbols.add(pkg + " " + t[1] + " " + t[2]); v = array ? "{ }" : "0"; }
      byType.computeIfAbsent(t[1], k -> new StringBuilder())
          .append("    public static final ").append(t[0]).append(' ').append(t[2]).append(" = ").append(v).append(";\n");
    }
    StringBuilder sb = new StringBuilder("/* Generated by tools/AndroidPrep.java from the AAR's R.txt and the app's R.txt. */\npackage ")
        .append(pkg).append(";\n\npublic final class R {\n");
    for (Map.Entry<String, StringBuilder> e : byType.entrySet())
      sb.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
    sb.append("}\n");
    Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(out.getParent());
    Files.writeString(out, sb.toString());
    return missing;
  }

  static List<Path> readList(String file) throws IOException {
    if (file == null || !Files.exists(Paths.get(file))) return List.of();
    String s = Files.readString(Paths.get(file)).trim();
    if (s.isEmpty()) return List.of();
    return Arrays.stream(s.split(File.pathSeparator)).filter(x -> x.endsWith(".aar")).map(Paths::get).collect(Collectors.toList());
  }

  static Path unpackAar(Path aar, Path aarDir, Path classesOut) throws IOException {
    String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
    Path dir = aarDir.resolve(name);
    // the stamp lives in the class output dir, so deleting target/classes alone re-extracts
    Path stamp = classesOut.resolve("META-INF/aar-unpacked/" + name);
    if (!Files.exists(stamp)) {
      deleteTree(dir);
      unzip(Files.newInputStream(aar), dir, null);
      Files.createDirectories(classesOut);
      List<Path> jars = new ArrayList<>();
      if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs")))
        try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(x -> x.toString().endsWith(".jar")).forEach(jars::add); }
      for (Path j : jars) unzip(Files.newInputStream(j), classesOut, n -> !n.equals("module-info.class") && !n.startsWith("META-INF/versions/") && !n.endsWith(".SF") && !n.endsWith(".RSA") && !n.endsWith(".DSA"));
      Files.createDirectories(stamp.getParent());
      Files.writeString(stamp, aar.toString() + "\n");
    }
    return dir;
  }

  interface NameFilter { boolean ok(String n); }

  static void unzip(InputStream in, Path dest, NameFilter f) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(in))) {
      ZipEntry e;
      while ((e = z.getNextEntry()) != null) {
        String n = e.getName();
        if (f != null && !f.ok(n)) continue;
        Path t = dest.resolve(n).normalize();
        if (!t.startsWith(dest)) continue;
        if (e.isDirectory()) { Files.createDirectories(t); continue; }
        Files.createDirectories(t.getParent());
        Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static String manifestPackage(Path manifest) throws IOException {
    if (!Files.exists(manifest)) return null;
    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  static void loadFrameworkPublic(String aapt, String framework) throws Exception {
    Process p = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start();
    Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z-]+/[^:]+): flags=0x40000000");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
      String l;
      while ((l = r.readLine()) != null) { Matcher m = spec.matcher(l); if (m.find()) fwPublic.add(m.group(1)); }
    }
    p.waitFor();
    if (fwPublic.size() < 1000) throw new RuntimeException("could not read public resources of " + framework);
  }

  static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
  static void collectMacros(Path res) throws IOException {
    if (!Files.isDirectory(res)) return;
    try (Stream<Path> s = Files.walk(res)) {
      for (Path f : s.filter(x -> x.toString().endsWith(".xml") && x.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
        Matcher m = MACRO.matcher(Files.readString(f));
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
      }
    }
  }

  static String expandMacro(String v) {
    for (int i = 0; i < 10 && v.startsWith("@macro/"); i++) v = macros.getOrDefault(v.substring(7), v);
    return v;
  }

  static final Pattern VERSION_QUAL = Pattern.compile("-v(\\d+)$");
  static void normalizeRes(Path res, Path out) throws IOException {
    Files.createDirectories(out); // an AAR's res/ may be empty (multidex)
    try (Stream<Path> dirs = Files.list(res)) {
      for (Path dir : dirs.collect(Collectors.toList())) {
        String dn = dir.getFileName().toString();
        Matcher vm = VERSION_QUAL.matcher(dn);
        if (vm.find() && Integer.parseInt(vm.group(1)) > maxApi) continue; // needs newer framework than aapt links against
        Path od = out.resolve(dn);
        Files.createDirectories(od);
        try (Stream<Path> files = Files.list(dir)) {
          for (Path f : files.collect(Collectors.toList())) {
            Path of = od.resolve(f.getFileName().toString());
            if (!f.toString().endsWith(".xml")) { Files.copy(f, of, StandardCopyOption.REPLACE_EXISTING); continue; }
            String x = Files.readString(f);
            x = dn.startsWith("values") ? fixValues(x) : fixXmlFile(x);
            Files.writeString(of, x);
          }
        }
      }
    }
  }

  static final Pattern MACRO_REF = Pattern.compile("@macro/[A-Za-z0-9_.]+");
  static String expandMacroRefs(String x) {
    return MACRO_REF.matcher(x).replaceAll(m -> Matcher.quoteReplacement(expandMacro(m.group())));
  }

  static boolean fwKnown(String type, String name) { return fwPublic.contains(type + "/" + name); }

  // references to framework resources: @android:type/name, ?android:attr/name, ?android:name
  static final Pattern FW_REF = Pattern.compile("[@?]android:(?:([a-z-]+)/)?([A-Za-z0-9_.]+)");
  static boolean hasUnknownFwRef(String s) {
    Matcher m = FW_REF.matcher(s);
    while (m.find()) {
      String type = m.group(1) == null ? "attr" : m.group(1);
      if (s.charAt(m.start()) == '?' ) type = "attr";
      if (!fwKnown(type, m.group(2))) return true;
    }
    return false;
  }

  static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>|<id name=\"([^\"]+)\"\\s*>\\s*</id>");
  static final Pattern FW_ATTR_DECL = Pattern.compile("<attr ([^>]*?)name=\"android:([A-Za-z0-9_]+)\"([^>]*?)(/>|>(.*?)</attr>)", Pattern.DOTALL);
  static final Pattern STYLE_ITEM = Pattern.compile("<item name=\"([^\"]+)\"([^>]*)(?<!/)>(.*?)</item>", Pattern.DOTALL);

  static final Pattern DIMEN_FRACTION = Pattern.compile("<dimen name=\"([^\"]+)\">\\s*([-0-9.]+%p?)\\s*</dimen>");
  static String fixValues(String x) {
    x = MACRO.matcher(x).replaceAll("");
    x = ID_TAG.matcher(x).replaceAll(m -> "<item type=\"id\" name=\"" + (m.group(1) != null ? m.group(1) : m.group(2)) + "\"/>");
    x = expandMacroRefs(x);
    // aapt2 allows a fraction inside <dimen>; aapt 10 needs an <item> that says so
    x = DIMEN_FRACTION.matcher(x).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
    // <attr name="android:X" format=..>: re-declaring a framework attr; aapt 10 rejects format=, and X must exist in API 29
    // unknown X (e.g. android:lStar, API 31) becomes a private attr "fwcompat_X" that no resource sets, so the
    // library's styleable index R.styleable.S_android_X (mapped to S_fwcompat_X in writeLibraryR) stays valid
    // and TypedArray.hasValue() on it is false
    x = FW_ATTR_DECL.matcher(x).replaceAll(m -> Matcher.quoteReplacement(fwKnown("attr", m.group(2))
        ? "<attr name=\"android:" + m.group(2) + "\"/>" : "<attr name=\"fwcompat_" + m.group(2) + "\" format=\"string\"/>"));
    // <item name="android:X"> with unknown X, or whose value references an unknown framework resource
    x = STYLE_ITEM.matcher(x).replaceAll(m -> {
      String n = m.group(1);
      if (n.startsWith("android:") && !fwKnown("attr", n.substring(8))) return "";
      if (hasUnknownFwRef(m.group(3))) return "";
      return Matcher.quoteReplacement(m.group());
    });
    return x;
  }

  // layout / drawable / color / anim files: drop android:X="..." attributes unknown to API 29
  static final Pattern XML_FW_ATTR = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"([^\"]*)\"");
  static String fixXmlFile(String x) {
    x = expandMacroRefs(x);
    // aapt2 accepts forward references to ids declared later in the same file; aapt 10 needs "@+id/"
    x = x.replace("\"@id/", "\"@+id/");
    return XML_FW_ATTR.matcher(x).replaceAll(m -> {
      if (!fwKnown("attr", m.group(1))) return "";
      if (hasUnknownFwRef(m.group(2))) return "";
      return Matcher.quoteReplacement(m.group());
    });
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) { for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q); }
  }
}
