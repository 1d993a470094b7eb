#!/usr/bin/env bash
# Builds Matchpoint Tennis and starts it in MicroEmulator's window at 240x320, with the score server
# stand-in (stubs/scores) on this machine; the game reaches it through the JVM proxy settings.
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests dependency:copy-dependencies -DincludeScope=runtime
PORT=${SCORE_PORT:-8642}
java -cp target/classes scores.ScoreServer "$PORT" target/scores.txt &
trap "kill $! 2>/dev/null" EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "target/classes:target/dependency/*" \
	org.microemu.app.Main --usesystemclassloader --quit --resizableDevice 240 320 Tennis_N240_320
