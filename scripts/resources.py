#!/usr/bin/env python3
"""Builds the Android resources with Debian's aapt, for the Maven build (generate-sources).

- unpacks each aar of target/aars: its classes.jar into target/classes, its res/ for aapt; the aars that
  only the tests use (target/test-aars) into target/test-classes;
- copies src/main/res to target/res and adds values/public.xml, which keeps every resource named in the
  committed R.java files at its committed id (anim excepted: aapt insists that type 0x01 is attr);
- runs aapt: R.java for the manifest package and for the packages that have no committed R, and
  target/resources.ap_ for Robolectric (com/android/tools/test_config.properties).
"""
import glob, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
MAIN = os.path.join(BASE, "src", "main")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Packages of this project whose R is imported but not committed.
OWN_PACKAGES = ["com.wa.sdk.webpay", "com.wa.sdk.weblogin"]
FILE_TYPES = ("drawable", "mipmap", "layout", "xml", "anim", "color", "raw", "menu", "font")


def unpack_aars():
    res_dirs, packages = [], []
    main_aars = [os.path.basename(a) for a in glob.glob(os.path.join(TARGET, "aars", "*.aar"))]
    for aar in sorted(glob.glob(os.path.join(TARGET, "test-aars", "*.aar"))):
        if os.path.basename(aar) not in main_aars:
            unpack(aar, os.path.join(TARGET, "test-classes"))
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        out = unpack(aar, os.path.join(TARGET, "classes"))
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
            with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    return res_dirs, packages


def unpack(aar, classes):
    """Unpacks an aar into target/aar/<name> and its classes.jar into classes, once."""
    out = os.path.join(TARGET, "aar", os.path.basename(aar)[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jar = os.path.join(out, "classes.jar")
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF")])
        for values in glob.glob(os.path.join(out, "res", "values*", "*.xml")):
            with open(values, encoding="utf-8") as f:
                text = f.read()
            fixed = re.sub(r'<id name="([^"]+)"\s*(/>|></id>)', r'<item type="id" name="\1"/>', text)
            if fixed != text:
                with open(values, "w", encoding="utf-8") as f:
                    f.write(fixed)
    return out


def committed_ids():
    ids = {}
    for path in glob.glob(os.path.join(MAIN, "java", "**", "R.java"), recursive=True):
        kind = None
        with open(path, encoding="utf-8") as f:
            for line in f:
                m = re.search(r"class (\w+)", line)
                if m:
                    kind = m.group(1)
                    continue
                m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)", line)
                if m and kind:
                    ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def defined(res_dirs):
    names, new_ids = set(), set()
    for res in res_dirs:
        for path in glob.glob(os.path.join(res, "*", "*")):
            folder = os.path.basename(os.path.dirname(path))
            kind = folder.split("-")[0]
            if kind in FILE_TYPES:
                names.add((kind, os.path.basename(path).split(".")[0]))
            if not path.endswith(".xml"):
                continue
            with open(path, encoding="utf-8") as f:
                text = f.read()
            if kind == "values":
                for tag, name in re.findall(r"<(\w+(?:-array)?)\s+name=\"([^\"]+)\"", text):
                    kind2 = {"string-array": "array", "integer-array": "array", "declare-styleable": None}.get(tag, tag)
                    if kind2:
                        names.add((kind2, name))
                for t, name in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"([^\"]+)\"", text):
                    names.add((t, name))
                for name, t in re.findall(r"<item\s+name=\"([^\"]+)\"\s+type=\"(\w+)\"", text):
                    names.add((t, name))
            else:
                new_ids.update(re.findall(r"@\+id/(\w+)", text))
    return names, new_ids


def public_xml(res):
    ids = committed_ids()
    names, new_ids = defined([res])
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for name in sorted(new_ids):
        if ("id", name) not in names:
            names.add(("id", name))
            lines.append('    <item type="id" name="%s"/>' % name)
    for (kind, name), value in sorted(ids.items()):
        if kind != "anim" and (kind, name) in names:
            lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, value))
    lines.append("</resources>")
    with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


def main():
    res_dirs, packages = unpack_aars()
    res = os.path.join(TARGET, "res")
    shutil.rmtree(res, ignore_errors=True)
    shutil.copytree(os.path.join(MAIN, "res"), res)
    os.makedirs(os.path.join(res, "values"), exist_ok=True)
    public_xml(res)
    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(MAIN, "AndroidManifest.xml"),
           "-I", FRAMEWORK, "-J", gen, "-F", apk, "-A", os.path.join(MAIN, "assets"), "-S", res]
    for r in res_dirs:
        cmd += ["-S", r]
    cmd += ["--extra-packages", ":".join(packages + OWN_PACKAGES)]
    subprocess.run(cmd, check=True)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n"
                % (apk, os.path.join(MAIN, "AndroidManifest.xml"), os.path.join(MAIN, "assets")))


if __name__ == "__main__":
    sys.exit(main())
