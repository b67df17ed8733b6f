#!/usr/bin/env bash
# Builds the MIDlet and starts it in MicroEmulator's window (under Xvfb where there is no display).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/emulator.classpath
run=()
[ -n "${DISPLAY:-}" ] || run=(xvfb-run -a -s "-screen 0 800x600x24")
exec "${run[@]}" java -cp "$(cat target/emulator.classpath)" org.microemu.app.Main \
  --appclasspath target/classes ru.kf.casino.Main
