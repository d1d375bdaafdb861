#!/usr/bin/env bash
# Prepares the Android parts of a Maven build hosted by Robolectric.
# Called by exec-maven-plugin in generate-sources as:
#   android-prepare.sh <project basedir> <build directory> [sources not in the build yet] [R packages]
# after maven-dependency-plugin:build-classpath wrote, in Maven's class path order,
#   <build>/aar-main.txt  the .aar files of scope compile/runtime
#   <build>/aar-test.txt  the .aar files of every scope (test ones are the extra)
# It
#   1. unzips each AAR; puts its classes.jar (and libs/*.jar) into <build>/classes
#      (test-only AARs into <build>/test-classes), where javac, kotlinc and surefire see them;
#   2. copies each AAR's res/ and rewrites what Debian's aapt (aapt1, API 29) rejects;
#   3. builds a stub "android" resource package with the framework attrs newer than API 29
#      (tools/framework-stub, made by tools/gen-framework-stub.py), so android:lStar & co.
#      keep their real ids and formats;
#   4. runs aapt once: R.java for the app and for every library package whose classes use
#      their R, a resource APK, and Robolectric's test_config.properties.
#   5. stages src/main/java as <build>/app-src (links to the files), less the sources that
#      are not in the build yet (paths under src/main/java, white-space separated).
# Needs: bash, unzip, perl, aapt (apt-get install aapt android-framework-res).
set -euo pipefail

base=$(cd "$1" && pwd)
out=$(cd "$2" && pwd)
aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
app_res=$base/src/main/res
app_assets=$base/src/main/assets
stub_src=$base/tools/framework-stub

command -v "$aapt" >/dev/null || { echo "android-prepare: '$aapt' not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "android-prepare: $framework missing: apt-get install android-framework-res" >&2; exit 1; }

work=$out/android
gen=$out/generated-sources/aapt
testres=$out/generated-test-resources/aapt
rm -rf "$work" "$gen" "$testres" "$out/generated-sources/viewbinding"
mkdir -p "$work/aar" "$work/res" "$work/assets" "$gen" "$testres/com/android/tools" "$out/classes" "$out/test-classes"

read_list() { # file → one path a line
  [ -s "$1" ] && tr ':' '\n' < "$1" | grep '\.aar$' || true
}
mapfile -t main_aars < <(read_list "$out/aar-main.txt")
mapfile -t all_aars < <(read_list "$out/aar-test.txt")

unpack_classes() { # aar dir, destination classes dir
  local d=$1 dest=$2 j
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
  done
  rm -rf "$dest/META-INF/MANIFEST.MF" "$dest/module-info.class" "$dest/META-INF/versions"
}

res_args=()
lib_dirs=()
n=0
for aar in "${main_aars[@]}"; do
  n=$((n + 1))
  d=$work/aar/$(printf %03d $n)-$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  unpack_classes "$d" "$out/classes"
  lib_dirs+=("$d")
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    r=$work/res/$(basename "$d")
    cp -r "$d/res" "$r"
    res_args+=(-S "$r")
  fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$work/assets/"; fi
done

# Test-only AARs (androidx.test:monitor, espresso-idling-resource from Robolectric): classes only.
for aar in "${all_aars[@]}"; do
  if ! printf '%s\n' "${main_aars[@]}" | grep -qxF "$aar"; then
    d=$work/aar/test-$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    unpack_classes "$d" "$out/test-classes"
  fi
done

# aapt1 rejects some aapt2-era values XML: the <id name=.../> shorthand, and a format= on a
# framework attr (android:translationX in ConstraintLayout's styleables).
if [ -n "$(ls -A "$work/res")" ]; then
  find "$work/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id\s+name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<id\s+name="([^"]*)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    s{<attr\s+format="[^"]*"\s+name="(android:[^"]*)"}{<attr name="$1"}g;
    s{<attr\s+name="(android:[^"]*)"\s+format="[^"]*"}{<attr name="$1"}g;
  '
fi

# The framework attrs added after API 29 (android:lStar, ...), with their real ids and formats,
# as a second "android" package next to Debian's framework-res.apk. Where the app or a library
# uses one, aapt1 warns "Package not found for resource #0101xxxx" (filtered below) and its
# dump mislabels the value's type; the compiled values are right (checked at run time).
"$aapt" package -f -x -M "$stub_src/AndroidManifest.xml" -S "$stub_src/res" -F "$work/framework-stub.apk" \
  || { echo "android-prepare: aapt failed on $stub_src" >&2; exit 1; }

# Library packages whose classes read their own R class (getstatic pkg/R$...).
find "$out/classes" -name '*.class' -print0 | xargs -0 cat > "$work/all-classes.bin"
extra=()
for d in "${lib_dirs[@]}"; do
  pkg=$(sed -nE 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] || continue
  if grep -aqF "${pkg//.//}/R\$" "$work/all-classes.bin"; then extra+=("$pkg"); fi
done
rm -f "$work/all-classes.bin"
# and the packages named by the build (4th argument) whose sources read the app's R
for pkg in ${4:-}; do extra+=("$pkg"); done
extra_csv=$(IFS=:; echo "${extra[*]}")

app_res_args=()
[ -d "$app_res" ] && app_res_args=(-S "$app_res")
[ -d "$app_assets" ] && cp -r "$app_assets/." "$work/assets/"

# -S order = precedence: the app first, then libraries in class path order.
"$aapt" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" "${app_res_args[@]}" "${res_args[@]}" -A "$work/assets" \
  -I "$framework" -I "$work/framework-stub.apk" \
  ${extra_csv:+--extra-packages "$extra_csv"} \
  -J "$gen" -F "$work/resources.ap_" 2>&1 \
  | { grep -v -e '^ResourceType W' -e '^warning: Package not found for resource #0101' || true; } \
  || { echo "android-prepare: aapt failed" >&2; exit 1; }

pkg=$(sed -nE 's/.*package="([^"]*)".*/\1/p' "$manifest" | head -n 1)
cat > "$testres/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_merged_assets=$work/assets
android_resource_apk=$work/resources.ap_
android_custom_package=$pkg
EOF
# The app's sources: links to src/main/java, less those not in the build yet.
rm -rf "$out/app-src"
cp -as "$base/src/main/java" "$out/app-src"
for f in ${3:-}; do rm -rf "$out/app-src/$f"; done

echo "android-prepare: ${#main_aars[@]} AARs, R for $pkg and ${#extra[@]} library packages"
