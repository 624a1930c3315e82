#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied the AARs.
#  1. AAR classes.jar (+ libs/*.jar) -> target/classes (main AARs) and target/test-classes (androidx.test AARs)
#  2. aapt2 (Debian package aapt): R.java for the app package, the resource APK target/resources.ap_ that
#     Robolectric loads, and an R class for every AAR package with resources (from the AAR's R.txt)
#  3. target/test-classes/com/android/tools/test_config.properties for Robolectric
# Usage: build-res.sh <app.package>
set -euo pipefail
PKG="$1"
cd "$(dirname "$0")"
BASE="$(pwd)"; T="$BASE/target"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt2 >/dev/null && [ -f "$FW" ] || { echo "run: apt-get install -y aapt android-framework-res" >&2; exit 1; }

unzip_to() { # unzip_to <dest> <zip>...   (unzip if present, else the JDK's jar tool)
  local dest="$1"; shift; mkdir -p "$dest"
  for z in "$@"; do
    if command -v unzip >/dev/null; then unzip -q -o "$z" -d "$dest"; else (cd "$dest" && jar xf "$z"); fi
  done
}
shopt -s nullglob
rm -rf "$T/aar" "$T/aar-test" "$T/flat" "$T/java-src"
for f in "$T"/aar-files/*.aar;      do unzip_to "$T/aar/$(basename "$f" .aar)" "$f"; done
for f in "$T"/aar-test-files/*.aar; do unzip_to "$T/aar-test/$(basename "$f" .aar)" "$f"; done
unzip_to "$T/classes"      "$T"/aar/*/classes.jar      "$T"/aar/*/libs/*.jar
unzip_to "$T/test-classes" "$T"/aar-test/*/classes.jar "$T"/aar-test/*/libs/*.jar

# The framework-res.apk is API 29: drop resource folders for API 30+ (values-v31 ...) and stand in for android:lStar (API 31)
find "$T"/aar/*/res -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
for v in "$T"/aar/*/res/values/*.xml; do
  sed -i -E 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="lStarApi31Stub" format="float"/>#g' "$v"
done

mkdir -p "$T/flat"
OVERLAYS=()
for d in "$T"/aar/*/; do
  if [ -d "$d/res" ]; then
    aapt2 compile --dir "${d}res" -o "$T/flat/$(basename "$d").zip"; OVERLAYS+=(-R "$T/flat/$(basename "$d").zip")
  fi
done
aapt2 compile --dir "$BASE/src/main/res" -o "$T/flat/app.zip"
GEN="$T/generated-sources/r"; rm -rf "$GEN"; mkdir -p "$GEN"
# -R = overlay, the last one wins: libraries first, the app last. R.txt = every symbol with its final id.
aapt2 link -o "$T/resources.ap_" -I "$FW" -A "$BASE/src/main/assets" --manifest "$BASE/src/main/AndroidManifest.xml" --auto-add-overlay \
  --custom-package "$PKG" --java "$GEN" --output-text-symbols "$T/R.txt" "${OVERLAYS[@]}" -R "$T/flat/app.zip"
sed -i 's/_lStarApi31Stub\b/_android_lStar/g' "$T/R.txt" "$GEN/$(echo "$PKG" | tr . /)/R.java"

# One R class per AAR package that has resources, holding only the AAR's own symbols (its R.txt) with the app's ids
# (what the Android Gradle plugin does; aapt's --extra-packages would copy the whole app R into every package).
NLIB=0
for d in "$T"/aar/*/; do
  [ -s "$d/R.txt" ] || continue
  lp="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  [ "$lp" = "$PKG" ] && continue
  out="$GEN/$(echo "$lp" | tr . /)"; mkdir -p "$out"
  awk -v pkg="$lp" '
    NR==FNR { k=$2" "$3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v); val[k]=v; typ[k]=$1; next }
    FNR==1  { print "package " pkg ";\n\npublic final class R {" }
    { k=$2" "$3; if (!(k in val)) next
      if ($2!=cls) { if (cls!="") print "  }"; cls=$2; print "  public static final class " cls " {" }
      print "    public static final " typ[k] " " $3 " = " val[k] ";" }
    END { if (cls!="") print "  }"; print "}" }' "$T/R.txt" "$d/R.txt" > "$out/R.java"
  NLIB=$((NLIB+1))
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
# copy-dependencies never deletes: drop the copies so a changed version leaves no stale AAR behind
rm -rf "$T/aar-files" "$T/aar-test-files"
echo "build-res: $NLIB library R classes, $(( ${#OVERLAYS[@]} / 2 )) library res dirs"
