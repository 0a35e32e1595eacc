#!/usr/bin/env bash
# Called from the Maven build (antrun, generate-sources).
# usage: aapt-package.sh <basedir> <exploded-aars-dir> <R.java-out-dir> <out.ap_> <framework-res.apk>
set -euo pipefail
base=$1; aars=$2; gen=$3; out=$4; fw=$5
mkdir -p "$gen" "$(dirname "$out")"

res_args=(-S "$base/src/main/res")
pkgs=()
for d in "$aars"/*/; do
  d=${d%/}
  # only libraries that actually ship resources need -S / --extra-packages
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done

asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")

extra=$(IFS=:; echo "${pkgs[*]:-}")
cmd=(aapt package -f -m --auto-add-overlay
     -M "$base/src/main/AndroidManifest.xml"
     "${res_args[@]}" "${asset_args[@]}"
     -I "$fw"
     -J "$gen" -F "$out")
[ -n "$extra" ] && cmd+=(--extra-packages "$extra")
echo "[aapt] ${cmd[*]}" > "$(dirname "$out")/aapt-command.txt"
"${cmd[@]}"
# The project keeps its own Manifest.java (permission names); drop aapt's copy of it.
find "$gen" -name Manifest.java -delete
