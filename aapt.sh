#!/usr/bin/env bash
# Entpackt die AARs (Klassen nach target/classes) und verlinkt alle Ressourcen
# und Assets (stubs/ als Website) mit aapt zu target/res.apk und den R-Klassen.
set -e
cd "$(dirname "$0")"
cap=node_modules/@capacitor/android/capacitor/src/main
mkdir -p target/r
res="-S src/main/res -S $cap/res" pakete=""
for aar in target/aar/*.aar; do
    d=${aar%.aar}
    unzip -qo $aar -d $d
    [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d target/classes
    [ ! -d $d/res ] || res="$res -S $d/res"
    pakete="$pakete:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
# aapt kennt <id name=...> in values.xml nicht
find target/aar -name values.xml | xargs sed -i 's/<id name=/<item type="id" name=/'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/res.apk \
    -A src/main/assets -A $cap/assets -A stubs --custom-package com.getcapacitor.android --extra-packages ${pakete#:}
