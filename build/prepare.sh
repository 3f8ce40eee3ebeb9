#!/usr/bin/env bash
# Runs before compiling (maven-antrun, generate-sources): unpacks the AARs that Maven copied into
# target/aars (classes onto the class path, resources for aapt), lays the sources that compile
# (src/main/java less build/pending.txt) into target/src-built, and runs aapt for R and the
# resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r

# 1. AARs
res_args=() pkgs=()
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    # aapt (v1) reads <item type="id">, takes android: attributes without a format where newer AARs write <id>, and wants @+id for an id named before it is declared
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i 's|"@id/|"@+id/|g' {} +
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*'
      # Kotlin finds a library's top-level functions (core-ktx's extensions) through its META-INF/*.kotlin_module
      [ -e "$jar" ] && { unzip -qo "$jar" 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true; }
    done
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done

# 2. the sources that compile
rm -rf $T/src-built
mkdir -p $T/src-built
(cd src/main/java && find . -name '*.kt' | sed 's|^\./||') | sort > $T/all-sources.txt
grep -v '^#' build/pending.txt | sed '/^$/d' | sort > $T/pending-sorted.txt || true
comm -23 $T/all-sources.txt $T/pending-sorted.txt | while read -r f; do
  mkdir -p "$T/src-built/$(dirname "$f")"
  ln -s "$PWD/src/main/java/$f" "$T/src-built/$f"
done

# 3. R and the resource APK
extra=$(printf '%s\n' io.ralbetia io.ralbetia.ralbetia_android_design_system_module "${pkgs[@]}" | sort -u | paste -sd: -)
# the app's assets and the AARs' (libphonenumber's metadata, which the phone fields read) in one folder
rm -rf $T/assets && mkdir -p $T/assets
for d in src/main/assets $T/aar/*/assets; do [ -d "$d" ] && cp -r "$d"/. $T/assets/; done
assets=(-A $T/assets)
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"

mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=io.ralbetia.padamvx
PROPS
