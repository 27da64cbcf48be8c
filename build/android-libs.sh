#!/usr/bin/env bash
# Joins the Android libraries (AARs) to the build: their classes go into target/classes (test-only ones into
# target/test-classes), in front of kotlinc, javac, surefire and the launcher; their resources go to Debian's aapt
# after the app's own, which writes the R classes of every package and the resource package Robolectric reads.
# Usage: android-libs.sh <basedir> <target dir> <framework-res.apk> <the app's own R packages, colon-separated>
set -euo pipefail
base=$1; target=$2; framework=$3; packages=$4
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/aapt" "$target/generated-sources/r"

unpack() {  # unpack <aar> <classes dir>; prints the unpacked folder
    local dir="$target/aar/$(basename "$1" .aar)"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; unzip -qo "$1" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA'
        done
        if [ -d "$dir/res" ]; then
            # what Debian's aapt (aapt1) can't read in these libraries
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
                -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
            find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
        touch "$dir/.done"
    fi
    echo "$dir"
}

res=(-S "$base/src/main/res")
main_aars=$(tr ':' '\n' < "$target/aar-main.txt" | grep '\.aar$' || true)
for aar in $main_aars; do
    dir=$(unpack "$aar" "$target/classes")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        # androidx.cardview's R is src/main/java/androidx/cardview/R.java, with its ids pinned in values/public.xml
        [ "$pkg" != androidx.cardview ] && packages="$packages:$pkg"
    fi
    # a library's assets (e.g. materialdatetimepicker's font) go into the resource package too
    [ -d "$dir/assets" ] && res+=(-A "$dir/assets")
done
for aar in $(tr ':' '\n' < "$target/aar-test.txt" | grep '\.aar$' || true); do
    echo "$main_aars" | grep -qxF "$aar" || unpack "$aar" "$target/test-classes" > /dev/null
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
    --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/aapt/resources.ap_"
# aapt's javadoc comments are most of each R.java; without them javac is about twice as fast
find "$target/generated-sources/r" -name R.java -exec sed -i -e '/^ *\/\*\*/,/\*\/$/d' {} +
