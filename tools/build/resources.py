#!/usr/bin/env python3
"""The Android part of the Maven build (generate-sources), run by maven-antrun-plugin.

1. Opens each AAR that maven-dependency-plugin copied to target/aars; its classes.jar and libs/*.jar
   are unzipped into target/classes (on the compile and test class paths).
2. Rewrites copies of the AARs' resources that Debian's aapt (aapt 1) cannot read.
3. Writes the framework resources newer than framework-res.apk (android.R of the android-all jar)
   into a stub package linked as a second -I.
4. Merges the manifests (the app's, the test-only activities of src/test/AndroidManifest.xml, and the
   application components of the libraries), the assets, and runs aapt: R for the app's package and
   the resource apk that Robolectric reads.
5. Writes the other R classes the code and the libraries use, with the app's ids, compiles them all
   (target/r-classes, copied into target/classes), and writes
   target/test-classes/com/android/tools/test_config.properties.
Usage: python3 tools/build/resources.py ANDROID_ALL_JAR LOCAL_REPOSITORY
"""
import glob, hashlib, os, re, shutil, struct, subprocess, sys, tempfile, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
T = os.path.join(ROOT, "target")
APP_PACKAGE = "com.zalnorex.voiturelib"
# Packages whose R the code imports and that hold the app's resources: each gets the app's whole R.
APP_R_PACKAGES = ["com.syvafen.android", "com.raltatia.cobalt", "com.raltatia.strings",
                  "com.ixsafen.android.sdk.capture", "com.ixsafen.android.sdk.capture.base"]
# Packages whose R stands in the source tree itself.
OWN_R_PACKAGES = {"coil.base"}
FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
STUB_TYPES = ["attr", "id", "style", "string", "dimen", "color", "drawable", "integer", "bool"]


def run(cmd, cwd=None):
    r = subprocess.run(cmd, capture_output=True, text=True, cwd=cwd)
    if r.returncode:
        sys.stderr.write(r.stdout[-20000:] + r.stderr[-20000:])
        sys.exit("failed: " + " ".join(cmd[:3]))
    return r.stdout


def fetch_leaves(m2):
    """AARs whose POM Maven cannot read (tools/deps/direct.txt, rows ending in ':leaf'): fetched alone."""
    os.makedirs(os.path.join(T, "aars"), exist_ok=True)
    for line in open(os.path.join(ROOT, "tools", "deps", "direct.txt")):
        f = line.split("#", 1)[0].strip().split(":")
        if len(f) < 6 or f[5] != "leaf":
            continue
        g, a, v, t = f[:4]
        src = os.path.join(m2, *g.split("."), a, v, f"{a}-{v}.{t}")
        if not os.path.exists(src):
            # Outside the project and with the plugin's 2.8, whose get reads no POM with transitive=false.
            run(["mvn", "-B", "-q", "org.apache.maven.plugins:maven-dependency-plugin:2.8:get", f"-Dmaven.repo.local={m2}",
                 f"-Dartifact={g}:{a}:{v}:{t}", "-Dtransitive=false"], cwd=tempfile.gettempdir())
        dst = os.path.join(T, "aars", f"{g}.{a}-{v}.{t}")
        if not os.path.exists(dst):
            shutil.copyfile(src, dst)


def aars():
    return sorted(glob.glob(os.path.join(T, "aars", "*.aar")))


