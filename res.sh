#!/usr/bin/env bash
# Android resources for the Maven build: unpacks the aar libraries' classes for javac and
# surefire, runs Debian's aapt over the app's and the libraries' resources (R.java with final
# ids, target/resources.ap_), puts OpenCV's host native where java.library.path points, and
# writes Robolectric's test_config.properties.
set -euo pipefail
T=${1:-target}
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-res $T/generated-sources/r $T/native $T/test-config/com/android/tools
res_args=(-S src/main/res)
pkgs=()
for file in $T/aar/*.aar; do
    name=$(basename "$file" .aar)
    aar=$T/aar-x/$name
    [ "$aar" -nt "$file" ] || { rm -rf "$aar" && mkdir -p "$aar" && unzip -qo "$file" -d "$aar"; }
    # OpenCV's Utils is replaced under stubs/: the aar's copy stays out, so the replacement runs
    replaced=()
    [ "$name" = opencv ] && replaced=(-x 'org/opencv/android/Utils.class')
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $T/classes "${replaced[@]}"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        # aapt v1 and the Android 10 framework: no <id name=""/> form and no android:lStar
        rm -rf "$T/aar-res/$name" && cp -r "$aar/res" "$T/aar-res/$name"
        find "$T/aar-res/$name" -name '*.xml' -exec sed -i \
            -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/android:lStar="[^"]*"//g' \
            -e '/name="android:lStar"/d' {} +
        res_args+=(-S "$T/aar-res/$name")
        pkgs+=("$pkg")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" -I $FRAMEWORK \
    ${extra:+--extra-packages "$extra"} -J $T/generated-sources/r -F $T/resources.ap_

case "$(uname -m)" in
    aarch64|arm64) arch=ARMv8 ;;
    *) arch=x86_64 ;;
esac
lib=$(ls $T/openpnp/nu/pattern/opencv/linux/$arch/*.so 2>/dev/null | head -1 || true)
[ -n "$lib" ] && cp -u "$lib" $T/native/libopencv_java4.so

base=$(pwd)
case "$T" in /*) out=$T ;; *) out=$base/$T ;; esac
cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.nortetix.rxdrone
PROPS
