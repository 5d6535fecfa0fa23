#!/usr/bin/env bash
# The Android steps that Maven has no plugin for: unpacks the AAR dependencies (classes onto the class paths, res/ for
# aapt), compiles the manifest, res/ and assets/ with Debian's aapt into resources.ap_ and R.java (one R for the app,
# the same R for com.midenia.theorytest and for each library package that has resources), and writes the files that
# Robolectric and the Kotlin compile read.
# Usage: prepare.sh <build directory> <app package>   (run by exec-maven-plugin in the initialize phase)
set -euo pipefail
out=$1
pkg=$2
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "prepare.sh: needs Debian's aapt and android-framework-res (see README)" >&2; exit 1; }

mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

# Unpacks one AAR once; aapt1 can't read three forms that newer AARs use in res/, so they are rewritten here.
unpack() {
  local aar=$1 dir=$out/aar/$(basename "$1" .aar) refs
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    # An AAR built against the old support library only (Facebook 5.x) is jetified to AndroidX first.
    unzip -p "$aar" classes.jar > "$dir.jar" 2>/dev/null || true
    refs=$(unzip -p "$dir.jar" '*.class' 2>/dev/null | grep -aoE 'android/support/|androidx/' | sort -u | tr '\n' ' ' || true)
    if [ "$refs" = "android/support/ " ]; then
      java -cp "$(cat "$out/jetifier.classpath")" "$root/build/Jetify.java" "$aar" "$dir.aar" >&2
      aar=$dir.aar
    fi
    unzip -qo "$aar" -d "$dir"
    rm -f "$dir.jar" "$dir.aar"
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*/values*' -exec perl -0pi -e \
        's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/<id name="([^"]+)"\s*>\s*<\/id>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g' {} +
      find "$dir/res" -name '*.xml' -not -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    fi
    touch "$dir/.done"
  fi
  echo "$dir"
}

split() { tr ':' '\n' < "$1" | grep -v '^$' || true; }

cp=$(cat "$out/jars-main.txt")
res_args=() packages=()
for aar in $(split "$out/aars-main.txt"); do
  [ -f "$out/jetified/$(basename "$aar")" ] && aar=$out/jetified/$(basename "$aar")  # see the pom's jetify step
  dir=$(unpack "$aar")
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    cp="$cp:$jar"
    unzip -qo "$jar" -d "$out/classes" -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
# AARs that only the tests use (androidx.test ...): their classes go to the test class path.
for aar in $(comm -13 <(split "$out/aars-main.txt" | sort) <(split "$out/aars-all.txt" | sort)); do
  dir=$(unpack "$aar")
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/test-classes" -x 'META-INF/*' 2>/dev/null || true
done

extra=com.midenia.theorytest:com.facebook
for p in "${packages[@]}"; do extra="$extra:$p"; done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" -I "$framework" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
# The Javadoc blocks of R.java only slow javac down.
find "$out/generated-sources/r" -name R.java -exec perl -0pi -e 's#/\*\*.*?\*/##gs' {} +

# Robolectric reads a copy that also holds src/test/assets (test-only content, never put in resources.ap_).
cp "$out/resources.ap_" "$out/resources-test.ap_"
[ -d "$root/src/test/assets" ] && (cd "$root/src/test" && aapt add "$out/resources-test.ap_" $(find assets -type f) >/dev/null)

echo "aar.classpath=$cp" > "$out/android.properties"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources-test.ap_
android_custom_package=$pkg
PROPS
