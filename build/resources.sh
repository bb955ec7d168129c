#!/usr/bin/env bash
# Build step (called by Maven at generate-sources): unpacks the AARs' classes onto the class paths,
# compiles the app's res/ with every AAR's res/ by Debian's aapt into R classes and a resources apk,
# and tells Robolectric where they are.
set -euo pipefail
base=$1 target=$2
framework=/usr/share/android-framework-res/framework-res.apk
aar="$target/aar" gen="$target/generated-sources/r"
rm -rf "$aar" "$gen"
mkdir -p "$aar" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=() packages=()
for scope in main test; do
  classes="$target/classes"; [ "$scope" = test ] && classes="$target/test-classes"
  [ -d "$target/aars/$scope" ] || continue
  while IFS= read -r -d '' file; do
    dir="$aar/$scope/$(basename "$file" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$file")
    [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done < <(find "$target/aars/$scope" -name '*.aar' -print0 | sort -z)
done
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"

# packages whose code uses an R of its own, beside the manifest's
packages+=(com.dornelor.battery com.dornelor.qrscanner security.ivymobi.com.commonlib com.norvomex.ui com.norvomex.call.record com.norvomex.mobi.clear com.security.manager com.privacy.lock)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" --extra-packages "$extra" -J "$gen" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.dornelor.security.free
PROPS
