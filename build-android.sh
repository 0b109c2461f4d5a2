#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs' classes, links the app's resources with
# theirs through aapt into R classes and a resource APK for Robolectric, and builds the JNI
# library. Argument: java.home.
set -e
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x && mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/native
res_args=() packages=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $T/aar-test/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/test-classes -x 'META-INF/*'
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -I $FRAMEWORK -J $T/generated-sources/r \
  --custom-package com.obvivik.deskdock.free --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.obvivik.deskdock.free
PROPS
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" -o $T/native/libdeskdock.so src/main/c/deskdock.c
