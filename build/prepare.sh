#!/bin/bash
# Puts the AARs' classes on the class path and makes R and the resource package with aapt.
# Usage: prepare.sh <framework-res.apk>   (run by Maven in generate-sources, from the project folder)
set -e
FRAMEWORK="$1"
T=target
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r $T/test-classes/com/android/tools

RES_DIRS=()
PACKAGES=()
for kind in main test; do
    [ "$kind" = main ] && OUT=$T/classes || OUT=$T/test-classes
    for aar in $T/aars/$kind/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aar/$(basename "$aar" .aar)
        if [ ! -e "$dir/.done" ]; then
            unzip -q -o "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -e "$jar" ] && { unzip -q -o "$jar" -d "$OUT" -x 'META-INF/*' || [ $? -eq 11 ]; }
            done
            touch "$dir/.done"
        fi
        if [ "$kind" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            RES_DIRS+=(-S "$dir/res")
            PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${RES_DIRS[@]}" \
    -J $T/generated-sources/r --extra-packages "$EXTRA" \
    -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.Renrivo.android.slitte
PROPS
