#!/usr/bin/env bash
# Builds the Chromium stand-in (a plain Java program written for this project, not Chromium) into
# the chromium dir: compiles stubs/chromium/src against the project's classes into
# <chromium dir>/stand-in/classes, records the java to run and the project's classes directory in
# stand-in/java and stand-in/classpath, and installs the jxbrowser-chromium launcher. The optional
# third argument is a classpath that holds the stand-in's own dependencies (jsoup, ...); it is
# added to both.
# Usage: stubs/chromium/build.sh <chromium dir> <project classes dir> [<classpath>]
#        (the build passes target/chromium target/classes and the Maven compile classpath, after
#        stubs/native/build.sh)
set -euo pipefail

if [ $# -ne 2 ] && [ $# -ne 3 ]; then
    echo "usage: $0 <chromium dir> <project classes dir> [<classpath>]" >&2
    exit 2
fi

here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
out="$1"
classes="$(cd "$2" && pwd)"
if [ -n "${3:-}" ]; then
    classes="$classes:$3"
fi

# The JDK: JAVA_HOME, or the one that holds the javac on the PATH.
if [ -z "${JAVA_HOME:-}" ] || [ ! -x "$JAVA_HOME/bin/javac" ]; then
    javac_path="$(command -v javac || true)"
    if [ -z "$javac_path" ]; then
        echo "$0: set JAVA_HOME or put javac on the PATH" >&2
        exit 1
    fi
    JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$javac_path")")")"
fi

mkdir -p "$out/stand-in"
rm -rf "$out/stand-in/classes"
"$JAVA_HOME/bin/javac" --release 17 -nowarn -encoding UTF-8 -d "$out/stand-in/classes" \
    -cp "$classes" $(find "$here/src" -name '*.java')
printf '%s\n' "$JAVA_HOME/bin/java" > "$out/stand-in/java"
printf '%s\n' "$classes" > "$out/stand-in/classpath"

cp "$here/jxbrowser-chromium" "$out/jxbrowser-chromium"
chmod +x "$out/jxbrowser-chromium"
