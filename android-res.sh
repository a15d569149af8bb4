#!/bin/sh
# Build step (run by Maven in generate-sources). Unpack the AARs that Maven copied to target/aars: their jars into target/classes,
# their res/ (after the app's) into one aapt v1 link -> target/resources.ap_ and R.java
# for every package; then write Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"
T=target
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar/app $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
cp -r src/main/res $T/aar/app/res
S="-S $T/aar/app/res"; P=":com.sylelin.library"
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes
  done
  if [ -d "$d/res" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
# aapt2-only syntax that aapt v1 rejects: <id name=../>, format= on android: attrs, forward @id/ refs
find $T/aar -path '*/res/values*/*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
find $T/aar -path '*/res/*/*.xml' ! -path '*/res/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
aapt package -f -m --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml $S \
  --extra-packages "${P#:}" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$PKG
EOF
