#!/usr/bin/env bash
# Starts the API stand-in on 127.0.0.1, then the app's launcher under Robolectric with the
# setting that points the API hosts at the stand-in. Prints the screen; the PNG is target/screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-8086}
java stubs/api/ApiStub.java "$PORT" stubs/api/data target/api-stub &
STUB=$!
trap 'kill $STUB 2>/dev/null' EXIT
for _ in $(seq 1 60); do
  (echo > /dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break
  sleep 1
done
mvn -q -B test-compile exec:exec@start -Dapi.host="http://127.0.0.1:$PORT"
