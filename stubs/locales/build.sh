#!/usr/bin/env bash
# Builds the stand-in locales.jar (locales.xml, images/mnTempFlag_<CC>.png, text/LocaleRes*.properties,
# ji18n/Language_<lang>.properties) into the given folder, where the download stand-in serves it.
# Usage: bash stubs/locales/build.sh <output dir>
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=$1
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
cp -r "$here/src/." "$work/"
java -Djava.awt.headless=true "$here/Flags.java" "$here/src/locales.xml" "$work"
mkdir -p "$out"
rm -f "$out/locales.jar"
(cd "$work" && jar --create --file "$out/locales.jar" .)
