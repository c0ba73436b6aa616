#!/usr/bin/env bash
# Builds the main program stand-in jar (stubs/mainprogram/src) into $1 with its .sha256 beside it.
set -euo pipefail
out=$1; cp=$2
here=$(cd "$(dirname "$0")" && pwd)
tmp=$(mktemp -d)
if ls "$here"/src/*/*.java >/dev/null 2>&1; then javac -d "$tmp" -cp "$cp" $(find "$here/src" -name '*.java'); fi
jar cf "$out/main.jar" -C "$tmp" .
sha256sum "$out/main.jar" | cut -d' ' -f1 | tr -d '\n' > "$out/main.jar.sha256"
rm -rf "$tmp"
