#!/usr/bin/env bash
# Run by Maven (process-sources): unpacks the AAR dependencies, puts their classes on the class path,
# builds the resource APK with Debian's aapt, compiles the libraries' R classes and writes Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf unpacked gen
res=() packages=()
for aar in aar/*.aar; do
    dir=unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*'
    # Debian's aapt rejects <id name="..."/> in values.xml.
    [ -f "$dir/res/values/values.xml" ] && sed -i 's/<id name=/<item type="id" name=/g' "$dir/res/values/values.xml"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
mkdir -p gen
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J gen -F resources.apk
# The committed com/renritia/mobile/R.java stays the app's R.
javac -nowarn -d classes $(find gen -name R.java ! -path 'gen/com/renritia/mobile/*')
mkdir -p test-classes/com/android/tools
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/resources.apk
EOF
