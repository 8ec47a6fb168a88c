#!/usr/bin/env bash
# Runs Maven 3.9 (Tycho 4 needs it), fetched once from Maven Central with the machine's mvn.
set -euo pipefail
version=3.9.11
home="$HOME/.m2/apache-maven-$version"
if [ ! -x "$home/bin/mvn" ]; then
  tmp=$(mktemp -d)
  (cd "$tmp" && mvn -B -q dependency:copy -Dartifact=org.apache.maven:apache-maven:$version:tar.gz:bin -DoutputDirectory="$tmp")
  tar -xzf "$tmp/apache-maven-$version-bin.tar.gz" -C "$HOME/.m2"
  rm -rf "$tmp"
fi
exec "$home/bin/mvn" "$@"
