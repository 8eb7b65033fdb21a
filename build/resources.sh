#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs (their classes onto the class path, their res for aapt),
# unpacks the pull-to-refresh apklib (sources and res), and makes R with final ids for the app and each library package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r

unpack_aar() { # aar, classes dir
  local d=$T/aar/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    if [ -d "$d/res" ]; then # AAR res is written for aapt2: three rewrites for aapt v1
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}

RES=(); PKGS=()
for f in $(tr ':' ' ' < $T/aars-main.txt); do
  case "$f" in
    *.apklib)
      if [ ! -d $T/pulltorefresh ]; then mkdir -p $T/pulltorefresh && unzip -qo "$f" -d $T/pulltorefresh; fi
      RES+=(-S $T/pulltorefresh/res); PKGS+=(com.handmark.pulltorefresh.library) ;;
    *) unpack_aar "$f" $T/classes ;;
  esac
done
MAINRES=("${RES[@]}"); MAINPKGS=("${PKGS[@]}")
for f in $(tr ':' ' ' < $T/aars-test.txt); do unpack_aar "$f" $T/test-classes; done

# stand-in packages with an R of their own
MAINPKGS+=(me.nereo.multi_image_selector)
extra=$(IFS=:; echo "${MAINPKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${MAINRES[@]}" \
  -A src/main/assets -I $FW -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
