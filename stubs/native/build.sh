#!/usr/bin/env bash
# Assembles the Chromium stand-in directory (not real Chromium): builds the stand-in for
# libjxbrowser-common.so from jxbrowser-common.c with gcc and the JDK's JNI headers, copies in the
# stand-in launcher, and creates empty placeholders for the other names that
# ChromiumExtractor.LinuxExtractor.getChromiumFiles() checks, so that nothing is extracted.
# Usage: stubs/native/build.sh <output dir>     (the build passes target/chromium)
set -euo pipefail

if [ $# -ne 1 ]; then
    echo "usage: $0 <output dir>" >&2
    exit 2
fi

here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
stubs="$(dirname "$here")"
out="$1"

# The JDK: JAVA_HOME, or the one that holds the javac on the PATH.
if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    javac_path="$(command -v javac || true)"
    if [ -z "$javac_path" ]; then
        echo "$0: set JAVA_HOME or put javac on the PATH" >&2
        exit 1
    fi
    JAVA_HOME="$(dirname "$(dirname "$(readlink -f "$javac_path")")")"
fi
if [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    echo "$0: no JNI headers in $JAVA_HOME/include" >&2
    exit 1
fi

mkdir -p "$out"

gcc -shared -fPIC -O2 -Wall -Wextra -pthread \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/libjxbrowser-common.so" "$here/jxbrowser-common.c"

# The launcher: the process stand-in's start script, when it exists.
if [ -f "$stubs/chromium/jxbrowser-chromium" ]; then
    cp "$stubs/chromium/jxbrowser-chromium" "$out/jxbrowser-chromium"
    chmod +x "$out/jxbrowser-chromium"
fi

# Empty placeholders for the rest of the listed names ("locales" is a directory in Chromium).
mkdir -p "$out/locales"
for name in libjxbrowser-chromium-lib.so icudtl.dat resources.pak chrome_100_percent.pak \
            snapshot_blob.bin natives_blob.bin; do
    [ -e "$out/$name" ] || : > "$out/$name"
done
