#!/usr/bin/env bash
# Run by Maven (generate-sources) once maven-dependency-plugin has copied the AARs into $1/files.
# Unpacks their classes into $1/classes, packs their res/ with ours by Debian's aapt into $1/resources.apk,
# compiles the androidx R classes that aapt writes, and points Robolectric at that apk.
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$out/unpacked" "$out/classes" "$out/gen"
mkdir -p "$out/unpacked" "$out/classes" "$out/gen" "$out/assets"
res=(-S "$base/src/main/res")
packages=()
for aar in "$out"/files/*.aar; do
    dir="$out/unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Debian's aapt reads neither <id name="x"/> tags nor the API 31 attribute android:lStar.
        find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay "${res[@]}" --extra-packages "$extra" \
    -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$out/resources.apk" -J "$out/gen"
# The committed com.mivabex.md_lib.R is the one compiled.
rm -f "$out/gen/com/mivabex/md_lib/R.java"
javac -nowarn -d "$out/classes" $(find "$out/gen" -name R.java)
config="$base/target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$out/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$out/assets
android_custom_package=com.mivabex.md_lib
PROPS
