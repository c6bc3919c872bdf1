#!/usr/bin/env bash
# The README's start command: builds, starts stubs/server on a free local port, then starts the
# app under Robolectric as a phone would (the Application from the manifest, then the launcher
# intent to SplashActivity), with the server's URL handed to the app's base-URL override as the
# setting moco360.serverUrl. Prints the resumed activity and the texts on screen, and writes
# app/target/screenshot.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests package
port=$(python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
java -jar stubs/server/target/moco360-server-1.0.jar "$port" > app/target/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until python3 -c "import socket; socket.create_connection(('127.0.0.1', $port), 1)" 2>/dev/null; do sleep 0.2; done
mvn -B -q -pl app -am test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dmoco360.serverUrl="http://127.0.0.1:$port/" -Dmoco360.screenshot="$PWD/app/target/screenshot.png"
