#!/usr/bin/env python3
"""Build step without Gradle: unpacks the AAR dependencies (classes into target/classes,
res/ folders collected), runs Debian's aapt over the app's and the AARs' resources (R.java for
the app and every library package, and the resource table target/resources.ap_), and writes
Robolectric's test_config.properties."""
import os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
aars = os.path.join(target, "aars")
unpacked = os.path.join(target, "aars-unpacked")
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "r")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
res_apk = os.path.join(target, "resources.ap_")
os.makedirs(classes, exist_ok=True)

res_dirs, packages = [], []
for name in sorted(os.listdir(aars)):
    if not name.endswith(".aar"):
        continue
    out = os.path.join(unpacked, name[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(os.path.join(aars, name)) as z:
            z.extractall(out)
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith(".class") and not os.path.exists(os.path.join(classes, entry)):
                        z.extract(entry, classes)
    res = os.path.join(out, "res")
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
    with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
        m = re.search(r'package="([^"]+)"', f.read())
    if m and m.group(1) not in packages:
        packages.append(m.group(1))

os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
       "-S", os.path.join(base, "src", "main", "res")]
for res in res_dirs:
    cmd += ["-S", res]
assets = os.path.join(base, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen,
        "--extra-packages", ":".join(packages + ["com.melsavio.crashhandler"]), "-F", res_apk]
subprocess.run(cmd, check=True)

props = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(props, exist_ok=True)
with open(os.path.join(props, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\n"
            "android_custom_package=com.melsavio.phoenixonelauncher\n" % (manifest, res_apk))
