#!/usr/bin/env bash
# Starts the stand-in server (stubs/server) and the launcher against it, on this machine only.
# Usage: bash stubs/start.sh [extra launcher key=value args...]
# Environment: STANDIN_ONLY=1 starts only the stand-ins; LAUNCHER_OPTS adds JVM options;
# STANDIN_PROPS names another settings file for the stand-in (kept in stubs/server, its paths are relative to it).
set -euo pipefail
cd "$(dirname "$0")/.."
props=${STANDIN_PROPS:-stubs/server/standin.properties}
root=$PWD
build=$root/stubs/build
mkdir -p "$build/classes" "$build/www/jars" "$build/install" "$build/settings"

mvn -q -B -o -DskipTests package 2>/dev/null || mvn -q -B -DskipTests package
mvn -q -B dependency:build-classpath -Dmdep.outputFile="$build/cp.txt" >/dev/null
cp="$root/target/classes:$(cat "$build/cp.txt")"

# the stand-in server
javac -d "$build/classes/server" stubs/server/src/standin/*.java

# the jars the download stand-in serves: the main program stand-in, rebuilt each start (a changed jar)
bash stubs/mainprogram/build.sh "$build/www/jars" "$cp"
digest=$(cat "$build/www/jars/main.jar.sha256")
bash stubs/locales/build.sh "$build/www/locales"
# the connectivity check asks for it at <UpdateUrl>/java/classes/locales.jar
mkdir -p "$build/www/java/classes" && cp "$build/www/locales/locales.jar" "$build/www/java/classes/"
# the login stand-in's port: the launcher is pointed at it with its own host=/rmtport= arguments
login_port=$(sed -n 's/^login\.port=//p' "$props" | tr -d ' \r')
http_port=$(sed -n 's/^http\.port=//p' "$props" | tr -d ' \r')
# the ad stand-in (TLS, its certificate trusted through the trust store the stand-in writes at start),
# found by Jts.ini [Urls] region_dam; the UpdateUrl setting lets the launcher fetch locales.jar
ad_port=$(sed -n 's/^ad\.port=//p' "$props" | tr -d ' \r')
ini="$build/settings/Jts.ini"
grep -qs '^region_dam=' "$ini" || printf '\n[Urls]\nregion_dam=127.0.0.1:%s\n' "$ad_port" >> "$ini"
grep -qs '^UpdateUrl=' "$ini" || printf '\n[Communication]\nUpdateUrl=http://127.0.0.1:%s\n' "$http_port" >> "$ini"
rm -f "$build/standin-trust.p12"

java -cp "$build/classes/server" standin.StandInServer "$props" > "$build/standin.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 1
[ "${STANDIN_ONLY:-}" = 1 ] && { echo "stand-ins running (pid $server), log $build/standin.log"; wait $server; }

for i in $(seq 50); do [ -f "$build/standin-trust.p12" ] && break; sleep 0.2; done
run=(java ${LAUNCHER_OPTS:-}
  -Djavax.net.ssl.trustStore="$build/standin-trust.p12" -Djavax.net.ssl.trustStorePassword=changeit -DfullVersion=1.0-SNAPSHOT
  -DinstallDir="$build/install" -DjtsConfigDir="$build/settings"
  -DinternalJars=main.jar -DinternalJarsUrl=http://127.0.0.1:$http_port/jars
  -DmainJarName=main.jar -DmainJarDigest="$digest"
  -cp "$cp" jclient.Launcher "$build/settings" host=127.0.0.1 rmtport="$login_port" language=http://127.0.0.1:$http_port/locales "$@")
if [ -z "${DISPLAY:-}" ]; then xvfb-run -a -s "-screen 0 1280x1024x24" "${run[@]}"; else "${run[@]}"; fi
