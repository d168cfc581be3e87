#!/usr/bin/env bash
# Builds the stand-ins of the native "screensaver" library (screensaver.c) and of the melmera P2P
# SDK's "ys-jni" library (ys-jni.c) into target/native, for the JVM running the tests
# (-Djava.library.path=target/native in Surefire's argLine).
set -euo pipefail
cd "$(dirname "$0")/../.."
java_home=${1:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o target/native/libscreensaver.so stubs/native/screensaver.c
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o target/native/libys-jni.so stubs/native/ys-jni.c
