#!/usr/bin/env bash
# Unpacks the Android libraries that Maven copied into target/libs and makes R with aapt.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
unpack() { rm -rf "$2"; mkdir -p "$2"; (cd "$2" && jar xf "$1"); }
unpack "$target/libs/pulltorefresh.apklib" "$target/apklib/pulltorefresh"
unpack "$target/libs/viewpagerindicator.apklib" "$target/apklib/viewpagerindicator"
unpack "$target/libs/photoview.aar" "$target/aar/photoview"
unpack "$target/libs/monitor.aar" "$target/aar/monitor"
# PhotoView's classes go with the app's own.
mkdir -p "$target/classes"
(cd "$target/classes" && jar xf "$target/aar/photoview/classes.jar" uk)
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m -J "$target/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" -S "$target/apklib/pulltorefresh/res" -S "$target/apklib/viewpagerindicator/res" \
  -I "$framework" -F "$target/resources.ap_" --auto-add-overlay \
  --extra-packages mc.bluewave.cmap:com.handmark.pulltorefresh.library:com.viewpagerindicator
# The first commit holds com.jalneno.pt.Manifest itself.
rm -f "$target/generated-sources/r/com/jalneno/pt/Manifest.java"
