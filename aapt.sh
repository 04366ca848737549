#!/bin/bash
# Runs Debian's aapt over src/main/res + every unpacked AAR's res/ (target/aars/*),
# generating R.java for nl.lorrovan + every library package + nl.alverex.wemalibrary,
# target/aapt/resources.ap_ (binary resources for Robolectric) and the library BuildConfig that
# Android's build would generate (a plain release build).
set -euo pipefail
BASE=$(cd "$(dirname "$0")" && pwd)
T=$BASE/target
AARS=$T/aars
OUT=$T/aapt
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$OUT" "$GEN"; mkdir -p "$OUT/assets" "$GEN"
resargs=(-S "$BASE/src/main/res")
pkgs=(nl.alverex.wemalibrary)
for d in "$AARS"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resargs+=(-S "$d/res"); fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$OUT/assets/"
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
# aapt (Android 10, aapt1) cannot read two constructs that newer AAR resources use; rewrite them in our unpacked copy:
#  <id name="x"/>                        -> <item type="id" name="x"/>   (lifecycle 2.3, savedstate 1.1)
#  <attr format="f" name="android:x"/>   -> <attr name="android:x"/>     (constraintlayout 2.0.x redeclares android: attrs)
for v in "$AARS"/*/res/values*/*.xml; do
  [ -f "$v" ] || continue
  if grep -qE '<id name=|<attr format="[^"]*" name="android:|<attr name="android:[^"]*" format=' "$v"; then
    echo "aapt-compat rewrite: ${v#$AARS/}"
    sed -i -E -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
              -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
              -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' "$v"
  fi
done
#  android:x="@id/y" forward references in layouts (material 1.3+/1.4 time picker) -> "@+id/y"
for v in "$AARS"/*/res/layout*/*.xml; do
  if grep -q '="@id/' "$v"; then echo "aapt-compat rewrite: ${v#$AARS/}"; sed -i 's#="@id/#="@+id/#g' "$v"; fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx nl.lorrovan | paste -sd: -)
cp "$BASE/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$OUT/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${resargs[@]}" \
  -A "$OUT/assets" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
set +x
mkdir -p "$GEN/nl/alverex/wemalibrary"
cat > "$GEN/nl/alverex/wemalibrary/BuildConfig.java" <<'EOF'
package nl.alverex.wemalibrary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "nl.alverex.wemalibrary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
}
EOF
