#!/bin/bash
# Usage: android-res.sh <basedir> <build dir> <app package> <extra module packages a:b:c> <framework-res.apk> <java.home>
#  0. un-shades target/kotlin-plugins/kotlin-android-extensions-*.jar (built for kotlin-compiler-embeddable)
#     into target/kotlin-plugins/android-extensions-compiler.jar for kotlin-maven-plugin's plain compiler
#  0b. jetifies the jars in target/jetify/ (support library -> androidx) into target/classes
#  1. unzips each target/aar-files/*.aar into target/aars/<name>/ and its classes.jar (+ libs/*.jar)
#     into target/classes (Maven leaves AARs off the class path)
#  2. aapt v1: resources.ap_ for Robolectric's binary resource mode; full R.java for the app package
#     and the extra module packages; for each AAR package an R.java with the symbols of its R.txt
#  3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE="$1"; OUT="$2"; APP_PKG="$3"; EXTRA="$4"; FRAMEWORK="$5"; JAVA_HOME_="${6:-}"
AARS="$OUT/aars"
CLASSES="$OUT/classes"
GEN="$OUT/generated-sources/r"
MANIFEST="$BASE/src/main/AndroidManifest.xml"
APK="$OUT/resources.ap_"
STAMP="$OUT/aapt.stamp"

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { # zip dest
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else mkdir -p "$2"; (cd "$2" && jar xf "$1"); fi
}

# 0. synthetic-views compiler plugin
KAE_IN=$(ls "$OUT"/kotlin-plugins/kotlin-android-extensions-*.jar | head -1)
KAE_OUT="$OUT/kotlin-plugins/android-extensions-compiler.jar"
JAVA="${JAVA_HOME_:+$JAVA_HOME_/bin/}java"
if [ ! -f "$KAE_OUT" ] || [ "$KAE_IN" -nt "$KAE_OUT" ] || [ "$BASE/build/Unshade.java" -nt "$KAE_OUT" ]; then
  "$JAVA" "$BASE/build/Unshade.java" "$KAE_IN" "$KAE_OUT"
  echo "unshaded $(basename "$KAE_IN") -> $KAE_OUT"
fi

# 0b. jars built against the support library (Glide 3): their references to its fragment classes
#     point at androidx's, as Jetifier did; the rewritten classes go into target/classes, ahead of the jar
for j in "$OUT"/jetify/*.jar; do
  [ -e "$j" ] || continue
  jj="$OUT/jetify/$(basename "$j" .jar).jetified"
  if [ ! -f "$jj" ] || [ "$j" -nt "$jj" ]; then
    "$JAVA" "$BASE/build/Unshade.java" "$j" "$jj" android/support/v4/app/=androidx/fragment/app/ android.support.v4.app.=androidx.fragment.app.
    extract "$jj" "$CLASSES"
    echo "jetified $(basename "$j")"
  fi
done

# 1. AARs
mkdir -p "$AARS" "$CLASSES"
t0=$(date +%s%N)
n=0
for f in "$OUT"/aar-files/*.aar; do
  [ -e "$f" ] || continue
  d="$AARS/$(basename "$f" .aar)"
  if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
    rm -rf "$d"; extract "$f" "$d"
    [ -f "$d/classes.jar" ] && extract "$d/classes.jar" "$CLASSES"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && extract "$j" "$CLASSES"; done
    # aapt v1 rejects a format on a framework attribute inside <declare-styleable>
    # (constraintlayout 2.x: <attr format="float" name="android:alpha"/> -> 'Attribute "android:alpha"
    # has already been defined'); aapt2 ignores it, so drop it here. It also wants an id as
    # <item type="id"> (savedstate 1.1: <id name="..."/> -> 'Found tag id where item is expected')
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="\1"/g' \
        -e 's/<attr name="(android:[^"]+)" format="[^"]*"/<attr name="\1"/g' \
        -e 's/<id name="([^"]+)"\/>/<item type="id" name="\1"\/>/g' {} +
    fi
    touch "$d/.done"; n=$((n+1))
  fi
done
echo "aars: unpacked $n in $(( ($(date +%s%N)-t0)/1000000 )) ms"

# 2. aapt: full R for the app package and the extra module packages (-J, --extra-packages);
#    each AAR package gets an R with only the symbols of its own R.txt, valued from the app's R.txt
#    (a full R per AAR package would be ~35k lines each)
res_args=(-S "$BASE/src/main/res")
libs=()   # "package|R.txt"
for d in "$AARS"/*/; do
  d="${d%/}"
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && libs+=("$p|$d/R.txt")
  fi
done

# assets go into the APK too: Robolectric reads them from there
ASSETS="$BASE/src/main/assets"
asset_args=(); [ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")

newest=x
[ -f "$STAMP" ] && newest=$(find "$BASE/src/main/res" "${asset_args[@]:1}" "$MANIFEST" "$AARS" "$0" -newer "$STAMP" -print -quit)
if [ -z "$newest" ] && [ -f "$APK" ] && [ -d "$GEN" ]; then
  echo "aapt: up to date"
else
  rm -rf "$GEN" "$OUT/rtxt"; mkdir -p "$GEN" "$OUT/rtxt"
  t0=$(date +%s%N)
  aapt package -f -m --auto-add-overlay \
    -M "$MANIFEST" \
    "${asset_args[@]}" \
    "${res_args[@]}" \
    -I "$FRAMEWORK" \
    -J "$GEN" \
    ${EXTRA:+--extra-packages "$EXTRA"} \
    --output-text-symbols "$OUT/rtxt" \
    -F "$APK"
  t1=$(date +%s%N)
  # library R classes; several AARs may share a package (androidx.lifecycle): their R.txt are merged
  for p in $(printf '%s\n' "${libs[@]}" | cut -d'|' -f1 | sort -u); do
    rtxts=$(printf '%s\n' "${libs[@]}" | grep "^$p|" | cut -d'|' -f2)
    dir="$GEN/${p//.//}"; mkdir -p "$dir"
    awk -v pkg="$p" '
      FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
      { k = $2 " " $3; if (!(k in val) || (k in seen)) next; seen[k] = 1
        if (!($2 in has)) { has[$2] = 1; types[++nt] = $2 }
        body[$2] = body[$2] "    public static " $1 " " $3 " = " val[k] ";\n" }
      END { print "package " pkg ";\n\npublic final class R {\n  private R() {}"
            for (i = 1; i <= nt; i++) { t = types[i]; print "  public static final class " t " {\n    private " t "() {}"; printf "%s", body[t]; print "  }" }
            print "}" }
    ' "$OUT/rtxt/R.txt" $rtxts > "$dir/R.java"
  done
  touch "$STAMP"
  echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs in $(( (t1-t0)/1000000 )) ms; R for $APP_PKG${EXTRA:+:$EXTRA} (full) and $(printf '%s\n' "${libs[@]}" | cut -d'|' -f1 | sort -u | wc -l) AAR packages (from their R.txt) in $(( ($(date +%s%N)-t1)/1000000 )) ms"
fi

# 3. Robolectric's test config (read from the test class path)
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$APK
android_custom_package=$APP_PKG
EOF
