#!/bin/sh
# Unpacks the AARs that Maven copied to target/aars (and target/test-aars), gathers their classes,
# then lets Debian's aapt make the R classes and the resources apk that Robolectric loads, and
# Debian's aidl the Java of src/main/aidl (both into target/generated-sources/r).
# Called by the pom (generate-sources) with the framework-res.apk path as $1.
set -e
T=target
rm -rf $T/aar $T/test-aar $T/aar-classes $T/test-aar-classes $T/generated-sources/r
mkdir -p $T/aar $T/test-aar $T/aar-classes $T/test-aar-classes $T/generated-sources/r
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p $T/aar/$n
  unzip -qo "$f" -d $T/aar/$n
  for j in $T/aar/$n/classes.jar $T/aar/$n/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/aar-classes -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
done
# Test-only AARs (androidx.test for Robolectric): classes only, kept off the app's class path.
for f in $T/test-aars/*.aar; do
  if [ -f "$T/aars/$(basename "$f")" ]; then continue; fi
  n=$(basename "$f" .aar)
  mkdir -p $T/test-aar/$n
  unzip -qo "$f" -d $T/test-aar/$n
  if [ -f $T/test-aar/$n/classes.jar ]; then
    unzip -qo $T/test-aar/$n/classes.jar -d $T/test-aar-classes -x 'META-INF/*' || [ $? -eq 11 ]
  fi
done
RES=''
PKGS='com.zenbeto.mango.core:com.zenbeto.mango.auth'
for d in $T/aar/*; do
  if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then PKGS="$PKGS:$p"; fi
done
ASSETS=''
if [ -d src/main/assets ]; then ASSETS='-A src/main/assets'; fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  $ASSETS -I "$1" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PKGS"
find src/main/aidl -name '*.aidl' | while read f; do aidl -Isrc/main/aidl -o$T/generated-sources/r "$f"; done
