#!/usr/bin/env bash
# Resource step of the app's build: Debian's aapt compiles src/main/AndroidManifest.xml and
# src/main/res together with the res/ of every AAR that stubs/ unpacked, generates R for the
# app and for each library package, and packages the resource apk that Robolectric loads
# (named in com/android/tools/test_config.properties on the test class path).
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$root/app/target
aars=$root/stubs/target/aar
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/generated-sources/r" "$out/lib-res" "$out/test-classes/com/android/tools"
args=(-S "$root/src/main/res")
pkgs=()
for d in "$aars"/*/; do
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case " ${pkgs[*]} " in *" $pkg "*) ;; *) pkgs+=("$pkg") ;; esac
  [ -d "$d/res" ] || continue
  # framework-res.apk is API 29: drop the attributes of later platforms that libraries name.
  rm -rf "$out/lib-res/$name" && cp -r "$d/res" "$out/lib-res/$name"
  # aapt 1 reads ids only as <item type="id">, and knows no attribute of a later platform.
  find "$out/lib-res/$name" -name '*.xml' -path '*values*' -exec sed -i \
    -e 's|<id name="\([^"]*\)"[ ]*/>|<item type="id" name="\1"/>|g' -e '/name="android:lStar"/d' {} +
  args+=(-S "$out/lib-res/$name")
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
# com.pririlin.ad uses R unqualified, so it gets its own copy of the app's R.
pkgs+=(com.pririlin.ad)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$root/src/main/AndroidManifest.xml" "${args[@]}" "${assets[@]}" -I "$framework" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.pririlin.moco360
PROPS
