#!/bin/bash
# Lays out the app's sources for the compilers: a link to each file of src/main/java and stubs/ that
# build/excluded-sources.txt does not name, then R.java from aapt over the app's and the libraries' res/.
# Also writes Robolectric's test_config.properties.
set -euo pipefail
root=$(cd "$1" && pwd); target=$2
rm -rf "$target/src"; mkdir -p "$target/src" "$target/aapt" "$target/test-classes/com/android/tools"
cd "$root"
excluded=$(mktemp)
grep -v '^#' build/excluded-sources.txt | sed 's/ *#.*//; /^$/d' | sort > "$excluded" || true
{ find src/main/java -name '*.kt' -o -name '*.java'; [ -d stubs/main ] && find stubs/main -name '*.kt' -o -name '*.java'; true; } \
  | sort | comm -23 - "$excluded" | while read -r f; do
    rel=${f#src/main/java/}; rel=${rel#stubs/main/}
    mkdir -p "$target/src/$(dirname "$rel")"; ln -sf "$root/$f" "$target/src/$rel"
  done
rm -f "$excluded"
libs="$root/android-libs/target"
res_args=(-S src/main/res)
while read -r d; do [ -n "$d" ] && res_args+=(-S "$d"); done < "$libs/aar-res.txt"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  "${res_args[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(cat "$libs/aar-packages.txt"):us.zoom.androidlib:us.zoom.videomeetings:android.support.v7.appcompat" -J "$target/src" -F "$target/aapt/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/aapt/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241
PROPS
# Empty native libraries under the names PJSUA loads, so that its System.loadLibrary calls succeed
# under Robolectric; the engine itself is the shadow in stubs/engine.
mkdir -p "$target/engine-libs"
for l in stlport_shared webrtc_audio_preprocessing crypto ssl h264dec yuv MetaQR pjsua-wrap; do
  [ -f "$target/engine-libs/lib$l.so" ] || gcc -shared -o "$target/engine-libs/lib$l.so" -x c /dev/null
done
