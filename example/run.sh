#!/usr/bin/env bash
# Builds the library, compiles the example onto the classpath and parses example/window.vml.
set -e
cd "$(dirname "$0")/.."
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/classes:$(cat target/classpath.txt)"
mkdir -p target/example
javac -d target/example -cp "$cp" example/Example.java
java -cp "target/example:$cp" Example example/window.vml
