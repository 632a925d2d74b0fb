/*
 * Build-time step of pom.xml (exec-maven-plugin, generate-sources), run as a single-file Java program.
 * Maven puts no AAR on a class path, so this:
 *  - unzips each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into target/test-classes);
 *  - compiles each AAR's res/ and the app's src/main/res with aapt2, then links them all against the
 *    framework into one 0x7f id space: target/resources.ap_ and R.java for the app and every library package;
 *  - writes Robolectric's com/android/tools/test_config.properties.
 * Arguments: basedir, build directory, framework-res.apk, runtime AAR paths, test AAR paths (path lists).
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class PrepareAndroid {
    private static final Pattern PACKAGE = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        String frameworkRes = args[2];
        Set<String> runtime = paths(args.length > 3 ? args[3] : "");
        Set<String> test = paths(args.length > 4 ? args[4] : "");
        test.removeAll(runtime);

        Path work = target.resolve("android-prep");
        deleteTree(work);
        Files.createDirectories(work);
        List<String> packages = new ArrayList<>();
        List<Path> compiled = new ArrayList<>();
        int n = 0;
        for (String aar : concat(runtime, test)) {
            Path classesOut = target.resolve(runtime.contains(aar) ? "classes" : "test-classes");
            Path dir = work.resolve("aar" + (n++));
            try (ZipFile zip = new ZipFile(aar)) {
                String pkg = null;
                boolean hasRes = false;
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    String name = e.getName();
                    if (e.isDirectory()) continue;
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) { unzipClasses(in, classesOut); }
                    } else if (name.equals("AndroidManifest.xml")) {
                        Matcher m = PACKAGE.matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) pkg = m.group(1);
                    } else if (name.startsWith("res/")) {
                        Path out = dir.resolve(name);
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (name.startsWith("res/values")) {
                            // framework-res.apk is API 29 and has no android:lStar.
                            data = new String(data, StandardCharsets.UTF_8)
                                .replaceAll("<attr name=\"android:lStar\"\\s*/>", "")
                                .getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(out, data);
                        hasRes = true;
                    }
                }
                if (pkg != null && hasRes) {
                    Path zipOut = work.resolve("aar" + (n - 1) + ".zip");
                    run("aapt2", "compile", "--dir", dir.resolve("res").toString(), "-o", zipOut.toString());
                    compiled.add(zipOut);
                    if (!packages.contains(pkg)) packages.add(pkg);
                }
            }
        }

        Path appRes = base.resolve("src/main/res");
        if (Files.isDirectory(appRes)) {
            Path appZip = work.resolve("app.zip");
            run("aapt2", "compile", "--dir", appRes.toString(), "-o", appZip.toString());
            compiled.add(appZip);
        }

        Path rDir = target.resolve("generated-sources/r");
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Path apk = target.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-o", apk.toString(), "-I", frameworkRes,
            "--manifest", manifest.toString(), "--java", rDir.toString(), "--auto-add-overlay", "--non-final-ids"));
        if (!packages.isEmpty()) {
            link.add("--extra-packages");
            link.add(String.join(":", packages));
        }
        for (Path z : compiled) { link.add("-R"); link.add(z.toString()); }
        run(link.toArray(new String[0]));

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config,
            "android_resource_apk=" + apk.toAbsolutePath() + "\n"
            + "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
            + "android_custom_package=com.torrerex.mobile\n");
        System.out.println("PrepareAndroid: " + runtime.size() + " runtime and " + test.size()
            + " test AARs, " + packages.size() + " resource packages linked");
    }

    private static Set<String> paths(String list) {
        Set<String> out = new LinkedHashSet<>();
        for (String p : list.split(File.pathSeparator)) if (p.endsWith(".aar")) out.add(p);
        return out;
    }

    private static List<String> concat(Set<String> a, Set<String> b) {
        List<String> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    private static void unzipClasses(InputStream jar, Path out) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/MANIFEST")) continue;
            Path dest = out.resolve(e.getName()).normalize();
            if (!dest.startsWith(out)) continue;
            Files.createDirectories(dest.getParent());
            Files.copy(zin, dest, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void run(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var walk = Files.walk(dir)) {
            walk.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
