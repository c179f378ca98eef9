#!/bin/bash
# Android part of the Maven build (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class path, compiles the app's and the libraries' res with Debian's aapt into
# the R classes and the resource apk, and writes the config by which Robolectric finds them.
set -e
BASE="$1"; TARGET="$2"; FRAMEWORK="$3"
AARS="$TARGET/aar"; CLASSES="$TARGET/classes"; GEN="$TARGET/generated-sources/r"
mkdir -p "$AARS" "$CLASSES" "$GEN"

# aapt v1 reads none of the newer forms: fix copies of the res, never the sources
fix_res() {
  rm -rf "$2"; cp -r "$1" "$2"
  find "$2" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
    -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' {} +
  find "$2" \( -path '*/layout*' -o -path '*/xml*' \) -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
}

for aar in "$TARGET"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$AARS/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$CLASSES"
    done
    [ -d "$dir/res" ] && fix_res "$dir/res" "$dir/res-aapt"
    touch "$dir/.done"
  fi
done
# a jar may be newer than target/classes after a clean of its classes
[ -f "$CLASSES/.aars" ] || { for dir in "$AARS"/*/; do
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$CLASSES"; done
  done; touch "$CLASSES/.aars"; }

fix_res "$BASE/src/main/res" "$TARGET/res"
LIBRES=()
for r in $(ls -d "$AARS"/*/res-aapt 2>/dev/null | sort); do LIBRES+=(-S "$r"); done
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$TARGET/res" "${LIBRES[@]}" "${ASSETS[@]}" -J "$GEN" -F "$TARGET/resources.ap_"

# the app's R: inner classes open to the libraries' R, which resolve their fields through them
APP_R="$GEN/com/pelveren/lercenker/R.java"
sed -i 's/public static final class \([a-z_]*\) {/public static class \1 {/' "$APP_R"
INNER=$(grep -oE 'public static class [a-z_]+ \{' "$APP_R" | awk '{print $4}')
PKGS=$(for m in "$AARS"/*/AndroidManifest.xml; do grep -oE 'package="[^"]+"' "$m" | head -1 | cut -d'"' -f2; done)
# own packages that read an unqualified R (com.pelveren.cloud.ota has its own)
PKGS="$PKGS com.pelveren.open.android.netbridge"
for pkg in $(echo $PKGS | tr ' ' '\n' | sort -u); do
  [ "$pkg" = com.pelveren.lercenker ] && continue
  out="$GEN/${pkg//.//}/R.java"; mkdir -p "$(dirname "$out")"
  { echo "package $pkg;"; echo "public final class R {"
    for c in $INNER; do echo "    public static final class $c extends com.pelveren.lercenker.R.$c {}"; done
    echo "}"; } > "$out"
done

# where Robolectric finds the binary resources
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<CFG
android_resource_apk=$TARGET/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=com.pelveren.lercenker
CFG
