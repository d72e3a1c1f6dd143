// Build step run by Maven (java build/AarStep.java <target>): Maven puts no AAR on a class path, so this
// unpacks each AAR's classes into target/classes (test AARs into target/test-classes), compiles the
// app's and the libraries' resources with Debian's aapt into R sources and an apk, and tells
// Robolectric where they are.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarStep {
    /**
     * args[0] is the Maven target directory. base is the working directory, so the step must run
     * from the project root for src/main to resolve.
     */
    public static void main(String[] args) throws Exception {
        Path t = Paths.get(args[0]).toAbsolutePath();
        Path base = Paths.get("").toAbsolutePath();
        // -m with -J writes R sources under generated-sources/r, and -F writes the packaged
        // resources to resources.ap_. --auto-add-overlay lets resources that exist only in the
        // library directories added below be taken in.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", t.resolve("generated-sources/r").toString(), "-F", t.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // Collects library packages joined by colons for --extra-packages, so aapt also writes an
        // R class in each library's package.
        StringBuilder pkgs = new StringBuilder();
        for (String kind : new String[]{"main", "test"}) {
            // listFiles returns null when the directory is missing, so a kind with no AARs is
            // skipped.
            File[] aars = t.resolve("aar/" + kind).toFile().listFiles();
            if (aars == null) continue;
            // Sorting fixes the order of the -S and --extra-packages entries across runs.
            Arrays.sort(aars);
            Path classes = t.resolve(kind.equals("main") ? "classes" : "test-classes");
            for (File aar : aars) {
                Path res = t.resolve("aar-res/" + aar.getName());
                String pkg = null;
                boolean hasRes = false;
                // After a first unpack, the stamp records "<package> <hasRes>"; later runs read it
                // instead of reopening the AAR, so classes are not extracted again.
                Path stamp = t.resolve("aar-res/" + aar.getName() + ".done");
                if (stamp.toFile().exists()) {
                    String[] s = new String(Files.readAllBytes(stamp), "UTF-8").split(" ");
                    // "null" is what the concatenation below writes when no package was found.
                    pkg = s[0].equals("null") ? null : s[0];
                    hasRes = s[1].equals("true");
                } else try (ZipFile z = new ZipFile(aar)) {
                    for (ZipEntry e : Collections.list(z.entries())) {
                        String n = e.getName();
                        if (e.isDirectory()) continue;
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            unjar(z.getInputStream(e), classes);
                        } else if (n.startsWith("res/") && kind.equals("main")) {
                            copy(z.getInputStream(e), res.resolve(n));
                            hasRes = true;
                        } else if (n.equals("AndroidManifest.xml")) {
                            // The package is taken from the first package="..." match in the
                            // manifest text; with no match it stays null and the library is not
                            // added to aapt.
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                    .matcher(new String(z.getInputStream(e).readAllBytes(), "UTF-8"));
                            if (m.find()) pkg = m.group(1);
                        }
                    }
                    Files.createDirectories(stamp.getParent());
                    Files.write(stamp, (pkg + " " + hasRes).getBytes("UTF-8"));
                }
                // Both resources and a package are needed. Entries kept their res/ prefix under
                // aar-res/<name>, hence the extra "res".
                if (hasRes && pkg != null) {
                    cmd.add("-S");
                    cmd.add(res.resolve("res").toString());
                    pkgs.append(pkgs.length() > 0 ? ":" : "").append(pkg);
                }
            }
        }
        if (pkgs.length() > 0) {
            cmd.add("--extra-packages");
            cmd.add(pkgs.toString());
        }
        if (base.resolve("src/main/assets").toFile().isDirectory()) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        Files.createDirectories(t.resolve("generated-sources/r"));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the step before the Robolectric properties are written.
        if (p.waitFor() != 0) throw new RuntimeException("aapt failed");
        // Robolectric reads this file from the test class path; android_custom_package names the R
        // package the app's resources use.
        Path cfg = t.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.write(cfg, ("android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + t.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.ralretec.kittvoice\n").getBytes("UTF-8"));
    }

    /**
     * copy reads only the current entry, because a ZipInputStream ends each read at the entry's
     * end. META-INF entries are not copied.
     */
    static void unjar(InputStream in, Path dir) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            if (!e.isDirectory() && !e.getName().startsWith("META-INF/")) copy(z, dir.resolve(e.getName()));
        }
    }

    static void copy(InputStream in, Path f) throws IOException {
        Files.createDirectories(f.getParent());
        // REPLACE_EXISTING lets a class from a later jar overwrite the same path from an earlier
        // one and lets reruns overwrite earlier output.
        Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
    }
}