def unpack():
    """Unzips each AAR once; puts its jars' classes in target/classes without overwriting, and removes
    every other file there: the app's classes of an earlier build, so none outlives its source."""
    classes = os.path.join(T, "classes")
    os.makedirs(classes, exist_ok=True)
    listing = os.path.join(T, "aar", "classes.txt")
    kept = set(open(listing).read().split("\n")) if os.path.exists(listing) else set()
    if not kept:  # no record of what the AARs put there: unpack them all again
        for stamp in glob.glob(os.path.join(T, "aar", "*", ".unpacked")):
            os.remove(stamp)
    r_classes = os.path.join(T, "r-classes")
    for dp, _, fs in os.walk(classes):
        for fn in fs:
            p = os.path.join(dp, fn)
            rel = os.path.relpath(p, classes)
            if rel not in kept and not os.path.exists(os.path.join(r_classes, rel)):
                os.remove(p)
    for aar in aars():
        d = os.path.join(T, "aar", os.path.basename(aar)[:-4])
        stamp = os.path.join(d, ".unpacked")
        if os.path.exists(stamp):
            continue
        shutil.rmtree(d, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        for jar in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs", "*.jar")):
            if not os.path.exists(jar):
                continue
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if n.endswith("/") or n.upper().startswith("META-INF/MANIFEST"):
                        continue
                    out = os.path.join(classes, n)
                    kept.add(n)
                    if not os.path.exists(out):
                        os.makedirs(os.path.dirname(out), exist_ok=True)
                        with open(out, "wb") as f:
                            f.write(z.read(n))
        open(stamp, "w").close()
    open(listing, "w").write("\n".join(sorted(kept)))


def lib_dirs():
    """The unpacked AARs, material's first (its resources take precedence over the other libraries')."""
    ds = [os.path.join(T, "aar", os.path.basename(a)[:-4]) for a in aars()]
    return sorted(ds, key=lambda d: 0 if "com.google.android.material" in d else 1)


def rewrite_res(libs):
    """Copies the libraries' res folders, rewritten where aapt 1 cannot read them."""
    out_dirs = []
    macros = {}
    for d in libs:
        for f in glob.glob(os.path.join(d, "res", "values*", "*.xml")):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
                macros[m.group(1)] = m.group(2).strip()
    for d in libs:
        src = os.path.join(d, "res")
        # The support library's resources are the older copies of AndroidX's under the same names:
        # its classes stay on the class path, its R takes AndroidX's ids.
        if os.path.basename(d).startswith(("com.android.support.", "android.arch.")):
            continue
        if not os.path.isdir(src) or not any(os.scandir(src)):
            continue
        dst = os.path.join(T, "aar-res", os.path.basename(d))
        out_dirs.append(dst)
        if os.path.exists(dst + ".done"):
            continue
        shutil.rmtree(dst, ignore_errors=True)
        for dp, _, fs in os.walk(src):
            for fn in fs:
                p = os.path.join(dp, fn)
                q = os.path.join(dst, os.path.relpath(p, src))
                os.makedirs(os.path.dirname(q), exist_ok=True)
                folder = os.path.basename(dp)
                if not fn.endswith(".xml"):
                    shutil.copyfile(p, q)
                    continue
                s = open(p, encoding="utf-8").read()
                s = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), s)
                if folder.startswith("values"):
                    s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", s)
                    s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
                    s = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', s)
                    s = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', s)
                    s = re.sub(r'<dimen name="([^"]+)">\s*(-?[\d.]+)\s*</dimen>', r'<item type="dimen" format="float" name="\1">\2</item>', s)
                    s = re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", fix_styleable, s, flags=re.S)
                else:
                    s = s.replace('"@id/', '"@+id/')
                open(q, "w", encoding="utf-8").write(s)
        open(dst + ".done", "w").close()
    return out_dirs


def fix_styleable(m):
    seen, out = set(), []
    for part in re.split(r"(<attr\b[^>]*?(?:/>|>.*?</attr>))", m.group(0), flags=re.S):
        a = re.match(r'<attr\b[^>]*name="([^"]+)"', part)
        if a:
            if a.group(1) in seen:
                continue
            seen.add(a.group(1))
            if a.group(1).startswith("android:"):
                part = re.sub(r'\s+format="[^"]*"', "", part)
        out.append(part)
    return "".join(out)


