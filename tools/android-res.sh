#!/usr/bin/env bash
# Unpacks the Android libraries that the build copied to target/aar (Maven puts no AAR on a class
# path), makes their R classes and the app's resource package (.ap_) with Debian's aapt, and tells
# Robolectric where that package lies.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() packages=()
for f in "$T"/aar/*; do
  name=$(basename "${f%.*}")
  if [[ $f == *.jar ]]; then unzip -qo "$f" -d "$T/classes"; continue; fi
  dir="$T/aar-res/$name"
  unzip -qo "$f" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
  [[ -f $dir/classes.jar ]] && unzip -qo "$dir/classes.jar" -d "$T/classes"
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  if [[ -d $dir/res ]]; then
    # Debian's aapt knows API 29 and no <id> tag: drop later attributes, write ids as items.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -e '/android:lStar/d' \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$dir/res")
  fi
done
rm -rf "$T/classes/module-info.class" "$T/classes/META-INF/versions"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
# The app keeps the R.java that it ships; aapt's copy would clash with it.
rm -rf "$T/generated-sources/r/app"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=app.ixverix.k7iii94n8nkzami3r5v69_rider_android
PROPS
