#!/usr/bin/env bash
# Builds the MIDlet, starts the casino server stand-in (stubs/CasinoServer.java) on 127.0.0.1:8765
# and the MIDlet in MicroEmulator's window (under Xvfb where there is no display).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/emulator.classpath
java stubs/CasinoServer.java &
server=$!
trap 'kill $server' EXIT
run=()
[ -n "${DISPLAY:-}" ] || run=(xvfb-run -a -s "-screen 0 800x600x24")
"${run[@]}" java -cp "$(cat target/emulator.classpath)" org.microemu.app.Main \
  --appclasspath target/classes ru.kf.casino.Main
