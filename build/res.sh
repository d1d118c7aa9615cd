#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that copy-dependencies put in target/aars (their
# classes into target/classes), runs Debian's aapt over the app's resources with the AARs' as
# overlays, and writes the R classes (the app's, and one per library package whose inner classes
# extend the app's) and Robolectric's test_config.properties.
set -euo pipefail
T=target GEN=target/generated-sources/r APP=com.torteren.move.banjia
rm -rf $T/aar $GEN && mkdir -p $T/aar $GEN $T/classes/com/android/tools
res=(-S src/main/res) pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  [ -d "$d/res" ] || continue
  # aapt v1 takes neither <id name/>, nor a format on android: attributes, nor @id/ before @+id/
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name="([^"]*)"/<item type="id" name="\1"/g' \
    -e 's/(<attr[^>]*) format="[^"]*"([^>]*name="android:)/\1\2/g' \
    -e 's/(<attr name="android:[^"]*")[^>]*format="[^"]*"/\1/g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $GEN -F $T/resources.ap_
R=$GEN/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' "$R"
kinds=$(sed -n 's/.*public static class \([a-z]*\) {.*/\1/p' "$R")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$p" = $APP ] && continue
  mkdir -p "$GEN/${p//.//}"
  { echo "package $p; public final class R {"
    for k in $kinds; do echo "public static class $k extends $APP.R.$k {}"; done
    echo "}"; } > "$GEN/${p//.//}/R.java"
done
cat > $T/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP
P
