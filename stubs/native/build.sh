#!/bin/sh
# Builds the stand-in native libraries libmain.so and libcode.so (see main.c, code.c) into the
# directory given, for java.library.path. Usage: stubs/native/build.sh OUT_DIR
set -e
if [ $# -ne 1 ]; then
    echo "usage: $0 OUT_DIR" >&2
    exit 2
fi
OUT=$1
SRC=$(cd "$(dirname "$0")" && pwd)
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$OUT"
CC=${CC:-gcc}
for lib in main code; do
    "$CC" -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
        -o "$OUT/lib$lib.so" "$SRC/$lib.c"
done
