#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go into
# target/classes (compile and test class path), their res/ into aapt, which makes R for the
# app and for every AAR package, and the compiled resources Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aars-unpacked
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/generated-sources/r
res=(); pkgs=()
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "$out/$name"
  (cd "$out/$name" && jar xf "../../../$aar")
  if [ -f "$out/$name/classes.jar" ]; then
    (cd target/classes && jar xf "../../$out/$name/classes.jar")
  fi
  [ -d "$out/$name/res" ] && res+=(-S "$out/$name/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/$name/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J target/generated-sources/r -F target/resources.ap_
