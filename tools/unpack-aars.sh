#!/usr/bin/env bash
# Maven puts no AAR on a class path. This runs in generate-sources: it unzips each AAR's
# classes.jar into target/classes (test-only AARs into target/test-classes) and links the AARs'
# resources with the manifest into target/android/resources.apk, writing their R classes.
# Usage: tools/unpack-aars.sh <framework-res.apk>
set -euo pipefail
framework=$1
t=target
rm -rf "$t/aar-res" "$t/generated-sources/aapt"
mkdir -p "$t/classes" "$t/test-classes" "$t/aar-res" "$t/android" "$t/generated-sources/aapt"
res=() packages=()
for aar in "$t"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  dest="$t/test-classes"
  [ -e "$t/aars/main/$name.aar" ] && dest="$t/classes"
  if unzip -l "$aar" classes.jar >/dev/null 2>&1; then
    unzip -qo -p "$aar" classes.jar > "$t/aar-res/classes.jar"
    unzip -qo "$t/aar-res/classes.jar" -d "$dest"
  fi
  [ "$dest" = "$t/classes" ] || continue
  if unzip -l "$aar" 'res/*' >/dev/null 2>&1 && [ -n "$(unzip -p "$aar" R.txt 2>/dev/null)" ]; then
    unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$t/aar-res/$name"
    # aapt v1 does not know aapt2's <id name="..."/>
    find "$t/aar-res/$name/res" -name '*.xml' -path '*values*' \
      -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$t/aar-res/$name/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar-res/$name/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$t/aar-res/classes.jar"
extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
  -F "$t/android/resources.apk" -J "$t/generated-sources/aapt" \
  --custom-package "${packages[0]}" ${extra:+--extra-packages "$extra"}
