#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Stages src/main/java and stubs/src into target/app-src, leaving out what
   build/excluded-sources.txt names.
2. Unpacks the classes of every AAR (copied by maven-dependency-plugin) onto the
   class path: compile-scope ones into target/classes, test-only ones into
   target/test-classes.
3. Runs Debian's aapt on the app's res and the libraries' res: R for the app,
   one R per library package, and target/resources.ap_ for Robolectric, which
   finds it through com/android/tools/test_config.properties.
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
TARGET = os.path.join(BASE, "target")
PACKAGE = "com.briveno.mingxintai"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def reset(path):
    shutil.rmtree(path, ignore_errors=True)
    os.makedirs(path)


def stage_sources():
    excluded = []
    with open(os.path.join(BASE, "build", "excluded-sources.txt"), encoding="utf-8") as f:
        for line in f:
            line = line.split("#", 1)[0].strip()
            if line:
                excluded.append(line.rstrip("/"))
    out = os.path.join(TARGET, "app-src")
    reset(out)
    for root in (os.path.join(BASE, "src", "main", "java"), os.path.join(BASE, "stubs", "src")):
        for dirpath, _, files in os.walk(root):
            for name in files:
                src = os.path.join(dirpath, name)
                rel = os.path.relpath(src, root)
                if any(rel == e or rel.startswith(e + "/") for e in excluded):
                    continue
                dst = os.path.join(out, rel)
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.copy2(src, dst)


def unpack_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for entry in jar.namelist():
            # META-INF keeps *.kotlin_module (Kotlin's top-level functions) and services; the
            # jar's own manifest and signature files are left out.
            if entry.endswith("/") or entry == "META-INF/MANIFEST.MF" or re.match(r"META-INF/[^/]+\.(SF|RSA|DSA)$", entry):
                continue
            jar.extract(entry, dest)


def unpack_aars():
    """Returns [(name, res dir or None, package, R.txt path or None)] for the compile-scope AARs."""
    main_dir = os.path.join(TARGET, "aar", "main")
    test_dir = os.path.join(TARGET, "aar", "test")
    main = sorted(os.listdir(main_dir)) if os.path.isdir(main_dir) else []
    test = sorted(os.listdir(test_dir)) if os.path.isdir(test_dir) else []
    libs = []
    res_root = os.path.join(TARGET, "aar-res")
    reset(res_root)
    for names, folder, dest in ((main, main_dir, "classes"), ([n for n in test if n not in main], test_dir, "test-classes")):
        for name in names:
            with zipfile.ZipFile(os.path.join(folder, name)) as aar:
                for entry in aar.namelist():
                    if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                        unpack_jar(io.BytesIO(aar.read(entry)), os.path.join(TARGET, dest))
                if dest != "classes":
                    continue
                lib = os.path.join(res_root, name[:-4])
                package = re.search(r'package="([^"]+)"', aar.read("AndroidManifest.xml").decode("utf-8")).group(1)
                has_res = any(e.startswith("res/") and not e.endswith("/") for e in aar.namelist())
                rtxt = None
                for entry in aar.namelist():
                    if entry.startswith("res/") and not entry.endswith("/"):
                        aar.extract(entry, lib)
                    elif entry == "R.txt":
                        aar.extract(entry, lib)
                        rtxt = os.path.join(lib, "R.txt")
                libs.append((name, os.path.join(lib, "res") if has_res else None, package, rtxt))
    return libs


def fix_library_res(res):
    """Makes a library's (AAPT2-era) res readable by aapt 1, on the working copy only."""
    for dirpath, _, files in os.walk(res):
        values = os.path.basename(dirpath).startswith("values")
        for name in files:
            if not name.endswith(".xml"):
                continue
            path = os.path.join(dirpath, name)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            fixed = text
            if values:
                fixed = re.sub(r"<id name=", '<item type="id" name=', fixed)
                fixed = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r"\1/>", fixed)
                fixed = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r"\1", fixed)
                fixed = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:)', r"<attr \1", fixed)
            else:
                fixed = re.sub(r'="@id/', '="@+id/', fixed)
            if fixed != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(fixed)


def stage_app_res():
    """Copies src/main/res; navigation graphs become xml resources (aapt 1 has no navigation type)."""
    out = os.path.join(TARGET, "res-app")
    reset(out)
    src = os.path.join(BASE, "src", "main", "res")
    graphs = []
    if not os.path.isdir(src):
        return out, graphs
    for dirpath, _, files in os.walk(src):
        rel = os.path.relpath(dirpath, src)
        kind = rel.split(os.sep)[0]
        target_dir = os.path.join(out, rel.replace("navigation", "xml", 1) if kind.startswith("navigation") else rel)
        os.makedirs(target_dir, exist_ok=True)
        for name in files:
            path = os.path.join(dirpath, name)
            if kind.startswith("navigation"):
                graphs.append(os.path.splitext(name)[0])
            if name.endswith(".xml"):
                with open(path, encoding="utf-8") as f:
                    text = f.read().replace("@navigation/", "@xml/")
                with open(os.path.join(target_dir, name), "w", encoding="utf-8") as f:
                    f.write(text)
            else:
                shutil.copy2(path, os.path.join(target_dir, name))
    return out, graphs


def read_symbols(path):
    symbols = {}
    with open(path, encoding="utf-8") as f:
        for line in f:
            parts = line.strip().split(" ", 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def write_r(package, keys, merged, out_dir):
    by_type = {}
    for kind, name in sorted(keys):
        if (kind, name) in merged:
            by_type.setdefault(kind, []).append((name, merged[(kind, name)]))
    lines = ["package %s;" % package, "", "public final class R {"]
    for kind in sorted(by_type):
        lines.append("    public static final class %s {" % kind)
        for name, (jtype, value) in by_type[kind]:
            lines.append("        public static final %s %s = %s;" % (jtype, name, value))
        lines.append("    }")
    lines.append("}")
    path = os.path.join(out_dir, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


def run_aapt(libs):
    app_res, graphs = stage_app_res()
    gen = os.path.join(TARGET, "generated-sources", "r")
    reset(gen)
    symbols_dir = os.path.join(TARGET, "aapt")
    reset(symbols_dir)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(BASE, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
           "-S", app_res]
    for _, res, _, _ in libs:
        if res:
            fix_library_res(res)
            cmd += ["-S", res]
    assets = os.path.join(BASE, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-m", "-J", gen, "--output-text-symbols", symbols_dir,
            "-F", os.path.join(TARGET, "resources.ap_")]
    subprocess.run(cmd, check=True)
    merged = read_symbols(os.path.join(symbols_dir, "R.txt"))
    # R.navigation.<graph> carries the id that aapt gave the graph as an xml resource.
    app_r = os.path.join(gen, *PACKAGE.split("."), "R.java")
    if graphs:
        with open(app_r, encoding="utf-8") as f:
            text = f.read()
        body = "".join("        public static final int %s=%s;\n" % (g, merged[("xml", g)][1]) for g in graphs)
        text = text.replace("public final class R {", "public final class R {\n    public static final class navigation {\n" + body + "    }\n", 1)
        with open(app_r, "w", encoding="utf-8") as f:
            f.write(text)
    per_package = {}
    for _, _, package, rtxt in libs:
        if rtxt and package != PACKAGE:
            per_package.setdefault(package, set()).update(read_symbols(rtxt).keys())
    for package, keys in per_package.items():
        write_r(package, keys, merged, gen)
    config_dir = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(BASE, "src", "main", "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_custom_package=%s\n" % PACKAGE)


if __name__ == "__main__":
    stage_sources()
    run_aapt(unpack_aars())
