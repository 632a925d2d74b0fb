#!/usr/bin/env bash
# The start: builds the app, starts the API stand-in of stubs/ on 127.0.0.1:PORT (default 8765), then
# opens MainActivity under Robolectric against it (AppHost), which prints the text on screen and
# writes target/start/screen.png. Usage: bash start.sh [PORT]
set -euo pipefail
cd "$(dirname "$0")"
port="${1:-8765}"
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-cp.txt
java -cp "target/test-classes:$(cat target/test-cp.txt)" com.torrerex.stubs.ApiStandInKt "$port" &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 100); do (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 0.2; done
mvn -B -q surefire:test -Dtest=AppHost -Dapi.base.url="http://127.0.0.1:$port/api/"
