#!/usr/bin/env python3
"""Grows build/excluded-sources.txt until the app compiles: each round builds, and every source file
that a compiler reports an error in is left out. For a developer: run it, then bring files back in as
their gaps are filled (remove their lines and build again)."""
import re, subprocess, sys, os

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
listing = os.path.join(root, 'build', 'excluded-sources.txt')
farm = os.path.join(root, 'app', 'target', 'src') + '/'
pat = re.compile(r'^\[ERROR\] (?:e: )?(?:file://)?' + re.escape(farm) + r'(\S+?\.(?:kt|java))[:\s]')


def source_of(rel):
    for base in ('src/main/java/', 'stubs/main/'):
        if os.path.exists(os.path.join(root, base, rel)):
            return base + rel
    return None


for rnd in range(40):
    lines = [l for l in open(listing).read().splitlines()] if os.path.exists(listing) else []
    have = set(l for l in lines if l and not l.startswith('#'))
    r = subprocess.run(['mvn', '-B', '-o', 'compile'], cwd=root, capture_output=True, text=True)
    open('/tmp/update_excluded.log', 'w').write(r.stdout)
    bad = set()
    for l in r.stdout.splitlines():
        m = pat.match(l)
        if m:
            s = source_of(m.group(1))
            if s:
                bad.add(s)
    new = bad - have
    print('round', rnd, 'rc', r.returncode, 'new', len(new), flush=True)
    if not new:
        sys.exit(r.returncode)
    with open(listing, 'w') as f:
        header = [l for l in lines if l.startswith('#')]
        f.write('\n'.join(header + sorted(have | new)) + '\n')
