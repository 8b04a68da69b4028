#!/usr/bin/env bash
# Puts the AndroidX and Volley AARs on the class path and makes R: unpacks each AAR listed in
# target/aars.txt (its classes.jar and libs/*.jar into target/classes), then links the app's,
# the stubs' and every AAR's resources with Debian's aapt against framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aar
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/generated-sources/r
res=(-S src/main/res -S stubs/res)
pkgs=()
IFS=: read -ra aars < target/aars.txt || true
for aar in "${aars[@]}"; do
  dir="$out/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 does not know <id name="x"/> in values files.
    find "$dir/res" -path '*/values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
rm -rf target/classes/META-INF
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
