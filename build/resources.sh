#!/usr/bin/env bash
# Builds the Android resources with Debian's aapt/aapt2 (run by Maven at generate-sources):
# unpacks the AARs (classes into target/classes, Robolectric's into target/test-classes), links the base package (0x7f) with aapt and
# the bundle packages (launcher 0x24, upgrade 0x4d) with aapt2, pinning the raw ids the code uses,
# and writes Robolectric's test_config.properties.
set -euo pipefail
FW=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
T=$PWD/target
GEN=$T/generated-sources/r
rm -rf "$GEN" "$T/aar-x"; mkdir -p "$GEN" "$T/classes/bundles" "$T/test-classes/com/android/tools" "$T/aar-x"

RES=(); PKGS=()
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# Packages whose code reads base resources through their own R.
PKGS+=(com.alipay.mobile.beehive com.alipay.android.phone.mobilecommon.dynamicrelease com.alipay.mobile.map)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
# Robolectric's own AARs (androidx.test) go on the test classpath only.
for aar in "$T"/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  unzip -qo -p "$aar" classes.jar > "$T/aar-x/test.jar" && unzip -qo "$T/aar-x/test.jar" -d "$T/test-classes"
done

# Base package: manifest, app theme, support libraries. The first commit's metro R stays the
# source of com.app.nanjing.metro.R.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I "$FW" -J "$GEN" -F "$T/resources.ap_" ${EXTRA:+--extra-packages "$EXTRA"}
rm -f "$GEN/com/app/nanjing/metro/R.java"

# Bundle packages with fixed package ids.
bundle() { # name package-id java-package ids-file [--java]
  local name=$1 id=$2 pkg=$3 ids=$4 java=${5:-}
  rm -rf "$T/$name-flat.zip"
  aapt2 compile --dir "src/$name/res" -o "$T/$name-flat.zip"
  aapt2 link -o "$T/classes/bundles/$name.ap_" --manifest "src/$name/AndroidManifest.xml" \
    -I "$FW" -I "$T/resources.ap_" --package-id "$id" --allow-reserved-package-id \
    --stable-ids "$ids" ${java:+--java "$GEN"} --custom-package "$pkg" "$T/$name-flat.zip"
}
if [ -d src/launcher/res ]; then
  cat src/launcher/ids*.txt > "$T/launcher-ids.txt"
  bundle launcher 0x24 com.app.nanjing.metro.launcher "$T/launcher-ids.txt" java
fi
if [ -d src/upgrade/res ]; then
  # The upgrade R holds the ids: pin each of them.
  U=com.alipay.mobile.android.security.upgrade
  awk -v p="$U" '/class [a-z]+ *\{/ { match($0, /class [a-z]+/); t = substr($0, RSTART + 6, RLENGTH - 6) }
    /int [A-Za-z0-9_]+ *= *0x/ { match($0, /int [A-Za-z0-9_]+/); n = substr($0, RSTART + 4, RLENGTH - 4)
      match($0, /0x[0-9A-Fa-f]+/); print p ":" t "/" n " = " tolower(substr($0, RSTART, RLENGTH)) }' \
    src/main/java/com/alipay/mobile/android/security/upgrade/R.java > "$T/upgrade-ids.txt"
  bundle upgrade 0x4d "$U" "$T/upgrade-ids.txt"
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.app.nanjing.metro
PROPS
