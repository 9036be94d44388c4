// Build helper run by exec-maven-plugin before compiling (no Android Gradle plugin here):
// unpacks each AAR's classes into target/classes, gathers the AARs' resources, pins the app's
// resource ids to those of src/main/java/ps/extreme/printcontrol/R.java (values/public.xml), and
// runs Debian's aapt to make the library R classes and target/android/resources.ap_.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class Prep {
    /**
     * Reads key=value arguments (base, target and framework are used), clears the previous run's
     * library resources and generated R sources, unpacks and collects the AARs, prepares the app
     * resources and manifest, then runs aapt; any failing step throws and stops the build.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        // Splits each argument at its first '=', so base=/a=b gives key base and value /a=b; an
        // argument without '=' makes substring throw, and a repeated key keeps its last value.
        for (String s : args) a.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        Path base = Paths.get(a.get("base")), target = Paths.get(a.get("target"));
        Path classes = target.resolve("classes"), aarRes = target.resolve("aar-res"), android = target.resolve("android");
        Path rOut = target.resolve("generated-sources/r");
        // Only aar-res and generated-sources/r are wiped; classes is kept, so unpacked library
        // classes overwrite earlier copies but are never removed.
        deleteTree(aarRes); deleteTree(rOut);
        Files.createDirectories(classes); Files.createDirectories(android); Files.createDirectories(rOut);

        List<Path> aars;
        try (Stream<Path> w = Files.walk(target.resolve("aars"))) {
            // Sorting fixes the AAR order, so the r0, r1 numbering, the -S order and which
            // duplicate class wins stay the same from run to run.
            aars = w.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        int n = 0;
        for (Path aar : aars) {
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String name = e.getName();
                    // Each AAR's classes.jar and any jar under libs/ are unpacked into
                    // target/classes, later ones replacing same-named files.
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unjar(z.getInputStream(e), classes);
                    }
                }
                ZipEntry rTxt = z.getEntry("R.txt");
                // An AAR counts as having resources only when R.txt exists and holds non-blank
                // text; other AARs contribute classes only.
                boolean hasRes = rTxt != null && rTxt.getSize() != 0 && new String(z.getInputStream(rTxt).readAllBytes()).trim().length() > 0;
                if (!hasRes) continue;
                String manifest = new String(z.getInputStream(z.getEntry("AndroidManifest.xml")).readAllBytes());
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                // Each distinct manifest package is kept once, in AAR order, for --extra-packages;
                // an AAR with resources needs an AndroidManifest.xml entry.
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
                // n counts only AARs with resources, so the third such AAR lands in
                // aar-res/r2/res.
                Path dir = aarRes.resolve("r" + (n++));
                boolean any = false;
                for (ZipEntry e : Collections.list(z.entries())) {
                    if (e.isDirectory() || !e.getName().startsWith("res/")) continue;
                    Path out = dir.resolve(e.getName());
                    Files.createDirectories(out.getParent());
                    byte[] data = z.getInputStream(e).readAllBytes();
                    if (e.getName().endsWith(".xml")) data = fixForAapt1(new String(data, "UTF-8")).getBytes("UTF-8");
                    Files.write(out, data);
                    any = true;
                }
                if (any) resDirs.add(dir.resolve("res").toString());
            }
        }

        // The app's resources, with public.xml derived from the committed R.java.
        Path appRes = android.resolve("app-res");
        deleteTree(appRes);
        // The copy is rebuilt from scratch, and public.xml is written after it, replacing any
        // values/public.xml from src/main/res.
        copyTree(base.resolve("src/main/res"), appRes);
        Files.createDirectories(appRes.resolve("values"));
        Files.writeString(appRes.resolve("values/public.xml"), publicXml(base.resolve("src/main/java/ps/extreme/printcontrol/R.java")));

        // aapt v1 rejects android:localeConfig (API 33); it reads a copy without it.
        Path manifestDir = android.resolve("manifest");
        Files.createDirectories(manifestDir);
        String manifest = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        Files.writeString(manifestDir.resolve("AndroidManifest.xml"), manifest.replaceAll("\\s*android:localeConfig=\"[^\"]*\"", ""));

        // With several -S directories aapt takes the first match, so the app's resources, listed
        // first, win over library ones; --auto-add-overlay lets library directories add resources
        // the app lacks, and --non-constant-id makes the generated ids non-constant.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
                "--no-version-vectors", "-M", manifestDir.resolve("AndroidManifest.xml").toString(), "-I", a.get("framework"),
                "-S", appRes.toString()));
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        cmd.add("--extra-packages"); cmd.add(String.join(":", packages));
        cmd.addAll(List.of("-J", rOut.toString(), "-F", android.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output to the build log; a non-zero exit aborts the build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The app's R class is the committed one.
        Files.deleteIfExists(rOut.resolve("ps/extreme/printcontrol/R.java"));
    }

    /**
     * Removes lStar attribute declarations and android:lStar attributes, and rewrites the short id
     * element form into an item element with type id.
     */
    static String fixForAapt1(String xml) {
        return xml.replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                .replaceAll("\\s*android:lStar=\"[^\"]*\"", "")
                .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
    }

    /**
     * Takes the latest class name seen in R.java as the resource type and turns each int field
     * with a decimal value under it into a public entry; fields before any class line, hex
     * literals and int arrays do not match. Example: int app_name = 2131689500 inside class string
     * yields type string, name app_name, id 0x7f0f001c.
     */
    static String publicXml(Path rJava) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        String type = null;
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = Pattern.compile("class (\\w+) \\{").matcher(line);
            if (c.find()) type = c.group(1);
            Matcher f = Pattern.compile("int (\\w+) = (\\d+);").matcher(line);
            if (f.find() && type != null) {
                // A style's R field stands for a dotted name (Theme_PrintControl is Theme.PrintControl).
                String name = type.equals("style") ? f.group(1).replace('_', '.') : f.group(1);
                sb.append("  <public type=\"").append(type).append("\" name=\"").append(name)
                        .append("\" id=\"0x").append(Integer.toHexString(Integer.parseInt(f.group(2)))).append("\"/>\n");
            }
        }
        return sb.append("</resources>\n").toString();
    }

    static void unjar(InputStream in, Path dest) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String name = e.getName();
            // Kotlin needs the META-INF/*.kotlin_module files; signatures and module-info are dropped.
            if (e.isDirectory() || name.equals("META-INF/MANIFEST.MF") || name.endsWith("module-info.class")
                    || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
            Path out = dest.resolve(name);
            Files.createDirectories(out.getParent());
            // Files.copy reads the ZipInputStream only to the end of the current entry, and
            // REPLACE_EXISTING lets a later jar overwrite an earlier file.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> w = Files.walk(from)) {
            for (Path p : (Iterable<Path>) w::iterator) {
                // The walk visits from itself first and each directory before its contents, so
                // parents exist before files are copied into them.
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> w = Files.walk(dir)) {
            // Reverse order puts every path after its children, so each directory is already empty
            // when deleted.
            for (Path p : (Iterable<Path>) w.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
