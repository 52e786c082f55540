#!/usr/bin/env python3
"""Grows build/excluded-sources.txt until the app compiles: each round builds, and every source file
that a compiler reports an error in is left out, with that file's first error as the reason. For a
developer: run it after a change, and bring files back in as their gaps are filled (delete their lines
and build again). An argument --fresh starts from an empty list."""
import os, re, shutil, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
listing = os.path.join(root, 'build', 'excluded-sources.txt')
farm = os.path.join(root, 'app', 'target', 'src') + '/'
pat = re.compile(r'^\[ERROR\] (?:e: )?(?:file://)?' + re.escape(farm) + r'(\S+?\.(?:kt|java))(?::\[\d+,\d+\]|: \(\d+, \d+\))\s*(.*)$')
HEADER = ('# Source files left out of the build, each with the first compile error that keeps it out\n'
          '# (a missing type or member, or another left-out file it uses). See README.md.\n')


def source_of(rel):
    for base in ('src/main/java/', 'stubs/main/'):
        if os.path.exists(os.path.join(root, base, rel)):
            return base + rel
    return None


def read():
    out = {}
    if os.path.exists(listing) and '--fresh' not in sys.argv:
        for line in open(listing).read().splitlines():
            if line.strip() and not line.startswith('#'):
                path, _, reason = line.partition('#')
                out[path.strip()] = reason.strip()
    return out


excluded = read()
for rnd in range(40):
    with open(listing, 'w') as f:
        f.write(HEADER + ''.join('%s  # %s\n' % (p, r) if r else p + '\n' for p, r in sorted(excluded.items())))
    # Classes left from an earlier round would let a left-out file's users compile against them.
    shutil.rmtree(os.path.join(root, 'app', 'target', 'classes'), ignore_errors=True)
    r = subprocess.run(['mvn', '-B', '-o', 'compile'], cwd=root, capture_output=True, text=True)
    new = {}
    lines = r.stdout.splitlines()
    for i, line in enumerate(lines):
        m = pat.match(line)
        if m:
            s = source_of(m.group(1))
            if s and s not in excluded and s not in new:
                reason = m.group(2)
                for nxt in lines[i + 1:i + 3]:
                    if nxt.strip().startswith('symbol:'):
                        reason += ': ' + ' '.join(nxt.split()[1:])
                new[s] = reason.replace('#', '')[:160]
    print('round', rnd, 'rc', r.returncode, 'new', len(new), flush=True)
    if not new:
        sys.exit(r.returncode)
    excluded.update(new)
