#!/usr/bin/env python3
"""Writes src/main/res/values/ids.xml (every R.id the code names) and public.xml (each resource that
exists in res/ and that the first commit's R*.java name, at the value given there). The build runs it
before aapt, from the project root."""
import os, re, glob
Rdir = "src/main/java/com/obrabex/apps/guimishuo"
given = {}
for f in glob.glob(Rdir + "/R*.java"):
    cls = None
    for line in open(f, encoding="utf-8"):
        m = re.search(r"class (\w+)", line)
        if m: cls = m.group(1); continue
        m = re.search(r"public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;", line)
        if m and cls and cls != "styleable":
            v = int(m.group(2), 0)
            given[(cls, m.group(1))] = v
# ids the code names
code_ids = set()
for dp, dn, fn in os.walk("src/main/java"):
    if dp.endswith("guimishuo"): continue
    for f in fn:
        if f.endswith(".java"):
            s = open(os.path.join(dp, f), encoding="utf-8", errors="replace").read()
            code_ids |= set(re.findall(r"(?<![\w.])R\.id\.(\w+)", s))
for dp, dn, fn in os.walk("stubs/sdk"):
    for f in fn:
        if f.endswith(".java"):
            s = open(os.path.join(dp, f), encoding="utf-8", errors="replace").read()
            code_ids |= set(re.findall(r"(?<![\w.])R\.id\.(\w+)", s))
res = "src/main/res"
existing = set()
for d in os.listdir(res):
    typ = d.split("-")[0]
    p = os.path.join(res, d)
    if typ == "values":
        for f in os.listdir(p):
            if f in ("public.xml",): continue
            s = open(os.path.join(p, f), encoding="utf-8").read()
            for m in re.finditer(r"<(string|color|dimen|style|string-array|integer-array|array|bool|integer|item|attr|declare-styleable|plurals)\b([^>]*)>", s):
                tag, attrs = m.group(1), m.group(2)
                nm = re.search(r'name="([^"]+)"', attrs)
                if not nm: continue
                t = {"string-array": "array", "integer-array": "array", "plurals": "plurals"}.get(tag, tag)
                if tag == "item":
                    tt = re.search(r'type="(\w+)"', attrs)
                    if not tt: continue
                    t = tt.group(1)
                if t == "declare-styleable": continue
                existing.add((t, nm.group(1).replace(".", "_")))
    else:
        for f in os.listdir(p):
            existing.add((typ, f.split(".")[0]))
            if typ == "layout":
                s = open(os.path.join(p, f), encoding="utf-8").read()
                for i in re.findall(r"@\+id/(\w+)", s): existing.add(("id", i))
for i in code_ids: existing.add(("id", i))
ids = sorted(i for (t, i) in existing if t == "id")
with open(res + "/values/ids.xml", "w") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in ids: f.write(f'    <item type="id" name="{i}"/>\n')
    f.write("</resources>\n")
# style names with dots: find the real name
realname = {}
for d in os.listdir(res):
    if d.startswith("values"):
        for fn in os.listdir(os.path.join(res, d)):
            s = open(os.path.join(res, d, fn), encoding="utf-8").read()
            for n in re.findall(r'<style\s+name="([^"]+)"', s): realname[("style", n.replace(".", "_"))] = n
pins = sorted((v, t, n) for (t, n), v in given.items() if (t, n) in existing)
with open(res + "/values/public.xml", "w") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for v, t, n in pins:
        f.write(f'    <public type="{t}" name="{realname.get((t, n), n)}" id="0x{v:08x}"/>\n')
    f.write("</resources>\n")
print(f"ids {len(ids)}, pinned {len(pins)}")
