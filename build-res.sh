#!/usr/bin/env bash
# Called by the Maven build (generate-sources): unpacks the AARs into target/, puts their classes into
# target/classes, makes R and the resource apk with aapt, writes Robolectric's test config and the
# backend stand-in's key store. Arguments: the build directory, framework-res.apk, the key store.
set -e
T=$1; A=$T/aar
rm -rf "$A"; mkdir -p "$A" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for f in "$T"/aars/*.aar; do
    n=$A/$(basename "$f" .aar)
    unzip -qo "$f" -d "$n"
    if [ -f "$n/classes.jar" ]; then unzip -qo "$n/classes.jar" -d "$T/classes" -x 'META-INF/*'; fi
done
# Debian's aapt (v1) reads neither <id name=".."/> nor android:lStar (framework-res is API 29)
find "$A" -path '*/res/values*' -name '*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar" */>#<attr name="android_lStar" format="float"/>#g' {} +
S=(); for d in "$A"/*/res; do S+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -I "$2" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages androidx.recyclerview:androidx.core:androidx.customview.poolingcontainer:androidx.lifecycle.runtime
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.t4w.smartv\n' \
    "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
[ -f "$3" ] || keytool -genkeypair -keystore "$3" -storetype PKCS12 -storepass changeit -keypass changeit \
    -alias stub -keyalg RSA -validity 3650 -dname CN=localhost -ext SAN=ip:127.0.0.1,dns:localhost
