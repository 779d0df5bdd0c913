#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks the AARs that maven-dependency-plugin
# copied into target/aars, puts their classes into target/classes, runs Debian's aapt over the
# app's and the AARs' resources (R classes and the resource table), and writes the file that
# tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
BASE="$(pwd)"
T="$BASE/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"

RES_ARGS=(-S src/main/res)
PACKAGES="com.lordatro.android.news.common:com.lordatro.android.common:com.lordatro.android.core"
for aar in "$T"/aars/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$T/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
    fi
    package="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    [ -n "$package" ] && PACKAGES="$PACKAGES:$package"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" \
    -I "$FRAMEWORK" --extra-packages "$PACKAGES" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.lordatro.android.soccer.news.scotland
EOF
