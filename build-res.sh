#!/bin/bash
# Unpacks every AAR's classes into target/classes and runs Debian's aapt to make R and the
# resource APK that Robolectric reads.
set -e
T=${1:-target}
mkdir -p $T/classes $T/generated-sources/r $T/aar-x src/main/assets
pkgs=()
resdirs=()
for aar in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    fi
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $T/classes -x "META-INF/*" >/dev/null 2>&1 || true; fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        resdirs+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r \
    -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
    ${extra:+--extra-packages $extra} -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/classes/resources.apk
mkdir -p $T/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_custom_package=com.zenbenex.squaredance\n' \
    "$(cd $T/classes && pwd)/resources.apk" > $T/classes/com/android/tools/test_config.properties
