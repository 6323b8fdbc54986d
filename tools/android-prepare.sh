#!/usr/bin/env bash
# Unpacks the AARs copied by maven-dependency-plugin, puts their classes on the class path
# (by extracting them into target/classes) and runs Debian's aapt to make R.java + resources.ap_.
# Usage: android-prepare.sh <basedir> <build dir>
set -euo pipefail
base=$1; target=$2
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/generated-sources/r" "$target/classes"
res_args=(-S "$base/src/main/res")
pkgs=()
for f in "$target"/aar-files/*.aar; do
  d="$target/aar/$(basename "$f" .aar)"
  mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  # library classes (and any jars the AAR bundles) -> target/classes
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$target/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$target/classes"; done
  # library resources -> aapt overlays; library R classes -> --extra-packages
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
set -x
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"
# the app's own com.example.sjkd.Manifest already holds the permission constant aapt would write again
rm -f "$target/generated-sources/r/com/example/sjkd/Manifest.java"
