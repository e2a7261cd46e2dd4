#!/usr/bin/env python3
"""Turns the fetched AARs into what a JVM build can use.

usage: prepare.py TARGET_DIR APP_MAIN_DIR

- every AAR's classes.jar (and libs/*.jar) is unpacked into TARGET_DIR/classes, so that this
  module's output is one class folder with all the Android libraries;
- Debian's aapt compiles the app's manifest and res/ with every AAR's res/ into TARGET_DIR/app.apk
  (what Robolectric reads, named by com/android/tools/test_config.properties) and writes the R classes of the libraries' packages, which are compiled
  into TARGET_DIR/classes. The app's own R class is its R.java in src/main/java; its ids are pinned
  by res/values/public.xml, so the one aapt writes is left out.

aapt 10 (API 29) needs two mends of newer library resources: `<id name=.../>` is written as
`<item type="id" .../>`, and attributes of newer Android versions (android:lStar) are dropped from
declare-styleable; the R field that core reads for it is kept, pointing at its own lStar.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

target, app_main = sys.argv[1], sys.argv[2]
aars = sorted(glob.glob(os.path.join(target, "aars", "*.aar")))
classes = os.path.join(target, "classes")
unpacked = os.path.join(target, "aar-unpacked")
gen = os.path.join(target, "r-gen")
stamp = os.path.join(target, "prepare.stamp")

inputs = aars + [os.path.join(app_main, "java", "com", "java", "myapplication", "BuildConfig.java")] + [p for p in glob.glob(os.path.join(app_main, "res", "**"), recursive=True)] + [
    os.path.join(app_main, "AndroidManifest.xml"), __file__]
if os.path.exists(stamp) and all(os.path.getmtime(p) <= os.path.getmtime(stamp) for p in inputs):
    sys.exit(0)

for d in (classes, unpacked, gen):
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(d)


def unpack_jar(data_or_path):
    with zipfile.ZipFile(data_or_path) as jar:
        for name in jar.namelist():
            if name.endswith("/") or name == "META-INF/MANIFEST.MF" or re.match(r"META-INF/[^/]+\.(SF|RSA|DSA)$", name):
                continue
            out = os.path.join(classes, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(jar.read(name))


res_dirs, packages = [], []
for aar in aars:
    name = os.path.basename(aar)[:-4]
    dest = os.path.join(unpacked, name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    jars = [os.path.join(dest, "classes.jar")] + sorted(glob.glob(os.path.join(dest, "libs", "*.jar")))
    for jar in jars:
        if os.path.exists(jar):
            unpack_jar(jar)
    manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    res = os.path.join(dest, "res")
    if os.path.isdir(res):
        res_dirs.append(res)
        packages.append(package)
        for values in glob.glob(os.path.join(res, "values*", "*.xml")):
            text = open(values, encoding="utf-8").read()
            fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            fixed = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", fixed)
            if fixed != text:
                open(values, "w", encoding="utf-8").write(fixed)

cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
       "-M", os.path.join(app_main, "AndroidManifest.xml"),
       "-I", FRAMEWORK,
       "-S", os.path.join(app_main, "res")]
for res in res_dirs:
    cmd += ["-S", res]
# The manifest's package names the R class; the installed app's id is BuildConfig.APPLICATION_ID.
build_config = open(os.path.join(app_main, "java", "com", "java", "myapplication", "BuildConfig.java")).read()
cmd += ["--rename-manifest-package", re.search(r'APPLICATION_ID = "([^"]+)"', build_config).group(1)]
cmd += ["--extra-packages", ":".join(sorted(set(packages))),
        "-m", "-J", gen, "-F", os.path.join(target, "app.apk")]
subprocess.run(cmd, check=True)

os.remove(os.path.join(gen, "com", "java", "myapplication", "R.java"))
sources = glob.glob(os.path.join(gen, "**", "R.java"), recursive=True)
for src in sources:
    text = open(src, encoding="utf-8").read()
    lstar = re.search(r"public static final int ColorStateListItem_lStar\s*=\s*(\d+);", text)
    if lstar and "ColorStateListItem_android_lStar" not in text:
        text = text.replace(lstar.group(0), lstar.group(0) +
                            "\n        public static final int ColorStateListItem_android_lStar = %s;" % lstar.group(1))
        open(src, "w", encoding="utf-8").write(text)
subprocess.run(["javac", "-nowarn", "--release", "17", "-d", classes] + sources, check=True)
# Robolectric takes the app's manifest and resources from the apk this file names.
config = os.path.join(classes, "com", "android", "tools", "test_config.properties")
os.makedirs(os.path.dirname(config), exist_ok=True)
open(config, "w").write("android_resource_apk=%s\n" % os.path.abspath(os.path.join(target, "app.apk")))
open(stamp, "w").close()
