#!/usr/bin/env python3
"""Writes tools/framework-stub/: the android:attr resources that android-all (the Robolectric
runtime, here API 35) has and Debian's framework-res.apk (API 29) lacks, with their real ids,
formats and enum/flag values, read from android-all's resources.arsc. aapt1 cannot read that
table itself. Run once by hand (needs aapt); commit the output.

usage: gen-framework-stub.py [android-all.jar] [framework-res.apk]
"""
import os
import re
import struct
import subprocess
import sys
import zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
JAR = sys.argv[1] if len(sys.argv) > 1 else os.path.expanduser(
    '~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/'
    'android-all-15-robolectric-14663667-2.jar')
FW = sys.argv[2] if len(sys.argv) > 2 else '/usr/share/android-framework-res/framework-res.apk'

FORMATS = [(0x01, 'reference'), (0x02, 'string'), (0x04, 'integer'), (0x08, 'boolean'),
           (0x10, 'color'), (0x20, 'float'), (0x40, 'dimension'), (0x80, 'fraction')]
ATTR_TYPE = 0x01000000
# aapt1 rejects enum/flag symbols that are Java keywords ("invalid symbol: 'default'")
JAVA_KEYWORDS = set('''abstract assert boolean break byte case catch char class const continue
default do double else enum extends final finally float for goto if implements import instanceof
int interface long native new package private protected public return short static strictfp super
switch synchronized this throw throws transient try void volatile while true false null'''.split())


def string_pool(buf, off):
    _, hsize, _size, count, _styles, flags, strings_start, _ = struct.unpack_from('<HHIIIIII', buf, off)
    utf8 = flags & (1 << 8)
    offs = struct.unpack_from('<%dI' % count, buf, off + hsize)
    out = []
    for o in offs:
        p = off + strings_start + o
        if utf8:
            n = buf[p]; p += 2 if n & 0x80 else 1          # utf16 length, skipped
            n = buf[p]
            if n & 0x80:
                n = ((n & 0x7f) << 8) | buf[p + 1]; p += 2
            else:
                p += 1
            out.append(buf[p:p + n].decode('utf-8', 'replace'))
        else:
            n = struct.unpack_from('<H', buf, p)[0]; p += 2
            if n & 0x8000:
                n = ((n & 0x7fff) << 16) | struct.unpack_from('<H', buf, p)[0]; p += 2
            out.append(buf[p:p + 2 * n].decode('utf-16-le', 'replace'))
    return out


def read_table(buf):
    """{res id: (type name, entry name, {map key: data} or None)} for package 0x01."""
    out = {}
    _, hsize, _size, _npkg = struct.unpack_from('<HHII', buf, 0)
    off = hsize
    while off < len(buf):
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0200:
            pkg_id = struct.unpack_from('<I', buf, off + 8)[0]
            type_strings, _, key_strings = struct.unpack_from('<III', buf, off + 8 + 4 + 256)
            types = string_pool(buf, off + type_strings)
            keys = string_pool(buf, off + key_strings)
            p = off + chsize
            while p < off + csize:
                t, th, ts = struct.unpack_from('<HHI', buf, p)
                if t == 0x0201:
                    tid, tflags, _, count, start = struct.unpack_from('<BBHII', buf, p + 8)
                    idx_base = p + th
                    entries = []
                    if tflags & 0x01:      # sparse: (uint16 index, uint16 offset/4)
                        for i in range(count):
                            e, o = struct.unpack_from('<HH', buf, idx_base + 4 * i)
                            entries.append((e, o * 4))
                    elif tflags & 0x02:    # 16-bit offsets / 4
                        for i, o in enumerate(struct.unpack_from('<%dH' % count, buf, idx_base)):
                            if o != 0xffff:
                                entries.append((i, o * 4))
                    else:
                        for i, o in enumerate(struct.unpack_from('<%dI' % count, buf, idx_base)):
                            if o != 0xffffffff:
                                entries.append((i, o))
                    for e, o in entries:
                        q = p + start + o
                        esize, eflags = struct.unpack_from('<HH', buf, q)
                        rid = (pkg_id << 24) | (tid << 16) | e
                        if eflags & 0x0008:  # compact entry: key index in the first uint16
                            out.setdefault(rid, (types[tid - 1], keys[esize], None))
                            continue
                        key = struct.unpack_from('<I', buf, q + 4)[0]
                        bag = None
                        if eflags & 0x0001:
                            _parent, n = struct.unpack_from('<II', buf, q + 8)
                            bag = {}
                            m = q + esize
                            for _ in range(n):
                                name, _vs, _r, _dt, data = struct.unpack_from('<IHBBI', buf, m)
                                bag[name] = data
                                m += 12
                        if rid not in out or (bag and out[rid][2] is None):
                            out[rid] = (types[tid - 1], keys[key], bag)
                p += ts
        off += csize
    return out


def main():
    with zipfile.ZipFile(JAR) as z:
        table = read_table(z.read('resources.arsc'))
    dump = subprocess.run(['aapt', 'dump', 'resources', FW], capture_output=True, text=True).stdout
    old = set(re.findall(r'spec resource 0x0101[0-9a-f]{4} android:attr/([A-Za-z0-9_]+)', dump))
    new = sorted((rid, v) for rid, v in table.items()
                 if v[0] == 'attr' and (rid >> 16) == 0x0101 and v[1] not in old)
    stub = os.path.join(HERE, 'framework-stub')
    os.makedirs(os.path.join(stub, 'res', 'values'), exist_ok=True)
    with open(os.path.join(stub, 'AndroidManifest.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n'
                '<!-- A stand-in "android" package: the attrs newer than Debian\'s framework-res.apk. -->\n'
                '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    lines = ['<?xml version="1.0" encoding="utf-8"?>',
             '<!-- Generated by tools/gen-framework-stub.py from %s. -->' % os.path.basename(JAR),
             '<resources>']
    for rid, (_t, name, bag) in new:
        mask = (bag or {}).get(ATTR_TYPE, 0xffff)
        fmt = '|'.join(n for bit, n in FORMATS if mask & bit) if mask != 0xffff else ''
        kind = 'enum' if mask & 0x10000 else 'flag' if mask & 0x20000 else None
        # enum/flag symbols are keyed by android:id/... resources; 0x0100xxxx keys are ^type etc.
        values = [(table[k][1], d) for k, d in (bag or {}).items()
                  if (k >> 16) != 0x0100 and k in table] if kind else []
        dropped = [n for n, _ in values if n in JAVA_KEYWORDS]
        values = [(n, d) for n, d in values if n not in JAVA_KEYWORDS]
        attrs = 'name="%s"' % name + (' format="%s"' % fmt if fmt else '')
        if dropped:
            lines.append('  <!-- %s: left out %s (Java keyword) -->' % (name, ', '.join(dropped)))
        if values:
            lines.append('  <attr %s>' % attrs)
            for n, d in sorted(values, key=lambda x: x[1]):
                lines.append('    <%s name="%s" value="0x%08x"/>' % (kind, n, d))
            lines.append('  </attr>')
        else:
            lines.append('  <attr %s/>' % attrs)
        lines.append('  <public type="attr" name="%s" id="0x%08x"/>' % (name, rid))
    lines.append('</resources>')
    with open(os.path.join(stub, 'res', 'values', 'public.xml'), 'w') as f:
        f.write('\n'.join(lines) + '\n')
    print('wrote %d attrs to %s' % (len(new), stub))


if __name__ == '__main__':
    main()
