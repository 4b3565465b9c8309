#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
#  1. unpacks the AARs that copy-dependencies put in target/aar-files;
#  2. runs Debian's aapt over src/main/res and every AAR's res/ into one resource table,
#     generating com.renrivik.beta.R, com.pspdfkit.R and the AARs' R classes;
#  3. writes Robolectric's test config (manifest, resource table, package);
#  4. lays the sources that join the build (src/main/java less build/left-out.txt, and stubs/java)
#     in target/build-src, so that javac never reaches a left-out file through -sourcepath.
set -euo pipefail
framework_res="${1:-/usr/share/android-framework-res/framework-res.apk}"
root=$(pwd)
target="${2:-$root/target}"
aars="$target/aars"
src="$target/build-src"
res_out="$target/resources.ap_"

rm -rf "$aars" "$src"
mkdir -p "$aars" "$src" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=(com.pspdfkit)
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    mkdir -p "$aars/$name"
    unzip -qo "$aar" -d "$aars/$name"
    case "$name" in
        monitor|espresso-idling-resource|junit|core|runner) dest="$target/test-classes" ;;
        *) dest="$target/classes"
           if [ -d "$aars/$name/res" ] && [ -n "$(ls -A "$aars/$name/res")" ]; then
               res_args+=(-S "$aars/$name/res")
               packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aars/$name/AndroidManifest.xml" | head -1)")
           fi ;;
    esac
    for jar in "$aars/$name"/classes.jar "$aars/$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
done

# Sources that join the build.
(cd src/main/java && find . -name '*.java' | sed 's|^\./||' | sort) > "$target/all-sources.txt"
grep -v '^#' build/left-out.txt | sed '/^$/d' | sort > "$target/left-out.sorted" || true
comm -23 "$target/all-sources.txt" "$target/left-out.sorted" > "$target/included-sources.txt"
(cd src/main/java && xargs -a "$target/included-sources.txt" cp --parents -t "$src")
if [ -d stubs/java ]; then cp -r stubs/java/. "$src/"; fi

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I "$framework_res" -J "$src" -F "$res_out" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$res_out
android_custom_package=com.renrivik.beta
PROPS
echo "prepare.sh: $(wc -l < "$target/included-sources.txt") of $(wc -l < "$target/all-sources.txt") first-commit sources join the build"
