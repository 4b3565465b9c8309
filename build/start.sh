#!/usr/bin/env bash
# Starts the program on this machine: the stub server on port 443, then the app under Robolectric
# (stubhost.Launcher), with the JVM options the tests get (surefire's argLine in pom.xml).
# Usage: bash build/start.sh [HOST EMAIL PASSWORD]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -ntp test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test
read -r -a jvm_options <<< "$(sed -n 's|.*<argLine>\(.*\)</argLine>.*|\1|p' pom.xml)"
exec java "${jvm_options[@]}" \
    -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" stubhost.Launcher "$@"
