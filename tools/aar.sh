#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars, puts their classes on the
# class path (target/classes, or target/test-classes for test-scope AARs), and runs aapt over the
# app's res plus each AAR's res to make R and resources.ap_ for Robolectric.
set -euo pipefail
base=$1 target=$2 gen=$3
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen" "$target/aar"

unpack() { # aar, classes dir
  local name dir
  name=$(basename "$1" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    # aapt v1 takes only <item type="id" name="x"/> in values
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
  return 0
}

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/main/*.aar; do
  unpack "$aar" "$target/classes"
  dir="$target/aar/$(basename "$aar" .aar)"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  case "$(basename "$aar")" in
    com.android.support.*|android.arch.*) ;; # their attrs clash with androidx: R comes from the androidx res
    *) [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res") ;;
  esac
done
for aar in "$target"/aars/test/*.aar; do # test-scope AARs only
  [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | grep -vx 'com.velsarex.player' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" -I "$framework" --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.velsarex.player
PROPS