def class_int_constants(data):
    """public static final int fields of a class file, with their values."""
    pos, n = 10, struct.unpack(">H", data[8:10])[0]
    cp = [None] * n
    i = 1
    while i < n:
        tag = data[pos]
        if tag == 1:
            ln = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            cp[i] = data[pos + 3:pos + 3 + ln].decode("utf-8", "replace")
            pos += 3 + ln
        elif tag == 3:
            cp[i] = struct.unpack(">i", data[pos + 1:pos + 5])[0]
            pos += 5
        elif tag in (4, 9, 10, 11, 12, 17, 18):
            pos += 5
        elif tag in (5, 6):
            pos += 9
            i += 1
        elif tag in (7, 8, 16, 19, 20):
            pos += 3
        elif tag == 15:
            pos += 4
        else:
            raise ValueError(tag)
        i += 1
    pos += 6
    ifaces = struct.unpack(">H", data[pos:pos + 2])[0]
    pos += 2 + 2 * ifaces
    fields = struct.unpack(">H", data[pos:pos + 2])[0]
    pos += 2
    out = {}
    for _ in range(fields):
        acc, name, desc, ac = struct.unpack(">HHHH", data[pos:pos + 8])
        pos += 8
        for _ in range(ac):
            an, al = struct.unpack(">HI", data[pos:pos + 6])
            if cp[an] == "ConstantValue" and cp[desc] == "I" and acc & 0x0019 == 0x0019:
                out[cp[name]] = cp[struct.unpack(">H", data[pos + 6:pos + 8])[0]]
            pos += 6 + al
    return out


def framework_stub(android_all):
    """Builds target/framework-stub.apk: android.R names of SDK 35 that framework-res.apk lacks."""
    apk = os.path.join(T, "framework-stub.apk")
    if os.path.exists(apk):
        return apk
    have = set(re.findall(r"android:\^?(\w+?)(?:-private)?/([\w.]+):", run(["aapt", "dump", "resources", FRAMEWORK_RES])))
    res = os.path.join(T, "framework-stub", "res", "values")
    os.makedirs(res, exist_ok=True)
    publics, values = [], []
    with zipfile.ZipFile(android_all) as z:
        for t in STUB_TYPES:
            for name, rid in sorted(class_int_constants(z.read(f"android/R${t}.class")).items()):
                name = name.replace("_", ".") if t == "style" else name
                if (t, name) in have or (t == "style" and (t, name.replace(".", "_")) in have):
                    continue
                publics.append(f'<public type="{t}" name="{name}" id="0x{rid & 0xffffffff:08x}"/>')
                values.append({
                    "attr": f'<attr name="{name}" format="{"float" if name == "lStar" else "reference|color|boolean|dimension|float|integer|string|fraction"}"/>',
                    "id": f'<item type="id" name="{name}"/>',
                    "style": f'<style name="{name}" parent=""/>',
                    "string": f'<string name="{name}">{name}</string>',
                    "dimen": f'<dimen name="{name}">0dp</dimen>',
                    "color": f'<color name="{name}">#ff000000</color>',
                    "drawable": f'<drawable name="{name}">#00000000</drawable>',
                    "integer": f'<integer name="{name}">0</integer>',
                    "bool": f'<bool name="{name}">false</bool>',
                }[t])
    open(os.path.join(res, "public.xml"), "w").write("<resources>\n" + "\n".join(publics) + "\n</resources>\n")
    open(os.path.join(res, "values.xml"), "w").write("<resources>\n" + "\n".join(values) + "\n</resources>\n")
    man = os.path.join(T, "framework-stub", "AndroidManifest.xml")
    open(man, "w").write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    run(["aapt", "package", "-f", "-x", "-M", man, "-S", os.path.dirname(res), "-I", FRAMEWORK_RES, "-F", apk])
    return apk


def app_children(xml):
    m = re.search(r"<application\b[^>]*?(?:/>|>(.*)</application>)", xml, re.S)
    return (m.group(1) or "") if m else ""


def component_name(block):
    m = re.search(r'android:name="([^"]+)"', block)
    return m.group(1) if m else None


