#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aars
# (classes into target/classes; the androidx lifecycle ones into target/androidx for jarjar),
# then compiles the app's and the AARs' resources with Debian's aapt into R and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/androidx $T/generated-sources/r
res_args=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unzip -qo "$aar" -d "$dir"
    case "$name" in
        lifecycle-*|core-runtime-*) cp "$dir/classes.jar" "$T/androidx/$name.jar"; continue ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    [ -d "$dir/assets" ] && res_args+=(-A "$dir/assets")
done
extra=android.support.compat:android.support.constraint:android.support.coordinatorlayout:android.support.design
extra=$extra:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview
extra=$extra:android.support.v7.recyclerview:com.facebook.common:com.github.barteksc.pdfviewer
extra=$extra:com.google.android.gms.common
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ \
    -S src/main/res -A src/main/assets "${res_args[@]}" --extra-packages $extra
# The hand-written com.milelor.keyon.Manifest stays; aapt's copy is left out of the compile.
rm -f $T/generated-sources/r/com/milelor/keyon/Manifest.java
