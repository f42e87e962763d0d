#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/<scope>/ and makes R.java and
# target/resources.ap_ with aapt from src/main/res and the AARs' resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-res" "$T/generated-sources/r"
packages=(com.github.pelvivik)
res_args=()
for aar in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
  work="$T/aar-res/$name"
  if [ ! -d "$work" ]; then
    mkdir -p "$work"
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$work" 2>/dev/null || true
    for jar in "$work"/classes.jar "$work"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -x "META-INF/*" -d "$dest" 2>/dev/null || [ $? = 11 ]; fi
    done
  fi
  [ "$scope" = test ] && continue
  if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then res_args+=(-S "$work/res"); fi
  if [ -s "$work/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# javac inlines R ids and does not notice that R changed: recompile the Java sources
rm -rf "$T/maven-status/maven-compiler-plugin/compile"
