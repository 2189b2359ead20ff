#!/usr/bin/env python3
"""Expands tools/deps/direct.txt into the explicit dependency list of pom.xml.

AndroidX POMs name AAR-only artifacts without <type>aar</type> and pin hard ranges, so Maven cannot
resolve the closure by itself. This script asks `mvn dependency:tree` for the graph (POMs
only, every artifact managed at the version chosen so far), raises each artifact to the highest version
that any POM of the graph asks for, repeats until nothing changes, reads each one's packaging, and writes every
artifact, typed and with all transitive dependencies excluded, between the markers in pom.xml.
A row ending in ':leaf' (an AAR whose POM Maven cannot read) is left out here: tools/build/resources.py
fetches it with `mvn dependency:get -Dtransitive=false`, which reads no POM; its dependencies are listed here too. The build itself does not run it; run it after changing direct.txt:  python3 tools/deps/resolve.py
"""
import os, re, subprocess, sys, tempfile
from xml.etree import ElementTree

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(HERE))
M2 = os.path.expanduser("~/.m2/repository")
BEGIN, END = "<!-- BEGIN generated dependencies (tools/deps/resolve.py) -->", "<!-- END generated dependencies -->"
SKIP = {("org.robolectric", "android-all")}


def vkey(v):
    parts = re.split(r"[.\-]", v)
    out = []
    for p in parts:
        if p.isdigit():
            out.append((2, int(p), ""))
        else:
            q = p.lower()
            rank = {"alpha": -4, "a": -4, "beta": -3, "b": -3, "rc": -2, "cr": -2, "m": -5}.get(re.sub(r"\d+", "", q), 0)
            out.append((1 if rank == 0 else rank, 0, q))
    return out


def read_direct():
    deps = []
    for line in open(os.path.join(HERE, "direct.txt")):
        line = line.split("#", 1)[0].strip()
        if not line:
            continue
        f = line.split(":")
        deps.append((f[0], f[1], f[2], f[3] if len(f) > 3 else "jar", f[4] if len(f) > 4 else "compile",
                     len(f) > 5 and f[5] == "leaf"))
    return deps


def pom_file(g, a, v):
    return os.path.join(M2, g.replace(".", "/"), a, v, f"{a}-{v}.pom")


def packaging(g, a, v):
    try:
        root = ElementTree.parse(pom_file(g, a, v)).getroot()
    except (OSError, ElementTree.ParseError):
        return "jar"
    ns = re.match(r"\{.*\}", root.tag)
    p = root.find((ns.group(0) if ns else "") + "packaging")
    return (p.text.strip() if p is not None and p.text else "jar")


def tree(deps):
    body = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
        f"<type>{t}</type></dependency>" for g, a, v, t in deps)
    managed = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>{t2}</type>"
        "</dependency>" for g, a, v, t in deps for t2 in ("jar", "aar"))
    pom = ("<project xmlns='http://maven.apache.org/POM/4.0.0'><modelVersion>4.0.0</modelVersion>"
           "<groupId>x</groupId><artifactId>resolve</artifactId><version>1</version>"
           f"<dependencyManagement><dependencies>{managed}</dependencies></dependencyManagement>"
           f"<dependencies>{body}</dependencies></project>")
    d = tempfile.mkdtemp()
    open(os.path.join(d, "pom.xml"), "w").write(pom)
    out = os.path.join(d, "tree.txt")
    r = subprocess.run(["mvn", "-B", "-q", "org.apache.maven.plugins:maven-dependency-plugin:3.6.1:tree",
                        "-DoutputFile=" + out], cwd=d, capture_output=True, text=True)
    found = {}
    if r.returncode:
        # A conflict of hard ranges among artifacts not managed yet: manage them at the highest and retry.
        m = re.search(r"Could not resolve version conflict among \[(.*)\]", r.stdout) or \
            re.search(r"(\S+) within specified range", r.stdout)
        if not m:
            sys.exit(r.stdout[-4000:] + r.stderr[-2000:])
        for g, a, v in re.findall(r"([\w.\-]+):([\w.\-]+):(?:jar|aar):\[?([\w.\-]+)", m.group(1)):
            found.setdefault((g, a), set()).add(v)
        return found
    for line in open(out):
        for m in re.finditer(r"([\w.\-]+):([\w.\-]+):(jar|aar|pom|bundle):(?:[\w.\-]+:)?([\w.\-]+):(compile|runtime|test|provided|system)", line):
            g, a, t, v = m.group(1), m.group(2), m.group(3), m.group(4)
            found.setdefault((g, a), set()).add(v)
        for m in re.finditer(r"([\w.\-]+):([\w.\-]+):(?:jar|aar):([\w.\-]+):\w+ - omitted for conflict with ([\w.\-]+)", line):
            found.setdefault((m.group(1), m.group(2)), set()).update({m.group(3), m.group(4)})
        for m in re.finditer(r"([\w.\-]+):([\w.\-]+):(?:jar|aar):([\w.\-]+):\w+ - version managed from ([\w.\-]+)", line):
            found.setdefault((m.group(1), m.group(2)), set()).add(m.group(4))
    return found


