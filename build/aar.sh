#!/usr/bin/env bash
# Unpacks each AAR's classes.jar into target/classes (Maven puts no AAR on a class path),
# then runs Debian's aapt on src/main/res and the manifest: R.java for every package the code
# names, and the resources apk that Robolectric reads (build/test-config points at it).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/aar-x" "$T/generated-sources/r"
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "../../aar/$name.aar")
    touch "$dir/.done"
  fi
  # every build: the compiler may have removed a class of the same name from an earlier build
  if [ -f "$dir/classes.jar" ]; then (cd "$T/classes" && jar xf "../aar-x/$name/classes.jar"); fi
done
rm -rf "$T/classes/META-INF"
# aapt: main package com.soda.health; the same R in the packages the code imports it from,
# and in the libraries whose code reads its own R when inflated.
lib_res=(); lib_pkgs=""
for lib in recyclerview swiperefreshlayout customview-poolingcontainer; do
  if [ -d "$T/aar-x/$lib/res" ]; then lib_res+=(-S "$T/aar-x/$lib/res"); fi
done
# androidx.core's own R (RecyclerView and SwipeRefreshLayout code read it): its res less the one
# attribute (android:lStar, API 31) that this aapt's framework-res lacks.
if [ -d "$T/aar-x/core/res" ]; then
  rm -rf "$T/aar-x/core-res"; cp -r "$T/aar-x/core/res" "$T/aar-x/core-res"
  sed -i '/name="android:lStar"/d' "$T/aar-x/core-res/values/values.xml"
  lib_res+=(-S "$T/aar-x/core-res")
fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${lib_res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages com.dalrito.sodahome:butterknife:androidx.recyclerview:androidx.swiperefreshlayout:androidx.core:androidx.customview.poolingcontainer \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
