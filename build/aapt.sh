#!/usr/bin/env bash
# Unpacks the AAR dependencies, makes their resources readable for Debian's aapt 1, runs aapt for the app and
# every library package (R.java + resource apk) and writes Robolectric's test_config.properties.
# Usage: build/aapt.sh <build dir>   (run by the pom in generate-sources)
set -euo pipefail
B=$1
top=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$B/aar" "$B/aar-classes" "$B/aar-ids" "$B/generated-r"
mkdir -p "$B/aar" "$B/aar-classes" "$B/aar-ids/values" "$B/generated-r" "$B/test-classes/com/android/tools"
res_args=() packages=()
for f in "$B"/aars/*.aar; do
  d="$B/aar/$(basename "$f" .aar)"
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$B/aar-classes" -x 'META-INF/MANIFEST.MF'
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -name '*.xml' -exec perl -0pi -e \
      's/<id name=/<item type="id" name=/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$B"/aar/*/res | sort -u | sed 's|@+id/\(.*\)|  <item type="id" name="\1"/>|'
  echo '</resources>'
} > "$B/aar-ids/values/ids.xml"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" \
  "${res_args[@]}" -S "$B/aar-ids" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$B/generated-r" -F "$B/sports.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$B" && pwd)/sports.ap_
android_custom_package=com.solvito.sports
PROPS
