#!/usr/bin/env bash
# Starts the program on this machine: the stub server on port 443, then the app under Robolectric
# (stubhost.Launcher). Usage: bash build/start.sh [HOST EMAIL PASSWORD]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -ntp test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" stubhost.Launcher "$@"
