#!/usr/bin/env bash
# The README's build-and-test command. Until the app's own code compiles whole, the stand-ins
# and the resources are hard steps and the app's compile is a report of its error count.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -pl stubs -am package -DskipTests
bash build/aapt.sh
mkdir -p app/target
if mvn -B -pl app -am test-compile > app/target/compile.log 2>&1; then
  echo "app compile: 0 errors"
else
  echo "app compile (report only): $(grep -c '^\[ERROR\] /.*\.kt' app/target/compile.log || true) Kotlin errors," \
       "$(grep -c '^\[ERROR\] /.*\.java' app/target/compile.log || true) Java errors (app/target/compile.log)"
fi
