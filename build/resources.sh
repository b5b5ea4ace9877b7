#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and runs Debian's aapt over the app's and the
# libraries' resources: R for com.obvolio.tv and each library, and the resource package
# Robolectric reads (BUILD-NOTES.md). Called by the pom in generate-sources.
set -euo pipefail
T="$1"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
tr ':' '\n' < "$T/aar-main.txt" | grep . | sort -u > "$T/aar-main.lst" || true
tr ':' '\n' < "$T/aar-test.txt" | grep . | sort -u > "$T/aar-test.lst" || true
comm -13 "$T/aar-main.lst" "$T/aar-test.lst" > "$T/aar-testonly.lst"

unpack() { # aar, classes dir
  local n; n=$(basename "$1" .aar)
  if [ ! -d "$T/aar/$n" ]; then
    mkdir -p "$T/aar/$n"; unzip -q -o "$1" -d "$T/aar/$n"
  fi
  if [ ! -f "$T/aar/$n/.unpacked" ] || [ ! -d "$2" ] || [ "$T/aar/$n/.unpacked" -ot "$2" ]; then
    for j in "$T/aar/$n/classes.jar" "$T/aar/$n"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    done
    touch "$T/aar/$n/.unpacked"
  fi
}
RES=(); PKGS=()
while read -r a; do
  unpack "$a" "$T/classes"
  n=$(basename "$a" .aar); d="$T/aar/$n"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    if [ ! -d "$d/res-aapt1" ]; then
      cp -r "$d/res" "$d/res-aapt1"
      find "$d/res-aapt1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
    fi
    RES+=(-S "$d/res-aapt1")
  fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done < "$T/aar-main.lst"
while read -r a; do unpack "$a" "$T/test-classes"; done < "$T/aar-testonly.lst"

EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES[@]}" -I "$T/android-all-aapt.jar" \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.ap_" > "$T/aapt.log" 2>&1 \
  || { grep -v 'nothing matches overlay file' "$T/aapt.log"; echo "aapt failed"; exit 1; }
printf 'android_resource_apk=%s\nandroid_custom_package=com.obvolio.tv\n' "$T/resources.ap_" \
  > "$T/test-classes/com/android/tools/test_config.properties"
