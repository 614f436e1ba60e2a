#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven resolved and runs Debian's aapt over the app's and the libraries' resources.
# Usage: android-prepare.sh <basedir> <build directory> <framework-res.apk>
set -euo pipefail
base=$1 target=$2 framework=$3
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/generated-sources/r" "$target/classes" "$target/test-classes"
res_dirs=() packages=()
for scope in compile runtime provided test; do
  [ -d "$target/aar-files/$scope" ] || continue
  for aar in "$target/aar-files/$scope"/*.aar; do
    name=$(basename "$aar" .aar) dir="$target/aar/$scope/$name"
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    classes="$target/classes"; [ "$scope" = test ] && classes="$target/test-classes"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    [ "$scope" = test ] && continue
    if [ -d "$dir/res" ]; then
      # aapt v1 does not know aapt2's <id name="x"/> form
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res_dirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
extra=$(printf '%s\n' com.ixlara.corelibrary com.ixlara.reader "${packages[@]}" | sort -u | paste -sd: -)
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_dirs[@]}" "${assets[@]}" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"
