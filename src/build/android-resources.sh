#!/usr/bin/env bash
# Puts each AAR's classes on the build and makes R (aapt) and the proto classes (protoc).
set -euo pipefail
generated=target/generated-sources/android
mkdir -p "$generated" target/classes target/aar
resources=(-S src/main/res)
packages=()
for aar in $(sed -n 's/^maven\.dependency\..*\.aar\.path=//p' target/dependencies.properties | sort -u); do
    unpacked=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$unpacked"
    if [ -f "$unpacked/classes.jar" ]; then
        unzip -qo "$unpacked/classes.jar" -d target/classes
    fi
    if [ -d "$unpacked/res" ]; then
        resources+=(-S "$unpacked/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resources[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$generated" -F target/warpclock.apk
protoc --java_out=lite:"$generated" -I src/main/proto src/main/proto/*.proto
