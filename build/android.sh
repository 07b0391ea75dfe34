#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in
# target/aars, puts their classes on the class paths, compiles the resources with Debian's aapt
# into R classes and target/resources.ap_, and builds the native keys library with gcc.
# Arguments: <basedir> <build directory> <framework-res.apk> <java.home>
set -euo pipefail
base=$1; target=$2; framework=$3; jhome=$4
un=$target/aar-unpacked
rm -rf "$un" "$target/generated-sources/r"
mkdir -p "$un" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/native"

packages=()
resdirs=()
for scope in main test; do
  out=classes; [ "$scope" = test ] && out=test-classes
  for aar in "$target"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$un/$name
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && { unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/$out" >/dev/null || [ $? -eq 11 ]; }
    for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && { unzip -qq -o "$jar" -x 'META-INF/*' -d "$target/$out" >/dev/null || [ $? -eq 11 ]; }; done
    [ "$scope" = main ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 rewrites: <id name> -> <item type="id">, no format on android: attrs, forward @id refs.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      resdirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${resdirs[@]}" "${assets[@]}" \
  -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"

gcc -shared -fPIC -I"$jhome/include" -I"$jhome/include/linux" -o "$target/native/libkeys.so" "$base/stubs/keys/keys.c"

# The test JVM's PATH: the everyday tools, without su, so that the app runs as on an unrooted device.
mkdir -p "$target/path"
for tool in bash grep sed cut paste mkdir flock env ln mv cp cat dirname uname; do
  command -v "$tool" >/dev/null && ln -sf "$(command -v "$tool")" "$target/path/$tool"
done
