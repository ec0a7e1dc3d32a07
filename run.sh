#!/usr/bin/env bash
# Starts Fantasy Defense in MicroEmulator's window, with the stand-ins of stubs/: the wrapper
# server stand-in on loopback (the JAD's Wrapper-URL) and the SMS APIs on the emulator's class path.
# Builds first if the MIDlet suite is not there. Needs a display (under Xvfb: DISPLAY=:99 ./run.sh).
set -eu
cd "$(dirname "$0")"
[ -f target/FantasyDefense.jad ] || mvn -B -q package -DskipTests
EMULATOR=$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
java -cp target/FantasyDefense-stubs.jar wrapperserver.WrapperServer &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
java -cp "$EMULATOR:target/FantasyDefense-stubs.jar" org.microemu.app.Main target/FantasyDefense.jad
