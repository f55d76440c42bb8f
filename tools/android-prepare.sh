#!/bin/bash
# Run by maven-antrun-plugin at generate-sources.
# 1. unzips each AAR copied by dependency:copy-dependencies (target/aars/{main,test}) into target/aar/...
# 2. unzips the classes.jar (and libs/*.jar) of main AARs into target/classes, of test AARs into target/test-classes
# 3. runs Debian's aapt: R.java for the app package, com.branevio and every library package with resources,
#    and target/resources.ap_ (binary resources Robolectric loads via test_config.properties)
# usage: android-prepare.sh <basedir> <build dir>
set -euo pipefail
base=$1; out=$2
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw missing: apt-get install android-framework-res" >&2; exit 1; }

extract() { # <aar dir> <class dest>
  local src=$1 dest=$2 aar d j
  mkdir -p "$dest"
  [ -d "$src" ] || return 0
  while IFS= read -r aar; do
    d=$out/aar/${aar#$out/aars/}; d=${d%.aar}
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$dest" 2>/dev/null || [ $? -eq 11 ]; fi  # 11: no META-INF to exclude
    done
  done < <(find "$src" -name '*.aar' | sort)
}
extract "$out/aars/main" "$out/classes"
extract "$out/aars/test" "$out/test-classes"

gen=$out/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
args=(-S "$base/src/main/res")
pkgs=(com.branevio)   # also emit com.branevio.R, same ids as com.branevio.activity.R
while IFS= read -r m; do
  d=$(dirname "$m")
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then   # a library with resources reads them from its own R class
    pkgs+=("$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)")
  fi
done < <(find "$out/aar/main" -name AndroidManifest.xml 2>/dev/null | sort)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$fw" \
  "${args[@]}" \
  -J "$gen" \
  -F "$out/resources.ap_" \
  --extra-packages "$extra"
echo "android-prepare: R.java for $(find "$gen" -name R.java | wc -l) packages; resources in $out/resources.ap_"
