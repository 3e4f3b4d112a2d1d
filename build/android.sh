#!/usr/bin/env bash
# Builds what the Android Gradle plugin would: opens each AAR that Maven copied into target/aars
# (classes onto target/classes), makes R with Debian's aapt from src/main/res and every AAR's res,
# builds the stand-in native libraries, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar" "$T/generated-sources/r" "$T/native" "$T/test-config/com/android/tools"

res_dirs=()
packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$(realpath "../../aars/$name.aar")")
    # What this aapt rejects, rewritten: bare <id> items, formats on android: attrs inside a
    # declare-styleable, and forward @id references in layouts.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec \
        sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#(<attr) format="[^"]*" (name="android:[^"]*"\s*/>)#\1 \2#g; s#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
      find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$T/classes" && jar xf "$(realpath "../../$jar")")
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -m -J "$T/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" -F "$T/resources.ap_"
# The app keeps its own Manifest class for its permission; aapt's copy would clash with it.
rm -f "$T/generated-sources/r/mn/gmobile/gphonev2/Manifest.java"

bash stubs/native/build.sh "$T/native"

cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_merged_assets=$(realpath -m src/main/assets)
android_resource_apk=$(realpath "$T/resources.ap_")
android_custom_package=mn.gmobile.gphonev2
PROPS
