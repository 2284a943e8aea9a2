#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# (target/classes, target/test-classes for test-only ones) and links src/main/res with every
# AAR's res through Debian's aapt: R.java in target/generated-sources/r, the resource APK in
# target/resources.ap_, and the test config that tells Robolectric where both are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res_args=()
packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  dest=$T/classes
  case "$name" in monitor-*) dest=$T/test-classes ;; esac
  if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.unpacked" ]; then
    unzip -qo "$dir/classes.jar" -d "$dest" && touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # ly.count.android.sdk keeps the R that the first commit holds.
    [ -n "$pkg" ] && [ "$pkg" != "ly.count.android.sdk" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=target/resources.ap_
android_merged_manifest=src/main/AndroidManifest.xml
android_custom_package=com.melvonor.appschov2.essec
PROPS