def merge_manifest(libs):
    """The app's manifest, plus the test-only activities and the libraries' components and permissions."""
    main = open(os.path.join(ROOT, "src", "main", "AndroidManifest.xml"), encoding="utf-8").read()
    removed = set(re.findall(r'<\w+\s+android:name="([^"]+)"\s+tools:node="remove"\s*/>', main))
    main = re.sub(r'\s*<\w+\s+android:name="[^"]+"\s+tools:node="remove"\s*/>', "", main)
    present = set(re.findall(r'android:name="([^"]+)"', main))
    extra, perms, owner = [], [], {}
    sources = [os.path.join(ROOT, "src", "test", "AndroidManifest.xml")]
    sources += [os.path.join(d, "AndroidManifest.xml") for d in libs]
    comp = re.compile(r"<(activity|activity-alias|service|receiver|provider|meta-data|uses-library)\b[^>]*?(?:/>|>.*?</\1>)", re.S)
    for f in sources:
        if not os.path.exists(f):
            continue
        xml = open(f, encoding="utf-8").read().replace("${applicationId}", APP_PACKAGE)
        xml = re.sub(r"<!--.*?-->", "", xml, flags=re.S)
        xml = re.sub(r'\s+tools:\w+="[^"]*"', "", xml)
        for m in comp.finditer(app_children(xml)):
            n = component_name(m.group(0))
            if n and n not in present and n not in removed:
                present.add(n)
                owner[n] = len(extra)
                extra.append(m.group(0))
            elif n in owner:
                # one component declared by several libraries (Firebase's ComponentDiscoveryService):
                # its meta-data entries add up, as Android's manifest merger joins them
                block = extra[owner[n]]
                for meta in re.findall(r"<meta-data\b[^>]*?/>", m.group(0)):
                    if component_name(meta) not in block:
                        block = re.sub(r"(</\w+>)\s*$", meta + r"\n\1", block)
                extra[owner[n]] = block
        for m in re.finditer(r"<uses-permission\b[^>]*/>", xml):
            n = component_name(m.group(0))
            if n and n not in present and n not in removed:
                present.add(n)
                perms.append(m.group(0))
    main = main.replace("</application>", "\n".join(extra) + "\n</application>", 1)
    main = re.sub(r"(<application\b)", "\n".join(perms) + r"\n\1", main, count=1)
    out = os.path.join(T, "merged", "AndroidManifest.xml")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    open(out, "w", encoding="utf-8").write(main)
    return out


def merge_assets(libs):
    out = os.path.join(T, "merged", "assets")
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    for src in [os.path.join(ROOT, "src", "main", "assets")] + [os.path.join(d, "assets") for d in libs]:
        if os.path.isdir(src):
            shutil.copytree(src, out, dirs_exist_ok=True)
    return out


def parse_rtxt(path):
    rows = {}
    for line in open(path):
        m = re.match(r"(int\[\]|int) (\w+) (\w+) (.*)", line.strip())
        if m:
            rows[(m.group(2), m.group(3))] = (m.group(1), m.group(4))
    return rows


def write_r(package, rows, path):
    by_type = {}
    for (t, name), (kind, value) in sorted(rows.items()):
        if kind == "int[]":
            value = "{ " + ", ".join(v.strip() for v in value.strip("{} ").split(",") if v.strip()) + " }"
        by_type.setdefault(t, []).append(f"    public static final {kind} {name} = {value};")
    parts = [f"package {package};\n\npublic final class R {{"]
    for t, fields in by_type.items():
        parts.append(f"  public static final class {t} {{\n" + "\n".join(fields) + "\n  }")
    parts.append("}\n")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w").write("\n".join(parts))


def compile_r(gen):
    """Compiles the R classes once per change of resources into target/r-classes (copied into
    target/classes each build): they are too many for the Kotlin compiler to read as sources."""
    out = os.path.join(T, "r-classes")
    shutil.rmtree(out, ignore_errors=True)
    # maven-compiler-plugin deletes what its previous run wrote, R classes of older builds included.
    shutil.rmtree(os.path.join(T, "maven-status"), ignore_errors=True)
    os.makedirs(out)
    files = [os.path.join(dp, f) for dp, _, fs in os.walk(gen) for f in fs if f.endswith(".java")]
    args = os.path.join(T, "r-sources.txt")
    open(args, "w").write("\n".join(files))
    run(["javac", "-J-Xmx2g", "--release", "17", "-nowarn", "-encoding", "UTF-8", "-d", out, "@" + args])


