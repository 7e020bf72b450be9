#!/bin/sh
# Puts the AARs' classes on the class path and links the resources with Debian's aapt into R and
# target/resources.ap_.  Arguments: target dir, framework-res.apk, extra R packages (":"-separated).
set -e
T=$1; FW=$2; PKGS=$3; RES=""; ASSETS=""
rm -rf "$T/aar"; mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar); d="$T/aar/$n"
  mkdir -p "$d"; unzip -qo "$a" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$T/classes"
  done
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  # the old support library's attributes clash with androidx's: its R comes from androidx's resources
  case $n in com.android.support.*|android.arch.*) ;; *) [ -d "$d/res" ] && RES="$RES -S $d/res" ;; esac
done
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res $RES $ASSETS -I "$FW" -F "$T/resources.ap_" --extra-packages "$PKGS"
