#!/usr/bin/env python3
"""Android side of the Maven build (BUILD.md): unpacks the AARs onto the class path, copies their
resources with the fixes that Debian's aapt v1 needs, runs aapt once for the resource APK and every
R class, puts ColorStateListItem's lStar back into R, and tells Robolectric where the resources are."""
import glob
import os
import re
import shutil
import subprocess
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'com.dorrifen.MenuAndroidApplication'
EXTRA = ['com.dorrifen.menuwhite', 'com.dorrifen']
TEST_ONLY = ('monitor-',)


def unpack(aar, name):
    dest = os.path.join(T, 'aar', name)
    classes = os.path.join(T, 'test-classes' if name.startswith(TEST_ONLY) else 'classes')
    os.makedirs(classes, exist_ok=True)
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                with z.open(entry) as jar, zipfile.ZipFile(jar) as inner:
                    for member in inner.namelist():
                        if not member.startswith('META-INF/') or member.endswith('.kotlin_module'):
                            inner.extract(member, classes)
            elif entry.startswith('res/') or entry == 'AndroidManifest.xml':
                z.extract(entry, dest)


def fix_res(res):
    """The text fixes that let aapt v1 (API 29) read the AARs' resources."""
    for path in glob.glob(os.path.join(res, '**', '*.xml'), recursive=True):
        with open(path, encoding='utf-8') as f:
            text = orig = f.read()
        text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
        text = re.sub(r'\s*android:lStar="[^"]*"', '', text)
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
        text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
        if os.path.basename(os.path.dirname(path)).startswith('layout'):
            text = text.replace('"@id/', '"@+id/')
        if text != orig:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(text)


def put_back_lstar(java):
    """aapt v1 does not know android:lStar (API 31); androidx.core reads it from this styleable."""
    with open(java, encoding='utf-8') as f:
        text = f.read()
    m = re.search(r'(int\[\] ColorStateListItem\s*=\s*\{)([^}]*)\}', text)
    if not m or 'ColorStateListItem_android_lStar' in text:
        return
    ids = [x.strip() for x in m.group(2).split(',') if x.strip()]
    at = max(i for i, x in enumerate(ids) if x.lower().startswith('0x01')) + 1
    ids.insert(at, '0x0101063b')
    text = text[:m.start(2)] + ', '.join(ids) + text[m.end(2):]

    def shift(f):
        return f.group(1) + str(int(f.group(2)) + (1 if int(f.group(2)) >= at else 0))
    text = re.sub(r'(int ColorStateListItem_\w+\s*=\s*)(\d+)', shift, text)
    decl = re.search(r'( *)public static (final )?int ColorStateListItem_\w+\s*=', text)
    text = (text[:decl.start()] + '%spublic static %sint ColorStateListItem_android_lStar = %d;\n'
            % (decl.group(1), decl.group(2) or '', at) + text[decl.start():])
    with open(java, 'w', encoding='utf-8') as f:
        f.write(text)


def main():
    aars = sorted(glob.glob(os.path.join(T, 'aar-files', '*.aar')))
    marker = os.path.join(T, 'classes', '.aars-unpacked')
    if not os.path.exists(marker):
        shutil.rmtree(os.path.join(T, 'aar'), ignore_errors=True)
        for aar in aars:
            name = os.path.basename(aar)[:-4]
            unpack(aar, name)
            if os.path.isdir(os.path.join(T, 'aar', name, 'res')):
                fix_res(os.path.join(T, 'aar', name, 'res'))
        open(marker, 'w').close()

    res_dirs, packages = [], []
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        manifest = os.path.join(T, 'aar', name, 'AndroidManifest.xml')
        if os.path.exists(manifest):
            with open(manifest, encoding='utf-8') as f:
                pkg = re.search(r'package="([^"]+)"', f.read())
            if pkg and pkg.group(1) not in packages:
                packages.append(pkg.group(1))
        if os.path.isdir(os.path.join(T, 'aar', name, 'res')):
            res_dirs.append(os.path.join(T, 'aar', name, 'res'))

    gen = os.path.join(T, 'generated-sources', 'r')
    apk = os.path.join(T, 'resources.ap_')
    inputs = glob.glob(os.path.join(ROOT, 'src', 'main', 'res', '**'), recursive=True)
    inputs += glob.glob(os.path.join(ROOT, 'src', 'main', 'assets', '**'), recursive=True)
    inputs.append(os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'))
    write_test_config()
    if os.path.exists(apk) and os.path.getmtime(apk) > max(os.path.getmtime(p) for p in inputs):
        return
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'),
           '-S', os.path.join(ROOT, 'src', 'main', 'res'),
           '-A', os.path.join(ROOT, 'src', 'main', 'assets')]
    for res in res_dirs:
        cmd += ['-S', res]
    cmd += ['-I', FRAMEWORK, '-F', apk, '-J', gen,
            '--extra-packages', ':'.join(packages + EXTRA)]
    subprocess.run(cmd, check=True)
    for java in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
        put_back_lstar(java)


def write_test_config():
    config = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'),
                   os.path.join(T, 'resources.ap_'), PACKAGE))


if __name__ == '__main__':
    main()