def inputs_hash(paths):
    h = hashlib.sha1()
    for p in paths:
        for dp, ds, fs in os.walk(p) if os.path.isdir(p) else [(os.path.dirname(p), [], [os.path.basename(p)])]:
            ds.sort()
            for fn in sorted(fs):
                f = os.path.join(dp, fn)
                if os.path.exists(f):
                    st = os.stat(f)
                    h.update(f"{f}:{st.st_size}:{st.st_mtime_ns}".encode())
    return h.hexdigest()


def main():
    android_all = sys.argv[1]
    fetch_leaves(sys.argv[2])
    unpack()
    libs = lib_dirs()
    gen = os.path.join(T, "generated-sources", "aapt")
    watched = [os.path.join(ROOT, "src", "main", x) for x in ("res", "assets", "AndroidManifest.xml")]
    watched += [os.path.join(ROOT, "src", "test", "AndroidManifest.xml"), os.path.abspath(__file__)]
    watched += aars()
    stamp = os.path.join(T, "aapt.stamp")
    key = inputs_hash(watched)
    if not (os.path.exists(stamp) and open(stamp).read() == key and os.path.isdir(gen)):
        lib_res = rewrite_res(libs)
        stub = framework_stub(android_all)
        manifest = merge_manifest(libs)
        assets = merge_assets(libs)
        shutil.rmtree(gen, ignore_errors=True)
        os.makedirs(gen)
        cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
               "-S", os.path.join(ROOT, "src", "main", "res")]
        for d in lib_res:
            cmd += ["-S", d]
        cmd += ["-A", assets, "-I", FRAMEWORK_RES, "-I", stub, "--custom-package", APP_PACKAGE,
                "-J", gen, "--output-text-symbols", T, "-F", os.path.join(T, "resources.ap_")]
        run(cmd)
        app = parse_rtxt(os.path.join(T, "R.txt"))
        app_r = open(os.path.join(gen, *APP_PACKAGE.split("."), "R.java")).read()
        for pkg in APP_R_PACKAGES:
            p = os.path.join(gen, *pkg.split("."), "R.java")
            os.makedirs(os.path.dirname(p), exist_ok=True)
            open(p, "w").write(app_r.replace(f"package {APP_PACKAGE};", f"package {pkg};", 1))
        libs_by_pkg = {}
        for d in libs:
            man, rtxt = os.path.join(d, "AndroidManifest.xml"), os.path.join(d, "R.txt")
            if not (os.path.exists(man) and os.path.exists(rtxt)):
                continue
            pkg = re.search(r'package="([^"]+)"', open(man, encoding="utf-8").read()).group(1)
            if pkg in APP_R_PACKAGES or pkg in OWN_R_PACKAGES or pkg == APP_PACKAGE:
                continue
            rows = libs_by_pkg.setdefault(pkg, {})
            for k in parse_rtxt(rtxt):
                if k in app:
                    rows[k] = app[k]
        for pkg, rows in libs_by_pkg.items():
            write_r(pkg, rows, os.path.join(gen, *pkg.split("."), "R.java"))
        compile_r(gen)
        open(stamp, "w").write(key)
    shutil.copytree(os.path.join(T, "r-classes"), os.path.join(T, "classes"), dirs_exist_ok=True)
    cfg = os.path.join(T, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(cfg), exist_ok=True)
    open(cfg, "w").write(
        f"android_merged_manifest={os.path.join(T, 'merged', 'AndroidManifest.xml')}\n"
        f"android_resource_apk={os.path.join(T, 'resources.ap_')}\n"
        f"android_merged_assets={os.path.join(T, 'merged', 'assets')}\n"
        f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    main()
