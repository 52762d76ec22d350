#!/usr/bin/env bash
# Run by Maven (generate-sources), after maven-dependency-plugin copied the AARs.
# $1 = project dir, $2 = build dir (target)
set -euo pipefail
B=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk   # Debian android-framework-res (API 29)
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"
res=(); pkgs=()
for a in "$T"/aars/*.aar; do                       # main AARs: classes -> target/classes, res -> aapt
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ]; then
    # aapt (v1) rejects two things AGP writes into AAR values: <id name=".."/> and a format on an android: attr
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g; s#<attr (name="android:[^"]*") format="[^"]*"#<attr \1#g' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
for a in "$T"/test-aars/*.aar; do                  # test-only AARs: classes -> target/test-classes
  [ -f "$a" ] && unzip -p "$a" classes.jar > "$T/tmp.jar" && unzip -qo "$T/tmp.jar" -d "$T/test-classes"
done
rm -f "$T/tmp.jar"
assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" "${assets[@]}" \
  -I "$FW" -J "$T/generated-sources/aapt" --extra-packages "$extra" \
  -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
P
# The compiled view of src/main/java: every file but those build-excludes.txt lists (files that don't compile yet)
rm -rf "$T/java-view"; cp -r "$B/src/main/java" "$T/java-view"
{ grep -v '^\s*\(#\|$\)' "$B/build-excludes.txt" || true; } | while read -r f; do rm -rf "$T/java-view/$f"; done
[ -f "$B/build-excludes.local.txt" ] && { grep -v '^\s*\(#\|$\)' "$B/build-excludes.local.txt" || true; } | while read -r f; do rm -rf "$T/java-view/$f"; done
true