def requested(g, a, v):
    """The versions this artifact's own POM asks of its compile/runtime dependencies (literal ones only)."""
    try:
        root = ElementTree.parse(pom_file(g, a, v)).getroot()
    except (OSError, ElementTree.ParseError):
        return []
    ns = (re.match(r"\{.*\}", root.tag) or [""])[0]
    out = []
    deps = root.find(ns + "dependencies")
    for d in (deps if deps is not None else []):
        get = lambda k: (d.findtext(ns + k) or "").strip()
        if get("scope") in ("test", "provided", "system") or get("optional") == "true":
            continue
        ver = get("version").replace("${project.version}", v)
        ver = re.sub(r"^\[([^,\]]+)(,\s*\1)?\]$", r"\1", ver)
        if ver and not re.search(r"[$\[\](),]", ver):
            out.append(((get("groupId").replace("${project.groupId}", g), get("artifactId")), ver))
    return out


def closure(direct):
    pinned = {(g, a): v for g, a, v, t, s, leaf in direct}
    cur = {(g, a): v for g, a, v, t, s, leaf in direct if not leaf}
    while True:
        found = tree([(g, a, v, "aar" if packaging(g, a, v) == "aar" else "jar") for (g, a), v in cur.items()])
        nxt = dict(cur)
        for (g, a), v in list(cur.items()) + [(ga, max(vs, key=vkey)) for ga, vs in found.items()]:
            for ga, rv in requested(g, a, v):
                found.setdefault(ga, set()).add(rv)
        for ga, vs in found.items():
            if ga in pinned:
                continue
            best = max(vs, key=vkey)
            if ga not in nxt or vkey(best) > vkey(nxt[ga]):
                nxt[ga] = best
        if nxt == cur:
            return cur
        cur = nxt


def main():
    direct = read_direct()
    main_deps = [d for d in direct if d[4] != "test"]
    main = closure(main_deps)
    allc = closure(direct)
    rows = []
    for (g, a), v in sorted(allc.items()):
        if (g, a) in SKIP:
            continue
        if (g, a) in main:
            v = max(v, main[(g, a)], key=vkey)
        if not os.path.exists(pom_file(g, a, v)):
            print(f"not served, left out: {g}:{a}:{v}")
            continue
        p = packaging(g, a, v)
        if p == "pom":
            continue
        t = "aar" if p == "aar" else "jar"
        scope = "" if (g, a) in main else "<scope>test</scope>"
        rows.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                    f"<type>{t}</type>{scope}<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                    f"</exclusion></exclusions></dependency>")
    path = os.path.join(ROOT, "pom.xml")
    text = open(path).read()
    i, j = text.index(BEGIN) + len(BEGIN), text.index(END)
    open(path, "w").write(text[:i] + "\n" + "\n".join(rows) + "\n    " + text[j:])
    print(f"{len(rows)} dependencies written")


if __name__ == "__main__":
    main()
