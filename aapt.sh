#!/bin/bash
# Bound to generate-sources by exec-maven-plugin, after dependency:copy put every AAR in target/aars/.
#  1. unzips each target/aars/X.aar into target/aars/X/ and merges every classes.jar + libs/*.jar into target/aar-classes
#     (javac: -Xbootclasspath/a; surefire: additionalClasspathElements)
#  2. aapt (Debian's v1, linked against the API 29 framework-res.apk) packages the app's res + every AAR's res into the
#     binary resources apk target/resources.ap_ and the app's R.java (target/generated-sources/r)
#  3. gives each AAR package an R whose inner classes extend the app's (same ids, as AGP's --extra-packages would; a
#     full R.java per package would be ~2 MB x 60 to write and compile)
#  4. writes com/android/tools/test_config.properties (what the Android Gradle plugin writes) so Robolectric finds the apk
set -eu
cd "$(dirname "$0")"
T=$PWD/target; A=$T/aars; C=$T/aar-classes; GEN=$T/generated-sources/r; AP=$T/resources.ap_
MANIFEST=$PWD/src/main/AndroidManifest.xml
APP=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
rm -rf "$C" "$GEN"; mkdir -p "$C" "$GEN"
res=(); pkgs=()
for f in "$A"/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$C"; fi; done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt v1 rejects three AAPT2-era forms: <id name=".."/>, format= on an android: attr in a styleable, forward "@id/" refs
    grep -rlE '<id name=|<attr format="[^"]*" name="android:' "$d/res" | xargs -r sed -i -E \
      's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
    grep -rl '"@id/' "$d"/res/layout* 2>/dev/null | xargs -r sed -i 's#"@id/#"@+id/#g'
    res+=(-S "$d/res")
  fi
done
rm -rf "$C/META-INF"
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$AP"
R=$GEN/${APP//.//}/R.java
sed -i 's/public static final class /public static class /' "$R"
types=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$R")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ -n "$p" ] && [ "$p" != "$APP" ] || continue
  mkdir -p "$GEN/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $APP.R.$t {}"; done; echo "}"; } > "$GEN/${p//.//}/R.java"
done
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' "$MANIFEST" "$AP" "$APP" \
  > "$T/test-classes/com/android/tools/test_config.properties"
