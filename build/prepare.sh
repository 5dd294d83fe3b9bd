#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project root. Does what the Android Gradle plugin would:
# unpacks the AARs' classes onto the class paths, links src/main/res with the AARs' resources through
# Debian's aapt into target/resources.ap_, writes the library R classes and Robolectric's test config.
set -euo pipefail
t=target
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "needs Debian packages aapt and android-framework-res" >&2; exit 1; }
mkdir -p $t/classes $t/test-classes/com/android/tools $t/aar $t/generated-sources/r $t/assets

stamp=$t/aar/.stamp
if ! cmp -s $t/aars-test.txt $stamp 2>/dev/null; then
  rm -rf $t/aar/* $t/generated-sources/r/*
  tr ':' '\n' < $t/aars-main.txt | sed '/^$/d' > $t/aar/main.lst
  tr ':' '\n' < $t/aars-test.txt | sed '/^$/d' > $t/aar/test.lst
  n=0
  while read -r aar; do
    n=$((n + 1)); d=$t/aar/$n
    unzip -q -o "$aar" -d "$d"
    grep -qxF "$aar" $t/aar/main.lst && out=$t/classes || out=$t/test-classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    # aapt 1 rejects <id name=.../> in values; the same declaration as an item it reads.
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    true
  done < $t/aar/test.lst
  cp $t/aars-test.txt $stamp
fi

# aapt 1 (Android 10) lacks android:lStar (API 31), which newer AARs use: a one-attribute framework package adds it.
lstar=$t/aar/lstar
if [ ! -f $lstar.apk ]; then
  mkdir -p $lstar/res/values
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $lstar/AndroidManifest.xml
  echo '<resources><public type="attr" name="lStar" id="0x01010647"/><attr name="lStar" format="float"/></resources>' > $lstar/res/values/attrs.xml
  aapt package -f -x -M $lstar/AndroidManifest.xml -S $lstar/res -F $lstar.apk
fi

res=(-S src/main/res)
pkgs=()
for d in $t/aar/[0-9]*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml "${res[@]}" \
  -I $fw -I $lstar.apk -J $t/generated-sources/r --extra-packages "$extra" \
  --output-text-symbols $t -F $t/resources.ap_ 2> >(grep -v "^ResourceType W" >&2)
# The checked-in R.java stays the app's R; public.xml keeps aapt's ids equal to it.
rm -f $t/generated-sources/r/com/privatia/app/R.java

root=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/$t/assets
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.privatia.app
EOF
