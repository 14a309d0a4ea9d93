#!/usr/bin/env python3
# Build step run by Maven (generate-sources): unzips the AARs that dependency:copy-dependencies put in
# target/aars, puts their classes on the class path (target/classes, test-only ones in target/test-classes),
# runs Debian's aapt 1 over the app's res and the AARs' res, and writes the app's R (final ids), each
# library's R (same values) and the resource package Robolectric loads (test_config.properties).
import os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
aars_dir, unz = os.path.join(target, "aars"), os.path.join(target, "aar")
gen, aapt_out = os.path.join(target, "generated-sources", "r"), os.path.join(target, "aapt")
classes, test_classes = os.path.join(target, "classes"), os.path.join(target, "test-classes")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
TEST_ONLY = ("monitor-", "espresso-idling-resource-")
# Dependents before their dependencies: the first -S wins for a resource defined twice.
ORDER = ["lottie", "glide", "osmdroid", "library", "play-services-maps", "play-services-location", "play-services-base",
         "play-services-basement", "material", "navigation-ui", "navigation-fragment", "navigation-runtime",
         "navigation-common", "appcompat-1", "appcompat-resources", "fragment", "activity", "viewpager2",
         "recyclerview", "drawerlayout", "swiperefreshlayout", "coordinatorlayout", "transition", "cardview"]


def rank(name):
    for i, prefix in enumerate(ORDER):
        if name.startswith(prefix):
            return i
    return len(ORDER) + (1 if name.startswith("core-") else 0)


def unzip(path, dest, only=None):
    with zipfile.ZipFile(path) as z:
        for n in z.namelist():
            if not n.endswith("/") and (only is None or only(n)):
                z.extract(n, dest)


def fix_res(res):
    # aapt 1 can't read a few newer forms in the library res: forward @id/ in layouts.
    for root, _, files in os.walk(res):
        for f in files:
            if not f.endswith(".xml"):
                continue
            p = os.path.join(root, f)
            s = open(p, encoding="utf-8").read()
            t = re.sub(r'"@id/', '"@+id/', s) if os.path.basename(root).startswith("layout") else s
            if t != s:
                open(p, "w", encoding="utf-8").write(t)


def main():
    shutil.rmtree(unz, ignore_errors=True)
    os.makedirs(gen, exist_ok=True)
    os.makedirs(aapt_out, exist_ok=True)
    libs = []
    for f in sorted(os.listdir(aars_dir)):
        if not f.endswith(".aar"):
            continue
        d = os.path.join(unz, f[:-4])
        unzip(os.path.join(aars_dir, f), d)
        out = test_classes if f.startswith(TEST_ONLY) else classes
        for jar in [os.path.join(d, "classes.jar")] + [os.path.join(d, "libs", j) for j in
                                                        (os.listdir(os.path.join(d, "libs")) if os.path.isdir(os.path.join(d, "libs")) else [])]:
            if os.path.exists(jar):
                unzip(jar, out, lambda n: not n.startswith("META-INF/") or n.startswith("META-INF/services/"))
        manifest = open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8").read()
        pkg = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(d, "res")
        if os.path.isdir(res):
            fix_res(res)
        libs.append((f[:-4], pkg, res if os.path.isdir(res) and os.listdir(res) else None, os.path.join(d, "R.txt")))
    libs.sort(key=lambda l: rank(l[0]))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
           "-S", os.path.join(base, "src/main/res")]
    for _, _, res, _ in libs:
        if res:
            cmd += ["-S", res]
    cmd += ["-A", os.path.join(base, "src/main/assets"), "-I", FRAMEWORK, "-J", gen,
            "--output-text-symbols", aapt_out, "-F", os.path.join(aapt_out, "resources.ap_")]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stderr)
        sys.exit(r.returncode)
    values = {}
    for line in open(os.path.join(aapt_out, "R.txt"), encoding="utf-8"):
        typ, kind, name, val = line.rstrip("\n").split(" ", 3)
        values[(kind, name)] = (typ, val)
    done = {"com.j122010.regisli0n"}
    for _, pkg, _, rtxt in libs:
        if pkg in done or not os.path.exists(rtxt):
            continue
        done.add(pkg)
        write_r(pkg, rtxt, values)
    cfg = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as h:
        h.write("android_resource_apk=%s\nandroid_custom_package=com.j122010.regisli0n\n" % os.path.join(aapt_out, "resources.ap_"))


def write_r(pkg, rtxt, values):
    kinds = {}
    for line in open(rtxt, encoding="utf-8"):
        parts = line.rstrip("\n").split(" ", 3)
        if len(parts) < 4:
            continue
        typ, kind, name, _ = parts
        if (kind, name) in values:
            kinds.setdefault(kind, []).append("    public static final %s %s = %s;" % (typ, name, values[(kind, name)][1]))
    d = os.path.join(gen, *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "R.java"), "w", encoding="utf-8") as h:
        h.write("package %s;\npublic final class R {\n" % pkg)
        for kind, fields in kinds.items():
            h.write("  public static final class %s {\n%s\n  }\n" % (kind, "\n".join(fields)))
        h.write("}\n")


main()
