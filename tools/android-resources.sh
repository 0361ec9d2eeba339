#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied into target/aars,
# puts their classes on the class path (main AARs into target/classes, Robolectric's own into
# target/test-classes) and compiles the app's resources with the libraries' into R and target/resources.ap_.
set -euo pipefail
base=$1 target=$2 framework=$3
res=(-S "$base/src/main/res")
packages=()
for kind in main test; do
  out=$target/classes
  [ "$kind" = test ] && out=$target/test-classes
  mkdir -p "$out"
  for aar in "$target/aars/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    dir=$target/aar/$kind/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$kind" = main ] && [ -d "$dir/res" ]; then
      res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
mkdir -p "$target/generated-sources/r" "$base/src/main/assets"
extra=$(IFS=:; echo "${packages[*]}")
# framework-res.apk is API 29, which has no "microphone" service type (API 30): aapt gets the manifest
# without it, while Robolectric reads src/main/AndroidManifest.xml as written.
sed 's/|microphone"/"/' "$base/src/main/AndroidManifest.xml" > "$target/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$target/AndroidManifest.xml" -I "$framework" \
  -A "$base/src/main/assets" "${res[@]}" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
