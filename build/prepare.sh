#!/usr/bin/env bash
# Unpacks the AARs (their classes into target/classes, which is on the compile and test class paths; res/ for aapt), makes R and the resources file with aapt,
# and tells Robolectric where they are. Run by Maven in generate-sources: build/prepare.sh TARGET
set -euo pipefail
cd "$(dirname "$0")/.."
T=$1
A=$T/aar
if [ ! -f "$A/unpacked" ]; then
    rm -rf "$A"
    mvn -q -f build/aars.xml dependency:copy-dependencies -DincludeTypes=aar -Dmdep.prependGroupId=true -DoutputDirectory="$A/files"
    mkdir -p "$T/classes" "$A/x"
    for f in "$A"/files/*.aar; do
        d=$A/x/$(basename "$f" .aar)
        unzip -q -o "$f" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
    done
    touch "$A/unpacked"
fi
res=(-S src/main/res)
pkgs=()
for d in "$A"/x/*; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.media.player
PROPS
