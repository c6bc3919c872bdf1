#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar-files: its res/ and manifest go to
# target/aar/<name>/ for aapt, its classes (classes.jar and libs/*.jar) into target/classes.
set -euo pipefail
cd "$(dirname "$0")/../stubs/target"
mkdir -p aar classes
for f in aar-files/*.aar; do
  name=$(basename "$f" .aar)
  [ -d "aar/$name" ] && continue
  unzip -q -o "$f" -d "aar/$name"
  for j in "aar/$name/classes.jar" aar/"$name"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d classes; fi
  done
done
