#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to the build folder (arg 1, target), puts
# their classes into its classes/, links the app's and the libraries' resources with aapt into
# resources.ap_ and the R classes into generated-sources/r, and writes the
# config Robolectric reads to find the app. Run by maven-antrun-plugin (generate-sources).
set -euo pipefail
T=${1:-target}
FRAMEWORK=${2:-/usr/share/android-framework-res/framework-res.apk}
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=() ASSETS=() PKGS=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  # support-library resources clash with androidx's: their R comes from the androidx resources
  case "$name" in com.android.support.*) continue;; esac
  [ -d "$dir/res" ] && RES+=(-S "$dir/res")
  [ -d "$dir/assets" ] && ASSETS+=(-A "$dir/assets")
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets "${ASSETS[@]}" -I "$FRAMEWORK" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=ixtavel.dibepoma
CONF
