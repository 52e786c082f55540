#!/usr/bin/env python3
"""Unpacks the AARs that maven-dependency-plugin copied to <target>/aars.

Classes (classes.jar and libs/*.jar) go into <target>/classes, so that the app module finds them on its
class path. Each res/ goes to <target>/aar/<name>/res, rewritten where Debian's aapt1 refuses what AAPT2
accepts. <target>/aar-res.txt lists the res folders and <target>/aar-packages.txt their packages, for aapt.
"""
import os, re, shutil, subprocess, sys, zipfile

target = sys.argv[1]
aars = os.path.join(target, 'aars')
out_classes = os.path.join(target, 'classes')
out_aar = os.path.join(target, 'aar')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# Support-library resources clash with AndroidX and Material; their classes stay on the class path.
SKIP_RES = ('com.android.support.',)


def framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/([A-Za-z0-9_]+)', out))


def explode(jar_bytes_path):
    with zipfile.ZipFile(jar_bytes_path) as z:
        for n in z.namelist():
            up = n.upper()
            if n.endswith('/') or up.startswith('META-INF/') and (up.endswith('.SF') or up.endswith('.RSA')
                    or up.endswith('.DSA') or up.endswith('MANIFEST.MF')) or n.endswith('module-info.class'):
                continue
            dest = os.path.join(out_classes, n)
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            with open(dest, 'wb') as f:
                f.write(z.read(n))


def rewrite_res(res, fw, macros, android_attrs, fractions):
    for d in list(os.listdir(res)):
        m = re.search(r'-v(\d+)(-|$)', d)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, d))
    for d in os.listdir(res):
        for fn in os.listdir(os.path.join(res, d)):
            p = os.path.join(res, d, fn)
            if not fn.endswith('.xml'):
                continue
            s = open(p, encoding='utf-8').read()
            o = s
            if d.startswith('values'):
                s = re.sub(r'<id\s+name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', s)
                for mm in re.finditer(r'<macro\s+name="([^"]+)"\s*>([^<]*)</macro>', s):
                    macros[mm.group(1)] = mm.group(2).strip()
                s = re.sub(r'\s*<macro\s+name="[^"]+"\s*>[^<]*</macro>', '', s)
                s = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', s)
                s = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r'\1', s)

                for mm in re.finditer(r'<dimen\s+name="([^"]+)"\s*>\s*[0-9.]+%\s*</dimen>', s):
                    fractions.add(mm.group(1))
                s = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*([0-9.]+%)\s*</dimen>', r'<item name="\1" type="fraction">\2</item>', s)

                def frac(mm):
                    return '<item name="%s" type="dimen" format="float">%s</item>' % (
                        mm.group(1), float(mm.group(2)) / 100)
                s = re.sub(r'<item\s+name="([^"]+)"\s+type="dimen"\s+format="fraction"\s*>\s*([0-9.]+)%\s*</item>', frac, s)
                s = re.sub(r'<item\s+type="dimen"\s+name="([^"]+)"\s+format="fraction"\s*>\s*([0-9.]+)%\s*</item>', frac, s)

                def styleable(mm):
                    body = mm.group(0)

                    def loc(a):
                        name = a.group(1)
                        if name in fw:
                            return a.group(0)
                        android_attrs.add(name)
                        return '<attr name="android_%s"' % name
                    return re.sub(r'<attr\s+name="android:([A-Za-z0-9_]+)"', loc, body)
                s = re.sub(r'<declare-styleable[\s\S]*?</declare-styleable>', styleable, s)
            else:
                s = s.replace('="@id/', '="@+id/')
            if s != o:
                open(p, 'w', encoding='utf-8').write(s)


def inline_macros(res, macros, fractions):
    for d in os.listdir(res):
        for fn in os.listdir(os.path.join(res, d)):
            p = os.path.join(res, d, fn)
            if fn.endswith('.xml'):
                s = open(p, encoding='utf-8').read()
                o = s
                for _ in range(3):
                    s = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros.get(m.group(1), m.group(0)), s)
                s = re.sub(r'@dimen/([A-Za-z0-9_]+)', lambda m: '@fraction/' + m.group(1) if m.group(1) in fractions else m.group(0), s)
                if s != o:
                    open(p, 'w', encoding='utf-8').write(s)


def main():
    shutil.rmtree(out_aar, ignore_errors=True)
    os.makedirs(out_classes, exist_ok=True)
    fw = framework_attrs()
    macros, android_attrs, fractions = {}, set(), set()
    res_dirs, packages = [], []
    for fn in sorted(os.listdir(aars)):
        if not fn.endswith('.aar'):
            continue
        name = fn[:-4]
        dest = os.path.join(out_aar, name)
        with zipfile.ZipFile(os.path.join(aars, fn)) as z:
            z.extractall(dest)
        if os.path.exists(os.path.join(dest, 'classes.jar')):
            explode(os.path.join(dest, 'classes.jar'))
        libs = os.path.join(dest, 'libs')
        if os.path.isdir(libs):
            for j in os.listdir(libs):
                if j.endswith('.jar'):
                    explode(os.path.join(libs, j))
        res = os.path.join(dest, 'res')
        if name.startswith(SKIP_RES) or not os.path.isdir(res) or not os.listdir(res):
            continue
        rewrite_res(res, fw, macros, android_attrs, fractions)
        manifest = open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8').read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        res_dirs.append(res)
    for res in res_dirs:
        inline_macros(res, macros, fractions)
    if android_attrs:
        values = os.path.join(res_dirs[0], 'values')
        os.makedirs(values, exist_ok=True)
        with open(os.path.join(values, 'zz_android_attrs.xml'), 'w') as f:
            f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
            for a in sorted(android_attrs):
                f.write('  <attr name="android_%s" format="reference|string|integer|boolean|color|float|dimension" />\n' % a)
            f.write('</resources>\n')
    open(os.path.join(target, 'aar-res.txt'), 'w').write('\n'.join(res_dirs) + '\n')
    open(os.path.join(target, 'aar-packages.txt'), 'w').write(':'.join(dict.fromkeys(packages)) + '\n')


main()
