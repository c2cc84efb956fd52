#!/usr/bin/env bash
# Puts the pinned androidx artifacts' classes on the class path (Maven cannot use AARs) and
# makes their R classes, and the app's, with Debian's aapt. Maven runs it in generate-sources.
set -euo pipefail
T=$PWD/target A=$PWD/target/android
[ -f "$A/done" ] && exit 0
mkdir -p "$A/x" "$T/r" "$T/classes" "$T/test-classes/com/android/tools"
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
  grep -v '^#' build/android-deps.txt | while IFS=: read -r g a v t s; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done
  echo '</dependencies></project>'; } > "$A/pom.xml"
mvn -B -q -f "$A/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -Dmdep.prependGroupId=true -DoutputDirectory="$A/lib"
res=() pkgs=()
while IFS=: read -r g a v t s; do
  f=$A/lib/$g.$a-$v.$t x=$A/x/$g.$a out=$T/classes
  [ "$s" = test ] && out=$T/test-classes
  if [ "$t" = jar ]; then unzip -qo "$f" -d "$out"; continue; fi
  unzip -qo "$f" -d "$x"
  for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  pkgs+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | cut -d'"' -f2)")
  [ -d "$x/res" ] && res+=(-S "$x/res")
done < <(grep -v '^#' build/android-deps.txt)
# aapt 1 reads neither <id name=".."/> nor the API 31 attribute android:lStar.
find "$A/x" -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g; /<attr name="android:lStar"\/>/d' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/r" -F "$T/resources.ap_"
sed -i -E 's/(int ColorStateListItem_lStar = ([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar = \2;/' "$T/r/androidx/core/R.java"
javac -nowarn -d "$T/classes" $(find "$T/r" -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.norrotia.app\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
touch "$A/done"
