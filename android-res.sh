#!/bin/bash
# Android resource step for the plain-Maven + Robolectric build; run by exec-maven-plugin in generate-sources.
# For every .aar that maven-dependency-plugin copied into target/aar: put classes.jar (+ libs/*.jar) into
# target/classes, so it is on the compile and test classpath, and feed its res/ to aapt. aapt writes R.java
# for the app and each library package plus target/resources.ap_, which Robolectric loads through
# com/android/tools/test_config.properties.   Usage: android-res.sh <basedir> <build dir>
set -euo pipefail
base=$1 out=$2
gen=$out/generated-sources/aapt cfg=$out/test-classes/com/android/tools
mkdir -p "$gen" "$out/classes" "$cfg"
res=(-S "$base/src/main/res") pkgs=() assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
for aar in "$out"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt (v1) knows neither aapt2's <id name="x"/> nor android:lStar (API 31; Debian's framework-res is API 29)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e '/<attr name="android:lStar"\/>/d' \
      -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item name="\1" type="id"/>|g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"); fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/resources.ap_"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar: point it at the app:lStar index
find "$gen" -name R.java -exec sed -i \
  's/^\( *public static final int ColorStateListItem_\)lStar = \([0-9]*\);/&\n\1android_lStar = \2;/' {} +
echo "android_resource_apk=$out/resources.ap_" > "$cfg/test_config.properties"
