#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of every AAR on the class path and runs Debian's aapt,
# which makes R for the app's package and for each AAR's package, and the linked resources Robolectric loads.
#   $1 Maven's target directory   $2 the app's package
set -euo pipefail
target=$1; app_package=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "android-res.sh: needs apt packages aapt and android-framework-res" >&2; exit 1; }

mkdir -p "$target/classes" "$target/test-classes" "$target/aar-x" "$target/generated-sources/r"
res_args=(); packages=()
unpack() { # $1 aar file, $2 where its classes go
  local name dir
  name=$(basename "$1" .aar); dir="$target/aar-x/$name"
  if [ ! -d "$dir" ] || [ "$1" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qqo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -d "$2" -x 'META-INF/*'
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
}
for aar in "$target"/aar/*.aar; do unpack "$aar" "$target/classes"; done
# test-only AARs (androidx.test, which Robolectric brings): their classes go on surefire's extra class path
for aar in "$target"/test-aar/*.aar; do
  [ -f "$aar" ] && unzip -qqo "$aar" classes.jar -d "$target/aar-x/test" && unzip -qqo "$target/aar-x/test/classes.jar" -d "$target/test-aar-classes" -x 'META-INF/*'
done

app_res=(); [ -d "$base/src/main/res" ] && app_res=(-S "$base/src/main/res")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | grep -v "^$app_package\$" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  "${app_res[@]}" "${res_args[@]}" "${assets[@]}" -I "$framework" --extra-packages "$extra" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$app_package
PROPS
