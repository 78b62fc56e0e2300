#!/bin/bash
# Run by Maven (generate-sources). Unpacks the AARs that copy-dependencies put in $AARS and puts their
# classes into target/classes, fetches Cordova's framework source from npm into $CORDOVA, and runs
# Debian's aapt over the app's, the stand-ins' and the libraries' resources: R in $GEN, and the
# resource table $OUT/resources.ap_ that Robolectric reads.
set -euo pipefail
CLASSES="$OUT/classes"
mkdir -p "$CLASSES" "$GEN"

res_args=()
pkgs=(com.prirevio.ctdialog)
for aar in "$AARS"/*.aar; do
  d="${aar%.aar}"
  if [ ! -f "$d/.unpacked" ] || [ ! -f "$CLASSES/.aars" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$CLASSES"; fi
    done
    touch "$d/.unpacked"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
touch "$CLASSES/.aars"
mkdir -p "$OUT/test-classes"
for aar in "$OUT"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  unzip -qo "$aar" classes.jar -d "${aar%.aar}" && unzip -qo "${aar%.aar}/classes.jar" -d "$OUT/test-classes"
done
if [ -d stubs/res ]; then
  res_args=(-S stubs/res "${res_args[@]}")
  pkgs+=(com.luck.picture.lib)
fi

if [ ! -d "$CORDOVA/framework/src" ]; then
  mkdir -p "$CORDOVA"
  (cd "$CORDOVA" && npm pack --silent "cordova-android@$CORDOVA_VERSION" >/dev/null \
     && tar xzf cordova-android-*.tgz --strip-components=1 package/framework/src)
fi
# cordova-android 8 lets the web view load and reach the plugins only from pages its whitelist plugin allows
WHITELIST="$CORDOVA/plugins/org/apache/cordova/whitelist"
if [ ! -f "$WHITELIST/WhitelistPlugin.java" ]; then
  mkdir -p "$WHITELIST"
  (cd "$CORDOVA" && npm pack --silent "cordova-plugin-whitelist@$WHITELIST_VERSION" >/dev/null \
     && tar xzf cordova-plugin-whitelist-*.tgz --strip-components=3 -C "$WHITELIST" package/src/android/WhitelistPlugin.java)
fi

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" \
  --custom-package com.alranix.trunk --extra-packages "$extra" -F "$OUT/resources.ap_"
