#!/usr/bin/env bash
# Unzips each AAR that Maven copied (target/aar-files) and puts its classes on the class path
# (target/classes), then has aapt make R for the app and the support libraries, and the resource
# package that Robolectric loads. Usage: resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1; framework=$2
aars=$target/aar; classes=$target/classes
mkdir -p "$aars" "$classes" "$target/generated-sources/r"
res_dirs=()
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
    done
  fi
  [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -0 mp3 \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.mediacompat:android.support.transition:android.support.coreui:android.support.coreutils:android.support.fragment \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
