#!/usr/bin/env bash
# Unpacks the AndroidX AARs (classes for javac, res for aapt) and links the app's resources with
# Debian's aapt: R classes for the app and every library package, and the resource apk Robolectric loads.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
gen=$target/generated-sources/r
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes"

tr ':' '\n' < "$target/aars-main.txt" | sed '/^$/d' > "$aars/main.list"
tr ':' '\n' < "$target/aars-test.txt" | sed '/^$/d' > "$aars/test.list"

if ! cmp -s "$aars/test.list" "$aars/done.list" 2>/dev/null || [ ! -d "$target/classes/androidx" ]; then
  res_dirs=()
  packages=()
  while read -r aar; do
    name=$(basename "$aar" .aar)
    dir=$aars/$name
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if grep -qxF "$aar" "$aars/main.list"; then out=$target/classes; else out=$target/test-classes; fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    if grep -qxF "$aar" "$aars/main.list" && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
        's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
      echo "$dir/res" >> "$aars/res.list.tmp"
      sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> "$aars/packages.tmp"
    fi
  done < "$aars/test.list"
  mv "$aars/res.list.tmp" "$aars/res.list"
  sort -u "$aars/packages.tmp" > "$aars/packages.list"; rm -f "$aars/packages.tmp"
  cp "$aars/test.list" "$aars/done.list"
fi

res_args=()
while read -r d; do res_args+=(-S "$d"); done < "$aars/res.list"
extra=$(paste -sd: "$aars/packages.list")
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I "$framework" \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
