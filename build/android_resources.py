#!/usr/bin/env python3
"""Android build steps Maven lacks: unpacks the AAR dependencies onto the class path, links the
app's and the libraries' resources with aapt2 into R classes and the resource apk, and writes
Robolectric's test_config.properties.

Usage: android_resources.py <project dir> <target dir>
"""
import os
import re
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'sticker.maker'


def run(*args):
    subprocess.run(args, check=True)


def read_list(path):
    with open(path) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack_jars(aar, into):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                with z.open(name) as jar_file, zipfile.ZipFile(jar_file) as jar:
                    for entry in jar.namelist():
                        if entry != 'META-INF/MANIFEST.MF' and not entry.endswith('/'):
                            jar.extract(entry, into)


def read_symbols(path):
    """Maps (type, name) to (java type, value) from an aapt R.txt."""
    symbols = {}
    with open(path) as f:
        for line in f:
            parts = line.split(' ', 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_library_r(r_dir, package, names, linked):
    classes = {}
    for key in names:
        if key in linked:
            classes.setdefault(key[0], []).append((key[1],) + linked[key])
    lines = ['package %s;' % package, '', 'public final class R {']
    for res_type in sorted(classes):
        lines.append('  public static final class %s {' % res_type)
        for name, java_type, value in sorted(classes[res_type]):
            if java_type == 'int[]':
                value = '{' + value.strip('{} ') + '}'
            lines.append('    public static %s %s = %s;' % (java_type, name, value))
        lines.append('  }')
    lines.append('}')
    path = os.path.join(r_dir, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as f:
        f.write('\n'.join(lines) + '\n')


def main():
    project, target = sys.argv[1], sys.argv[2]
    main_aars = read_list(os.path.join(target, 'aars-main.txt'))
    test_aars = [a for a in read_list(os.path.join(target, 'aars-test.txt')) if a not in main_aars]
    unpacked = os.path.join(target, 'aars')
    flat = os.path.join(target, 'res-flat')
    r_dir = os.path.join(target, 'generated-sources', 'r')
    os.makedirs(flat, exist_ok=True)

    libraries = []
    for aar, classes in [(a, 'classes') for a in main_aars] + [(a, 'test-classes') for a in test_aars]:
        name = os.path.basename(aar)[:-len('.aar')]
        out = os.path.join(unpacked, name)
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            unpack_jars(aar, os.path.join(target, classes))
        res = os.path.join(out, 'res')
        zip_path = os.path.join(flat, name + '.zip')
        if os.path.isdir(res) and os.listdir(res) and not os.path.exists(zip_path):
            run('aapt2', 'compile', '--dir', res, '-o', zip_path)
        if classes == 'classes':
            libraries.append((out, zip_path if os.path.exists(zip_path) else None))

    app_zip = os.path.join(flat, 'app.zip')
    if os.path.exists(app_zip):
        os.remove(app_zip)
    run('aapt2', 'compile', '--dir', os.path.join(project, 'src', 'main', 'res'), '-o', app_zip)
    manifest = os.path.join(project, 'src', 'main', 'AndroidManifest.xml')
    r_txt = os.path.join(target, 'R.txt')
    apk = os.path.join(target, 'resources.ap_')
    link = ['aapt2', 'link', '-I', FRAMEWORK, '--manifest', manifest, '--auto-add-overlay', '--warn-manifest-validation',
            '-A', os.path.join(project, 'src', 'main', 'assets'), '--java', r_dir,
            '--output-text-symbols', r_txt, '-o', apk]
    for _, zip_path in libraries:
        if zip_path:
            link += ['-R', zip_path]
    run(*(link + ['-R', app_zip]))

    linked = read_symbols(r_txt)
    packages = {}
    for out, _ in libraries:
        library_r = os.path.join(out, 'R.txt')
        if not os.path.exists(library_r):
            continue
        with open(os.path.join(out, 'AndroidManifest.xml')) as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        if package != APP_PACKAGE:
            packages.setdefault(package, set()).update(read_symbols(library_r))
    for package, names in packages.items():
        write_library_r(r_dir, package, names, linked)

    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (manifest, apk, APP_PACKAGE))


if __name__ == '__main__':
    main()
