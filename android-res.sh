#!/bin/bash
# Runs in generate-sources (from pom.xml, in the project base directory): $1 = build dir.
# 1. unzip each AAR copied by maven-dependency-plugin (target/aars/{main,test}/*.aar)
#    into target/aar/{main,test}/<group.artifact>/ and its classes.jar (+ libs/*.jar)
#    into target/classes (main) or target/test-classes (test-only AARs such as androidx.test:monitor);
# 2. aapt v1: R.java for the app package, the stand-ins' package and every main AAR's package,
#    and target/app.ap_ with the resources and src/main/assets.
set -euo pipefail
T=${1:-target}
FW=${FW:-/usr/share/android-framework-res/framework-res.apk}   # API 29

for kind in main test; do
  out="$T/classes"; [ "$kind" = test ] && out="$T/test-classes"
  mkdir -p "$out"
  for a in "$T/aars/$kind"/*.aar; do
    [ -e "$a" ] || continue
    d="$T/aar/$kind/$(basename "$a" .aar)"
    sum=$(md5sum < "$a")
    [ "$(cat "$d/.done" 2>/dev/null)" = "$sum" ] && continue     # already unpacked
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$a" -d "$d"
    # aapt2-only syntax that aapt v1 rejects: <id name=".."/>, a format on an android: attr
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    # aapt v1 rejects a reference to an id declared later in the same file: declare it where used
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' ! -path '*/values*/*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
    done
    rm -f "$out/META-INF/MANIFEST.MF"
    echo "$sum" > "$d/.done"
  done
done

RES=(-S src/main/res -S stubs/res)   # on a clash the first -S wins: the app's own res first
PKGS=(com.stepstone.stepper)
for d in "$T/aar/main"/*/; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FW" "${RES[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
